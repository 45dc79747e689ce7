/*
 * Tracks a whole match across rounds: per-player points, a per-player count of rounds where that
 * player had the best round score, and the 1-based index of the player who starts. initialize or a
 * non-empty parseCount must run first, since they create playerScores and isFinished, evaluate,
 * updateScores and getLeaders read it without a null check. getName writes the save string that
 * parseCount reads back. updateScores folds each scored round in, or takes it back on undo, and
 * isFinished, getLeaders, isWinningIndex and evaluate then decide whether the match is over and
 * who won.
 */
package ai;

import app.cipher.StringUtils;
import app.game.AiPlayer;
import app.ui2.GameSession;

import java.util.ArrayList;
import java.util.Random;

public class MatchState extends AiPlayer {
    public final GameRules rules;

    /**
     * 1-based player index; 0 after reset means none chosen. updateScores moves it to the next or
     * previous column each round.
     */
    public int startingPlayer = 0;
    /**
     * Indexed by player, length rules.numPlayers; stays null until initialize or a non-empty
     * parseCount.
     */
    public PlayerScore[] playerScores = null;

    public MatchState(GameRules rules) {
        this.rules = rules;
    }

//  ===============================================================================================================
//  RESET
//  ===============================================================================================================

    private void reset() {
        startingPlayer = 0;
        playerScores = null;
    }

//  ===============================================================================================================
//  INITIALIZATION
//  ===============================================================================================================

    @Override
    public void initialize(Random rng, GameSession.GameMode mode, int startingPlayer) {
        final int n = rules.numPlayers;

        playerScores = new MatchState.PlayerScore[n];
        for (int q = 0; q < n; q++) {
            playerScores[q] = new MatchState.PlayerScore();
        }

        // Values of 1 or more are kept; 0 or less draws uniformly from 1..n, e.g. n = 2 gives 1 or
        // 2.
        this.startingPlayer = (startingPlayer >= 1) ? startingPlayer : rng.nextInt(n) + 1;

        // Runs after the draw so the tutorial always starts with player 1, whatever was passed in.
        if (mode == GameSession.GameMode.MODE_TUTORIAL) {
            RuleUtils.setDefaultStart(this);
        }
    }

//    ===============================================================================================================
//    LOAD
//    ===============================================================================================================

    @Override
    public int parseCount(String src) {
        // Cleared first so an empty or failed load never keeps the previous match's scores.
        reset();

        // An empty string counts as success but leaves playerScores null.
        if (StringUtils.isEmpty(src)) {
            return 0;
        }

        final int n = rules.numPlayers;
        // Expects the layout getName writes: the starting player, then one points.cards. field per
        // player, each ended by ';', e.g. "1;10.1.;7.0.;" for two players; a null split is
        // reported as -2.
        final String[] heap = StringUtils.splitPadded(src, ';', 1 + n);
        if (heap == null) {
            return -2;
        }

        int t = 0;
        startingPlayer = StringUtils.parseIntSafe(heap[t++]);

        playerScores = new PlayerScore[rules.numPlayers];
        for (int q = 0; q < playerScores.length; q++) {
            playerScores[q] = new PlayerScore();
            // Returns -3 at the first player field whose parse fails.
            if (playerScores[q].parseFrom(heap[t++]) != 0) {
                return -3;
            }
        }

        return 0;
    }

//  ===============================================================================================================
//  GET RESULT
//  ===============================================================================================================

    @Override
    public Result evaluate(GameSession session, int playerIndex) {
        // Gives null, not a result, until the session's scoring reports the match finished.
        if (!session.scoring.isFinished(session)) {
            return null;
        }

        int winners = 0;
        boolean your_win = false;
        for (int q = 0; q < playerScores.length; q++) {
            final boolean top = isWinningIndex(session, q);
            if (top) {
                winners++;
            }
            if (top && playerIndex == q) {
                your_win = true;
            }
        }

        // isWinningIndex marks every player as top on a full tie, so TIE comes only when all
        // players are top; e.g. three players where two share the lead gives WON to each of those
        // two and LOST to the third.
        if (your_win) {
            return winners == playerScores.length ? Result.TIE : Result.WON;
        } else {
            return Result.LOST;
        }
    }

//  ===============================================================================================================
//  SCORE INFO LINES
//  ===============================================================================================================

    @Override
    public ArrayList<String> getInfoLines(GameSession session) {
        final RoundStats stats = new RoundStats(session);
        return stats.getVictoryLabels();
    }

//  ===============================================================================================================
//  IS FINISHED
//  ===============================================================================================================

    @Override
    public boolean isFinished(GameSession session) {
        // Ends the match as soon as any one player reaches either limit; with roundsLimit 1, as
        // applyDefaultRules sets, the first best-score round ends it.
        for (MatchState.PlayerScore entry : playerScores) {
            if (entry.cards >= rules.roundsLimit) {
                return true;
            }

            if (entry.points >= rules.pointsLimit) {
                return true;
            }
        }

        return false;
    }

    /**
     * Inner class holding one player's totals: points sums round scores, cards counts rounds where
     * the player had the best score.
     */
    public class PlayerScore {
        public int points = 0;
        public int cards = 0;

