/*
 * Picks the move for the bot whose turn it is. The search builds candidate moves from a copy of
 * the live round, settles trivial cases and a two-player guard on the trump 3, and then, depending
 * on difficulty, returns null, a random move, a greedy move, or runs playouts. In a playout, each
 * candidate is tried in a fresh Simulation where opponents' unseen hand cards are re-dealt from
 * the stock, and the round is finished with greedy or random moves. Final scores are summed per
 * candidate, and the highest total wins, with ties broken at random.
 */
package ai;

import java.util.ArrayList;
import java.util.Random;

import app.ui2.GameSession;
import cards.Card;

public class SearchPlayer {
  /**
   * The live round is only read; playouts run on new Solitaire objects filled through copyFrom.
   */
  final Solitaire state;
  final GameRules rules;

  /**
   * This index is zero-based while currentColumn is one-based, so currentColumn 2 gives index 1.
   */
  final int myIndex;
  final int difficulty;
  final Random random;

  public SearchPlayer(GameSession session, int difficulty, Random random) {
    this.state = (Solitaire) session.round;
    this.rules = (GameRules) session.rules;
    this.myIndex = state.currentColumn -1;
    this.difficulty = difficulty;
    this.random = random;
  }

  public static Move createPlayer(GameSession session, Random random) {
    int myCol = ((Solitaire) session.round).currentColumn -1;
    // The difficulty is the type of the match entry at the same zero-based seat as the player to
    // move.
    int difficulty = session.match.getByIndex(myCol).type;
    SearchPlayer bot = new SearchPlayer(session, difficulty, random);
    return bot.search();
  }

  private Move search() {
    Simulation sim = new Simulation();
    ArrayList<Move> moves = sim.generateMoves();
    if (moves.size() == 0) {
      return null;
    }
    if (moves.size() == 1) {
      return moves.get(0);
    }
    if (difficulty >= 2 && rules.winWithKill3 == 1 && rules.numPlayers == 2) { // make sure won't lose 3
      int trump = state.trump;
      // The guard only fires when the waste holds exactly the trump 3; if the trump ace is not in
      // hand, the difficulty logic below runs as usual.
      if (state.waste.size() == 1 && state.waste.get(0).isCard(trump, 3)) {
        // the trump 3 is on the table, take it with the trump ace
        for (Move move : moves) {
          if (move.type == Move.MoveType.CARD_THROW && move.card.isCard(trump, 1)) {
            return move;
          }
        }
      }
    }

    if (difficulty <= 0) {
      return null;
    }
    if (difficulty == 1) {
      return moves.get(random.nextInt(moves.size())); // random
    }
    int iterations;
    int reducedIterations = 20;
    int depth = 3;
    // Difficulty 2 runs no playouts: one time in 20 it plays a random move, otherwise the greedy
    // choice.
    if (difficulty == 2) {
      if (random.nextInt(20) == 0) { // make a random move from time to time
        return moves.get(random.nextInt(moves.size()));
      }
      return GreedyPlayer.choose(random, state, rules, difficulty); // heuristic
    } else if (difficulty == 3) {
      iterations = 80;
    } else if (difficulty == 4) {
      reducedIterations = 50;
      iterations = 300;
    } else if (difficulty >= 5) {
      iterations = 800;
      reducedIterations = 100;
      depth = 4;
    } else {
      iterations = 600;
      reducedIterations = 100;
    }
    // fewer playouts while many cards are still in the stock
    if (sim.state.stock.size() > 6) {
      iterations = reducedIterations;
    }

    // Each round plays every candidate once, so difficulty 3 with three moves runs 80 × 3 = 240
    // playouts.
    int[] scores = new int[moves.size()];
    for (int i = 0; i < iterations; i++) {
      for (int j = 0; j < moves.size(); j++) {
        sim.simulate(moves.get(j), depth);
        int s = sim.evaluate();
        scores[j] += s;
        // A new Simulation re-deals hidden cards and drops the finished playout, so every playout
        // starts from the real position with a new guess.
        sim = new Simulation(); // reset
      }
    }
    int highestIndex = argMaxIndex(scores);
    return moves.get(highestIndex);
  }

