/*
 * Holds the rule settings of a card game and converts them between stored preferences, a compact
 * encoded string, option lists for a settings screen and display records. randomizeSetup fills the
 * fields from tutorial defaults, a fixed online preset or per-mode preferences, and it remembers
 * the mode that getResult later uses as its preference prefix. getName packs ten fields into an
 * int array and encodes it, and parseCount reads them back in the same order, so the two must
 * change together. getTrackA and getTrackB turn the fields into display records, and getResult
 * matches a record's displayed value against the lists from buildOptions before saving it.
 */
package ai;

import app.cipher.IntArrayCodec;
import app.cipher.StringUtils;
import app.game.GameRules2;
import app.context.UiStrings;
import app.ui2.GameContext;
import app.ui2.GameSession;
import app.ui2.Settings2;

import com.badlogic.gdx.Preferences;

import java.util.ArrayList;
import java.util.Random;

public class GameRules extends GameRules2 {
    /**
     * Sets the order of the records built by getTrackA; numPlayers is not listed, so no record is
     * built for it.
     */
    private static final String[] RULE_KEYS = {
        "roundsLimit",
        "pointsLimit",
        "showRemainingCards",
        "showPoints",
        "cardsPerPlayer",
        "change72",
        "winWithBrisca",
        "winWithKill3",
        "use89deck"
    };

    /**
     * The only labels getTrackB keeps from the full track.
     */
    private static final String[] VISIBLE_KEYS = {
        "change72",
        "winWithBrisca",
        "winWithKill3",
        "use89deck"
    };

    private static final int[] PLAYER_OPTIONS = {2, 3, 4};
    private static final int[] ROUNDS_OPTIONS = {1, 2, 3, 4, 5, 7, 10, 20, 50};
    /**
     * The value 120 encodes as 1 in getName (120 / 100) and parseCount maps the decoded 100 back
     * to 120.
     */
    private static final int[] POINTS_OPTIONS = {120, 200, 300, 400, 500, 600, 1000, 2000, 5000};
    private static final int[] CARDS_OPTIONS = {3, 4, 5, 6};
    /**
     * Three-entry lists are named from string resources, because buildOptions labels only
     * two-entry lists with No and Yes.
     */
    private static final int[] BINARY_OPTIONS_3 = {0, 1, 2};
    private static final int[] BINARY_OPTIONS = {0, 1};

    /**
     * These defaults match the fallbacks randomizeSetup uses when a preference key is absent.
     */
    public int numPlayers = 2;
    public int roundsLimit = 3;
    public int pointsLimit = 200;
    public int showRemainingCards = 1;
    public int showPoints = 1;
    public int cardsPerPlayer = 3;
    public int use89deck = 0;
    public int change72 = 1;
    public int winWithBrisca = 0;
    public int winWithKill3 = 0;

    /**
     * Encoded by replacing a player count of 4 with 14; isEnabled also returns it.
     */
    public boolean specialDeck = false;

    /**
     * Stays EMPTY until randomizeSetup runs, and getResult builds its preference prefix from this
     * mode's code.
     */
    private GameSession.GameMode mode = GameSession.GameMode.EMPTY;

    @Override
    public void randomizeSetup(Random rng, Settings2 settings, GameSession.GameMode mode) {
        this.mode = mode;

        // If no branch matches, such as a non-tutorial mode with null settings and a non-null rng,
        // the fields keep their previous values.
        if (mode == GameSession.GameMode.MODE_TUTORIAL) {
            RuleUtils.applyDefaultRules(this);
      } else if (mode == GameSession.GameMode.MODE_ONLINE && rng == null && settings == null) {
          numPlayers = 2;
          roundsLimit = 1;
          pointsLimit = 120;
          showRemainingCards = 1;
          showPoints = 1;
          cardsPerPlayer = 3;
          use89deck = 0;
          change72 = 1;
          winWithBrisca = 0;
          winWithKill3 = 0;
          specialDeck = false;
      } else if (settings != null) {
            Preferences prefs = settings.getGame().getPrefs();
            // For a mode code c, the rounds key becomes "rulec_roundsLimit"; getResult writes with
            // the same prefix, so saved choices are read back here.
            String paramSet = "rule" + mode.getCode() + "_";

            // The player count comes from settings rather than from the per-mode preferences.
            numPlayers = settings.getValidNumPlayers();

            roundsLimit = prefs.getInteger(paramSet + "roundsLimit", 3);
            pointsLimit = prefs.getInteger(paramSet + "pointsLimit", 200);
            showRemainingCards = prefs.getInteger(paramSet + "showRemainingCards", 1);
            showPoints = prefs.getInteger(paramSet + "showPoints", 1);
            cardsPerPlayer = prefs.getInteger(paramSet + "cardsPerPlayer", 3);
            use89deck = prefs.getInteger(paramSet + "use89deck", 0);
            change72 = prefs.getInteger(paramSet + "change72", 1);
            winWithBrisca = prefs.getInteger(paramSet + "winWithBrisca", 0);
            winWithKill3 = prefs.getInteger(paramSet + "winWithKill3", 0);
            specialDeck = settings.isTeamMode();
        }
    }

//  ===============================================================================================================
//  PARSE
//  ===============================================================================================================

