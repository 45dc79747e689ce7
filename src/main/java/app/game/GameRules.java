/*
 * Declares what a card game's rules must supply: shuffling and evaluating a GameSession, judging
 * moves, card values, hands and scores per seat, turn and round state, and title and description
 * text. Outcome holds the three results evaluate can report.
 */
package app.game;

import java.util.ArrayList;
import java.util.Random;

import app.ui2.GameSession;

public abstract class GameRules {

    public abstract void shuffle(GameSession state, Random random);
    public abstract boolean beats(Move move);
    public abstract boolean isSingleRound();
    public abstract int cardValue(String cardId);
    public abstract int getCurrentTurn();
    public abstract ArrayList<Move> getHands(int seatIndex);

    public abstract int getTurn();
    public abstract int getScore(int seatIndex);
    public abstract Outcome evaluate(GameSession state, int playerIndex);
    public abstract boolean lacksState();
    public abstract boolean isRoundOver();
    public abstract String getTitle();
    public abstract String getDescription();
    public abstract boolean canPlay();

    public enum Outcome {
        WON,
        LOST,
        TIE
    }
}
