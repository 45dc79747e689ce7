/*
 * Chooses the AI's next move in a Chinchón round. chooseMove builds a chooser for the current
 * player, using that player's type as the difficulty. pickMove asks buildCandidates for the draw
 * or throw options, each scored through scoreMove with HandSolver, lower being better, and sorts
 * them with random tie-breaks. It then blends the best move, a pick from the top two, a rule-based
 * selection and a fully random pick according to the difficulty and a 0–99 roll. A seven-card hand
 * means the drawing phase and any other size the throwing phase, and a throw that would return the
 * card just taken from the discard pile is replaced.
 */
package app.game2;

import cards.Card;
import cards.CardList;
import app.ui2.GameSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

public class MoveChooser {

  final Match table;
  final ChinchonRules rules;
  final CardList hand;
  final int turnIndex;

  final int difficulty;
  final Random random;

  public MoveChooser(GameSession session, int difficulty, Random rng) {
    this.table = (Match) session.round;
    this.rules = (ChinchonRules) session.rules;
    // table.current is 1-based, so both the hand and turnIndex use current - 1.
    hand = table.columns[table.current - 1].cards;
    turnIndex = table.current - 1;
    this.difficulty = difficulty;
    this.random = rng;
  }

  /**
   * Scores a move by the hand it leads to, lower being better, so closing scores (negative) beat
   * any leftover penalty.
   */
  private int scoreMove(Move candidate) {
    int result = 0;

    if (candidate.type == Move.MoveType.CARD_GET_DRAWS) {
      HandSolver solver = new HandSolver(rules);
      CardList modified = new CardList(hand);
      modified.add(candidate.payload);

      // try discarding each card in turn
      int currentBestScore = 9999;
      // Covers the seven-card hand plus the drawn card: each pass takes the front card out,
      // evaluates the remaining seven and appends the card back, so each of the eight discards is
      // tried once; e.g. if one discard leaves a minus ten, the result is -10.
      for (int i = 0; i < 8; ++i) {
        Card discard = modified.remove(0);
        int handScore = solver.evaluateHand(modified);
        currentBestScore = Math.min(currentBestScore, handScore);
        modified.add(discard);
      }
      result = currentBestScore;
    } else if (candidate.type == Move.MoveType.CARD_GET_DECK) {
      HandSolver solver = new HandSolver(rules);
      // The card under the deck is not known to the player, so a deck draw is scored by the
      // current hand alone.
      result = solver.evaluateHand(hand);
    } else if (candidate.type == Move.MoveType.CARD_THROW) {
      HandSolver solver = new HandSolver(rules);
      if (candidate.closed) {
        // A closing throw uses the closing score minus 5, while an open throw uses the leftover
        // penalty after the discard.
        result = solver.evaluateAfterDiscard(hand, candidate.payload) - 5;
      } else {
        result = solver.deadwoodAfterDiscard(hand, candidate.payload);
      }
    }

    return result;
  }

  public static Move chooseMove(GameSession session, Random rng) {
    int currentPlayer = ((Match) session.round).current - 1;
    // The player's type doubles as the difficulty level; values of 0 or below make pickMove return
    // null.
    int aiLevel = session.match.getByIndex(currentPlayer).type;
    MoveChooser chooser = new MoveChooser(session, aiLevel, rng);
    return chooser.pickMove();
  }

  /**
   * Pairs a move with its score; tiebreak is a random int drawn at creation that valueOrder uses
   * to order equal scores.
   */
  private class Candidate {
    final Move move;
    final int score;
    final int tiebreak;

    Candidate(Move move, int score) {
      this.move = move;
      this.score = score;
      this.tiebreak = random.nextInt();
    }

    @Override
    public String toString() {
      return move.toString() + " -> Value(" + score + ")";
    }
  }

