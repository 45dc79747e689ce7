/*
 * Chooses a move for a computer-controlled seat in a card game, where a played card captures table
 * cards whose scores add up to 15 with it. decideMove builds an instance bound to the seat whose
 * turn it is, and buildMove then picks a claim, a pass or a card play. chooseCard first looks for
 * a card that takes the whole table, then for the best or a random 15-combination, and otherwise
 * picks a card to drop. The level decides how often each search runs, through random rolls in
 * pickStrategy. findWinningCombo uses the same search at level 5 to check whether the last card
 * played could have captured.
 */
package app.raltato;

import app.ui2.GameSession;
import cards.Card;
import cards.CardList;
import java.util.ArrayList;
import java.util.Random;

/**
 * Each instance serves one decision for one seat; hand and table point to the state's own lists,
 * so the state must not change while a move is being chosen.
 */
public class MoveAi {
    final RaltatoGame state;
    final RaltatoRules match;
    CardList hand;
    CardList table;
    final int seatIndex;
    /**
     * Difficulty from the seat's type: 5 always searches for the best capture, 1 mostly searches
     * for none, and 0 or any other value never searches.
     */
    final int level;
    final Random random;

    private MoveAi(GameSession session, int level, Random random) {
        this((RaltatoGame)session.round, level, random);
    }

    /**
     * turn is 1-based, so seat index 0 is turn 1; hand and seatIndex both come from the seat whose
     * turn it is.
     */
    private MoveAi(RaltatoGame state, int level, Random random) {
        this.state = state;
        this.match = state.rules;
        this.hand = state.seats[state.turn-1].hand;
        this.table = state.table;
        this.seatIndex = state.turn - 1;
        this.level = level;
        this.random = random;
    }

    private static int cardScore(Card card) {
        return RaltatoGame.cardValue(card);
    }

    /**
     * The rank-7 card of suit 1 always gets 1000. Other suit-1 cards get 5 only while no seat has
     * taken six or more suit-1 cards, otherwise 1. Other rank-7 cards get 20 only while no seat
     * has taken three or more sevens, otherwise 1. Every other card gets 1.
     */
    private int cardPriority(Card card) {
        int priority;
        if (card.suit == 1) {
            if (card.rank == 7) {
                priority = 1000;
            } else {
                if (isSuitBalanced())
                    priority = 5;
                else
                    priority = 1;
            }
        } else {
            if (card.rank == 7) {
                if (areSevensBalanced())
                    priority = 20;
                else
                    priority = 1;
            } else {
                priority = 1;
            }
        }
        return priority;
    }

    /**
     * Same values as cardPriority but without the checks on taken cards, so suit-1 cards are
     * always 5 and other sevens always 20; it is static and is used to score the opponent's side
     * in pickDuel.
     */
    private static int basePriority(Card card) {
        if (card.suit == 1) {
            if (card.rank == 7) {
                return 1000;
            } else {
                return 5;
            }
        } else {
            if (card.rank == 7) {
                return 20;
            } else {
                return 1;
            }
        }
    }

    /**
     * Maps a roll of 1..100 onto three bands: up to chance1 gives 2 and the next chance2 gives 1;
     * the rest give 0. With (30, 60, 10) a roll of 45 falls in the second band and returns 1. The
     * third argument is never read, so 0 covers every roll above chance1 + chance2.
     */
    private int rollChance(int chance1, int chance2, int chance3) {
        int x = random.nextInt(100) + 1;
        int r;
        if (x <= chance1) {
            r = 2;
        } else if (x <= chance1 + chance2) {
            r = 1;
        } else {
            r = 0;
        }
        return r;
    }

