package cards;

/**
 * One card of the deck: suit 1..4 (1 = oros) and rank 1..12; rank 0 is an empty card.
 * The text form is the suit digit followed by the rank, e.g. "112" is the king of oros.
 */
public class Card {

    /** The wild card added to the Chinchón deck when jokers are played. */
    public static final Card JOKER = new Card(0, 99);

    public int suit;
    public int rank;
    public boolean hidden;

    public Card() {
    }

    public Card(int suit, int rank) {
        this.suit = suit;
        this.rank = rank;
    }

    public Card(Card other) {
        set(other);
        hidden = other.hidden;
    }

    public Card(String text) {
        setValue(text);
    }

    public void set(Card other) {
        suit = other.suit;
        rank = other.rank;
    }

    public void setValue(String text) {
        suit = text.charAt(0) - '0';
        rank = Integer.parseInt(text.substring(1));
    }

    public boolean isEmpty() {
        return rank == 0;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isWildcard() {
        return sameAs(JOKER);
    }

    public boolean isCard(int suit, int rank) {
        return this.suit == suit && this.rank == rank;
    }

    public boolean sameAs(Card other) {
        return other != null && isCard(other.suit, other.rank);
    }

    public static boolean sameCard(Card a, Card b) {
        return a == null ? b == null : a.sameAs(b);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Card && sameAs((Card) o);
    }

    @Override
    public int hashCode() {
        return suit * 100 + rank;
    }

    @Override
    public String toString() {
        return "" + suit + rank;
    }
}