  /** Build all possible moves with their scores (heuristic) */
  private ArrayList<Candidate> buildCandidates() {
    ArrayList<Candidate> result = new ArrayList<>();
    if (hand.size() == 7) {
      // es turno para robar
      HandSolver solver = new HandSolver(rules);
      // The hand's value before drawing is the baseline that taking the discard-pile card has to
      // beat.
      int beforeDrawHand = solver.evaluateHand(hand);

      Card topDiscard = table.discard.top();
      Move drawFromDiscard = new Move(Move.MoveType.CARD_GET_DRAWS, topDiscard);
      int drawFromDiscardScore = scoreMove(drawFromDiscard);
      // penalize the discard if it does not improve the current hand
      if (drawFromDiscardScore > 0 && drawFromDiscardScore >= beforeDrawHand) {
        // e.g. if the current hand scores 12 and the best discard after taking the top card still
        // leaves 12, the draw scores 22, which favours the deck; closing scores of 0 or below are
        // not penalised.
        drawFromDiscardScore += 10;
      }
      // a joker or wildcard on the discard pile is always taken
      if (isSpecialDiscard(topDiscard))
        drawFromDiscardScore = -25;

      result.add(new Candidate(drawFromDiscard, drawFromDiscardScore));

      // Only a negative discard-pile score, one that allows a close, leaves the deck out; a score
      // of 0 still offers it.
      if (drawFromDiscardScore >= 0) {
        // robar del mazo solo si robar del descarte no permite cerrar
        Move drawFromDeck = new Move(Move.MoveType.CARD_GET_DECK, table.stock.top());
        int drawFromDeckScore = scoreMove(drawFromDeck);
        // Adjusts the deck draw by the rank of the card left on the discard pile. Ranks 1, 2 and 3
        // add 3, 2 and 1, making the deck less attractive. Ranks 6, 7 and 8 or above take off 1, 2
        // and 3, and ranks 4 and 5 leave it unchanged.
        switch (topDiscard.rank) {
          case 1: drawFromDeckScore += 3; break;
          case 2: drawFromDeckScore += 2; break;
          case 3: drawFromDeckScore += 1; break;
          case 6: drawFromDeckScore -= 1; break;
          case 7: drawFromDeckScore -= 2; break;
          default:
            if (topDiscard.rank >= 8)
              drawFromDeckScore -= 3;
        }

        result.add(new Candidate(drawFromDeck, drawFromDeckScore));
      }
    } else {
      // es turno para tirar carta
      boolean canDiscardBeforeDraw = table.hasDrawsLeft();

      for (int i = 0, size = hand.size(); i < size; ++i) {
        Card discard = hand.get(i);

        // score tirar carta sin cerrar
        Move notClosedDiscard = new Move(Move.MoveType.CARD_THROW, discard, false);
        result.add(new Candidate(notClosedDiscard, scoreMove(notClosedDiscard)));
        // score tirar carta cerrando, si la mano lo permite
        HandSolver solver = new HandSolver(rules);
        // A closing throw is offered only when hasDrawsLeft is false and the hand left after the
        // throw has a nonzero closing score.
        if (!canDiscardBeforeDraw && solver.isUsefulDiscard(hand, discard)) {
          Move closedDiscard = new Move(Move.MoveType.CARD_THROW, discard, true);
          result.add(new Candidate(closedDiscard, scoreMove(closedDiscard)));
        }
      }
    }

    return result;
  }

  private Move pickMove() {
    ArrayList<Candidate> candidates = buildCandidates();
    if (candidates == null || candidates.size() == 0)
      return null;

    // Ascending order puts the best move at index 0, and pickRandom with a top of 2 chooses
    // between the two lowest.
    Collections.sort(candidates, valueOrder);

    Move bestCandidate = candidates.get(0).move;
    Move variant1 = pickRandom(candidates, 2);
    Move variant2 = selectFromCandidates(candidates);
    Move variantAny = pickAnyRandom(candidates);

    Match.MoveList moves = table.moves;
    Card previousDraw = null;
    // Remembers the card just taken from the discard pile, if the last recorded move was that
    // draw.
    if (moves.size() > 0) {
      Move prev = moves.get(moves.size() - 1);
      if (prev.type == Move.MoveType.CARD_GET_DRAWS)
        previousDraw = prev.payload;
    }

    // The roll is 0–99, and each case below splits that range into the percentages its comment
    // states.
    int dice = random.nextInt(100);
    if (difficulty <= 0)
      return null;

    // Levels 3 and 4 keep the best move for rolls above their listed bands, level 5 always does,
    // and levels above 5 return null.
    Move resultMove = bestCandidate;
    switch (difficulty) {
      case 2:
        // 10% any, 60% selected, 30% one of the top two
        if (dice < 10) { resultMove = variantAny; }
        else if (dice < 70) { resultMove = variant2; }
        else { resultMove = variant1; }
        break;
      case 1:
        // 25% any, 55% selected, 20% one of the top two
        if (dice < 25) { resultMove = variantAny; }
        else if (dice < 80) { resultMove = variant2; }
        else { resultMove = variant1; }
        break;
      case 3:
        // 1% any, 9% selected, 40% one of the top two, 50% best
        if (dice < 1) { resultMove = variantAny; }
        else if (dice < 10) { resultMove = variant2; }
        else if (dice < 50) { resultMove = variant1; }
        break;
      case 4:
        // 5% selected, 35% one of the top two, 60% best
        if (dice < 5) { resultMove = variant2; }
        else if (dice < 40) { resultMove = variant1; }
        break;
      case 5:
        // always the best
        break;
      default:
        resultMove = null;
        break;
    }

    // When the chosen throw is the card just drawn from the discard pile, the sorted list is
    // scanned for the first candidate with a different card, which is the best-scored such move,
    // open or closing.
    if (resultMove != null && resultMove.type == Move.MoveType.CARD_THROW) {
      // es turno para descartar carta
      if (previousDraw != null && previousDraw.sameAs(resultMove.payload)) {
        // la carta robada del descarte no se vuelve a tirar
        for (int i = 0; i < candidates.size(); ++i) {
          Candidate candidate = candidates.get(i);
          if (!candidate.move.payload.sameAs(previousDraw)) {
            resultMove = candidate.move;
            break;
          }
        }
      }
    }

    return resultMove;
  }

