/*
 * Holds the state of a round of a trick-taking card game: a stock, a turned-up card whose suit
 * fixes the trump, one Column per player with a hand and a pile of won cards, and a waste holding
 * the trick in progress. startGame deals the round. beats passes each move to tryMove, which
 * checks and applies a throw or a trump exchange and records it in moves; a completed trick goes
 * to its winner, who is then dealt to first from the stock. canPlay pops the last recorded move
 * and reverses it through applyMove. getTitle and cardValue write and read the whole state as one
 * semicolon-separated string, and phase records why a round ended.
 */
package ai;

import app.cipher.IntArrayCodec;
import app.cipher.StringUtils;
import app.game.GameRules;
import app.ui2.GameSession;
import ai.Move.MoveType;
import cards.Card;
import cards.CardCodec;
import cards.CardList;
import cards.DeckType;
import cards.Foundation;
import java.util.ArrayList;
import java.util.Random;

public class Solitaire extends GameRules {

    public class MoveList extends ArrayList<Move> {}

    /**
     * One per player: foundation is the hand (cards are placed in it at the deal and taken out
     * when thrown), and cards collects every trick the player wins, which getColumnCardPoints
     * scores.
     */
    public class Column {
        public Foundation foundation;
        public CardList cards;

        Column(int cardsPerPlayer) {
            cards = new CardList(false);
            foundation = new Foundation(false, cardsPerPlayer);
        }

        /**
         * Builds the new hand and pile through the copy constructors of Foundation and CardList,
         * so copyFrom can give each Column of its own.
         */
        Column(Column other) {
            cards = new CardList(other.cards);
            foundation = new Foundation(other.foundation);
        }

        /**
         * Maps the turned-up card's rank to the exchange code: ranks 4 to 7 ask the hand about
         * code 2, any other rank about code 7, so a turned-up 6 asks about code 2 and a 12 about
         * code 7.
         */
        public boolean accepts(Card card) {
            // A two is never exchanged for the turned-up card.
            if (card == null || card.rank == 2) return false;
            int code = (card.rank == 4 || card.rank == 5 || card.rank == 6 || card.rank == 7)
                ? 2 : 7;
            return foundation.canAccept(card.suit, code);
        }

        /**
         * True only when the hand holds exactly three cards and all three are trumps of rank 1, 3
         * or 12; because at most three cards are counted, a count of 3 means every card qualifies.
         */
        public boolean isFullSuit(int trump) {
            if (foundation == null || foundation.count() != 3) return false;
            Card[] cards = foundation.getCards();
            int trumpCount = 0;
            for (Card card : cards) {
                if (card == null || card.isEmpty() || card.suit != trump) continue;
                if (card.rank == 1 || card.rank == 3 || card.rank == 12) {
                    trumpCount ++;
                }
            }
            if (trumpCount == 3) {
                return true;
            }
            return false;
        } // isFullSuit

    } // class Column

