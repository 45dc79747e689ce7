/*
 * Static helpers for the tutorial and for hints. findHint counts the cards left in all columns and
 * the waste, looks that count up in SCORE_TABLE, and points at a foundation card of the current
 * player. replaceCardPlaceholders uses the first waste card or that hint, plus the first three
 * foundation cards of column 0, to fill {{CP}} and {{C1}} to {{C3}} with color markup.
 * applyDefaultRules and setDefaultStart set fixed rule values and the starting player, the latter
 * called by MatchState.initialize in tutorial mode.
 */
package ai;

import cards.Card;
import cards.CardFormatter;
import cards.CardList;
import app.game.Move;
import app.ui2.GameContext;
import app.ui2.GameSession;

public class RuleUtils {
    /**
     * Forty entries, each 1 to 3, indexed by the number of cards left; the entry minus one is the
     * foundation slot findHint suggests.
     */
    private static final int[] SCORE_TABLE = {
            2, 1, 2, 2, 1, 2, 3, 1, 3, 2,
            3, 2, 2, 3, 3, 2, 2, 3, 2, 3,
            2, 3, 3, 2, 1, 1, 2, 1, 1, 1,
            1, 3, 3, 3, 3, 1, 2, 2, 3, 1,
    };

    /**
     * Null and hidden cards render alike as a placeholder in the darker color, so a hidden card's
     * identity never reaches the text; the [#RRGGBB]...[] wrapping is libGDX font color markup.
     */
    private static String formatCard(GameContext src, Card card) {
        if (card == null) {
            final String name = "{}";
            return "[#202020]" + name + "[]";
        }

        if (card.isHidden()) {
            final String name = "{}";
            return "[#202020]" + name + "[]";
        }

        return "[#0084D0]" + CardFormatter.format(src, card) + "[]";
    }

//  ==============================================================================================================
//  CREATE DECK
//  ==============================================================================================================

    public static CardList createDeck() {
        CardList deck = new CardList(true);
        // Decodes the same fixed string every call, so the deck order is always identical.
        deck.decode("tXxkySLOYpWEePnTwBrQlDGfjKFsAaCbdJgcqoRN");
        return deck;
    }

//    ===============================================================================================================
//    FIND HINT
//    ===============================================================================================================

    public static Move findHint(GameSession game) {
        final Solitaire state = (Solitaire)game.round;

        final Solitaire.Column[] columns = state.columns;
        int treasureCount = 0;
        for (Solitaire.Column column : columns) {
            treasureCount += column.cards.size();
        }
        treasureCount += state.waste.size();

        int treasureIndex = 0;
        // Counts of 40 or more fall outside the table and leave the index at 0, so no hint is
        // given.
        if (treasureCount >= 0 && treasureCount < SCORE_TABLE.length) {
            treasureIndex = SCORE_TABLE[treasureCount];
        }

        if (treasureIndex >= 1 && treasureIndex <= 3) {
            // Only currentColumn 1 or 2 can receive a hint; e.g. 5 cards left reads SCORE_TABLE[5]
            // = 2 and picks foundation slot 1 of the current player.
            final int playerIndex = state.currentColumn - 1;
            if (playerIndex >= 0 && playerIndex <= 1) {
                final Card hintCard = state.columns[playerIndex].foundation.getCard(treasureIndex - 1);
                if (hintCard != null && !hintCard.isEmpty()) {
                    // Wraps the card in ai.Move, which replaceCardPlaceholders casts back to read
                    // the card.
                    return new ai.Move(hintCard);
                }
            }
        }

        return null;
    }

//  ===============================================================================================================
//  SERVICE
//  ===============================================================================================================

    public static String getStateString(GameContext src) {
        // Uses a new session started in tutorial mode, so the string encodes a fresh tutorial
        // start rather than any running session.
        GameSession session = new GameSession();
        session.startTutorial(src);

        return session.encodeStateLocal();
    }

//  ==============================================================================================================
//  APPLY TUTORIAL RULES
//  ==============================================================================================================

    public static void applyDefaultRules(GameRules rules) {
        // With roundsLimit 1, MatchState.isFinished ends the match after the first best-score
        // round.
        rules.numPlayers = 2;
        rules.roundsLimit = 1;
        rules.pointsLimit = 100;
        rules.showRemainingCards = 1;
        rules.showPoints = 1;
        rules.cardsPerPlayer = 3;
        rules.use89deck = 0;
        rules.change72 = 0;
        rules.winWithBrisca = 0;
        rules.winWithKill3 = 0;
    }

//  =============================================================================================================
//  REPLACE CARD PLACEHOLDERS
//  =============================================================================================================

    public static String replaceCardPlaceholders(String text, GameContext src, GameSession game) {
        final Solitaire round = (Solitaire)game.round;
        Card card_vyhodna = null;
        // {{CP}} prefers the first waste card and falls back to the hint card; with neither it
        // stays null and renders as the placeholder.
        if (round.waste.size() > 0) {
            card_vyhodna = round.waste.get(0);
        }
        if (card_vyhodna == null) {
            Move hint = findHint(game);
            if (hint != null) {
                ai.Move move = (ai.Move)hint;
                card_vyhodna = move.card;
            }
        }

        // C1 to C3 always come from column 0's foundation, whoever is current.
        Card card1 = round.columns[0].foundation.getCard(0);
        Card card2 = round.columns[0].foundation.getCard(1);
        Card card3 = round.columns[0].foundation.getCard(2);

        // Each token is replaced at every occurrence; text without it is returned unchanged.
        if (text.contains("{{CP}}")) {
            text = text.replace("{{CP}}", formatCard(src, card_vyhodna));
        }

        if (text.contains("{{C1}}")) {
            text = text.replace("{{C1}}", formatCard(src, card1));
        }
        if (text.contains("{{C2}}")) {
            text = text.replace("{{C2}}", formatCard(src, card2));
        }
        if (text.contains("{{C3}}")) {
            text = text.replace("{{C3}}", formatCard(src, card3));
        }

        return text;
    }

//  ===============================================================================================================
//  SET DEFAULT START
//  ===============================================================================================================

    public static void setDefaultStart(MatchState match) {
        // Overrides whatever initialize drew or was given.
        match.startingPlayer = 1;
    }
}
