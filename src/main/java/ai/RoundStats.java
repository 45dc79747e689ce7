/*
 * Works out results for the session's current round: base card points per seat, team sums when the
 * rules are enabled with four columns, ranks, lists of winner names, and a projection of
 * cumulative points trick by trick. A positive phaseArg overrides card counting and gives one seat
 * 120 points. FinishScreen and ScoreChart read these values; nothing here changes the session.
 */
package ai;

import app.ui2.GameSession;

import java.util.ArrayList;
import java.util.Collections;

public class RoundStats
{
    public final GameSession match;
    public final Solitaire state;

    /**
     * The round is cast to Solitaire, so a session holding another round type throws here.
     */
    public RoundStats( GameSession session )
    {
        this.match = session;
        this.state = (Solitaire) session.round;
    }

    /**
     * max starts at 0 and every column is scanned. Ties count as the maximum, and in team mode
     * seats 2 and 3 contribute 0.
     */
    public boolean hasMaxScore( int pos )
    {
        int score = getScore( pos );
        int max = 0;
        for ( int i = 0; i < state.columns.length; i++ )
        {
            max = Math.max( max, getScore( i ) );
        }
        return score == max;
    }

    /**
     * Names come from the leaders list of the match scoring. The result is null when there are no
     * leaders or when every player or team leads. In team mode, a single leading seat gets its
     * teammate added: seat 0 adds seat 2, any other seat adds 3. For example, seats [1] give the
     * names of seats 1 and 3.
     */
    public ArrayList<String> getTeamLabels()
    {
        int length = state.columns.length;
        int maxPlayers = isTeamMode() ? 2 : length;
        ArrayList<Integer> seats = ( (MatchState) match.scoring ).getLeaders();
        if ( seats == null || seats.size() == maxPlayers )
            return null;

        ArrayList<String> winners = new ArrayList<>();
        for ( Integer i : seats )
        {
            winners.add( match.match.getByIndex( i ).name );
        }

        // add the teammate when only one seat of the team is listed
        if ( isTeamMode() && winners.size() == 1 && seats.size() == 1 )
        {
            if ( seats.get( 0 ) == 0 )
                winners.add( match.match.getByIndex( 2 ).name );
            else
                winners.add( match.match.getByIndex( 3 ).name );
        }

        return winners;
    }

    /**
     * true on ties as well; when every score is 0, every seat counts as best.
     */
    public boolean isBestScore( int pos )
    {
        int score = getScore( pos );
        int max = 0;
        for ( int i = 0; i < state.columns.length; i++ )
        {
            max = Math.max( max, getScore( i ) );
        }
        return score == max;
    }

    /**
     * In team mode, position 0 is seats 0 + 2 and position 1 is seats 1 + 3; any other position
     * gives 0. For example, 40 and 25 give 65.
     */
    public int getScore( int pos )
    {
        if ( isTeamMode() )
        {
            int a, b;
            if ( pos == 0 )
            {
                a = getBaseScore( 0 );
                b = getBaseScore( 2 );
            } else if ( pos == 1 )
            {
                a = getBaseScore( 1 );
                b = getBaseScore( 3 );
            } else
            {
                return 0;
            }
            return a + b;
        } else
        {
            return getBaseScore( pos );
        }
    }

    public int getBaseScore( int pos )
    {
        // A positive phaseArg marks a special win: seat phaseArg-1 gets 120 and every other seat
        // gets 0. For example, phaseArg 2 gives seat 1 the 120.
        if ( state.phaseArg > 0 )
        {
            int seat = state.phaseArg - 1;
            return pos == seat ? 120 : 0;
        }
        return CardPoints.pointsOfAll( state.columns[pos].cards );
    }

