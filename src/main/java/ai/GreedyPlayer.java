/*
 * Chooses one card move for the player in the current column. The constructor copies what the
 * choice needs from the game state: the trump, the bonus card value, the player's cards and the
 * cards already played in the trick. chooseMove first checks two rule-driven special plays, then
 * falls back to pickCard: the only card if just one is left; when playing last, the card that wins
 * the trick with the most points; otherwise the lowest-valued card. Card positions travel as
 * 1-based indices, with 0 meaning none.
 */
package ai;

import java.util.ArrayList;
import java.util.Random;

import cards.Card;

public class GreedyPlayer {
  Random random;

  final Solitaire state;
  final GameRules rules;

  /**
   * These defaults remain when currentColumn is 0 or less, because the constructor returns before
   * filling them.
   */
  int roundTrump = 0;
  int roundPoints = 0;
  boolean canUseBonus = false;
  Card[] legalCards = null;
  ArrayList<Card> trick = null;
  boolean hasBonus = false;

  public GreedyPlayer(Random random, Solitaire state, GameRules rules, int difficulty) {
    this.random = random;
    this.state = state;
    this.rules = rules;
    int myID = state.currentColumn-1;
    if (myID < 0) {
      return;
    }
    this.roundTrump = state.trump;
    this.roundPoints = state.currentValue;
    this.canUseBonus = state.current != null;
    this.legalCards = state.columns[myID].foundation.getCards();
    this.trick = state.waste;
    // True when the trick already holds one card from every other column, so this player plays
    // last and sees the whole trick.
    this.hasBonus = this.trick.size() >= state.columns.length -1;
  }

  public static Move choose(Random random, Solitaire state, GameRules rules, int difficulty) {
    GreedyPlayer bot = new GreedyPlayer(random, state, rules, difficulty);
    return bot.chooseMove();
  }

  private int cardValue(Card card) {
    if (card != null && !card.isEmpty()) {
      return CardPoints.pointsOf(card);
    } else {
      return 0;
    }
  }

  /**
   * Keeps a running strongest card, replacing it whenever isBetterCard(strongest, card, trump) is
   * true; returns null for a missing or empty trick.
   */
  private Card highestTrickCard() {
    Card strongest = null;
    if (trick == null || trick.size() == 0) {
      return null;
    } else if (trick.size() == 1) {
      strongest = trick.get(0);
    } else {
      strongest = trick.get(0);
      for (int i = 1; i < trick.size(); i++) {
        Card card = trick.get(i);
        if (CardPoints.isBetterCard(strongest, card, roundTrump)) {
          strongest = card;
        }
      }
    }
    return strongest;
  }