    /**
     * Fills takenCards with the capture, if any, and returns the card to play. Returns null only
     * for an empty or null hand. A result with takenCards empty means the card is dropped without
     * capturing.
     */
    private Card chooseCard(ArrayList<Card> hand, ArrayList<Card> takenCards) {
        int level = this.level;
        takenCards.clear();
        Card card = null;
        if (hand == null || hand.size() == 0)
            return null;
        // The raised level is local: it only changes the discard branch below, while pickStrategy
        // still reads the field.
        if (level >= 2 && level <= 5) {
            if (hasSpecialSeven(hand))
                level = 5;
        }
        int strategy = pickStrategy();
        int index = -1;
        if (strategy == 2) {
            index = pickSumFifteen(hand);
        } else if (strategy == 1) {
            index = pickRandomFifteen(hand);
        }
        // A card found here makes the table add up to 15 with it, so every table card is taken.
        if (index >= 0) {
            card = hand.get(index);
            for (int i = 0; i < this.table.size(); i++)
                takenCards.add(this.table.get(i));
        } else if (this.table.size() >= 1) {
            strategy = pickStrategy();
            if (strategy == 2) {
                card = bestCombination(hand, takenCards, this.table);
            } else if (strategy == 1)  {
                card = randomCombination(hand, takenCards, this.table);
            }
        }
        // Reached when no capture was chosen. That covers every strategy-0 roll and also a
        // combination made of the hand card alone, since it adds no table cards; the card picked
        // here replaces any card set above.
        if (takenCards.size() == 0) {
            if (hand.size() == 1) {
                index = 0;
            } else {
                strategy = pickStrategy();
                if (level >= 5) {
                    index = pickDuel(hand);
                    // pickDuel gives -1 outside its two-seat endgame or when both cards score the
                    // same, so the fallback picks instead.
                    if (index == -1)
                        index = pickFallbackCard(hand);
                } else if (strategy == 2) {
                    index = chooseByPoints(hand);
                } else if (strategy == 1) {
                    index = pickLowCard(hand);
                } else {
                    index = pickRandomIndex(hand);
                }
            }
            card = hand.get(index);
        }
        return card;
    }

    private int pickRandomIndex(ArrayList<Card> hand) {
        return random.nextInt(hand.size());
    }

    /**
     * Sum of cardScore over every table card; an empty table gives 0.
     */
    private int tableSum() {
        int sum = 0;
        for (int i = 0; i < this.table.size(); i++) {
            Card card1 = (Card) this.table.get(i);
            sum += cardScore(card1);
        }
        return sum;
    }

    private int pickStrategy() {
        // strategy 2 -> highest-priority capture
        // strategy 1 -> random capture
        // strategy 0 -> no capture search
        int level = this.level;
        int strategy;
        // Level 5 always returns 2, and level 4 splits 60/40 between 2 and 1 with no 0.
        if (level == 5) {
           strategy = 2;
        }
        else if (level == 4) {
            strategy = rollChance(60, 40, 0);
        }
        else if (level == 3) {
            strategy = rollChance(30, 60, 10);
        }
        else if (level == 2) {
            strategy = rollChance(0, 80, 20);
        }
        else if (level == 1) {
            strategy = rollChance(0, 40, 60);
        }
        else {
            strategy = 0;
        }
        return strategy;
    }

    /**
     * The seat's level is read from the match entry at the current turn's index, so the same call
     * serves any computer seat.
     */
    public static Move decideMove(GameSession session, Random random) {
        int seatIndex = ((RaltatoGame)session.round).turn - 1;
        int level = session.match.getByIndex(seatIndex).type;
        return new MoveAi(session, level, random).buildMove();
    }

    /*
        Returns a capture the last played card could have made, or null if there is none
    */
    public static CardList findWinningCombo(RaltatoGame game) {
        if (game.moves.size() == 0) {
            // no moves played yet, no play to hint
            return null;
        }
        if (game.rules.renuncio == 0) {
            // no renuncio allowed, no hint
            return null;
        }
        RaltatoGame.MoveList playedMovesList = game.moves;
        Move lastPlay = playedMovesList.get(playedMovesList.size() - 1);
        // trait1 is compared with turn, so a hint is only given for a card played by another seat.
        if (lastPlay.trait1 == game.turn) {
            // last move belongs to the current seat
            return null;
        }
        if (lastPlay.isDirectPlay()) {
            RaltatoGame state = new RaltatoGame(game.rules);
            state.copyFrom(game);
            // The current seat is read only after canPlay, so the hand replaced below belongs to
            // the seat indexed by state.turn at that point.
            state.canPlay();
            int seatIndex = state.turn - 1;
            if (seatIndex >= 0 && seatIndex < state.seats.length) {
                RaltatoGame.Seat seat = state.seats[seatIndex];
                seat.hand.clear();
                seat.hand.add(lastPlay.card);
                // The seed comes from the state's text, so the same game state always gives the
                // same random rolls and hint. Level 5 means pickStrategy always returns 2, so the
                // search is for the highest-priority capture.
                int session_weight = state.toString().hashCode();
                Random random = new Random(session_weight);
                MoveAi ai = new MoveAi(state, 5, random);
                CardList hints = new CardList(false);
                Card winning = ai.chooseCard(ai.hand, hints);
                // The hint counts only if the search captured something and the card it would play
                // is the last played card; the hint holds the taken cards followed by that card.
                if (winning != null && hints.size() > 0 && winning.sameAs(lastPlay.card)) {
                    hints.add(winning);
                    return hints;
                }
            }
        }
        return null;
    }

