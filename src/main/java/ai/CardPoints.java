package ai;

import cards.Card;
import cards.CardList;

public class CardPoints {

  public static int pointsOf(Card card) {
    return (card == null || card.isEmpty()) ? 0 : rankValue(card.rank);
  }

  public static int pointsOfAll(CardList list) {
    int points = 0;
    if (list != null && list.size() != 0) {
      for (Card card : list) {
        points += rankValue(card.rank);
      }
    }
    return points;
  }

  /**
   * Whether {@code b} beats {@code a}: a higher card of the same suit, or otherwise a card of the trump suit
   */
  public static boolean isBetterCard(Card a, Card b, int trump) {
    if (a != null && b != null) {
      if (a.suit == b.suit) {
        return trumpValue(b.rank) > trumpValue(a.rank);
      }
      return b.suit == trump;
    }
    return false;
  }

  // cards ranks
  // 1 (asso), 3, 12 (cavallo), 11 (fante), 10 (re)
  /** Assume no trump card, just the standard rank score to sum up */
  public static int rankValue(int rank) {
    if (rank == 1) { // asso
      return 11;
    } else if (rank == 3) {
      return 10; // 3
    } else if (rank == 12) {
      return 4; // cavallo
    } else if (rank == 11) {
      return 3; // fante
    } else if (rank == 10) {
      return 2; // re
    } else {
      return 0;
    }
  }

  /** Ordering of ranks within a suit */
  private static int trumpValue(int rank) {
    if (rank == 1) {
      return 20;
    }
    if (rank == 3) {
      return 15;
    }
    return rank;
  }
}
