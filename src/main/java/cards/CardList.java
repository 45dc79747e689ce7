package cards;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Random;

/**
 * An ordered pile of cards; the top of the pile is the last card.
 * Cards that the list creates (fill, decode) take the list's hidden state.
 */
public class CardList extends ArrayList<Card> {

    final boolean hidden;

    public CardList(boolean hidden) {
        this.hidden = hidden;
    }

    /** A copy of the given cards (each card is copied). */
    public CardList(Collection<? extends Card> cards) {
        hidden = cards instanceof CardList && ((CardList) cards).hidden;
        for (Card card : cards) add(new Card(card));
    }

    /** Removes the top card and gives it the hidden state; null when empty. */
    public Card draw(boolean hidden) {
        Card card = takeTop();
        if (card != null) card.hidden = hidden;
        return card;
    }

    public Card takeTop() {
        return isEmpty() ? null : remove(size() - 1);
    }

    public Card top() {
        return isEmpty() ? null : get(size() - 1);
    }

    /** Removes the card equal to the given one; returns the removed card, or null. */
    public Card removeCard(Card card) {
        int index = indexOf(card);
        return index < 0 ? null : remove(index);
    }

    public Card removeMatching(Card card, boolean hidden) {
        Card removed = removeCard(card);
        if (removed != null) removed.hidden = hidden;
        return removed;
    }

    /** Same cards in any order; a null list counts as empty. */
    public static boolean sameCards(CardList a, CardList b) {
        int sizeA = a == null ? 0 : a.size();
        int sizeB = b == null ? 0 : b.size();
        if (sizeA != sizeB) return false;
        return sizeA == 0 || a.containsAll(b);
    }

    /** Adds every card of the deck, suit by suit. */
    public void fill(DeckType deck) {
        for (int suit = 1; suit <= 4; suit++) {
            for (int rank = 1; rank != 0; rank = deck.rankAboveValue(rank)) {
                Card card = new Card(suit, rank);
                card.hidden = hidden;
                add(card);
            }
        }
    }

    public void shuffle(Random random) {
        Collections.shuffle(this, random);
    }

    public String encode() {
        StringBuilder sb = new StringBuilder(size());
        for (Card card : this) sb.append(CardCodec.encode(card));
        return sb.toString();
    }

    /** Replaces the cards with the ones encoded in the text. */
    public void decode(String text) {
        clear();
        for (int i = 0; i < text.length(); i++) {
            Card card = CardCodec.decode(text.charAt(i));
            if (card == null) continue;
            card.hidden = hidden;
            add(card);
        }
    }
}
