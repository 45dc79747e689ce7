/*
 * Declares the abstract per-game contract that GameType.createPlayer builds from a GameRules2
 * model, covering how a GameSession is judged, when it ends, its limits and its score display.
 */
package app.game;

import java.util.ArrayList;
import java.util.Random;

import app.ui2.GameSession;

public abstract class AiPlayer {

    /**
     * Outcome that evaluate reports for the given player index.
     */
    public enum Result {
        WON,
        LOST,
        TIE
    }

    public abstract String getName();
    public abstract void initialize(Random rand, GameSession.GameMode gameMode, int maxScore);
    public abstract Result evaluate(GameSession state, int playerIndex);
    public abstract boolean isFinished(GameSession state);
    public abstract int getScoreLimit();
    public abstract int getRoundLimit();
    public abstract ArrayList<String> getInfoLines(GameSession state);
    public abstract void updateScores(GameSession state, boolean mainLabels);
    public abstract int parseCount(String spec);
}