    /**
     * Drops a card without capturing. It skips cards with base priority 10 or more (the sevens)
     * and cards whose score plus the table lands in 5..15. Of the rest it keeps the lowest
     * priority, and the first such card wins a tie. With a table sum of 6, a card scoring 3 gives
     * 9 and is skipped, while one scoring 10 gives 16 and is kept.
     */
    private int chooseByPoints(ArrayList<Card> hand) {
        int tableValue = tableSum();
        int lowScore = 9999;
        int lowestIndex = -1;

        for (int i = 0; i < hand.size(); i++) {
            int cardScore = cardScore(hand.get(i));
            int cardPriority = basePriority(hand.get(i));
            if (cardPriority >= 10)
                continue;
            int sum = cardScore + tableValue;
            if (sum >= 5 && sum <= 15)
                continue;
            if (cardPriority < lowScore) {
                lowestIndex = i;
                lowScore = cardPriority;
            }
        }
        if (lowestIndex >= 0)
            return lowestIndex;

        // When every card was skipped, the lowest base priority in the whole hand is used instead,
        // starting from index 0.
        lowestIndex = 0;
        lowScore = 9999;

        for (int i = 0; i < hand.size(); i++) {
            int cardPriority = basePriority(hand.get(i));
            if (cardPriority < lowScore) {
                lowScore = cardPriority;
                lowestIndex = i;
            }
        }

        return lowestIndex;
    }

    /**
     * Returns the first card with rank below 5, or a random index if there is none.
     */
    private int pickLowCard(ArrayList<Card> cards) {
        for (int i = 0; i < cards.size(); i++) {
            if (cards.get(i).rank < 5)
                return i;
        }
        return pickRandomIndex(cards);
    }

    /**
     * Runs only when there are two seats, the stock is empty, this seat holds two cards and the
     * opponent holds one. Each of the two cards is scored by what the opponent could take after it
     * is played, and the lower score wins.
     */
    private int pickDuel(ArrayList<Card> hand) {
        RaltatoGame state = this.state;
        if (state.seats.length != 2 ||
                state.stock.size() != 0 ||
                hand.size() != 2) {
            return -1;
        }
        int seatIndex = this.seatIndex;
        int opponentIndex = seatIndex == 1 ? 0 : 1;
        RaltatoGame.Seat opponent = state.seats[opponentIndex];
        if (opponent.hand.size() != 1)
            return -1;

        CardList table = this.table;
        int tableSum = 0;
        for (int i = 0; i < table.size(); i++) {
            tableSum += cardScore(table.get(i));
        }
        int opponentScore = cardScore(state.seats[opponentIndex].hand.get(0));

        int[] combinationSums = new int[2];
        for (int i = 0; i < 2; i++) {
            combinationSums[i] = 0;
            Card card = hand.get(i);
            int sum = tableSum + opponentScore + cardScore(card);
            // If the table, the opponent's last card and this card add up to 15, the opponent can
            // take the whole table, so this card gets 9999.
            if (sum == 15) {
                combinationSums[i] = 9999;
            }
            else {
                ArrayList<Card> newTable = new ArrayList<>();
                newTable.addAll(table);
                newTable.add(card);
                ArrayList<Card> taken = new ArrayList<>();
                // Runs the best-capture search from the opponent's side on the table plus this
                // card. The score is the base priority of the opponent's card plus the scores of
                // the cards it takes, and stays 0 if nothing can be taken.
                Card opponentsMaxCard = bestCombination(
                    state.seats[opponentIndex].hand,
                    taken,
                    newTable
                );
                if (opponentsMaxCard != null) {
                    combinationSums[i] += basePriority(opponentsMaxCard);
                    for (int j = 0; j < taken.size(); j++)
                        combinationSums[i] += cardScore(taken.get(j));
                }
            }
        }
        int choice;
        // On equal scores -1 is returned, so the caller falls back to pickFallbackCard.
        if(combinationSums[0] != combinationSums[1]) {
            choice = combinationSums[0] <= combinationSums[1] ? 0 : 1;
        }
        else
            choice = -1;

        return choice;
    }

