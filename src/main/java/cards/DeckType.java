package cards;

import java.util.Locale;

/**
 * The deck: how many cards it has (40 without the eights and nines, or 48) and the card art
 * ("images/deck" + key + ".atlas").
 */
public enum DeckType {
    SPANISH40(0, 40),
    SPANISH48(1, 48),
    SPANISH40_SOL(2, 40),
    SPANISH48_SOL(3, 48),
    SPANISH40_OLD(4, 40),
    SPANISH48_OLD(5, 48),
    ITALIAN_NAP(6, 40),
    POKER_D(7, 48),
    POKER_F(8, 48),
    POKER_A(9, 48);

    private final int id;
    private final int cardCount;

    DeckType(int id, int cardCount) {
        this.id = id;
        this.cardCount = cardCount;
    }

    public int getId() {
        return id;
    }

    /**
     * Ids must stay unique, since the first deck with a matching id wins; an unknown id gives null
     * and the caller picks the fallback.
     */
    public static DeckType fromId(int id) {
        for (DeckType deck : values()) {
            if (deck.id == id) return deck;
        }
        return null;
    }

    public String getKey() {
        return name().toLowerCase(Locale.ROOT);
    }

    public boolean isFrench() {
        return this == POKER_D || this == POKER_F || this == POKER_A;
    }

    /** The next rank of the deck, or 0 after the last one. */
    public int rankAboveValue(int rank) {
        // Ranks run 1 to 12. A 40-card deck has no 8 or 9, so 7 is followed by 10: 7 gives 10 in
        // SPANISH40, 8 in SPANISH48, and 12 gives 0.
        if (rank < 1 || rank >= 12) return 0;
        if (rank == 7 && cardCount == 40) return 10;
        return rank + 1;
    }

    /** The previous rank of the deck, or 0 before the first one. */
    public int rankBelowValue(int rank) {
        if (rank <= 1 || rank > 12) return 0;
        // The mirror of rankAboveValue: 10 goes back to 7 in a 40-card deck.
        if (rank == 10 && cardCount == 40) return 7;
        return rank - 1;
    }

    public boolean isConsecutive(Card first, Card second) {
        // Same suit, with the second card exactly one rank above the first, skipping ranks the
        // deck lacks.
        return first.suit == second.suit && rankAboveValue(first.rank) == second.rank;
    }
}
