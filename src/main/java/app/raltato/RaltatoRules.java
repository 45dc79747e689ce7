/*
 * Holds the settings of one card-game variant and moves them between three forms: integers stored
 * in preferences under a per-mode key prefix, a compact encoded string of eleven integers, and
 * setup-menu records with localized option lists. randomizeSetup fills the fields from preferences
 * or fixed defaults, parseCount and getName decode and encode the compact string, and getTrackA
 * and getTrackB turn the current fields into menu records. getResult maps a chosen record back to
 * an integer and stores it under the prefix of the mode last passed to randomizeSetup. The team
 * flag and that mode are private state shared by these paths.
 */
package app.raltato;

import com.badlogic.gdx.Preferences;

import app.cipher.IntArrayCodec;
import app.cipher.StringUtils;
import app.context.UiStrings;
import app.game.GameRules2;
import app.ui2.GameContext;
import app.ui2.GameSession;
import app.ui2.Settings2;

import java.util.ArrayList;
import java.util.Random;

public class RaltatoRules extends GameRules2 {

    /**
     * Sets the order of records in getTrackA; each entry is also the label matched in buildOptions
     * and the preference key suffix used by randomizeSetup and getResult.
     */
    private static final String[] RULE_KEYS = {"roundsLimit", "pointsLimit", "showRemainingCards", "escobareparto", "renuncio", "escobaenmano", "doublewhenmonopoly"};
    /**
     * getTrackB keeps only records whose label appears here; with the same entries as RULE_KEYS,
     * every record is kept.
     */
    private static final String[] VISIBLE_RULE_KEYS = {"roundsLimit", "pointsLimit", "showRemainingCards", "escobareparto", "renuncio", "escobaenmano", "doublewhenmonopoly"};
    private static final int[] PLAYER_COUNTS = {2, 3, 4};
    /**
     * The values 51, 100 and 200 are carried in the compact string as 41, 43 and 45 (see
     * compressPointsCode).
     */
    private static final int[] POINTS_OPTIONS = {11, 15, 21, 31, 51, 100, 200};
    private static final int[] ROUNDS_OPTIONS = {1, 2, 3, 4, 5, 7, 10, 15, 20, 30, 50};
    /**
     * Having two entries makes buildOptions label them with localized No and Yes, and getResult
     * stores the index, which here equals the value.
     */
    private static final int[] BINARY_OPTIONS = {0, 1};
    public int numPlayers = 2;
    public int pointsLimit = 15;
    public int roundsLimit = 4;
    public int showRemainingCards = 1;
    /**
     * Read from and written to preferences under the key "escobareparto", not under this field's
     * name.
     */
    public int raltatoReparto = 0;
    public int renuncio = 1;
    /**
     * Read from and written to preferences under the key "escobaenmano".
     */
    public int raltatoEnMano = 0;
    public int doubleWhenMonopoly = 0;
    /**
     * extraOne to extraThree travel only through the compact string in parseCount and getName; no
     * menu record or preference key covers them.
     */
    public int extraOne = 0;
    public int extraTwo = 0;
    public int extraThree = 0;

    /**
     * Team mode; set by randomizeSetup, by parseCount when the player code is 14, and by setup,
     * and read by getName and isEnabled.
     */
    private boolean modeFlag = false;
    private GameSession.GameMode currentMode = GameSession.GameMode.EMPTY;

