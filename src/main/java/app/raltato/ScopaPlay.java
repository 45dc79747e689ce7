/*
 * Keeps a match's scoring state: one Team per player, each holding a list of per-round CardRecord
 * tallies, plus the dealer and the round count. After each round, updateScores appends one record
 * per team, or removes one on undo. It fills the new record from the seats' taken cards and awards
 * category bonuses against the highest value among the teams' latest records, then moves the
 * dealer and the round count. isFinished, topTeams and evaluate read the summed totals. getName
 * and parseCount write and read the whole state as "dealer;round;team;team;...".
 */
package app.raltato;

import cards.Card;
import app.cipher.IntArrayCodec;
import app.cipher.StringUtils;
import app.game.AiPlayer;
import app.ui2.GameSession;

import java.util.ArrayList;
import java.util.Random;

public class ScopaPlay extends AiPlayer
{
	public ScopaPlay.Team [] teams;
	public int dealer;
	public int roundNumber;

	public final RaltatoRules rules;

	/**
	 * Static, so it is shared by every instance. When it is true and only two teams score, a
	 * category value of exactly 2, 5 or 20 sets the bonus field to 2 and adds no point.
	 */
	static public boolean twoTeamRule = true;

	public static class Team
	{
		/**
		 * One team's tally for one round: total is the points scored that round, and the other
		 * fields are its inputs and bonus markers.
		 */
		public static class CardRecord
		{
			public int rawScore;
			public int primeCount;
			public int rank;
			public int suitCount;
			public int cardCount;
			public int bonusA;
			public int bonusB;
			public int bonusC;
			public int total;

			public CardRecord()
			{
				rawScore = 0;	primeCount = 0;	rank = 0; suitCount = 0; cardCount = 0;
				bonusA = 0; bonusB = 0; bonusC = 0; total = 0;
			}

			/**
			 * Adds to the fields rather than setting them, so several seats can be folded into one
			 * record, as updateScores does for paired seats. For example, a taken card with suit 1
			 * and rank 7 raises primeCount, rank, suitCount and cardCount by one each.
			 */
			public void accumulate( RaltatoGame.Seat seat )
			{
				rawScore += seat.score;

				for( Card c : seat.taken )
				{
					if( c.suit == 1 && c.rank == 7 )
						primeCount++;

					if( c.rank == 7 )
						rank++;

					if( c.suit == 1 )
						suitCount++;

					cardCount++;
				}
			}
		}

		// property
		public ArrayList<CardRecord> cards;

		public Team()
		{
			cards = new ArrayList<CardRecord>();
		}

		public int totalScore()
		{
			if( cards == null || cards.size() == 0 )
				return 0;

			int ret = 0;

			for( CardRecord c : cards )
				ret += c.total;

			return ret;
		}

		/**
		 * Sums the totals of the first rounds records, clamped to the list size. For example, with
		 * 3 records, rounds 5 sums all three, and rounds 0 or less gives 0.
		 */
		public int scoreUpTo( int rounds )
		{
			if( cards == null || cards.size() == 0 )
				return 0;

			int ret = 0;

			for( int inx = 0; inx < Math.min( rounds, cards.size() ); inx++ )
				ret += cards.get( inx ).total;

			return ret;
		}

		/**
		 * Records are separated by '.', and each must decode to exactly nine ints in the order
		 * encode writes them. A wrong count returns -11 with the records read so far kept, and any
		 * exception returns -1. Empty input leaves no records and returns 0.
		 */
		public int parseCards( String e )
		{
			clearCards();

			if( StringUtils.isEmpty( e ) )
				return 0;

			try
			{
				String [] parts = StringUtils.splitOn( e, '.' );

				if( parts != null )
				{
					for( String part : parts )
					{
						int [] array = IntArrayCodec.decode( part );

						if( array == null || array.length != 9 )
							return -11;

						Team.CardRecord card = new Team.CardRecord();

						card.rawScore = array[ 0 ];
						card.primeCount = array[ 1 ];
						card.rank = array[ 2 ];
						card.suitCount = array[ 3 ];
						card.cardCount = array[ 4 ];
						card.bonusA = array[ 5 ];
						card.bonusB = array[ 6 ];
						card.bonusC = array[ 7 ];
						card.total = array[ 8 ];

						cards.add( card );
					}
				}

				return 0;
			}
			catch( Exception ex )
			{
				return -1;
			}
		}