    /**
     * False once any seat's taken pile holds six or more suit-1 cards; with no seats it is true.
     */
    private boolean isSuitBalanced() {
        for (int i = 0; i < this.state.seats.length; i++) {
            int sumOros = 0;
            for (int j = 0; j < this.state.seats[i].taken.size(); j++) {
                Card c2 = (Card) this.state.seats[i].taken.get(j);
                if (c2.suit == 1)
                    sumOros++;
            }
            if (sumOros >= 6)
                return false;
        }
        return true;
    }

    /**
     * False once any seat's taken pile holds three or more rank-7 cards.
     */
    private boolean areSevensBalanced() {
        for (int i = 0; i < this.state.seats.length; i++) {
            int sum7 = 0;
            for (int j = 0; j < this.state.seats[i].taken.size(); j++) {
                Card c2 = (Card) this.state.seats[i].taken.get(j);
                if (c2.rank == 7)
                    sum7++;
            }
            if (sum7 >= 3)
                return false;
        }
        return true;
    }

    /**
     * True when the rank-7 card of suit 1 is on the table or in the given hand.
     */
    private boolean hasSpecialSeven(ArrayList<Card> hand) {
        if (this.table == null || hand == null)
            return false;
        for (int i = 0; i < this.table.size(); i++) {
            if (((Card)this.table.get(i)).rank == 7 &&
                    ((Card)this.table.get(i)).suit == 1)
                return true;
        }
        for (int j = 0; j < hand.size(); j++)
            if (((Card)hand.get(j)).rank == 7 &&
                    ((Card)hand.get(j)).suit == 1)
                return true;
        return false;
    }

    /**
     * Counts the cards with the given score that can be seen on the table, in the hand and in
     * every taken pile. It is true only at exactly four, meaning no unseen card has that score.
     */
    private boolean allFourOfValue(ArrayList<Card> hand, int value) {
        int sum15 = 0;
        for (int i = 0; i < this.table.size(); i++)
            if (cardScore((Card) this.table.get(i)) == value)
                sum15++;
        for (int j = 0; j < hand.size(); j++)
            if (cardScore((Card) hand.get(j)) == value)
                sum15++;
        for (int k = 0; k < this.state.seats.length; k++) {
            for (int m = 0; m < this.state.seats[k].taken.size(); m++) {
                if (cardScore((Card) this.state.seats[k].taken.get(m)) == value)
                    sum15++;
            }
        }
        return (sum15 == 4);
    }

    private Move buildMove() {
        // Levels 0 and 1 never claim, but they still pass when renuncio is possible.
        boolean isAiActive = (this.level >= 2);
        Move move = new Move();
        if (this.state.canClaimEscobamano() && isAiActive) {
            move = new Move(Move.MoveType.CLAIM_ESCOBAMANO);
        } else if (this.state.isRenuncioPossible()) {
            move = new Move(Move.MoveType.PASS_TURN);
        } else {
            ArrayList<Card> takenCards = new ArrayList<>();
            Card card = chooseCard(this.hand, takenCards);
            if (card == null)
                return null;
            // move comes from the no-argument constructor here and only has its type, card and
            // captures set; captures stays unset when the card is dropped.
            move.type = Move.MoveType.PLAY_CARD;
            move.card = card;
            if (takenCards.size() > 0)
                move.captures = new CardList(takenCards);
        }
        // A move without a scoring card is replaced by a renuncio claim whenever the state allows
        // one, even if it was a card play or a pass.
        if (!move.hasScoringCard() && this.state.canClaimFromTable() && isAiActive) {
            CardList hint = this.state.findHint();
            move = new Move(Move.MoveType.CLAIM_RENUNCIO, null, hint);
        }
        return move;
    }