    /**
     * Initializes the rule values for the given mode.
     */
    @Override
    public void randomizeSetup(Random random, Settings2 settings, GameSession.GameMode mode) {
        // Stored before any early return, so getResult builds its preference key from this mode
        // even after the tutorial or online branches.
        currentMode = mode;
        if (mode == GameSession.GameMode.MODE_TUTORIAL) {
            RuleHelper.applyTutorialDefaults(this);
            return;
        }
        // An online game with neither a random source nor settings gets fixed values (2 players,
        // 11 points, 2 rounds) and no preferences are read.
        boolean isOnlineUnconfigured = (mode == GameSession.GameMode.MODE_ONLINE && random == null && settings == null);
        if (isOnlineUnconfigured) {
            this.numPlayers = 2;
            this.pointsLimit = 11;
            this.roundsLimit = 2;
            this.showRemainingCards = 1;
            this.raltatoReparto = 0;
            this.renuncio = 1;
            this.raltatoEnMano = 0;
            this.doubleWhenMonopoly = 0;
            this.modeFlag = false;
            return;
        }
        // In other modes without settings the fields keep their previous values; only currentMode
        // changes.
        if (settings == null) {
            return;
        }
        Preferences prefs = settings.getGame().getPrefs();
        // For example, a mode code of 3 gives the key "rule3_pointsLimit"; getResult writes with
        // the same pattern.
        String prefix = "rule" + mode.getCode() + "_";
        // The player count and the team flag come from the settings object, while the remaining
        // rules come from preferences.
        this.numPlayers = settings.getValidNumPlayers();

        this.pointsLimit = prefs.getInteger(prefix + "pointsLimit", 15);
        this.roundsLimit = prefs.getInteger(prefix + "roundsLimit", 4);
        this.showRemainingCards = prefs.getInteger(prefix + "showRemainingCards", 1);
        this.raltatoReparto = prefs.getInteger(prefix + "escobareparto", 0);
        this.renuncio = prefs.getInteger(prefix + "renuncio", 1);
        this.raltatoEnMano = prefs.getInteger(prefix + "escobaenmano", 0);
        this.doubleWhenMonopoly = prefs.getInteger(prefix + "doublewhenmonopoly", 0);
        this.modeFlag = settings.isTeamMode();
    }

    /**
     * Parses the compact numeric state used by raltato rules.
     */
    @Override
    public int parseCount(String game) {
        // Returns -1 for an empty string and -2 for one shorter than 11 characters; in both cases
        // no field changes. Otherwise it returns 0.
        if (StringUtils.isEmpty(game)) {
            return -1;
        }
        if (game.length() < 11) {
            return -2;
        }
        int[] decoded = IntArrayCodec.decode(game);
        this.numPlayers = decoded[0];
        this.modeFlag = false;
        // Player code 14 means four players in teams, the inverse of the mapping in getName.
        if (this.numPlayers == 14) {
            this.numPlayers = 4;
            this.modeFlag = true;
        }
        // Points codes 41, 43 and 45 expand to 51, 100 and 200; other codes pass through
        // unchanged.
        this.pointsLimit = expandPointsCode(decoded[1]);
        this.roundsLimit = decoded[2];
        this.showRemainingCards = decoded[3];
        this.raltatoReparto = decoded[4];
        this.renuncio = decoded[5];
        this.raltatoEnMano = decoded[6];
        this.doubleWhenMonopoly = decoded[7];
        this.extraOne = decoded[8];
        this.extraTwo = decoded[9];
        this.extraThree = decoded[10];
        return 0;
    }

    /**
     * Builds the available option list for a rule record.
     */
    @Override
    public Choices buildOptions(GameContext prefs, Record item) {
        String[] names;
        int[] values;
        boolean ordered;
        // Labels without a case give a null result.
        switch (item.label) {
            case "numPlayers":
                values = PLAYER_COUNTS;
                ordered = true;
                break;
            case "pointsLimit":
                values = POINTS_OPTIONS;
                ordered = true;
                break;
            case "roundsLimit":
                values = ROUNDS_OPTIONS;
                ordered = true;
                break;
            case "showRemainingCards":
            case "escobareparto":
            case "renuncio":
            case "escobaenmano":
            case "doublewhenmonopoly":
                values = BINARY_OPTIONS;
                ordered = false;
                break;
            default:
                return null;
        }

        names = new String[values.length];
        // Any two-value list gets localized No and Yes; longer lists read names such as
        // "rule_pointsLimit_val21" from the context strings.
        if (values.length == 2) {
            names[0] = UiStrings.localize(prefs, UiStrings.noButton);
            names[1] = UiStrings.localize(prefs, UiStrings.yesButton);
        } else {
            String prefix = "rule_" + item.label + "_val";
            for (int n = 0; n < values.length; n++) {
                names[n] = prefs.getString(prefix + values[n]);
            }
        }
        // The ordered flag tells getResult to match numeric text and store the value, rather than
        // match the display name and store its index.
        return new Choices(names, values, ordered);
    }

