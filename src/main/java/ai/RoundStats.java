package ai;

import app.ui2.GameSession;

import java.util.ArrayList;
import java.util.Collections;

public class RoundStats
{
    public final GameSession match;
    public final GameState state;

    public RoundStats( GameSession session )
    {
        this.match = session;
        this.state = (GameState) session.round;
    }

    public boolean hasMaxScore( int pos )
    {
        int score = getScore( pos );
        int max = 0;
        for ( int i = 0; i < state.players.length; i++ )
        {
            max = Math.max( max, getScore( i ) );
        }
        return score == max;
    }

    public ArrayList<String> getTeamLabels()
    {
        int length = state.players.length;
        int maxPlayers = isTeamMode() ? 2 : length;
        ArrayList<Integer> seats = ( (AvatarPicker) match.scoring ).getSelectedSeats();
        if ( seats == null || seats.size() == maxPlayers )
            return null;

        ArrayList<String> winners = new ArrayList<>();
        for ( Integer i : seats )
        {
            winners.add( match.match.getPlayerInfo( i ).name );
        }

        // add the teammate when only one seat of the team is listed
        if ( isTeamMode() && winners.size() == 1 && seats.size() == 1 )
        {
            if ( seats.get( 0 ) == 0 )
                winners.add( match.match.getPlayerInfo( 2 ).name );
            else
                winners.add( match.match.getPlayerInfo( 3 ).name );
        }

        return winners;
    }

    public boolean isBestScore( int pos )
    {
        int score = getScore( pos );
        int max = 0;
        for ( int i = 0; i < state.players.length; i++ )
        {
            max = Math.max( max, getScore( i ) );
        }
        return score == max;
    }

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
        if ( state.forcedSeat > 0 )
        {
            int seat = state.forcedSeat - 1;
            return pos == seat ? 120 : 0;
        }
        return CardValue.value( state.players[pos].value );
    }

    public int getRank( int pos )
    {
        // collect all unique scores
        ArrayList<Integer> list = new ArrayList<>();
        for ( int i = 0; i < state.players.length; i++ )
        {
            int score = getScore( i );
            boolean found = false;
            for ( Integer prev : list )
            {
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
                return state.players.length - i;
            }
        }

        return 0;
    }

    public ArrayList<String> getLeaderLabels()
    {
        int length = state.players.length;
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
                winners.add( match.match.getPlayerInfo( i ).name );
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
                winners.add( match.match.getPlayerInfo( 2 ).name );
            else
                winners.add( match.match.getPlayerInfo( 3 ).name );
        }

        return winners;
    }

    public ArrayList<String> getVictoryLabels()
    {
        if ( match.scoring.isMatchOver( match ) )
            return getTeamLabels();
        else
            return getLeaderLabels();
    }

    private boolean isTeamMode()
    {
        return match.rules.isEnabled() && state.players.length == 4;
    }

    public Projection createProjection()
    {
        return new Projection( state );
    }

    public static class Projection
    {
        ArrayList<int[]> rows;

        Projection( GameState origState )
        {
            int maxPlayers = origState.players.length;
            this.rows = new ArrayList<>();

            // replay game based on moves
            GameState sim = new GameState( origState.rules );
            sim.setStartingPlayer( origState.getStartingPlayer() );
            while ( sim.canAdvance() )
            {
                sim.advance();
            }

            for ( CardMove move : origState.moves )
            {
                if ( !sim.canApply( move ) ) continue;

                // save the scores only after moves with extra points
                if ( move.extra > 0 )
                {
                    int[] array = new int[maxPlayers];
                    for ( int i = 0; i < maxPlayers; i++ )
                    {
                        array[i] = CardValue.value( sim.players[i].value );
                    }
                    rows.add( array );
                }

                if ( sim.isComplete() )
                {
                    // special win: the winner gets the full 120 points
                    if ( sim.phase == 2 || sim.phase == 3 || sim.phase == 4 )
                    {
                        int[] array = new int[maxPlayers];
                        array[sim.forcedSeat - 1] = 120;
                        rows.add( array );
                    }
                    break;
                }
            }
        }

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
