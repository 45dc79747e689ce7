/*
 * Splits a Chinchón hand into groups of three or more cards, runs found in suit-then-rank order by
 * the deck's consecutiveness test and sets of equal rank, plus leftover cards, and turns that
 * split into scores. solve runs bestArrangement, which tries four greedy strategies, each sorting
 * a copy of the hand and cutting at most two groups with takeGroups. It keeps the split with the
 * lowest leftover penalty, taking 5 off for a split that could close. When the hand holds the
 * joker, every unseen deck card is tried in its place and the winning substitute is swapped back
 * for the joker. The evaluate methods map the chosen split to closing scores, and the deadwood
 * methods to plain leftover penalties.
 */
package app.game2;

import cards.Card;
import cards.CardList;
import cards.CardSet;
import cards.DeckType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Random;

public class HandSolver {

  /**
   * Card(1, 1) is the card treated as the joker when useJokers is 1; other settings look for
   * Card.JOKER instead.
   */
  public final static Card SPECIAL_CARD = new Card(1, 1);
  final ChinchonRules rules;
  final DeckType deck;

  public HandSolver(ChinchonRules rules) {
    this.rules = rules;
    // use89deck equal to 1 selects the 48-card Spanish deck and any other value the 40-card one;
    // this decides both run adjacency and which unseen cards solve tries.
    deck = rules.use89deck == 1 ? DeckType.SPANISH48 : DeckType.SPANISH40;
  }

  public static class Arrangement {
    public ArrayList<CardSet> groups = new ArrayList<>();
    public CardSet leftover = new CardSet();

    /**
     * A split can close when nothing is left over or the single leftover card's penalty is at most
     * closePointsMax; two or more leftovers never qualify.
     */
    public boolean isKnockout(ChinchonRules rules) {
      boolean result = false;
      if (leftover.size() == 0) {
        result = true;
      } else if (leftover.size() == 1) {
        result = ScoreCalculator.cardPenalty(rules, leftover.get(0)) <= rules.closePointsMax;
      }
      return result;
    }

    /**
     * solve uses this to put the joker back where its substitute was placed, in whichever group or
     * leftover holds it.
     */
    public void replaceCard(Card orig, Card newCard) {
      for (CardSet cards: groups)
        cards.replace(orig, newCard);
      leftover.replace(orig, newCard);
    }
  }

  /**
   * Orders by suit, then by rank, so cards of one suit end up adjacent in rank order for run
   * detection; it never returns 0, even for equal cards.
   */
  Comparator<Card> byValue = new Comparator<Card>() {
    @Override
    public int compare(Card o1, Card o2) {
      return (o1.suit == o2.suit) ? ((o1.rank >= o2.rank) ? 1 : -1) : ((o1.suit >= o2.suit) ? 1 : -1);
    }
  };

  /**
   * Orders by rank, then by suit, placing cards of the same rank next to each other for set
   * detection.
   */
  Comparator<Card> bySuit = new Comparator<Card>() {
    @Override
    public int compare(Card o1, Card o2) {
      return (o1.rank == o2.rank) ? ((o1.suit >= o2.suit) ? 1 : -1) : ((o1.rank >= o2.rank) ? 1 : -1);
    }
  };

  /**
   * The lower score wins, and on a tie the earlier method is kept because only a strictly smaller
   * score replaces best; e.g. method 0 leaving a 7 and a 4 scores 11, while method 3 leaving only
   * a 2 that can close scores 2 - 5 = -3 and wins.
   */
  private Arrangement bestArrangement(CardSet hand) {
    Arrangement best = null;
    int bestValue = 0;
    for (int method = 0; method < 4; ++method) {
      Arrangement tryArrange;
      switch (method) {
        case 0: tryArrange = arrangeByValue(hand); break;
        case 1: tryArrange = arrangeBySuit(hand); break;
        case 2: tryArrange = arrangeBySuitThenValue(hand); break;
        case 3: tryArrange = arrangeBySuitOnly(hand); break;
        default: tryArrange = null; break;
      }
      int score = sumPenalty(tryArrange);
      if (tryArrange.isKnockout(rules)) // knockout arrangements get a bonus
        score -= 5;
      if (best == null || score < bestValue) {
        best = tryArrange;
        bestValue = score;
      }
    }

    return best;
  }