    /**
     * Returns the rule records shown in the setup menu.
     */
    @Override
    public ArrayList<Record> getTrackA(GameContext prefs) {
        ArrayList<Record> items = new ArrayList<>();

        // Each record's text, hint and extra come from strings keyed "rule_<label>_d", "_s" and
        // "_t".
        for (int index = 0; index < RULE_KEYS.length; index++) {
            Record record = new Record();
            record.label = RULE_KEYS[index];
            record.text = prefs.getString("rule_" + record.label + "_d");
            record.hint = prefs.getString("rule_" + record.label + "_s");
            record.extra = prefs.getString("rule_" + record.label + "_t");
            // Stays "?" for any label that no case below matches.
            String value = "?";

            switch (record.label) {
                case "numPlayers":
                    value = StringUtils.intToString(numPlayers);
                    break;
                case "pointsLimit":
                    value = StringUtils.intToString(pointsLimit);
                    break;
                case "roundsLimit":
                    value = StringUtils.intToString(roundsLimit);
                    break;
                case "showRemainingCards":
                    // Any nonzero value displays as localized Yes.
                    value = UiStrings.localize(prefs, showRemainingCards == 0 ? UiStrings.noButton : UiStrings.yesButton);
                    break;
                case "escobareparto":
                    value = UiStrings.localize(prefs, raltatoReparto == 0 ? UiStrings.noButton : UiStrings.yesButton);
                    break;
                case "renuncio":
                    value = UiStrings.localize(prefs, renuncio == 0 ? UiStrings.noButton : UiStrings.yesButton);
                    break;
                case "escobaenmano":
                    value = UiStrings.localize(prefs, raltatoEnMano == 0 ? UiStrings.noButton : UiStrings.yesButton);
                    break;
                case "doublewhenmonopoly":
                    value = UiStrings.localize(prefs, doubleWhenMonopoly == 0 ? UiStrings.noButton : UiStrings.yesButton);
                    break;
            }
            // The icon holds the displayed value; getResult later compares it against option text
            // to find the selection.
            record.icon = value;
            items.add(record);
        }
        return items;
    }

    /**
     * Returns only the rule records whose keys are in the visible list.
     */
    @Override
    public ArrayList<Record> getTrackB(GameContext prefs) {
        ArrayList<Record> items = getTrackA(prefs);
        if (items == null) {
            return null;
        }

        // Walking backwards lets a removal shift only entries already visited, so none are
        // skipped.
        for (int index = items.size() - 1; index >= 0; index--) {
            Record record = items.get(index);
            boolean visible = false;

            for (String key : VISIBLE_RULE_KEYS) {
                if (key.equals(record.label)) {
                    visible = true;
                    break;
                }
            }
            if (!visible) {
                items.remove(index);
            }
        }

        return items;
    }

    /**
     * Applies the core raltato setup values.
     */
    @Override
    public void setup(int playerCount, boolean useTeamHand) {
        // Changes only the player count and the team flag; the other rules keep their values.
        this.numPlayers = playerCount;
        this.modeFlag = useTeamHand;
    }

    /**
     * Returns the configured rounds limit.
     */
    @Override
    public int playerCount() {
        return roundsLimit;
    }

    /**
     * Returns true when this rule set is playing in team mode.
     */
    @Override
    public boolean isEnabled() {
        return modeFlag;
    }