    /**
     * Like pickSumFifteen, but picks uniformly among every card that makes the whole table add up
     * to 15, ignoring priority. A table already at 15 or more gives -1.
     */
    private int pickRandomFifteen(ArrayList<Card> hand) {
        int tableScore = tableSum();
        if (tableScore < 15) {
            ArrayList<Integer> indexes = new ArrayList<>();
            for (int i = 0; i < hand.size(); i++) {
                if (cardScore((Card) hand.get(i)) + tableScore == 15)
                    indexes.add(Integer.valueOf(i));
            }
            if (indexes.size() > 0) {
                if (indexes.size() == 1)
                    return ((Integer)indexes.get(0)).intValue();
                return ((Integer)indexes.get(this.random.nextInt(indexes.size()))).intValue();
            }
        }
        return -1;
    }

    /**
     * Returns the highest-cardPriority card whose score plus the whole table is 15, or -1. Ties
     * keep the first index. With a table sum of 12, only cards scoring 3 qualify.
     */
    private int pickSumFifteen(ArrayList<Card> hand) {
        int tableScore = tableSum();
        int selectedCardIndex = -1;
        if (tableScore < 15) {
            int maxPriority = 0;
            for (int i = 0; i < hand.size(); i++) {
                if (cardScore((Card) hand.get(i)) + tableScore == 15) {
                    int cardPriority = cardPriority((Card) hand.get(i));
                    if (cardPriority > maxPriority) {
                        selectedCardIndex = i;
                        maxPriority = cardPriority;
                    }
                }
            }
        }
        return selectedCardIndex;
    }

    /**
     * Scores each combination as the base priority of the hand card plus the cardPriority of each
     * table card it takes, and keeps the highest. Every priority is at least 1, so the first
     * combination always beats the starting 0. Returns null with takenCards untouched when there
     * is no combination.
     */
    private Card bestCombination(ArrayList<Card> hand, ArrayList<Card> takenCards, ArrayList<Card> table) {
        Card card = null;
        int[] tablePriorities = new int[table.size()];
        for (int i = 0; i < table.size(); i++)
            tablePriorities[i] = cardPriority(table.get(i));
        ArrayList<ArrayList<Integer>> combinations = findCombinations(hand, table);
        if (combinations != null && combinations.size() > 0) {
            int maxPoints = 0;
            int indexOfMaxPoints = 0;
            for (int i = 0; i < combinations.size(); i++) {
                ArrayList<Integer> combo = combinations.get(i);
                int value = basePriority(hand.get(((Integer)combo.get(0)).intValue()));
                for (int j = 1; j < combo.size(); j++)
                    value += tablePriorities[((Integer)combo.get(j)).intValue()];
                if (value > maxPoints) {
                    maxPoints = value;
                    indexOfMaxPoints = i;
                }
            }
            ArrayList<Integer> takenCardsIndexes = combinations.get(indexOfMaxPoints);
            card = hand.get(((Integer)takenCardsIndexes.get(0)).intValue());
            for (int k = 1; k < takenCardsIndexes.size(); k++)
                takenCards.add(table.get(((Integer)takenCardsIndexes.get(k)).intValue()));
        }
        return card;
    }

    /**
     * Picks one combination at random. The hand card and its table cards come from the same entry,
     * so the capture always adds up to 15.
     */
    private Card randomCombination(ArrayList<Card> hand, ArrayList<Card> takenCards, ArrayList<Card> table) {
        Card card = null;
        ArrayList<ArrayList<Integer>> combinations = findCombinations(hand, table);
        if (combinations != null && combinations.size() > 0) {
            int r = 0;
            if (combinations.size() > 1)
                r = this.random.nextInt(combinations.size());
            ArrayList<Integer> randomCombination = combinations.get(r);
            card = hand.get(((Integer)randomCombination.get(0)).intValue());
            for (int i = 1; i < randomCombination.size(); i++)
                takenCards.add(table.get(((Integer)randomCombination.get(i)).intValue()));
        }
        return card;
    }