        public int parseFrom(String raw) {
            // Resolves to PlayerScore.reset, not the outer reset, because the inner class's own
            // method shadows it.
            reset();

            if (StringUtils.isEmpty(raw)) {
                return 0;
            }

            try {
                // Reads the points.cards. layout written by toSaveString, e.g. "10.1." gives
                // points 10 and cards 1.
                final String[] heap = StringUtils.splitPadded(raw, '.', 2);

                int t = 0;
                points = StringUtils.parseIntSafe(heap[t++]);
                cards = StringUtils.parseIntSafe(heap[t++]);
                return 0;
            } catch (Exception ex) {
                // Any exception zeroes both fields again so a half-read entry is not kept.
                reset();
                return -99;
            }
        }

        public String toSaveString() {
            return points + "." + cards + ".";
        }

        public void reset() {
            points = 0;
            cards = 0;
        }
    }

//  ===============================================================================================================
//  SAVE TO STRING
//  ===============================================================================================================

    @Override
    public String getName() {
        if (playerScores == null) {
            return "";
        }

        StringBuilder b = new StringBuilder();

        // Writes the layout parseCount reads: startingPlayer, then each player's entry, each
        // followed by ';'.
        b.append(startingPlayer);
        b.append(';');

        for (int q = 0; q < playerScores.length; q++) {
            b.append(playerScores[q].toSaveString());
            b.append(';');
        }

        return b.toString();
    }

//  ===============================================================================================================
//  UPDATE SCORES
//  ===============================================================================================================

    @Override
    public void updateScores(GameSession session, boolean undo) {
        // The session's round must be a Solitaire, or the cast throws.
        final Solitaire state = (Solitaire)session.round;

        if (state.phase == 0) {
            return;
        }

        final RoundStats stats = new RoundStats(session);

        for (int q = 0; q < playerScores.length; q++) {
            // The same code adds or removes a round: undo flips the sign, e.g. a round score of 12
            // gives +12 normally and -12 on undo, and the best-score count moves by one either
            // way.
            final int pointsDelta = (undo ? -1 : 1) * stats.getScore(q);
            final int cardsDelta = stats.isBestScore(q) ? (undo ? -1 : 1) : 0;

            playerScores[q].points += pointsDelta;
            playerScores[q].cards += cardsDelta;
        }

        // Stepping back on undo restores the starter that the matching forward update moved away
        // from.
        if (undo) {
            this.startingPlayer = state.prevColumn(this.startingPlayer);
        } else {
            this.startingPlayer = state.nextColumn(this.startingPlayer);
        }
    }

//  ===============================================================================================================
//  IS WINNING
//  ===============================================================================================================

    public boolean isWinningIndex(GameSession session, int playerIndex) {
        if (!isFinished(session)) {
            return false;
        }

        final ArrayList<Integer> leaders = getLeaders();
        // null means every considered player tied, so each one counts as winning.
        if (leaders == null) {
            return true;
        }

        for (Integer index : leaders) {
            if (index == playerIndex) {
                return true;
            }
        }

        return false;
    }

//    ===============================================================================================================
//    GET LEADERS
//    ===============================================================================================================

    public ArrayList<Integer> getLeaders() {
        // With rules.isEnabled() and four players only indices 0 and 1 are ranked; the other two
        // never appear as leaders.
        int n = playerScores.length;
        if (rules.isEnabled() && playerScores.length == 4) {
            n = 2;
        }

        int p_max = 0;
        int staleCount = 0;
        int staleWinner = 0;
        for (int q = 0; q < n; q++) {
            if (playerScores[q].cards >= rules.roundsLimit) {
                staleCount++;
                staleWinner = q;
            }
        }

        // Players who reached roundsLimit take priority and the highest points among them decide;
        // e.g. roundsLimit 2 with A (cards 2, points 40), B (cards 2, points 55) and C (cards 1,
        // points 70) gives [1], as C has not reached the limit.
        if (staleCount >= 1) {
            if (staleCount == 1) {
                ArrayList<Integer> leaders = new ArrayList<>();
                leaders.add(staleWinner);
                return leaders;
            }

            for (int q = 0; q < n; q++) {
                PlayerScore player = playerScores[q];
                if (player.cards >= rules.roundsLimit) {
                    p_max = Math.max(p_max, player.points);
                }
            }

            ArrayList<Integer> leaders = new ArrayList<>();
            for (int q = 0; q < n; q++) {
                PlayerScore player = playerScores[q];
                if (player.cards >= rules.roundsLimit && player.points == p_max) {
                    leaders.add(q);
                }
            }

            // A full tie among all considered players is returned as null rather than a complete
            // list.
            if (leaders.size() == n) {
                return null;
            }

            return leaders;
        }

        // No one reached roundsLimit, so leaders are chosen by points alone.
        for (int q = 0; q < n; q++) {
            p_max = Math.max(p_max, playerScores[q].points);
        }

        ArrayList<Integer> leaders = new ArrayList<>();
        for (int q = 0; q < n; q++) {
            if (playerScores[q].points == p_max) {
                leaders.add(q);
            }
        }

        if (leaders.size() == n) {
            return null;
        }

        return leaders;
    }

//  ==============================================================================================================
//  TURN LIMIT STUFF
//  ==============================================================================================================

    @Override
    public int getRoundLimit() {
        return -1;
    }

    /**
     * Returns the current startingPlayer, which updateScores rotates each round.
     */
    @Override
    public int getScoreLimit() {
        return startingPlayer;
    }
}