    @Override
    public int parseCount(String str) {
        // Returns -1 for empty input, -2 for input shorter than ten characters and 0 after
        // decoding; the decoded array must hold at least ten values.
        if (StringUtils.isEmpty(str)) {
            return -1;
        }

        if (str.length() < 10) {
            return -2;
        }

        int[] heap = IntArrayCodec.decode(str);

        int t = 0;
        this.numPlayers = heap[t++];
        // 14 is the marker getName writes for four players with specialDeck set.
        if (numPlayers == 14) {
            this.numPlayers = 4;
            this.specialDeck = true;
        }
        this.roundsLimit = heap[t++];
        // Points are carried in hundreds, so 2 decodes to 200, and 1 decodes to 100, which is then
        // turned into 120.
        this.pointsLimit = heap[t++] * 100;
        if (pointsLimit == 100) {
            pointsLimit = 120;
        }
        this.showRemainingCards = heap[t++];
        this.showPoints = heap[t++];
        this.cardsPerPlayer = heap[t++];
        this.use89deck = heap[t++];
        this.change72 = heap[t++];
        this.winWithBrisca = heap[t++];
        this.winWithKill3 = heap[t++];

        return 0;
    }

//  ===============================================================================================================
//  BUILD OPTIONS
//  ===============================================================================================================

    @Override
    public Choices buildOptions(GameContext src, Record var) {
        int[] values = null;
        boolean ordered = false;

        // A label without a case leaves values null, and the method returns null.
        switch (var.label) {
            case "numPlayers": {
                values = PLAYER_OPTIONS;
                // An ordered list makes getResult compare the number's text and store the number
                // itself instead of its index.
                ordered = true;
                break;
            }
            case "roundsLimit": {
                values = ROUNDS_OPTIONS;
                ordered = true;
                break;
            }
            case "pointsLimit": {
                values = POINTS_OPTIONS;
                ordered = true;
                break;
            }
            case "showRemainingCards": {
                values = BINARY_OPTIONS_3;
                break;
            }
            case "showPoints": {
                values = BINARY_OPTIONS_3;
                break;
            }
            case "change72": {
                values = BINARY_OPTIONS;
                break;
            }
            case "winWithBrisca": {
                values = BINARY_OPTIONS;
                break;
            }
            case "winWithKill3": {
                values = BINARY_OPTIONS;
                break;
            }
            case "cardsPerPlayer": {
                values = CARDS_OPTIONS;
                ordered = true;
                break;
            }
            case "use89deck": {
                values = BINARY_OPTIONS;
                break;
            }
        }

        if (values == null) {
            return null;
        }

        String[] names = new String[values.length];
        // No and Yes line up with the values 0 and 1 of BINARY_OPTIONS.
        if (values.length == 2) {
            names[0] = UiStrings.localize(src, UiStrings.noButton);
            names[1] = UiStrings.localize(src, UiStrings.yesButton);
        } else {
            // For example, showPoints with values 0 to 2 reads rule_showPoints_val0 through
            // rule_showPoints_val2.
            String patternIn = "rule_" + var.label + "_val";
            for (int q = 0; q < names.length; q++) {
                names[q] = src.getString(patternIn + values[q]);
            }
        }

        return new Choices(names, values, ordered);
    }

//  ===============================================================================================================
//  GET TRACK
//  ===============================================================================================================

    @Override
    public ArrayList<Record> getTrackA(GameContext src) {
        // Builds one record per RULE_KEYS entry, reading text, hint and extra from the suffixes
        // _d, _s and _t; icon holds the current value as shown text, which getResult later
        // matches.
        ArrayList<Record> track = new ArrayList<>();

        for (int q = 0; q < RULE_KEYS.length; q++) {
            Record var = new Record();

            var.label = RULE_KEYS[q];
            var.text = src.getString("rule_" + var.label + "_d");
            var.hint = src.getString("rule_" + var.label + "_s");
            var.extra = src.getString("rule_" + var.label + "_t");

            String value;
            switch (var.label) {
                case "numPlayers": {
                    value = StringUtils.intToString(this.numPlayers);
                    break;
                }
                case "roundsLimit": {
                    value = StringUtils.intToString(this.roundsLimit);
                    break;
                }
                case "pointsLimit": {
                    value = StringUtils.intToString(this.pointsLimit);
                    break;
                }
                case "showRemainingCards": {
                    value = src.getString("rule_" + var.label + "_val" + this.showRemainingCards);
                    break;
                }
                case "showPoints": {
                    value = src.getString("rule_" + var.label + "_val" + this.showPoints);
                    break;
                }
                case "change72": {
                    value = UiStrings.localize(src, this.change72 == 0 ? UiStrings.noButton : UiStrings.yesButton);
                    break;
                }
                case "winWithBrisca": {
                    value = UiStrings.localize(src, this.winWithBrisca == 0 ? UiStrings.noButton : UiStrings.yesButton);
                    break;
                }
                case "winWithKill3": {
                    value = UiStrings.localize(src, this.winWithKill3 == 0 ? UiStrings.noButton : UiStrings.yesButton);
                    break;
                }
                case "cardsPerPlayer": {
                    value = StringUtils.intToString(this.cardsPerPlayer);
                    break;
                }
                case "use89deck": {
                    value = UiStrings.localize(src, this.use89deck == 0 ? UiStrings.noButton : UiStrings.yesButton);
                    break;
                }
                // Any label without a case shows "?".
                default: {
                    value = "?";
                }
            }
            var.icon = value;

            track.add(var);
        }

        return track;
    }

