/*
 * Holds one card play as a type, a card and optional numbers and cards, and round-trips it through
 * a compact string key. The constructors and parse all start from reset, so fields they don't set
 * stay EMPTY, null or zero. toKey writes the type character and the card character, then value
 * only when it is positive, then extra and the card list only when extra is positive; parse reads
 * back the same positions, and equivalence compares these keys.
 */
package ai;

import app.cipher.IntArrayCodec;
import app.cipher.StringUtils;
import cards.Card;
import cards.CardCodec;

/**
 * A single play: throwing a card or exchanging the turned-up trump card.
 *
 * {@link #toKey()} writes the move as a compact key (type, card, optional
 * player, optional trick winner with the cards dealt afterwards) and
 * {@link #parse(String)} reads it back.
 */
public class Move extends app.game.Move {

    public enum MoveType {
        EMPTY(0),
        CARD_THROW(1),
        CARD_CHANGE(2);

        private final int code;

        MoveType(int code) {
            this.code = code;
        }

        public char toChar() {
            return IntArrayCodec.encodeInt(code);
        }

        public static MoveType fromChar(char c) {
            int code = IntArrayCodec.decodeChar(c);
            // Any decoded code other than 1 or 2 falls back to EMPTY.
            return code == CARD_THROW.code ? CARD_THROW
                : code == CARD_CHANGE.code ? CARD_CHANGE
                : EMPTY;
        }
    }

    public Move() {
        reset();
    }

    public Move(Card card) {
        reset();
        type = MoveType.CARD_THROW;
        this.card = new Card(card);
    }

    /**
     * With change false the card argument is ignored and the move stays EMPTY.
     */
    public Move(boolean change, Card card) {
        reset();
        if (change) {
            type = MoveType.CARD_CHANGE;
            this.card = new Card(card);
        }
    }

    @Override
    public boolean isEquivalent(app.game.Move other) {
        // A zero value or extra writes nothing to the key, so it matches a move where that field
        // was never set.
        return toKey().equals(other.toKey());
    }

    @Override
    public String toKey() {
        StringBuilder sb = new StringBuilder();
        sb.append(type.toChar());
        sb.append(CardCodec.encode(card));
        if (value > 0) {
            sb.append(IntArrayCodec.encodeInt(value));
        }
        if (extra > 0) {
            sb.append(IntArrayCodec.encodeInt(extra));
            sb.append(CardCodec.encodeCards(cards));
        }
        return sb.toString();
    }

    public void reset() {
        type = MoveType.EMPTY;
        card = null;
        value = 0;
        extra = 0;
        cards = null;
    }

    public int parse(String s) {
        reset();
        // Input shorter than two characters returns -2 with the move left reset; success returns
        // 0.
        if (StringUtils.isEmpty(s) || s.length() < 2) {
            return -2;
        }
        int cursor = 0;
        type = MoveType.fromChar(s.charAt(cursor ++));
        card = CardCodec.decode(s.charAt(cursor ++));
        if (s.length() > cursor) {
            value = IntArrayCodec.decodeChar(s.charAt(cursor ++));
        }
        if (s.length() > cursor) {
            extra = IntArrayCodec.decodeChar(s.charAt(cursor ++));
            // Every character after the extra character is read as the card list.
            cards = CardCodec.decodeCards(s.substring(cursor));
        }
        return 0;
    }

    public MoveType type = MoveType.EMPTY;
    public Card card = null;
    public int value = 0, extra = 0;
    public Card[] cards = null;
    public Card extraCard = null;
}
