package cards;

import java.util.Collection;

/** A working set of cards for the Chinchón meld search. */
public class CardSet extends CardList {

    public CardSet() {
        super(false);
    }

    public CardSet(Collection<? extends Card> cards) {
        super(cards);
    }

    /** Puts the new card in the place of every card equal to the old one. */
    public void replace(Card oldCard, Card newCard) {
        for (int i = 0; i < size(); i++) {
            if (get(i).sameAs(oldCard)) set(i, newCard);
        }
    }
}