		public String encode()
		{
			if( cards == null || cards.size() == 0 )
				return "";

			StringBuilder sb = new StringBuilder();

			for( CardRecord c : cards )
			{
				sb.append( IntArrayCodec.encode( new int [ ]   { c.rawScore, c.primeCount, c.rank, c.suitCount, c.cardCount,
					c.bonusA, c.bonusB, c.bonusC, c.total } ) );

				// Every record, the last included, is followed by '.'.
				sb.append( '.' );
			}

			return sb.toString();
		}

		/**
		 * Replaces the list instead of emptying it, so a caller still holding the old list keeps
		 * its contents.
		 */
		public void clearCards()
		{
			cards = new ArrayList<Team.CardRecord>();
		}
	}


	public ScopaPlay( RaltatoRules r )
	{
		rules = r;
	}

	/**
	 * The dealer is numbered from 1. For example, with four players a random dealer is nextInt( 4
	 * ) + 1, a value from 1 to 4.
	 */
	@Override
	public void initialize( Random rnd, GameSession.GameMode gameMode, int _dealer )
	{
		// one team per player
		int numTeams = rules.numPlayers;

		teams = new Team [ numTeams ];

		for( int inx = 0; inx < numTeams; inx++ )
			teams[ inx ] = new Team();

		// a dealer below 1 means a random one
		dealer = ( _dealer < 1 ) ? rnd.nextInt( numTeams ) + 1 : _dealer;
		roundNumber = 0;

		if( gameMode == GameSession.GameMode.MODE_TUTORIAL )
			RuleHelper.resetNumPlayers( this );
	}

	/**
	 * Phase 10 ends the match at once. Otherwise it ends when any team's summed total reaches
	 * pointsLimit or when roundNumber reaches roundsLimit.
	 */
	@Override
	public boolean isFinished( GameSession session )
	{
		if( ( ( RaltatoGame )session.round ).phase == 10 )
			return true;

		for( Team t : teams )
		{
			if( t.totalScore() >= rules.pointsLimit )
				return true;
		}

		return ( roundNumber >= rules.roundsLimit );
	}

	@Override
	public int getScoreLimit()
	{
		return dealer;
	}

	private int maxCardCount()
	{
		return maxCategory( 3 );
	}

	private int maxDenari()
	{
		return maxCategory( 2 );
	}

	private int maxPrimiera()
	{
		return maxCategory( 1 );
	}

	/**
	 * Returns the highest value in one category across every team's latest record: 1 for rank, 2
	 * for suitCount, 3 for cardCount; any other type gives 0. Each team must hold at least one
	 * record, or get( size - 1 ) throws. The result starts at 0, and teams with empty new records
	 * add zeros that never raise it.
	 */
	private int maxCategory( int type )
	{
		if( teams == null || teams.length <= 0 )
			return 0;

		final int numTeams = teams.length;
		int ret = 0;

		for( int inx = 0; inx < numTeams; inx++ )
		{
			Team t = teams[ inx ];
			Team.CardRecord card = t.cards.get( t.cards.size() - 1 );

			switch( type )
			{
				case 1:
					ret = Math.max( ret, card.rank );		break;
				case 2:
					ret = Math.max( ret, card.suitCount ); break;
				case 3:
					ret = Math.max( ret, card.cardCount ); break;
			}
		}

		return ret;
	}

	@Override
	public int getRoundLimit()
	{
		return roundNumber;
	}

	@Override
	public int parseCount( String key )
	{
		// format:
		//		dealer;roundNumber;team1;team2;...

		reset();

		if( StringUtils.isEmpty( key ) )
			return 0;

		int numTeams = rules.numPlayers;
		// The key is split into 2 + numTeams parts, and a null result returns -2.
		String [] parts = StringUtils.splitPadded( key, ';', 2 + numTeams );

		if( parts == null )
			return -2;

		int inx = 0;

		dealer = StringUtils.parseIntSafe( parts[ inx++ ] );
		roundNumber = StringUtils.parseIntSafe( parts[ inx++ ] );
		teams = new Team [ rules.numPlayers ];

		for( int jnx = 0; jnx < teams.length; jnx++ )
		{
			teams[ jnx ] = new Team();

			// A failing team returns -3 at once, leaving later slots of teams null.
			int result = teams[ jnx ].parseCards( parts[ inx++ ] );

			if( result != 0 )
				return -3;
		}

		return 0;
	}