  /**
   * Sorts by score ascending, then by the random tiebreak, so equal-score moves come out in a
   * random order that stays consistent within one sort.
   */
  Comparator<Candidate> valueOrder = new Comparator<Candidate>() {
    // lowest values first
    @Override
    public int compare(Candidate o1, Candidate o2) {
      int result = 0;
      if (o1.score == o2.score) {
        if (o1.tiebreak == o2.tiebreak)
          result = 0;
        else
          result = (o1.tiebreak < o2.tiebreak) ? -1 : 1;
      } else {
        result = o1.score < o2.score ? -1 : 1;
      }
      return result;
    }
  };

  /**
   * top caps the pool to the first entries of the sorted list, and zero or below means the whole
   * list; e.g. five candidates with top 2 yield index 0 or 1.
   */
  private Move pickRandom(ArrayList<Candidate> from, int top) {
    Move result = null;
    if (from != null && from.size() != 0) {
      int size = from.size();
      if (size == 1) {
        result = from.get(0).move;
      } else {
        int pool = top <= 0 ? size : Math.min(top, size);
        int id = random.nextInt(pool);
        result = from.get(id).move;
      }
    }
    return result;
  }

  private Move pickAnyRandom(ArrayList<Candidate> from) {
    return pickRandom(from, -1);
  }

  /**
   * Two candidates is the shape of a draw phase offering both piles. There, 3 rolls in 10 pick
   * either at random, then a discard-pile card of rank 3 or below is preferred, and otherwise the
   * second entry is taken unless the first is the deck draw.
   */
  private Move selectFromCandidates(ArrayList<Candidate> candidates) {
    Move result = null;
    if (candidates.size() == 2) {
      Move bestCandidate = candidates.get(0).move;
      Move variant1 = candidates.get(1).move;

      if (random.nextInt(10) <= 2) {
        // 30% chance to select a random variant instead best always
        int id = random.nextInt(2);
        result = candidates.get(id).move;
      } else if (bestCandidate.type == Move.MoveType.CARD_GET_DRAWS && bestCandidate.payload.rank <= 3) {
        result = bestCandidate;
      } else if (variant1.type == Move.MoveType.CARD_GET_DRAWS && variant1.payload.rank <= 3) {
        result = variant1;
      } else {
        if (bestCandidate.type != Move.MoveType.CARD_GET_DECK) {
          result = variant1;
        } else {
          result = bestCandidate;
        }
      }
    } else {
      // get a closed move if present
      for (Candidate candidate: candidates) {
        if (candidate.move.closed) {
          result = candidate.move;
          break;
        }
      }
      // get the highest card value if none closed move
      if (result == null) {
        Candidate higherDeadwood = null;
        for (Candidate candidate: candidates) {
          if (higherDeadwood == null || candidate.move.payload.rank > higherDeadwood.move.payload.rank) {
            higherDeadwood = candidate;
          }
        }
        result = higherDeadwood.move;
      }
    }

    return result;
  }

  /**
   * Uses the same joker tests as the penalty rules: Card(1, 1) under useJokers 1, and any wildcard
   * under useJokers 2.
   */
  private boolean isSpecialDiscard(Card discard) {
    if (rules.useJokers == 1 && discard.suit == 1 && discard.rank == 1) // JOKER
      return true;
    if (rules.useJokers == 2 && discard.isWildcard()) // WILDCARD
      return true;
    return false;
  }
}