    /**
     * Dense ranking from the top: distinct scores are sorted in ascending order and the rank is
     * the list size minus the index. For example, scores 60, 30, 60, 30 give [30, 60], so 60 ranks
     * 1 and 30 ranks 2, and equal scores share a rank.
     */
    public int getRank( int pos )
    {
        // collect all unique scores
        ArrayList<Integer> list = new ArrayList<>();
        for ( int i = 0; i < state.columns.length; i++ )
        {
            int score = getScore( i );
            boolean found = false;
            for ( Integer prev : list )
            {
                // prev is unboxed here, so scores are compared by value.
                if ( prev == score ) found = true;
            }
            if ( !found ) list.add( score );
        }

        // get the position of the current score
        int playerScore = getScore( pos );
        Collections.sort( list );
        for ( int i = 0; i < list.size(); i++ )
        {
            int score = list.get( i );
            if ( playerScore == score )
            {
                return list.size() - i;
            }
        }

        return 0;
    }

    /**
     * Winners of the current round: in team mode the two team sums are compared, otherwise every
     * seat. The result is null when all of them tie. In team mode the names come from seats 0 or
     * 1, and the teammate's name is added.
     */
    public ArrayList<String> getLeaderLabels()
    {
        int length = state.columns.length;
        int maxPlayers = isTeamMode() ? 2 : length;

        int best = 0;
        for ( int i = 0; i < maxPlayers; i++ )
        {
            best = Math.max( best, getScore( i ) );
        }

        ArrayList<String> winners = new ArrayList<>();
        for ( int i = 0; i < maxPlayers; i++ )
        {
            if ( getScore( i ) == best )
            {
                winners.add( match.match.getByIndex( i ).name );
            }
        }

        // everyone has the best score, no specific winner
        if ( winners.size() == maxPlayers )
        {
            return null;
        }

        // add the teammate of the winning team
        if ( isTeamMode() && winners.size() == 1 )
        {
            if ( getScore( 0 ) == best )
                winners.add( match.match.getByIndex( 2 ).name );
            else
                winners.add( match.match.getByIndex( 3 ).name );
        }

        return winners;
    }

    public ArrayList<String> getVictoryLabels()
    {
        // A finished match reports the match leaders; otherwise the leaders of the current round
        // are reported.
        if ( match.scoring.isFinished( match ) )
            return getTeamLabels();
        else
            return getLeaderLabels();
    }

    private boolean isTeamMode()
    {
        // Team mode needs the rules enabled and exactly four columns.
        return match.rules.isEnabled() && state.columns.length == 4;
    }

    public Projection createProjection()
    {
        return new Projection( state );
    }

    /**
     * Each row is a snapshot of every seat's cumulative trick points. A throw with a positive
     * extra closes a trick and credits its points to seat extra-1. For example, throws worth 11,
     * 0, 3 and 10 with extra 2 on the last one add 24 to seat 1. In phases 2 to 4, a final row
     * holds only 120 for seat phaseArg-1.
     */
    public static class Projection
    {
        ArrayList<int[]> rows;

        Projection( Solitaire origState )
        {
            int maxPlayers = origState.columns.length;
            this.rows = new ArrayList<>();

            // sum the won points trick by trick: the throw that closes a trick has the winner in extra
            int[] totals = new int[maxPlayers];
            int trickPoints = 0;
            for ( Move move : origState.moves )
            {
                if ( move.type != Move.MoveType.CARD_THROW ) continue;
                trickPoints += CardPoints.pointsOf( move.card );
                if ( move.extra > 0 )
                {
                    totals[move.extra - 1] += trickPoints;
                    trickPoints = 0;
                    rows.add( totals.clone() );
                }
            }

            // special win: the winner gets the full 120 points
            if ( origState.phase == 2 || origState.phase == 3 || origState.phase == 4 )
            {
                int[] array = new int[maxPlayers];
                array[origState.phaseArg - 1] = 120;
                rows.add( array );
            }
        }

        /**
         * The largest value across all rows, or 0 when there are no rows.
         */
        public int max()
        {
            int max = 0;
            for ( int[] array : rows )
            {
                for ( int i = 0; i < array.length; i++ )
                {
                    max = Math.max( max, array[i] );
                }
            }
            return max;
        }
    }
}
