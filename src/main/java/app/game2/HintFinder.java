package app.game2;

import app.ui2.GameSession;

import java.util.ArrayList;

public class HintFinder {

    public final Match layout;
    public final RoundState progress;
    public final GameSession state;

    public HintFinder(GameSession session) {
        this.state    = session;
        this.layout   = (Match)      session.round;
        this.progress = (RoundState) session.scoring;
    }

    /** Returns the name of the first player for which {@link #isLastMove} holds,
     *  or {@code null} if no player qualifies. */
    public String deducePlayerName() {
        for (int i = 0; i < layout.columns.length; i++) {
            if (isLastMove(i)) {
                return state.match.getByIndex(i).name;
            }
        }
        return null;
    }

    /** In mode 3, true if the player's score is -101; in every other mode,
     *  true if the player's score sum is the lowest of all players. */
    public boolean isLeastFilled(int index) {
        int mode = layout.lockState;
        if (mode == 3) {
            return score(index) == -101;
        }
        int minTotalScore = 999999;
        for (int i = 0; i < layout.columns.length; i++) {
            minTotalScore = Math.min(minTotalScore, progress.players[i].total());
        }
        return progress.players[index].total() == minTotalScore;
    }

    /** Returns the names of the players in the override index list, or
     *  {@code null} if there is no list or it covers every player. */
    public ArrayList<String> findHintList() {
        int n = layout.columns.length;
        ArrayList<Integer> ovrd = ((RoundState) state.scoring).minScoreIndices();
        if (ovrd != null && ovrd.size() != n) {
            ArrayList<String> list = new ArrayList<>();
            for (int idx : ovrd) {
                list.add(state.match.getByIndex(idx).name);
            }
            return list;
        }
        return null;
    }

    /** True if a throw is pending and {@code index} is the column preceding
     *  the current one. */
    public boolean isLastMove(int index) {
        return layout.pendingThrow
                && (layout.previousColumn(layout.current) - 1 == index);
    }

    /** Per-player score via {@link ScoreCalculator#playerScore}. */
    public int computeScore(int index) {
        return ScoreCalculator.playerScore(layout, index, isLastMove(index));
    }

    public int score(int index) {
        return computeScore(index);
    }

    /** Returns the subset of player names who currently hold the top score.
     *  Returns {@code null} if ALL players are tied. */
    public ArrayList<String> getBestNames() {
        int n = layout.columns.length;
        int bestScore = 0;
        for (int i = 0; i < n; i++) {
            bestScore = Math.max(bestScore, score(i));
        }
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            if (score(i) == bestScore) {
                names.add(state.match.getByIndex(i).name);
            }
        }
        if (names.size() == n) {   // all tied
            return null;
        }
        return names;
    }

    /** Override names under special scoring, otherwise the top-scoring names. */
    public ArrayList<String> getHints() {
        if (state.scoring.isFinished(state)) {
            return findHintList();
        }
        return getBestNames();
    }

    /** Snapshot of per-player values for every recorded round. */
    public SolutionStats createStats() {
        return new SolutionStats(state);
    }

    public static class SolutionStats {

        ArrayList<int[]> rows;

        SolutionStats(GameSession session) {
            Match   layout   = (Match)      session.round;
            RoundState progress2 = (RoundState) session.scoring;
            int n = layout.columns.length;
            rows = new ArrayList<>();

            int len = progress2.players[0].entries.size();
            for (int i = 0; i < len; i++) {
                int[] ary = new int[n];
                for (int j = 0; j < n; j++) {
                    ary[j] = progress2.players[j].partialTotal(i + 1);
                }
                rows.add(ary);
            }
        }

        public int getMin() {
            int min = 0;
            for (int[] ary : rows) {
                for (int val : ary) {
                    min = Math.min(min, val);
                }
            }
            return min;
        }

        public int getMax() {
            int max = 0;
            for (int[] ary : rows) {
                for (int val : ary) {
                    max = Math.max(max, val);
                }
            }
            return max;
        }
    }

}
