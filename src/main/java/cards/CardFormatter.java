package cards;

import app.ui2.GameContext;

/** The localized name of a card, e.g. "Ace of oros". */
public class CardFormatter {

    public static String format(GameContext context, Card card) {
        if (card.isWildcard()) return context.getString("card_joker");
        return context.getString("card_rank_" + card.rank) + " " + context.getString("card_suit_" + card.suit);
    }
}
