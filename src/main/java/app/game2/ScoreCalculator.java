/*
 * Computes penalty points for leftover cards and a player's round score. playerScore can first ask
 * HandSolver whether the player's cards close for -10 or less. If they do not, it sums the
 * penalties of the cards Match reports as unmelded.
 */
package app.game2;

import cards.Card;
import cards.CardSet;

import java.util.ArrayList;

public class ScoreCalculator {

  /**
   * Null or empty cards count 0, wildcards and the useJokers-1 joker count 1, and every other card
   * uses its rank value.
   */
  public static int cardPenalty(ChinchonRules rules, Card card) {
    int result = 0;
    if (card != null && !card.isEmpty()) {
      if (card.isWildcard())
        return 1;
      if (rules.useJokers == 1 && card.suit == 1 && card.rank == 1)
        return 1;

      result = cardValue(card.rank);
    }
    return result;
  }

  public static int totalPenalty(ChinchonRules rules, ArrayList<Card> leftover) {
    int result = 0;
    if (leftover != null && leftover.size() != 0) {
      for (Card card: leftover) {
        result += cardPenalty(rules, card);
      }
    }
    return result;
  }

  public static int playerScore(Match round, int idx, boolean addCloseBonus) {
    int result = 0;
    if (idx >= 0 && idx < round.columns.length) {
      Match.Column col = round.columns[idx];
      boolean calculate = true;
      if (addCloseBonus) {
        // check for closed hand
        HandSolver solver = new HandSolver(round.settings);
        int solveResult = solver.evaluateComplete(new CardSet(col.cards));
        // Only minus-ten and chinchón results replace the sum; a closable leftover score from
        // evaluateComplete is ignored here and the leftover penalty is summed instead.
        if (solveResult <= -10) {
          result = solveResult;
          calculate = false;
        }
      }

      if (calculate) {
        ArrayList<Card> leftover = round.unmeldedCards(col);

        result = totalPenalty(round.settings, leftover);
      }
    }
    return result;
  }

  /* rank 99 counts 25, ranks 10 to 12 count 10 */
  private static int cardValue(int cardId) {
    int result = cardId;

        if (cardId == 99) result = 25;
        else if (cardId >= 10 && cardId <= 12) result = 10;

    return result;
  }

}
