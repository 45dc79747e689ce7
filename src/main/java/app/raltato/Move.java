/*
 * Represents one game move as a type, an optional played card, an optional list of captured cards
 * and five integer slots, and turns it into or back from a compact string key. toKey writes one
 * char for the type, one for the card, five for the slots and then the encoded captures, and parse
 * reads that same layout back, so the two must change together. isEquivalent compares card plays
 * by card and captures only, and every other move by its full key.
 */
package app.raltato;

import cards.Card;
import cards.CardCodec;
import cards.CardList;
import app.cipher.IntArrayCodec;
import app.cipher.StringUtils;

import com.badlogic.gdx.utils.StringBuilder;

public class Move extends app.game.Move
{
	public enum MoveType
	{
		EMPTY( 0 ),
		PLAY_CARD( 1 ),			// use 'card' and 'captures'.
		PASS_TURN( 2 ),
		CLAIM_ESCOBAMANO( 3 ),
		CLAIM_RENUNCIO( 4 );

		private MoveType( int type )
		{
			code = type;
		}

		public char toChar()
		{
			return IntArrayCodec.encodeInt( code );
		}

		/**
		 * Each code is checked against the constants one by one, so a constant added to the enum
		 * must also be added here and in toString, or it decodes as EMPTY and prints as "_empty_".
		 */
		public static MoveType fromChar( char c )
		{
			int ret = IntArrayCodec.decodeChar( c );

			if( ret == PLAY_CARD.code )
				return PLAY_CARD;

			if( ret == PASS_TURN.code )
				return PASS_TURN;

			if( ret == CLAIM_ESCOBAMANO.code )
				return CLAIM_ESCOBAMANO;

			if( ret == CLAIM_RENUNCIO.code )
				return CLAIM_RENUNCIO;

			return EMPTY;
		}

		@Override
		public String toString()
		{
			int movetype = this.code;

			if( movetype == PLAY_CARD.code )
				return "PLAY_CARD";

			if( movetype == PASS_TURN.code )
				return "PASS_TURN";

			if( movetype == CLAIM_ESCOBAMANO.code )
				return "CLAIM_ESCOBAMANO";

			if( movetype == CLAIM_RENUNCIO.code )
				return "CLAIM_RENUNCIO";

			return "_empty_";
		}

		private final int code;
	}

	public MoveType type;
	public Card card;
	public CardList captures;
	public int trait1;
	public int trait2;
	public int trait3;
	public int trait4;
	public int trait5;
	public boolean claimed;




	public Move()
	{
		reset();
	}

	public Move( MoveType _type )
	{
		reset();
		type = _type;
	}

	public Move( MoveType _type, Card _single, CardList _captures )
	{
		reset();
		type = _type;

		if( _single != null )
			card = _single;

		if( _captures != null )
			captures = _captures;
	}

	/**
	 * Every constructor and parse call this first, so no field keeps a value from an earlier move
	 * or an earlier parse.
	 */
	private void reset()
	{
		type = MoveType.EMPTY;
		card = null;
		captures = null;
		trait1 = 0;
		trait2 = 0;
		trait3 = 0;
		trait4 = 0;
		trait5 = 0;
		claimed = false;
	}

	@Override
	public boolean isEquivalent( app.game.Move other )
	{
		// The cast is unchecked, so passing any other app.game.Move subclass throws
		// ClassCastException.
		Move o = (Move)other;

		if( type != o.type )
			return false;

		if( type == MoveType.PLAY_CARD )
		{
			// card plays compare only the played card and the captures; 'trait' fields are ignored.
			if( !Card.sameCard( card, o.card ) || !CardList.sameCards( captures, o.captures ) )
				return false;

			return true;
		}

		// For non-play moves the whole key is compared, so here the trait fields and the card do
		// count.
		return toKey().equals( o.toKey() );
	}

	public int parse( String key )
	{
		reset();

		// A key needs at least seven chars: type, card and five traits. A shorter or empty key
		// returns -2 and leaves the move in its reset state.
		if( StringUtils.isEmpty( key ) || key.length() < 7 )
			return -2;

		type = Move.MoveType.fromChar( key.charAt( 0 ) );
		card = CardCodec.decode( key.charAt( 1 ) );
		trait1 = IntArrayCodec.decodeChar( key.charAt( 2 ) );
		trait2 = IntArrayCodec.decodeChar( key.charAt( 3 ) );
		trait3 = IntArrayCodec.decodeChar( key.charAt( 4 ) );
		trait4 = IntArrayCodec.decodeChar( key.charAt( 5 ) );
		trait5 = IntArrayCodec.decodeChar( key.charAt( 6 ) );

		// A key of exactly seven chars gives null captures, not an empty list, which matches what
		// toKey writes when captures is null.
		captures = (7 >= key.length()) ? null : CardCodec.decodeList( key.substring( 7 ), false );

		return 0;
	}

	@Override
	public String toKey()
	{
		StringBuilder sb = new StringBuilder();

		sb.append( type.toChar() );
		sb.append( CardCodec.encode( card ) );
		sb.append( IntArrayCodec.encodeInt( trait1 ) );
		sb.append( IntArrayCodec.encodeInt( trait2 ) );
		sb.append( IntArrayCodec.encodeInt( trait3 ) );
		sb.append( IntArrayCodec.encodeInt( trait4 ) );
		sb.append( IntArrayCodec.encodeInt( trait5 ) );

		if( captures != null )
			sb.append( captures.encode() );

		return sb.toString();
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();

		sb.append( type.toString() );

		if( card != null )
			sb.append( " " + card.toString() );

		if( captures != null )
			for( Card c : captures )
				sb.append( "+" + c.toString() );

		return sb.toString();
	}

	/**
	 * A card play with no captures; a null list and an empty list are treated alike.
	 */
	boolean isDirectPlay()
	{
		return type == Move.MoveType.PLAY_CARD
			&& card != null
			&& ( captures == null || captures.size() == 0 );
	}

	/**
	 * True when the played card or any captured card passes the isCard( 1, 7 ) test.
	 */
	public boolean hasScoringCard()
	{
		if( ( card != null ) && card.isCard( 1, 7 ) )
			return true;

		if( captures != null )
		{
			for( Card c : captures )
				if( c.isCard( 1, 7 ) )
					return true;
		}

		return false;
	}
}
