/*
 * Turns cards into single characters and back, so a row of cards can be stored as a string of one
 * character per card. encode and fromKey are inverses for suits 1..4 and ranks 1..13, which is 4 ×
 * 13 = 52 letters. decode turns '0' and unknown characters into null; decodeCards keeps those
 * nulls in place, while CardList.decode drops them.
 */
package cards;

/**
 * One character per card: 'A'..'Z' then 'a'..'z', at index (suit - 1) * 13 + (rank - 1);
 * '*' is the joker and '0' stands for no card.
 */
public class CardCodec {

    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final char NO_CARD = '0';
    private static final char JOKER_KEY = '*';

    public static char encode(Card card) {
        if (card == null || card.isEmpty()) return NO_CARD;
        // The joker has to be caught before the table lookup: suit 0 and rank 99 would give index
        // (0 - 1) × 13 + 98 = 85, beyond the 52 letters.
        if (card.isWildcard()) return JOKER_KEY;
        // For example, the king of oros (suit 1, rank 12) gives index 11, 'L', and suit 4 rank 13
        // gives 3 × 13 + 12 = 51, 'z'.
        return ALPHABET.charAt((card.suit - 1) * 13 + (card.rank - 1));
    }

    public static Card decode(char key) {
        if (key == NO_CARD) return null;
        Card card = new Card();
        return fromKey(key, card) == 0 ? card : null;
    }

    /** Fills the given card from its key; 0 on success, -1 for an unknown key. */
    public static int fromKey(char key, Card out) {
        if (key == JOKER_KEY) {
            out.set(Card.JOKER);
            return 0;
        }
        int index = ALPHABET.indexOf(key);
        if (index < 0) return -1;
        // The reverse of encode: 'L' is at index 11, giving suit 11 / 13 + 1 = 1 and rank 11 % 13
        // + 1 = 12.
        out.suit = index / 13 + 1;
        out.rank = index % 13 + 1;
        return 0;
    }

    public static String encodeCards(Card[] cards) {
        StringBuilder sb = new StringBuilder();
        if (cards != null) {
            for (Card card : cards) sb.append(encode(card));
        }
        return sb.toString();
    }

    public static Card[] decodeCards(String text) {
        // One slot per character, so '0' and unknown characters leave null entries at their
        // positions.
        Card[] cards = new Card[text.length()];
        for (int i = 0; i < cards.length; i++) {
            cards[i] = decode(text.charAt(i));
        }
        return cards;
    }

    public static CardList decodeList(String text, boolean hidden) {
        CardList list = new CardList(hidden);
        list.decode(text);
        return list;
    }
}