  /**
   * Finds the first unbroken stretch of at least three cards (consecutive when taking is true,
   * equal rank otherwise), moves only that stretch into output and returns true; shorter stretches
   * are skipped. E.g. for ranks 2,3,5,6,7 of one suit, if the deck treats 5-6-7 as consecutive,
   * the break after 3 leaves a stretch of two, scanning restarts at 5, and 5,6,7 is taken.
   */
  private boolean takeGroups(CardSet orig, Arrangement output, boolean taking) {
    int size = orig.size();
    if (size < 3) return false;

    int startIndex = 0;

    for (int i = 1; i < orig.size(); ++i) {
      Card lastCard = orig.get(i - 1);
      Card current = orig.get(i);

      boolean breakGroup =
          taking ? !deck.isConsecutive(lastCard, current) : lastCard.rank != current.rank;
      if (breakGroup) {
        int endIndex = i - 1;
        if (endIndex - startIndex + 1 >= 3) {
          // add group to result
          addGroup(orig, output, startIndex, endIndex);
          return true;
        } else {
          // skip group single cards
          startIndex = i;
        }
      }
    }

    // The final stretch has no break after it, so it is checked once the loop ends.
    int endIndex = orig.size() - 1;
    if (endIndex - startIndex + 1 >= 3) {
      // add last group to result
      addGroup(orig, output, startIndex, endIndex);
      return true;
    }
    return false;
  }

  private Arrangement arrangeByValue(CardSet hand) {
    Arrangement arrange = new Arrangement();
    // Works on a copy, because takeGroups removes the cards it groups from its argument.
    CardSet remaining = new CardSet(hand);
    Collections.sort(remaining, byValue);

    // take up to two runs
    if (takeGroups(remaining, arrange, true))
      takeGroups(remaining, arrange, true);

    // lastly, remaining cards
    arrange.leftover = remaining;

    return arrange;
  }

  private Arrangement arrangeBySuit(CardSet hand) {
    Arrangement arrange = new Arrangement();
    CardSet remaining = new CardSet(hand);
    Collections.sort(remaining, byValue);

    // first, runs of the same suit
    if (takeGroups(remaining, arrange, true)) {
      // next, sets of the same rank
      Collections.sort(remaining, bySuit);
      // The set pass needs rank order, so remaining is re-sorted after the run pass has removed
      // its cards.
      takeGroups(remaining, arrange, false);
    }

    // lastly, remaining cards
    arrange.leftover = remaining;
    return arrange;
  }

  private Arrangement arrangeBySuitThenValue(CardSet hand) {
    Arrangement arrange = new Arrangement();
    CardSet remaining = new CardSet(hand);
    Collections.sort(remaining, bySuit);

    // first, sets of the same rank
    if (takeGroups(remaining, arrange, false)) {
      // next, runs of the same suit
      Collections.sort(remaining, byValue);
      // The run pass needs suit-then-rank order, so remaining is re-sorted after the set pass.
      takeGroups(remaining, arrange, true);
    }

    // lastly, remaining cards
    arrange.leftover = remaining;
    return arrange;
  }

  private Arrangement arrangeBySuitOnly(CardSet hand) {
    Arrangement arrange = new Arrangement();
    CardSet remaining = new CardSet(hand);
    Collections.sort(remaining, bySuit);

    // Two set passes in rank order, so a hand holding three or more cards of each of two ranks
    // yields two groups.
    if (takeGroups(remaining, arrange, false)) {
      takeGroups(remaining, arrange, false);
    }

    // lastly, remaining cards
    arrange.leftover = remaining;
    return arrange;
  }

  private CardSet unseenCards(CardSet mixed) {
    // get all cards not included in "mixed" (not seen)
    Random random = new Random();
    CardSet allCards = new CardSet();

    allCards.fill(deck);
    // The shuffled order decides which of several equally scored substitutes solve keeps, since it
    // keeps the first one found.
    allCards.shuffle(random);

    CardSet result = new CardSet();
    for (Card card: allCards) {
      if (!mixed.contains(card))
        result.add(card);
    }

    return result;
  }

  private void addGroup(CardSet source, Arrangement dest, int from, int to) {
    int size = to - from + 1;

    CardSet group = new CardSet();
    for (int i = 0; i < size; ++i) {
      // e.g. from=2 and to=4 remove index 2 three times, collecting the cards originally at 2, 3
      // and 4 in that order.
      group.add(source.remove(from)); // take the 'from' index always
    }

    dest.groups.add(group);
  }

