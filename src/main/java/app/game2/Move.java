/*
 * Represents one game move and converts it to and from a compact string key. The key is a type
 * character and a card character, followed by a '0'/'1' close flag for a throw or by two
 * coordinate characters for a placement. parse reverses toKey, and isEquivalent compares keys, so
 * fields a type does not write, such as closed on a non-throw, never affect equivalence.
 */
package app.game2;

import cards.Card;
import cards.CardCodec;
import app.cipher.IntArrayCodec;
import app.cipher.StringUtils;

// A move: its type, the card involved, the close flag of a throw
// and the coordinates of a placement.

public class Move extends app.game.Move
{
	public enum MoveType
	{
		EMPTY(0),  // uninitialized
		CARD_GET_DECK(1),
		CARD_GET_DRAWS(2),
		CARD_THROW(3),
		PLACING_PASS(4),
		PLACING_PLACE(5);

		private final int code;

		MoveType(int code_)
		{
			code = code_;
		}
		public char toChar()
		{
			return IntArrayCodec.encodeInt(code);
		}
		/**
		 * Unrecognised codes fall back to EMPTY instead of failing.
		 */
		public static MoveType fromChar(char c)
		{
			int code = IntArrayCodec.decodeChar(c);

			if (code == MoveType.CARD_GET_DECK.code) return CARD_GET_DECK;
			if (code == MoveType.CARD_GET_DRAWS.code) return CARD_GET_DRAWS;
			if (code == MoveType.CARD_THROW.code) return CARD_THROW;
			if (code == MoveType.PLACING_PASS.code) return PLACING_PASS;
			if (code == MoveType.PLACING_PLACE.code) return PLACING_PLACE;
			return EMPTY;
		}
		@Override
		public String toString()
		{
			if (code == CARD_GET_DECK.code) return "GET_DECK";
			if (code == CARD_GET_DRAWS.code) return "GET_DRAWS";
			if (code == CARD_THROW.code) return "THROW";
			if (code == PLACING_PASS.code) return "PLACING_PASS";
			if (code == PLACING_PLACE.code) return "PLACING_PLACE";
			return "_empty_";
		}
	}

	public MoveType type = MoveType.EMPTY;
	public Card payload = null;
	public boolean closed = false;
	public int placeX = 0;
	public int placeY = 0;

	public void reset()
	{
		type = MoveType.EMPTY;
		payload = null;
		closed = false;
		placeX = 0;
		placeY = 0;
	}
	public Move()
	{
		reset();
	}
	public Move(MoveType type_, Card payload_)
	{
		reset();
		type = type_;
		// Stores a new Card built from the argument, not the argument itself; a null payload stays
		// null.
		if (payload_ != null) payload = new Card(payload_);
	}
	public Move(MoveType type_, Card payload_, boolean closed_)
	{
		reset();
		type = type_;
		if (payload_ != null) payload = new Card(payload_);
		closed = closed_;
	}

	@Override
	public String toKey()
	{
		StringBuilder s = new StringBuilder();
		s.append(type.toChar());

		s.append(CardCodec.encode(payload));
		// Only throws carry the close flag and only placements carry coordinates, so a closed
		// throw's key is three characters and a placement's is four.
		if (type == MoveType.CARD_THROW) s.append(closed ? '1' : '0');
		else if (type == MoveType.PLACING_PLACE)
		{
			s.append(IntArrayCodec.encodeInt(placeX));
			s.append(IntArrayCodec.encodeInt(placeY));
		}
		return s.toString();
	}

	/**
	 * Returns 0 on success, -2 for null or shorter-than-two input, -3 for a throw and -5 for a
	 * placement whose length is wrong; other types ignore any trailing characters.
	 */
	public int parse(String s)
	{
		int ss = 0;
		reset();
		if (StringUtils.isEmpty(s) || s.length() < 2) return -2;

		type = MoveType.fromChar(s.charAt(ss++));
		payload = CardCodec.decode(s.charAt(ss++));

		if (type == MoveType.CARD_THROW)
		{
			if (s.length() != ss + 1) return -3;
			// Any character other than '1' reads as not closed.
			closed = (s.charAt(ss) == '1');
			ss++;
		}
		else if (type == MoveType.PLACING_PLACE)
		{
			if (s.length() != ss + 2) return -5;
			placeX = IntArrayCodec.decodeChar(s.charAt(ss++));
			placeY = IntArrayCodec.decodeChar(s.charAt(ss++));
		}
		return 0;
	}

	@Override
	public boolean isEquivalent(app.game.Move m)
	{
		return toKey().equals(m.toKey());
	}
	
	@Override
	public String toString()
	{
		return type.toString() + " " + String.valueOf(payload) + (closed ? " CLOSE" : "");
	}	
}