  /**
   * It takes the maximum and collects every index that reaches it; for scores {5, 9, 9}, it picks
   * index 1 or 2 at random.
   */
  public int argMaxIndex(int[] scores) {
    int max = -9999999;
    for (int s : scores) {
      max = Math.max(max, s);
    }
    ArrayList<Integer> maxIndices = new ArrayList<>();
    for (int i = 0; i < scores.length; i++) {
      if (scores[i] == max) {
        maxIndices.add(i);
      }
    }
    if (maxIndices.size() == 1)
      return maxIndices.get(0);
    else {
      return maxIndices.get(random.nextInt(maxIndices.size()));
    }
  }

  private class Simulation {
    Solitaire state;
    boolean teamGame;

    Simulation() {
      state = new Solitaire(rules);
      state.copyFrom(SearchPlayer.this.state);
      teamGame = state.columns.length == 4 && rules.isEnabled();
      if (state.stock.size() == 0 && state.columns.length == 2) {
        return; // all cards are known
      }
      // set up hidden info
      for (int i = 0; i < state.columns.length; i++) {
        if (i == myIndex) {
          continue;
        }
        // Opponents' non-empty hand cards go into the stock before the shuffle. Their same slots
        // are then refilled from the top, so each opponent keeps its card count and its empty
        // slots.
        for (Card card : state.columns[i].foundation.getCards()) {
          if (card != null && !card.isEmpty()) {
            state.stock.add(card);
          }
        }
      }
      state.stock.shuffle(random);

      for (int i = 0; i < state.columns.length; i++) {
        if (i == myIndex) {
          continue;
        }
        Solitaire.Column col = state.columns[i];
        Card[] cards = col.foundation.getCards();
        for (int j = 0; j < cards.length; j++) {
          Card card = cards[j];
          if (card != null && !card.isEmpty()) {
            col.foundation.putCard(j, state.stock.takeTop());
          }
        }
      }
    }

    public ArrayList<Move> generateMoves() {
      ArrayList<Move> moves = new ArrayList<>();
      // The exchange move, when allowed, is listed before the throw moves.
      if (rules.change72 == 1 && state.current != null && state.currentValue > 7 && state.canPlaceCurrent()) {
        moves.add(new Move(true, state.current));
      }
      Solitaire.Column column = state.columns[state.currentColumn -1];
      for (Card card : column.foundation.getCards()) {
        if (card != null && !card.isEmpty()) {
          moves.add(new Move(card));
        }
      }
      return moves;
    }

    /**
     * A positive phaseArg marks a one-based winning column worth 120, with every other column
     * worth 0. Otherwise each column counts the points of its captured cards. Own and partner
     * columns add and the rest subtract; for example, 70 against 50 gives 20.
     */
    public int evaluate() {
      int points = 0;
      for (int i = 0; i < state.columns.length; i++) {
        int index = state.phaseArg;
        int colPoints;
        if (index > 0) {
          if (i == index -1) {
            colPoints = 120;
          } else {
            colPoints = 0;
          }
        } else {
          colPoints = CardPoints.pointsOfAll(state.columns[i].cards);
        }

        boolean partner = false;
        if (teamGame) {
          // The partner is the column two seats away, i.e. (i - myIndex) mod 4 == 2.
          if ((myIndex == 0 && i == 2) ||
              (myIndex == 1 && i == 3) ||
              (myIndex == 2 && i == 0) ||
              (myIndex == 3 && i == 1)) {
            partner = true;
          }
        }
        if (i == myIndex || partner) {
          points += colPoints;
        } else {
          points -= colPoints;
        }
      }
      return points;
    }

    public void simulate(Move first, int maxDepth) {
      this.state.beats(first);
      while (!this.state.isRoundOver()) {
        Move next;
        // With more cards in the stock than maxDepth, the greedy move is chosen with probability
        // (n-1)/n, for example 9/10 when n is 10. Otherwise a uniform random legal move is played.
        if (this.state.stock.size() > maxDepth && random.nextInt(this.state.stock.size()) > 0) { // mostly follow the greedy player while many cards are left
          next = GreedyPlayer.choose(random, this.state, rules, difficulty);
        } else {
          ArrayList<Move> moves = generateMoves();
          next = moves.get(moves.size() == 1 ? 0 : random.nextInt(moves.size()));
        }
        this.state.beats(next);
      }
    }
  }
}