  public Arrangement solve(CardSet hand) {
    Arrangement result = new Arrangement();

    // if joker is present, check with all possible options
    Card jokerCard = rules.useJokers == 1 ? SPECIAL_CARD : Card.JOKER;
    if (rules.useJokers >= 1 && hand.contains(jokerCard)) {
      // can be replaced with any unseen card
      Iterator<Card> unseenCards = unseenCards(hand).iterator();
      Arrangement unseenArrange = null;
      Card unseenCard = null;
      int unseenCardScore = 0;
      while (unseenCards.hasNext()) {
        Card substitute = unseenCards.next();
        CardSet replaced = new CardSet(hand);
        replaced.replace(jokerCard, substitute);
        Arrangement modified = bestArrangement(replaced);

        // Scored the same way as in bestArrangement, leftover penalty minus 5 when the split can
        // close, so substitutes compete on equal terms.
        int modifiedScore = sumPenalty(modified);
        if (modified.isKnockout(rules)) // knockout arrangements get a bonus
          modifiedScore -= 5;

        if (unseenCard == null || modifiedScore < unseenCardScore) {
          unseenCardScore = modifiedScore;
          unseenCard = substitute;
          unseenArrange = modified;
        }
      }
      // put the joker back in place of its substitute
      unseenArrange.replaceCard(unseenCard, jokerCard);
      result = unseenArrange;
    } else {
      // is an unique result
      return bestArrangement(hand);
    }

    return result;
  }

  /**
   * Returns the closing score. A single group with no leftover is a chinchón worth -101, -100, -50
   * or -25 by chinchonCloseMode, with other modes giving -101. Several groups with no leftover
   * give -10, and one leftover gives its penalty if it is within closePointsMax, otherwise 0. E.g.
   * a lone leftover worth 3 with closePointsMax 5 returns 3.
   */
  public int evaluateComplete(CardSet hand) {
    Arrangement a = solve(hand);
    if (a.leftover.size() == 0) {
      if (a.groups.size() == 1) {
        switch (rules.chinchonCloseMode) {
          case 0: return -101;
          case 1: return -100;
          case 2: return -50;
          case 3: return -25;
          default: return -101;
        }
      } else {
        return -10;
      }
    } else if (a.leftover.size() == 1) {
      Card left = a.leftover.get(0);
      int cardPenalty = ScoreCalculator.cardPenalty(rules, left);
      return cardPenalty > rules.closePointsMax ? 0 : cardPenalty;
    }
    return 0;
  }

  public int evaluateAfterDiscard(CardList hand, Card discard) {
    CardSet after = new CardSet(hand);
    after.removeCard(discard);
    return evaluateComplete(after);
  }

  /**
   * A 0 from evaluateComplete means the hand cannot close, so the summed leftover penalty is used
   * instead.
   */
  public int evaluateHand(CardList hand) {
    CardSet mixed = new CardSet(hand);

    int score = evaluateComplete(mixed);
    if (score == 0) {
      score = deadwoodScore(hand);
    }
    return score;
  }

  public int deadwoodScore(CardList hand) {
    return sumPenalty(solve(new CardSet(hand)));
  }

  public int deadwoodAfterDiscard(CardList hand, Card discard) {
    CardSet after = new CardSet(hand);
    after.removeCard(discard);
    return sumPenalty(solve(after));
  }

  /**
   * extraCard is removed before solving, and the remaining cards must form exactly one group with
   * nothing left.
   */
  public boolean isChinchon(CardList hand, Card extraCard) {
    CardSet all = new CardSet(hand);
    all.removeCard(extraCard);

    Arrangement result = solve(all);
    return (result.leftover.size() == 0 && result.groups.size() == 1);
  }

  /**
   * Only leftover cards count; cards inside groups add nothing.
   */
  public int sumPenalty(Arrangement a) {
    int result = 0;
    for (int i = 0; i < a.leftover.size(); ++i) {
      result += ScoreCalculator.cardPenalty(rules, a.leftover.get(i));
    }
    return result;
  }

  public Arrangement arrangeHand(CardList hand) {
    return solve(new CardSet(hand));
  }

  /**
   * A discard is useful when the remaining hand gets a nonzero closing score: a chinchón, a minus
   * ten, or a single leftover with a nonzero penalty within closePointsMax.
   */
  public boolean isUsefulDiscard(CardList hand, Card discard) {
    return evaluateAfterDiscard(hand, discard) != 0;
  }

}