    /**
     * Writes each column as its hand's format, a dot, then its won pile's encoding, with commas
     * between columns; parseColumns reads the same layout back.
     */
    public String formatColumns() {
        if (columns == null || columns.length == 0) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < columns.length; i ++) {
            Column column = columns[i];
            if (i > 0) sb.append(',');
            sb.append(column.foundation.format());
            sb.append('.');
            sb.append(column.cards.encode());
        }
        return sb.toString();
    }

    /**
     * Clears columns before anything else, so empty input (-1) and input with no parts (-2) both
     * leave it null. On -3 the array already exists, and the entries from the bad part onward stay
     * null.
     */
    public int parseColumns(String s) {
        columns = null;
        if (StringUtils.isEmpty(s)) return -1;
        String[] parts = StringUtils.splitOn(s, ',');
        if (parts == null || parts.length == 0) {
            return -2;
        }
        columns = new Column[parts.length];
        for (int i = 0; i < columns.length; i ++) {
            // Needs options to be set, because the hand size comes from options.cardsPerPlayer.
            columns[i] = new Column(options.cardsPerPlayer);
            String[] vals = StringUtils.splitPadded(parts[i], '.', 2);
            if (vals.length != 2) return -3;
            columns[i].foundation.parse(vals[0]);
            columns[i].cards.decode(vals[1]);
        }
        return 0;
    }

    /**
     * Joins the key of each recorded move with dots, oldest first; parseMoves reads the same
     * layout back.
     */
    public String formatMoves() {
        if (moves == null || moves.size() == 0) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < moves.size(); i ++) {
            if (i > 0) sb.append('.');
            Move mv = moves.get(i);
            sb.append(mv.toKey());
        }
        return sb.toString();
    }

    /**
     * Appends to the existing moves list without clearing it, which is why cardValue creates a
     * fresh list first. It stops at the first part whose Move.parse result is nonzero and returns
     * that code, keeping the moves already added. Empty input returns 0.
     */
    public int parseMoves(String s) {
        if (StringUtils.isEmpty(s)) return 0;
        String[] parts = StringUtils.splitOn(s, '.');
        if (parts == null || parts.length <= 0) {
            return 0;
        }
        for (String part : parts) {
            Move move = new Move();
            int ret = move.parse(part);
            if (ret != 0) return ret;
            moves.add(move);
        }
        return 0;
    }

    /**
     * currentColumn is 1-based, so the hand of player n sits at columns[n - 1]; a turn outside 1
     * to columns.length gives false.
     */
    public boolean canPlay(Card card) {
        if (card == null || card.isEmpty() || currentColumn <= 0 || currentColumn > columns.length) {
            return false;
        }
        return columns[currentColumn - 1].foundation.canPlace(card);
    }

    /**
     * Zero trump or currentValue counts as unset, matching the values that reset leaves.
     */
    private boolean isMissingState() {
        return stock == null || columns == null || waste == null || trump == 0 || currentValue == 0;
    }

    private boolean isBetterCard(Card card, Card ref) {
        return CardPoints.isBetterCard(card, ref, trump);
    }

    /**
     * The waste is in throw order, and turn is the column of its first card; each later card
     * advances turn by one. The best card is replaced when CardPoints.isBetterCard, called with
     * the current best first and the new card second, returns true. For example, with 3 columns
     * and column 1 leading, the cards belong to columns 1, 2 and 3 in turn. The winning card is
     * copied into moveRef.
     */
    private int pickTrickWinner(int turn, Card moveRef) {
        Card bestCard = waste.get(0);
        int bestTurn = turn;
        for (int i = 1; i < waste.size(); i ++) {
            turn = nextColumn(turn);
            Card card = waste.get(i);
            if (isBetterCard(bestCard, card)) {
                bestTurn = turn;
                bestCard = card;
            }
        }
        if (moveRef != null) moveRef.set(bestCard);
        return bestTurn;
    }

    /**
     * Reverses what tryMove did for a move. setPhase(0, 0) runs first, so any round ending the
     * move caused is cleared.
     */
    private boolean applyMove(Move move) {
        if (move == null) return false;
        setPhase(0, 0);
        if (move.type == MoveType.CARD_CHANGE) {
            Card changed = columns[currentColumn - 1].foundation.change(move.card, current);
            if (changed == null) return false;
            changed.hidden = false;
            current = changed;
            currentValue = changed.rank;
        } else if (move.type == MoveType.CARD_THROW) {
            // move.value holds the column that threw, as tryMove recorded it.
            currentColumn = move.value;
            // A nonzero extra means the throw completed a trick. The cards dealt afterwards are
            // put back, last first. The first one put back while current is null becomes the
            // turned-up card again, the rest go back on the stock, and each is taken out of
            // whichever hand holds it.
            if (move.extra >= 1) {
                if (move.cards != null) {
                    for (int i = move.cards.length - 1; i >= 0; i --) {
                        Card card = move.cards[i];
                        if (current == null) {
                            current = card;
                        } else {
                            stock.add(card);
                        }
                        for (int j = 0; j < columns.length; j ++) {
                            columns[j].foundation.take(card);
                        }
                    }
                }
                // Takes the top columns.length cards off the winner's pile, filling taken from the
                // end, so the trick returns to the waste in its original throw order.
                Column column = columns[move.extra - 1];
                Card[] taken = new Card[columns.length];
                for (int i = columns.length - 1; i >= 0; i --) {
                    taken[i] = column.cards.takeTop();
                }
                for (Card card : taken) {
                    if (card != null) waste.add(card);
                }
            }
            waste.removeCard(move.card);
            columns[currentColumn - 1].foundation.place(move.card);
        }
        return true;
    }

    /**
     * LOST while the round is still going. Otherwise it counts the columns that RoundStats marks
     * as holding the best score. matchId is a 0-based column index: if that column is among the
     * best it is TIE when every column shares the best and WON when not; otherwise it is LOST.
     */
    private Outcome computeResult(GameSession session, int matchId) {
        if(!isRoundOver()){
            return Outcome.LOST;
        }
        RoundStats stats = new RoundStats(session);
        boolean current = false;
        int count = 0;
        for (int i = 0; i < columns.length; i ++) {
            boolean best = stats.isBestScore(i);
            if (best) count ++;
            if (best && matchId == i) {
                current = true;
            }
        }
        if (current) {
            return  count == columns.length ? Outcome.TIE : Outcome.WON;
        }
        return Outcome.LOST;
    }

    /**
     * Turns run 1 to columns.length and wrap: with 4 columns, 4 is followed by 1, and prevColumn
     * gives 4 before 1.
     */
    public int nextColumn(int turn) {
        return turn == columns.length ? 1 : turn + 1;
    }

    public int prevColumn(int turn) {
        return turn == 1 ? columns.length : turn - 1;
    }

    /**
     * Checks and applies a move for the player at currentColumn, and returns false without
     * changing state when the move does not fit.
     */
    private boolean tryMove(Move move) {
        if (move == null || currentColumn <= 0 || currentColumn > columns.length) {
            return false;
        }
        Column column = columns[currentColumn - 1];
        if (move.type == MoveType.CARD_CHANGE) {
            if (current == null) return false;
            // A turned-up 4 to 7 is exchanged for the trump two, any other for the trump seven.
            int rank = (current.rank == 4 || current.rank == 5 || current.rank == 6 || current.rank == 7)
                ? 2 : 7;
            // The trump card of rank 2 or 7 is offered to the hand in exchange for the turned-up
            // card; the card given back becomes the new turned-up card, shown face up.
            Card reference = new Card(trump, rank);
            Card changed = column.foundation.change(reference, current);
            if (changed == null) return false;
            changed.hidden = false;
            current = changed;
            currentValue = changed.rank;
            // With 3-card hands and winWithBrisca on, an exchange that leaves the hand with three
            // qualifying trumps ends the round with phase 2.
            if (options.winWithBrisca == 1 && options.cardsPerPlayer == 3 && column.isFullSuit(trump)) {
                setPhase(2, currentColumn);
            }
            return true;
        }
        if (move.type == MoveType.CARD_THROW) {
            // Fails when the card is not in the thrower's hand. move.value records the thrower so
            // applyMove can restore the turn.
            Card found = column.foundation.take(move.card);
            if (found == null) return false;
            move.value = currentColumn;
            waste.add(found);
            // The trick is complete once the waste holds one card per column. nextColumn of the
            // last thrower is the player who led.
            if (waste.size() == columns.length) {
                move.extraCard = new Card();
                int next = pickTrickWinner(nextColumn(currentColumn), move.extraCard);
                move.extra = next;
                boolean kill3 = false;
                if (options.winWithKill3 == 1 && options.numPlayers == 2 && waste.size() == 2) {
                    // Both cards of the trick are trumps ranked 1 or 3.
                    int winningCards = 0;
                    for (Card card : waste) {
                        if (card.suit != trump) continue;
                        if (card.rank == 1 || card.rank == 3) {
                            winningCards ++;
                        }
                    }
                    kill3 = winningCards == 2;
                }
                // The winner takes the whole trick into its pile and leads the next one.
                for (Card card : waste) {
                    columns[next - 1].cards.add(card);
                }
                waste.clear();
                currentColumn = next;
                if (kill3) {
                    setPhase(3, next);
                } else if (stock.size() + 1 >= columns.length) {
                    move.cards = new Card[columns.length];
                    for (int i = 0; i < columns.length; i ++) {
                        Card top = stock.draw(false);
                        if (top == null) {
                            top = current;
                            current = null;
                        }
                        columns[next - 1].foundation.place(top);
                        move.cards[i] = top;
                        next = nextColumn(next);
                    }
                    if (options.winWithBrisca == 1 && options.cardsPerPlayer == 3) {
                        for (int i = 0; i < columns.length; i ++) {
                            if (columns[i].isFullSuit(trump)) {
                                setPhase(2, i + 1);
                                break;
                            }
                        }
                    }
                } else if (columns[0].foundation.isEmpty()) {
                    setPhase(1, 0);
                }
            } else {
                // A zero extra tells applyMove that no trick was collected and no cards were
                // dealt.
                move.extra = 0;
                currentColumn = nextColumn(currentColumn);
            }
            return true;
        }
        return false;
    }

    public Solitaire(ai.GameRules options) {
        this.options = options;
    }

    public boolean isSingleRound() {
        return moves != null && moves.size() > 0;
    }

    /**
     * Game settings read by the deal and by the ending rules; they are of type ai.GameRules, not
     * the app.game.GameRules this class extends.
     */
    public final ai.GameRules options;

    public int getCurrentTurn() {
        return currentColumn;
    }

    public int getTurn() {
        return moves.size();
    }

    /**
     * Steps back once from currentColumn for each card in the waste to find who led the trick:
     * with 3 columns, currentColumn 3 and two cards in the waste, the result is 1.
     */
    public int getPendingTop() {
        if (waste == null || waste.size() == 0) return currentColumn;
        int turn = currentColumn;
        for (Card card : waste) {
            turn = prevColumn(turn);
        }
        return turn;
    }

    public boolean canPlaceCurrent() {
        // False once the round has ended, when the turned-up card is a two, or when the turn is
        // out of range.
        if (phase <= 0 && currentValue != 2 && current != null && currentColumn >= 1 && currentColumn <= columns.length) {
            return columns[currentColumn - 1].accepts(current);
        }
        return false;
    }

    /**
     * Uses the same mapping as Column.accepts, applied to currentValue: ranks 4 to 7 give 2, all
     * others give 7.
     */
    public int getSuitCode() {
        int cardShape = (currentValue == 4 || currentValue == 5 || currentValue == 6 || currentValue == 7)
            ? 2 : 7;
        return cardShape;
    }

    /**
     * index is 0-based here, unlike currentColumn; an index out of range scores 0.
     */
    private int getColumnCardPoints(int index) {
        if (index >= 0 && index < columns.length) {
            return CardPoints.pointsOfAll(columns[index].cards);
        }
        return 0;
    }

    private void setPhase(int phase, int phaseArg) {
        this.phase = phase;
        this.phaseArg = phaseArg;
    }
    /**
     * The turned-up card at the bottom of the deal; it becomes null once it is dealt to a hand,
     * while currentValue keeps its rank.
     */
    public Card current = null;
    public Column[] columns = null;
    public CardList waste = null;
    public int trump = 0;
    public int currentValue = 0;
    public MoveList moves = null; // only throws and trump changes here
    /**
     * firstCard is the starting player taken from MatchState, and currentColumn is the 1-based
     * player whose turn it is.
     */
    public int firstCard = 0, currentColumn = 0;
    // 0 playing, 1 hands empty, 2 three brisca cards in a hand, 3 two-trump kill
    public int phase = 0, phaseArg = 0;
    public CardList stock = null;
    @Override
    public boolean beats(app.game.Move move) {
        Move m = (Move) move;
        boolean ok = tryMove(m);
        if (ok) {
            moves.add(m);
        }
        return ok;
    }

    /**
     * In tutorial mode the deck comes from RuleUtils.createDeck. Otherwise a 48- or 40-card deck
     * is chosen by use89deck and shuffled. The first card drawn becomes the turned-up card and
     * fixes the trump. Each player is then dealt cardsPerPlayer cards one at a time, starting
     * after firstCard.
     */
    private void startGame(GameSession session, Random random) {
        reset();
        firstCard = ((MatchState) session.scoring).startingPlayer;
        if (session.mode == GameSession.GameMode.MODE_TUTORIAL) {
            stock = RuleUtils.createDeck();
        } else {
            stock = new CardList(true);
            stock.fill(options.use89deck == 1 ? DeckType.SPANISH48 : DeckType.SPANISH40);
            stock.shuffle(random);
        }
        current = stock.draw(false);
        trump = current.suit;
        currentValue = current.rank;
        columns = new Column[options.numPlayers];
        for (int i = 0; i < columns.length; i ++) {
            columns[i] = new Column(options.cardsPerPlayer);
        }
        waste = new CardList(false);
        for (int i = 0, next = nextColumn(firstCard); i < options.cardsPerPlayer; i ++) {
            for (int j = 0; j < columns.length; j ++) {
                Card card = stock.draw(false);
                columns[next - 1].foundation.place(card);
                next = nextColumn(next);
            }
        }
        currentColumn = nextColumn(firstCard);
        moves = new MoveList();
        // A deal that isPlayable rejects is thrown away, and the game is started again with the
        // same Random until one passes.
        if (!this.isPlayable()) {
            startGame(session, random);
        }
    }

    /**
     * Rejects a deal in which a hand already ends the round under the winWithBrisca rule, or, with
     * change72 on, a hand can already exchange for the turned-up card.
     */
    private boolean isPlayable() {
        if (options.winWithBrisca == 1 && options.cardsPerPlayer == 3) {
            for (Column column : columns) {
                if (column.isFullSuit(trump)) return false;
            }
        }
        if (options.change72 == 1) {
            for (Column column : columns) {
                if (column.accepts(current)) return false;
            }
        }
        return true;
    }

    @Override
    public void shuffle(GameSession session, Random random) {
        startGame(session, random);
    }

    @Override
    public boolean canPlay() {
        // The last move is removed before it is reversed, so it stays removed even if applyMove
        // returns false.
        if (moves.size() > 0) {
            Move move = moves.get(moves.size() - 1);
            moves.remove(moves.size() - 1);
            return applyMove(move);
        }
        return false;
    }

    @Override
    public ArrayList<app.game.Move> getHands(int n) {
        if (moves.size() >= n) {
            ArrayList<app.game.Move> selected = new ArrayList<>();
            for (int i = 0; i < n; i ++) {
                selected.add(moves.get(moves.size() - n + i));
            }
            return selected;
        }
            return null;
    }
    @Override
    public int cardValue(String s) {
        reset();
        if (StringUtils.isEmpty(s)) return 0;
        String[] parts = StringUtils.splitPadded(s, ';', 7);
        if (parts == null) return -2;
        stock = new CardList(true);
        waste = new CardList(false);
        String mark = parts[0];
        String stockStr = parts[1];
        String topStr = parts[2];
        String columnStr = parts[3];
        String discardStr = parts[4];
        String moveStr = parts[5];
        String header = parts[6];
        if (!mark.equals("B1")) return -3;
        stock.decode(stockStr);
        waste.decode(discardStr);
        if (!StringUtils.isEmpty(topStr)) {
            if (topStr.length() != 1) return -6;
            current = CardCodec.decode(topStr.charAt(0));
        }
        if (StringUtils.isEmpty(columnStr)) return -9;
        if (parseColumns(columnStr) != 0) return -8;
        moves = new MoveList();
        if (!StringUtils.isEmpty(moveStr)) {
            if (parseMoves(moveStr) != 0) return -10;
        }
        if (StringUtils.isEmpty(header)) {
            return -12;
        }
        // The header order is trump, currentValue, firstCard, currentColumn, phase, phaseArg, the
        // same order getTitle writes.
        int[] nums = IntArrayCodec.decode(header);
        if (nums == null || nums.length != 6) return -11;
        trump = nums[0];
        currentValue = nums[1];
        firstCard = nums[2];
        currentColumn = nums[3];
        phase = nums[4];
        phaseArg = nums[5];
        return 0;
    }

    @Override
    public boolean lacksState() {
        return isMissingState();
    }
    @Override
    public String getTitle() {
        int[] nums = new int[] {
            trump, currentValue, firstCard, currentColumn, phase, phaseArg
        };
        String dump = columns == null ? "" : formatColumns();
        String move = moves == null ? "" : formatMoves();
        return new StringBuilder()
            .append("B1;")
            .append(stock.encode()).append(";")
            .append(CardCodec.encode(current)).append(";")
            .append(dump).append(";")
            .append(waste.encode()).append(";")
            .append(move).append(";")
            .append(IntArrayCodec.encode(nums)).append(";")
        .toString();
    }

    /**
     * Gives this game its own lists and columns, built through their copy constructors. The new
     * moves list holds the same Move objects as p's.
     */
    public void copyFrom(Solitaire p) {
        stock = new CardList(p.stock);
        current = p.current == null ? null : new Card(p.current);
        columns = new Column[p.columns.length];
        for (int i = 0; i < columns.length; i ++) {
            columns[i] = new Column(p.columns[i]);
        }
        waste = new CardList(p.waste);
        moves = new MoveList();
        moves.addAll(p.moves);
        trump = p.trump;
        currentValue = p.currentValue;
        firstCard = p.firstCard;
        currentColumn = p.currentColumn;
        phase = p.phase;
        phaseArg = p.phaseArg;
    }

    @Override
    public String getDescription() {
        return getTitle();
    }

    @Override
    public int getScore(int matchId) {
        return getColumnCardPoints(matchId);
    }

    @Override
    public Outcome evaluate(GameSession session, int matchId) {
        return computeResult(session, matchId);
    }

    /**
     * Any nonzero phase ends the round; see the field comment for the codes.
     */
    @Override
    public boolean isRoundOver() {
        return phase != 0;
    }

    /**
     * Leaves every field in the unset state that isMissingState reports as missing.
     */
    void reset() {
        stock = null;
        current = null;
        columns = null;
        waste = null;
        moves = null;
        trump = 0;
        currentValue = 0;
        firstCard = 0;
        currentColumn = 0;
        phase = 0;
        phaseArg = 0;
    }

}
