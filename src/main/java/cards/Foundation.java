package cards;

/** A Brisca hand: a fixed number of slots, an empty slot holds null. */
public class Foundation {

    final boolean hidden;
    final Card[] slots;

    public Foundation(boolean hidden, int slots) {
        this.hidden = hidden;
        this.slots = new Card[slots];
    }

    public Foundation(Foundation other) {
        hidden = other.hidden;
        slots = new Card[other.slots.length];
        for (int i = 0; i < slots.length; i++) {
            if (other.slots[i] != null) slots[i] = new Card(other.slots[i]);
        }
    }

    private int indexOf(Card card) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null && slots[i].sameAs(card)) return i;
        }
        return -1;
    }

    /** Puts the card in the first empty slot. */
    public void place(Card card) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) {
                slots[i] = card;
                return;
            }
        }
    }

    /** Empties the slot holding the card; returns the card taken, or null. */
    public Card take(Card card) {
        int index = indexOf(card);
        if (index < 0) return null;
        Card taken = slots[index];
        slots[index] = null;
        return taken;
    }

    /** Puts {@code current} in the slot of {@code held}; returns the card taken out, or null. */
    public Card change(Card held, Card current) {
        int index = indexOf(held);
        if (index < 0) return null;
        Card taken = slots[index];
        slots[index] = current;
        return taken;
    }

    public boolean canAccept(int suit, int rank) {
        return canPlace(new Card(suit, rank));
    }

    public boolean canPlace(Card card) {
        return indexOf(card) >= 0;
    }

    public int count() {
        int count = 0;
        for (Card card : slots) {
            if (card != null) count++;
        }
        return count;
    }

    public int size() {
        return slots.length;
    }

    public boolean isEmpty() {
        return count() == 0;
    }

    public Card getCard(int index) {
        return slots[index];
    }

    public void putCard(int index, Card card) {
        slots[index] = card;
    }

    public Card[] getCards() {
        return slots;
    }

    public String format() {
        return CardCodec.encodeCards(slots);
    }

    public void parse(String text) {
        for (int i = 0; i < slots.length; i++) {
            slots[i] = i < text.length() ? CardCodec.decode(text.charAt(i)) : null;
            if (slots[i] != null) slots[i].hidden = hidden;
        }
    }
}