	/**
	 * With teams null, getName returns "" until parseCount or initialize rebuilds the state.
	 */
	private void reset()
	{
		dealer = 0;
		roundNumber = 0;
		teams = null;
	}

	@Override
	public String getName()
	{
		if( teams == null )
			return "";

		// 0 - dealer
		// 1 - roundNumber
		// ( ...teams... )
		StringBuilder sb = new StringBuilder();

		sb.append( dealer );
		sb.append( ';' );
		sb.append( roundNumber );
		sb.append( ';' );

		// Each team is followed by ';', the last included. For example, dealer 2, round 1 and two
		// teams give "2;1;<team0>;<team1>;".
		for( int inx = 0; inx < teams.length; inx++ )
		{
			sb.append( teams[ inx ].encode() );
			sb.append( ';' );
		}

		return sb.toString();
	}

	/**
	 * False until the match is finished. A null from topTeams means every counted team shares the
	 * top score, so any index counts as top.
	 */
	public boolean isTopTeam( GameSession session, int teamIndex )
	{
		if( !isFinished( session ) )
			return false;

		ArrayList<Integer> teams = topTeams();

		if( teams == null )				// all are top
			return true;

		for( Integer n : teams )
		{
			if( n.intValue() == teamIndex )
				return true;
		}

		return false;
	}

	@Override
	public Result evaluate( GameSession session, int teamIndex )
	{
		// Gives null before the match is finished. Leadership comes from ScoreCalculator.isLeader,
		// not from this object's totals.
		if( !isFinished( session ) )
			return null;

		final ScoreCalculator engine = new ScoreCalculator( session );
		boolean isTop = false;
		int topTeams = 0;

		for( int inx = 0; inx < teams.length; inx++ )
		{
			boolean isleader = engine.isLeader( inx );

			if( isleader )
				topTeams++;

			if( isleader && ( teamIndex == inx ) )
				isTop = true;
		}

		// it's a tie only when every team leads.
		if( isTop )
			return ( topTeams == teams.length ) ? Result.TIE : Result.WON;

		return Result.LOST;
	}

	@Override
	public ArrayList<String> getInfoLines( GameSession session )
	{
		final ScoreCalculator engine = new ScoreCalculator( session );

		return engine.getWinnerNames();
	}

	public ArrayList<Integer> topTeams()
	{
		// null when every team shares the top score.
		int numTeams = teams.length;

		// paired seats count as two teams
		if( rules.isEnabled() && teams.length == 4 )
			numTeams = 2;

		// The maximum starts at 0, so all-negative totals match no team. For example, totals 11
		// and 11 make both teams top, the list size equals numTeams and null is returned.
		int maxScore = 0;

		for( int inx = 0; inx < numTeams; inx++ )
			maxScore = Math.max( maxScore, teams[ inx ].totalScore() );

		ArrayList<Integer> topTeams = new ArrayList<Integer>();

		for( int inx = 0; inx < numTeams; inx++ )
		{
			if( teams[ inx ].totalScore() == maxScore )
				topTeams.add( Integer.valueOf( inx ) );
		}

		return ( topTeams.size() == numTeams ) ? null : topTeams;
	}