    @Override
    public ArrayList<Record> getTrackB(GameContext src) {
        ArrayList<Record> track = getTrackA(src);
        if (track == null) {
            return null;
        }

        // The loop walks backward so that removing index q does not shift entries that have not
        // been checked yet.
        for (int q = track.size() - 1; q >= 0; q--) {
            final Record entry = track.get(q);

            boolean keep = false;
            for (String visibleKey : VISIBLE_KEYS) {
                if (visibleKey.equals(entry.label)) {
                    keep = true;
                    break;
                }
            }
            if (!keep) {
                track.remove(q);
            }
        }

        return track;
    }

//  ===============================================================================================================
//  SETUP
//  ===============================================================================================================

    @Override
    public void setup(int numPlayers, boolean specialDeck) {
        this.numPlayers = numPlayers;
        this.specialDeck = specialDeck;
    }

//  ===============================================================================================================
//  SELECT OPTION
//  ===============================================================================================================

    @Override
    public int getResult(GameContext src, Record var) {
        // The record's label must be one that buildOptions handles, because the loop below reads
        // the returned choices directly.
        Choices choices = buildOptions(src, var);

        int choice = -1;
        for (int q = 0; q < choices.names.length; q++) {
            String name = choices.names[q];
            int value = choices.values[q];

            // With an ordered list, an icon of "200" for pointsLimit matches value 200 and stores
            // 200. With an unordered list, the icon is matched against localized names and the
            // index q is stored, which equals the value because those lists run 0, 1 or 0, 1, 2.
            String cmp = choices.ordered ? StringUtils.intToString(value) : name;

            if (cmp.equals(var.icon)) {
                choice = choices.ordered ? value : q;
                break;
            }
        }

        if (choice >= 0) {
            Preferences prefs = src.getPrefs();
            String paramSet = "rule" + this.mode.getCode() + "_";
            // Only the preference is written and flushed at once; the fields of this object are
            // left unchanged. The method returns 0 after saving and -1 when no option matches.
            prefs.putInteger(paramSet + var.label, choice).flush();
            return 0;
        }

        return -1;
    }

//  ===============================================================================================================
//  GET ENCODED STRING
//  ===============================================================================================================

    @Override
    public String getName() {
        // Four players with specialDeck are exported as 14, which parseCount turns back into 4
        // with specialDeck set.
        int exportNumPlayers = this.numPlayers;
        if (specialDeck && exportNumPlayers == 4) {
            exportNumPlayers = 14;
        }

        // The order here must match the reads in parseCount. Points are divided by 100 with
        // truncation, so 120 becomes 1, and a value such as 250 would become 2 and read back as
        // 200.
        int[] heap = {
            exportNumPlayers,
            this.roundsLimit,
            this.pointsLimit / 100,
            this.showRemainingCards,
            this.showPoints,
            this.cardsPerPlayer,
            this.use89deck,
            this.change72,
            this.winWithBrisca,
            this.winWithKill3
        };

        return IntArrayCodec.encode(heap);
    }

//  ==============================================================================================================
//  ENABLED
//  ==============================================================================================================

    @Override
    public boolean isEnabled() {
        return specialDeck;
    }

//  ==============================================================================================================
//  LIMIT
//  ==============================================================================================================

    @Override
    public int playerCount() {
        // Returns the constant -1.
        return -1;
    }

    @Override
    public int getTurnCount() {
        // Returns the showPoints setting.
        return this.showPoints;
    }

//    ===========================================================================================================
//    LONG GAME
//    ===========================================================================================================

    public boolean isLongGame() {
        // Both limits must be met: 200 points with 4 rounds is true, while 200 points with 3
        // rounds is false.
        return pointsLimit >= 200 && roundsLimit >= 4;
    }
}
