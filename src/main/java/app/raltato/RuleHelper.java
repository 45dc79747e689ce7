/*
 * Supplies the tutorial's fixed setup: a deck decoded from a constant string, a rule set with
 * fixed limits, and a script of moves handed out one per call. Each script entry lists
 * '|'-separated card codes, with the first card played and any others taken. Tutorial text may
 * embed {{code}} markers, which become color-marked card names.
 */
package app.raltato;

import cards.Card;
import cards.CardFormatter;
import cards.CardList;
import app.cipher.StringUtils;
import app.ui2.GameContext;
import app.ui2.GameSession;

public class RuleHelper {

    private static final String[] TUTORIAL_STEPS = {
            "43|32|13|47",
            "24",
            "31|24|212",
            "310",
            "211",
            "27|310"
    };

    /**
     * Formats a card with color markup for tutorial text.
     */
    private static String formatCard(GameContext prefs, Card card) {
        // A missing card and a hidden card both render as the same dark placeholder, so tutorial
        // text shows no face for a hidden card.
        if (card == null) {
            return "[#202020]{}[]";
        }
        if (card.isHidden()) {
            return "[#202020]{}[]";
        }
        return "[#0084D0]" + CardFormatter.format(prefs, card) + "[]";
    }

    /**
     * Builds the fixed deck used by the tutorial.
     */
    public static CardList createDeck() {
        CardList res = new CardList(true);
        res.decode("RErngGWAlBywOqJKoFSecxNPDkfsLdtYCbjaTXQp");
        return res;
    }

    /**
     * Returns the next scripted tutorial move, or null when the script is done.
     */
    public static app.game.Move buildTutorialStep(GameSession model) {
        // The count of moves already in the round selects the step, so the first call gets entry
        // 0, and once six moves exist the call returns null.
        int index = ((RaltatoGame)model.round).moves.size();
        if (index >= TUTORIAL_STEPS.length) {
            return null;
        }
        String[] tokens = StringUtils.splitOn(TUTORIAL_STEPS[index], '|');
        // A single code is a plain play with no taken cards; with three codes the first is played
        // and the other two form the taken list.
        if (tokens.length == 1) {
            Card card = new Card(tokens[0]);
            return new Move(Move.MoveType.PLAY_CARD, card, null);
        }
        if (tokens.length >= 2) {
            Card playedCard = new Card(tokens[0]);
            CardList takenCards = new CardList(false);
            for (int tokenIndex = 1; tokenIndex < tokens.length; tokenIndex++) {
                takenCards.add(new Card(tokens[tokenIndex]));
            }
            return new Move(Move.MoveType.PLAY_CARD, playedCard, takenCards);
        }
        return null;
    }

    /**
     * Creates a new session from the context and returns its encoded state.
     */
    public static String serializeState(GameContext prefs) {
        GameSession model = new GameSession();
        // The session is started in tutorial mode before encoding, so the string holds that
        // freshly set-up tutorial state.
        model.startTutorial(prefs);
        return model.encodeStateLocal();
    }

    /**
     * Sets the play state's dealer to 2.
     */
    public static void resetNumPlayers(ScopaPlay playManager) {
        playManager.dealer = 2;
    }

    /**
     * Applies the fixed tutorial rules.
     */
    public static void applyTutorialDefaults(RaltatoRules ruleSet) {
        ruleSet.numPlayers = 2;
        ruleSet.pointsLimit = 11;
        ruleSet.roundsLimit = 1;
        ruleSet.showRemainingCards = 1;
        ruleSet.raltatoReparto = 0;
        ruleSet.renuncio = 0;
        ruleSet.raltatoEnMano = 0;
    }

    /**
     * Replaces {{...}} markers with formatted card text.
     */
    public static String expandPlaceholders(String text, GameContext prefs, GameSession model) {
        RaltatoGame game = (RaltatoGame) model.round;
        while (true) {
            int start = text.indexOf("{{");
            if (start < 0) {
                return text;
            }
            // Each pass replaces every copy of the first marker found; the loop stops once no '{{'
            // remains or the first '}}' in the text does not lie after it.
            int end = text.indexOf("}}");
            if (end <= start) {
                return text;
            }
            String token = text.substring(start + 2, end);
            Card card = new Card(token);
            text = text.replace("{{" + token + "}}", formatCard(prefs, card));
        }
    }
}