	@Override
	public void updateScores( GameSession session, boolean undo )
	{
		RaltatoGame game = ( RaltatoGame )session.round;
		final RaltatoRules config = ( RaltatoRules )session.rules;

		// Phase 0 returns before anything else, so neither the dealer nor the round count moves.
		if( game.phase == 0 )
			return;

		// In phase 10, pendingCount - 1 is the index of the team that receives the single point.
		// All earlier totals are zeroed first, so afterwards totalScore is 1 for that team and 0
		// for every other team.
		final int pendingResult = game.phase == 10 ? game.pendingCount - 1 : 0;

		if( game.phase == 10 )
			for( int inx = 0; inx < teams.length; inx++ )
				for( Team.CardRecord cd : teams[ inx ].cards )
					cd.total = 0;

		// Undo drops the latest record of every team, which requires each team to hold at least
		// one.
		if( undo )
		{
			for( int inx = 0; inx < teams.length; inx++ )
			{
				ArrayList<Team.CardRecord> cards = teams[ inx ].cards;
				cards.remove( cards.size() - 1 );
			}
		}
		else
		{
			// When this is true, the branch below reads seats 0 to 3 and writes only to teams 0
			// and 1.
			final boolean isSingleRound = session.rules.isEnabled();

			for( int inx = 0; inx < teams.length; inx++ )
			{
				Team.CardRecord card = new Team.CardRecord();
				teams[ inx ].cards.add( card );
			}

			if( !isSingleRound )
			{
				for( int inx = 0; inx < teams.length; inx++ )
				{
					ArrayList<Team.CardRecord> cards = teams[ inx ].cards;
					Team.CardRecord card = cards.get( cards.size() - 1 );

					card.accumulate( game.seats[ inx ] );
				}
			}
			else
			{
				// seats 0 and 2 score for the first team, seats 1 and 3 for the second.
				ArrayList<Team.CardRecord> cards = teams[ 0 ].cards;
				Team.CardRecord t1 = cards.get( cards.size() - 1 );

				cards = teams[ 1 ].cards;
				Team.CardRecord t2 = cards.get( cards.size() - 1 );

				t1.accumulate( game.seats[ 0 ] );
				t1.accumulate( game.seats[ 2 ] );
				t2.accumulate( game.seats[ 1 ] );
				t2.accumulate( game.seats[ 3 ] );
			}

			// In paired mode only teams 0 and 1 are scored; any further teams keep the empty
			// records just added, with total 0.
			final int size = isSingleRound ? 2 : teams.length;
			final boolean twoTeamsRule = twoTeamRule && size == 2;

			for( int inx = 0; inx < size; inx++ )
			{
				ArrayList<Team.CardRecord> cards = teams[ inx ].cards;
				Team.CardRecord cr = cards.get( cards.size() - 1 );

				final boolean primieraTenDeniBonus = ( config.doubleWhenMonopoly == 1 ) && cr.rank == 4;
				final boolean denariAllBonus = ( config.doubleWhenMonopoly == 1 ) && cr.suitCount == 10;

				// Adds to total rather than setting it, so a record starts at rawScore +
				// primeCount. For example, rawScore 2, primeCount 1 and the top value in all three
				// categories give 3 + 1 + 1 + 1 = 6.
				cr.total = cr.total + cr.rawScore + cr.primeCount;

				// Ties for the top value each get the bonus. With doubleWhenMonopoly set to 1, a
				// top rank of 4 adds 2 instead of 1. In the two-team case a shared rank of 2 only
				// marks bonusA as 2.
				if( cr.rank == maxPrimiera() )
				{
					if( twoTeamsRule && cr.rank == 2 )
						cr.bonusA = 2;
					else
					{
						cr.bonusA = 1;                               // primiera rank bonus
						cr.total += primieraTenDeniBonus ? 2 : 1;
					}
				}

				if( cr.suitCount == maxDenari() )
				{
					if( twoTeamsRule && cr.suitCount == 5 )
						cr.bonusB = 2;
					else
					{
						cr.bonusB = 1;
						cr.total += denariAllBonus ? 2 : 1;
					}
				}

				if( cr.cardCount == maxCardCount() )
				{
					if( twoTeamsRule && cr.cardCount == 20 )
						cr.bonusC = 2;
					else
					{
						cr.bonusC = 1;
						cr.total += 1;
					}
				}

				// Phase 10 overrides everything above: the chosen team's record ends with total 1
				// and every other team's record is cleared to zeros.
				if( game.phase == 10 )
				{
					cr.bonusA = cr.bonusB = cr.bonusC = 0;

					if( inx == pendingResult )
						cr.total = 1;
					else
					{
						cr.total = cr.primeCount = cr.rawScore = cr.cardCount = cr.suitCount = cr.rank = 0;
					}
				}
			}
		}

		// Undo reverses both steps, so a matched update and undo leave the dealer and the round
		// count unchanged.
		if( undo )
		{
			dealer = game.previousSeat( dealer );
			roundNumber--;
		}
		else
		{
			dealer = game.nextSeat( dealer );
			roundNumber++;
		}
	}
}