    // Each result starts with the hand index, followed by the table indexes that sum to 15 with it
    private ArrayList<ArrayList<Integer>> findCombinations(ArrayList<Card> hand, ArrayList<Card> table) {
        // Returns null, never an empty list, when there is nothing to combine or no sum reaches
        // 15; callers check for null first.
        if (table.size() == 0 || hand.size() == 0)
            return null;
        int[] tableValues = new int[table.size()];
        for (int i = 0; i < table.size(); i++)
            tableValues[i] = cardScore(table.get(i));
        // The subset list includes the empty subset, so a hand card scoring 15 by itself also
        // gives a combination. Tables longer than 16 only get subsets of their first 16 cards.
        SubsetList subsets = SubsetCache.get(table.size());
        if (subsets == null)
            return null;
        ArrayList<ArrayList<Integer>> result = new ArrayList<>();
        for (int j = 0; j < hand.size(); j++) {
            int handCardValue = cardScore(hand.get(j));
            for (int k = 0; k < subsets.size(); k++) {
                ArrayList<Integer> subset = subsets.get(k);
                int value = handCardValue;
                for (int m = 0; m < subset.size(); m++)
                    value += tableValues[subset.get(m)];
                if (value == 15) {
                    ArrayList<Integer> combo = new ArrayList();
                    combo.add(j);
                    combo.addAll(subset);
                    result.add(combo);
                }
            }
        }
        if (result.size() == 0)
            return null;
        return result;
    }

    /**
     * Same filtering as chooseByPoints, but it uses cardPriority, which lowers suit-1 and seven
     * priorities once enough of them have been taken.
     */
    private int pickFallbackCard(ArrayList<Card> hand) {
        int tableValue = tableSum();
        int lowScore = 9999;
        int lowestIndex = -1;
        for (int i = 0; i < hand.size(); i++) {
            int cardScore = cardScore(hand.get(i));
            int cardPriority = cardPriority(hand.get(i));
            if (cardPriority >= 10)
                continue;
            int sum = cardScore + tableValue;
            if (sum >= 5 && sum <= 15)
                continue;
            if (cardPriority < lowScore) {
                lowestIndex = i;
                lowScore = cardPriority;
            }
        }
        if (lowestIndex >= 0)
            return lowestIndex;
        lowestIndex = 0;
        lowScore = 9999;
        for (int j = 0; j < hand.size(); j++) {
            int cardPriority = cardPriority(hand.get(j));
            if (cardPriority < lowScore) {
                lowScore = cardPriority;
                lowestIndex = j;
            }
        }
        // Only reached when every card was filtered out. If at least two cards are not
        // high-priority, it prefers one whose score plus the table is 5..14 when all four cards of
        // the score still missing to reach 15 are visible. With a table of 4 and a card scoring 3,
        // the sum is 7 and needs an 8, so the card is returned once four cards scoring 8 have been
        // seen.
        int count = 0;
        for (int i = 0; i < hand.size(); i++) {
            if (cardPriority(hand.get(i)) < 10)
                count++;
        }
        if (count >= 2) {
            for (int k = 0; k < hand.size(); k++) {
                if (cardPriority(hand.get(k)) < 10) {
                    int sum = cardScore(hand.get(k)) + tableValue;
                    if (sum >= 5 && sum <= 14 && allFourOfValue(hand, 15 - sum))
                        return k;
                }
            }
        }
        return lowestIndex;
    }

    /**
     * Caches subset lists by table size. It builds each one lazily on first use and shares it
     * between all instances, so callers must not modify the lists it returns.
     */
    private static class SubsetCache {
        /**
         * Index range 0..16 matches the cap in get; slot 0 is never filled.
         */
        static SubsetList[] cache = new SubsetList[17];

        public static SubsetList get(int setSize) {
            if (setSize == 0)
                return null;
            int size = setSize;
            if (size > 16)
                size = 16;
            if (cache[size] == null)
                cache[size] = buildSubsets(size);
            return cache[size];
        }

        // Enumerates every subset of the indexes 0..setSize-1 using bitmasks
        private static SubsetList buildSubsets(int setSize) {
            SubsetList result = new SubsetList();
            // 1 << setSize subsets: 16 cards gives 65536 lists, which is why the size is capped.
            // Bit j of i selects index j, so i = 5 (binary 101) gives [0, 2].
            int totalSubsets = 1 << setSize;
            for (int i = 0; i < totalSubsets; i++) {
                ArrayList<Integer> subset = new ArrayList<>();
                for (int j = 0; j < setSize; j++) {
                    int bit = i >> j & 0x1;
                    if (bit == 1)
                        subset.add(Integer.valueOf(j));
                }
                result.add(subset);
            }
            return result;
        }
    }

    /**
     * Gives the nested subset list a short type name; it adds no members.
     */
    static class SubsetList extends ArrayList<ArrayList<Integer>>{}
}