    /**
     * Always 0 for raltato.
     */
    @Override
    public int getTurnCount() {
        return 0;
    }

    /**
     * Saves the selected value for one raltato rule.
     */
    @Override
    public int getResult(GameContext prefs, Record item) {
        // Example: a pointsLimit record whose icon is "21" matches value 21 and stores 21; a
        // renuncio record whose icon is localized Yes matches index 1 and stores 1.
        Choices choices = buildOptions(prefs, item);
        boolean matched = false;
        int mappedValue = -1;

        for (int index = 0; index < choices.names.length; index++) {
            int value = choices.values[index];
            // For ordered lists the icon must be the plain number text that getTrackA writes with
            // intToString.
            String candidate = choices.ordered ? StringUtils.intToString(value) : choices.names[index];
            if (candidate.equals(item.icon)) {
                matched = true;
                mappedValue = choices.ordered ? value : index;
                break;
            }
        }

        if (matched) {
            Preferences prefsStorage = prefs.getPrefs();
            // Uses currentMode, so before randomizeSetup has run the key carries the code of the
            // EMPTY mode.
            String prefix = "rule" + currentMode.getCode() + "_";
            // The flush writes the preference at once; the method returns 0 after storing and -1
            // when no option matched.
            prefsStorage.putInteger(prefix + item.label, mappedValue).flush();
            return 0;
        }
        return -1;
    }

    /**
     * Encodes raltato rules into the compact numeric state format.
     */
    @Override
    public String getName() {
        int players = numPlayers;
        // Only four players with team mode become code 14; with any other count the team flag is
        // not carried in the string.
        if (modeFlag && numPlayers == 4) {
            players = 14;
        }
        // Field order here must match indices 0 to 10 read in parseCount.
        return IntArrayCodec.encode(new int[]{
                players,
                compressPointsCode(pointsLimit),
                roundsLimit,
                showRemainingCards,
                raltatoReparto,
                renuncio,
                raltatoEnMano,
                doubleWhenMonopoly,
                extraOne,
                extraTwo,
                extraThree
        });
    }

    /**
     * Serializes the current raltato rules as labeled data.
     */
    @Override
    public String toString() {
        // Labels follow the preference key names (for example "escobareparto"); the extra fields
        // and the team flag are not written.
        com.badlogic.gdx.utils.StringBuilder builder = new com.badlogic.gdx.utils.StringBuilder();
        builder.append("numPlayers=").append(numPlayers).append("|")
                .append("pointsLimit=").append(pointsLimit).append("|")
                .append("roundsLimit=").append(roundsLimit).append("|")
                .append("showRemainingCards=").append(showRemainingCards).append("|")
                .append("escobareparto=").append(raltatoReparto).append("|")
                .append("renuncio=").append(renuncio).append("|")
                .append("escobaenmano=").append(raltatoEnMano).append("|")
                .append("doublewhenmonopoly=").append(doubleWhenMonopoly).append("|");
        return builder.toString();
    }

    /**
     * Expands compact point-limit codes into actual score limits.
     */
    private int expandPointsCode(int code) {
        // Example round trip: compressPointsCode turns 100 into 43 and this method turns 43 back
        // into 100.
        if (code == 41) {
            return 51;
        }
        if (code == 43) {
            return 100;
        }
        if (code == 45) {
            return 200;
        }
        return code;
    }

    /**
     * Compresses real point limits into the state format.
     */
    private int compressPointsCode(int pointsLimit) {
        if (pointsLimit == 51) {
            return 41;
        }
        if (pointsLimit == 100) {
            return 43;
        }
        if (pointsLimit == 200) {
            return 45;
        }
        return pointsLimit;
    }

    /**
     * Returns true when the points limit is at least 15 and the rounds limit at least 4.
     */
    public boolean isStandardRules() {
        // Example: 11 points with 4 rounds gives false; 15 points with 4 rounds gives true.
        return pointsLimit >= 15 && roundsLimit >= 4;
    }
}