  /**
   * Decides whether card beats the strongest trick card. Trump against trump and same-suit
   * non-trump compare points, then rank on equal points; trump always beats non-trump; a card of
   * another non-trump suit never wins. Example: strongest is a non-trump worth 10 and card is the
   * same suit worth 11, so the result is true.
   */
  private boolean isBetterPlay(Card card) {
    if (card == null || card.isEmpty()) {
      return false;
    }
    if (trick == null || trick.size() == 0) {
      return false;
    }
    Card trickCard = highestTrickCard();
    int cardPoints = cardValue(card);
    int tricksPoints = cardValue(trickCard);
    if (card.suit == roundTrump && trickCard.suit == roundTrump) {
      if (cardPoints == tricksPoints) {
        return card.rank > trickCard.rank;
      } else {
        return cardPoints > tricksPoints;
      }
    } else if (card.suit == roundTrump && trickCard.suit != roundTrump) {
      return true;
    } else if (card.suit != roundTrump && trickCard.suit == roundTrump) {
      return false;
    } else { // non-trump
      if (card.suit == trickCard.suit) {
        if (cardPoints == tricksPoints) {
          return card.rank > trickCard.rank;
        } else if (cardPoints > tricksPoints) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Scores each winning card as trick points plus its own points and each losing card as -1. If
   * every score is 0 or less it returns 0, so pickCard falls back. Example: trick worth 10, card A
   * wins and is worth 11, card B loses, giving scores {21, -1} and index 1.
   */
  private int bestByCount() {
    int tricksPoints = trickValue();
    int[] scores = new int[legalCards.length];
    int numZero = 0;
    for (int i = 0; i < legalCards.length; i++) {
      int score;
      if (isBetterPlay(legalCards[i])) {
        score = tricksPoints + cardValue(legalCards[i]);
      } else {
        score = -1;
      }
      if (score <= 0) {
        numZero++;
      }
      scores[i] = score;
    }
    if (numZero == legalCards.length) {
      return 0;
    }
    return extremeIndex(false, scores);
  }

  private int pickCard() {
    int onlyOne = singleLegalIndex();
    // A result of 0 means several cards, or none, remain, so the normal choice follows.
    if (onlyOne > 0) return onlyOne;

    int res = 0;
    // Only the last player tries to win the trick, since only it sees every card in it.
    if (hasBonus) {
      res = bestByCount();
    }
    if (res == 0) {
      res = lowestCardIndex();
    }
    return res;
  }

  /** Returns the 1-based index of an extreme value (lowest or highest), choosing randomly among ties */
  private int extremeIndex(boolean low, int[] values) {
    // The sentinels lie beyond any score used here, so the first value always replaces them.
    int ex = low ? 999999 : -999999;
    for (int v : values) {
      if (low) {
        ex = Math.min(ex, v);
      } else {
        ex = Math.max(ex, v);
      }
    }
    int count = 0;
    int lastIndex = 0; // at least one will be found
    for (int e = 0; e < values.length; e++) {
      if (values[e] == ex) {
        count++;
        lastIndex = e;
      }
    }
    if (count == 1) {
      return lastIndex +1;
    }
    int partialCount = 0;
    // Ties are broken at random: with values {5, 2, 2} and low set, ex is 2 and count is 2, and
    // nextInt returning 1 picks the second tie, index 3.
    int def = random.nextInt(count);
    for (int e = 0; e < values.length; e++) {
      if (values[e] == ex) {
        if (def == partialCount) {
          return e +1;
        } else {
          partialCount++;
        }
      }
    }
    return 0; // should never be here
  }

  private int lowestCardIndex() {
    int[] values = new int[legalCards.length];
    for (int i = 0; i < values.length; i++) {
      // Empty slots get 999 so any real card is lower; if every slot is empty, the pick lands on
      // an empty slot and chooseMove returns null.
      values[i] = legalCards[i] == null ? 999 : cardValue(legalCards[i]);
    }
    return extremeIndex(true, values);
  }

  public Move chooseMove() {
    // Applies only in two-player games when playing last: if the lone trick card is the trump 3,
    // the trump ace is played to capture it.
    if (rules.winWithKill3 == 1 && rules.numPlayers == 2 && hasBonus) {
      // make sure won't lose 3
      if (trick != null && trick.size() == 1 && trick.get(0).isCard(roundTrump, 3)) {
        // the trump 3 is on the table, take it with the trump ace
        for (Card card : legalCards) {
          if (card != null && card.isCard(roundTrump, 1)) {
            return new Move(card);
          }
        }
      }
    }
    // Do not change 7 if it has no value
    if (rules.change72 == 1 && canUseBonus && CardPoints.rankValue(roundPoints) > 0) {
      for (Card card : legalCards) {
        if (card != null && card.isCard(roundTrump, 7)) {
          Card bonus = new Card(state.trump, state.currentValue);
          return new Move(true, bonus);
        }
      }
    }
    int index = pickCard();
    // Returns null when the index is out of range or names an empty slot.
    return (index > 0 && index <= legalCards.length && legalCards[index-1] != null && !legalCards[index-1].isEmpty()) ? new Move(legalCards[index-1]) : null;
  }

  private int trickValue() {
    int v = 0;
    // Total points already in the trick, which is the gain from winning it.
    for (Card card : trick) {
      v += CardPoints.pointsOf(card);
    }
    return v;
  }

  /** Returns the 1-based index of the only card in hand, or 0 if there is not exactly one */
  private int singleLegalIndex() {
    int def = 0;
    int index = 0;
    for (int i = 0; i < legalCards.length; i++) {
      if (legalCards[i] != null) {
        def++;
        index = i;
      }
    }
    return def == 1 ? index+1 : 0;
  }
}
