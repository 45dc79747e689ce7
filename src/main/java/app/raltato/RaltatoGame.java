/*
 * Runs a fifteen-capture card game: cards move between a stock, a table pile and each seat's hand
 * and taken pile, and each seat keeps a score. beats checks and applies a move through playMove
 * and then appends it to moves, and canPlay pops the last move and undoes it through revertMove,
 * so the history must stay in the order moves were applied. shuffle starts a fresh deal through
 * initGame. buildStateString writes the whole state as a semicolon-separated string, and
 * cardValue(String) clears every field and rebuilds them from such a string. Seats are numbered
 * from 1 in dealer, turn and move.trait1, while the seats array is indexed from 0, hence the
 * recurring seat-1.
 */
package app.raltato;

import cards.Card;
import cards.CardList;
import cards.DeckType;
import app.cipher.IntArrayCodec;
import app.cipher.StringUtils;
import app.game.GameRules;
import app.ui2.GameSession;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class RaltatoGame extends GameRules {

  public final RaltatoRules rules;
  public Seat[] seats = null;
  public CardList stock = null;
  public CardList table = null;
  /**
   * 1-based seat number of the dealer; 0 after clearState.
   */
  public int dealer = 0;
  /**
   * 1-based seat whose move is expected; 0 means no game is set up, which the claim checks treat
   * as "cannot claim".
   */
  public int turn = 0;
  /**
   * 0 while the deal is in play; playMove sets 1 when the last cards are played, and isRoundOver
   * reports any non-zero value.
   */
  public int phase = 0;
  public int pendingCount = 0;
  public MoveList moves = null;

  public RaltatoGame(RaltatoRules rules) {
    this.rules = rules;
  }

  /**
   * All four conditions must hold: the renuncio rule is on, at least one move exists, the round is
   * still open, and findHint finds a combination.
   */
  public boolean canClaimFromTable() {
    if (rules.renuncio <= 0) {
      return false;
    }
    if (moves == null || moves.size() <= 0) {
      return false;
    }
    if (phase != 0) {
      return false;
    }
    return findHint() != null;
  }

  /**
   * The current seat must hold exactly three cards worth fifteen, e.g. ranks 12, 4 and 1 give
   * 10+4+1.
   */
  public boolean canClaimEscobamano() {
    if (rules.raltatoEnMano <= 0) {
      return false;
    }
    if (turn <= 0 || phase != 0) {
      return false;
    }
    Seat current = seats[turn - 1];
    return current.hand != null && current.hand.size() == 3 && handSumsToFifteen(current.hand);
  }

  // Face cards 10, 11 and 12 count as 8, 9 and 10.
  public static int cardValue(Card c) {
    // A null card adds nothing, so sums over sparse lists stay valid.
    if (c == null) {
      return 0;
    } else if (c.rank == 10) {
      return 8;
    } else if (c.rank == 11) {
      return 9;
    } else if (c.rank == 12) {
      return 10;
    } else {
      return c.rank;
    }
  }

  /**
   * A null hand gives false, and an empty hand totals 0, so it is also false; ranks 10, 4 and 1
   * give 8+4+1=13 and fail.
   */
  public static boolean handSumsToFifteen(CardList hand) {
    int total = 0;
    if (hand != null) {
      for (Card card : hand) {
        total += cardValue(card);
      }
      return isFifteen(total);
    } else {
      return false;
    }
  }

  /**
   * Walks the history newest first and returns the seat (trait1) of the latest play or renuncio
   * claim that took more than one card, i.e. an actual capture; 0 if none did. moves must be
   * non-null.
   */
  private int lastCaptureSeat() {
    if (moves.size() == 0) {
      return 0;
    } else {
      for (int i = (moves.size() - 1); i >= 0; i--) {
        Move candidate = moves.get(i);
        if (((candidate.type == Move.MoveType.PLAY_CARD) || (candidate.type == Move.MoveType.CLAIM_RENUNCIO))
            && (candidate.trait2 > 1)) {
          return candidate.trait1;
        }
      }
      return 0;
    }
  }

  private int bonusFor(int seat) {
    return 0;
  }

  /**
   * The seat argument is 0-based here, matched against array indexes. TIE needs every seat among
   * the top scorers; with three seats and two sharing the top, both of them get WON.
   */
  private Outcome computeResult(GameSession session, int seat) {
    if (!session.round.isRoundOver()) {
      return null;
    }
    ScoreCalculator calculator = new ScoreCalculator(session);
    boolean isWinner = false;
    int winners = 0;
    for (int i = 0; i < seats.length; i++) {
      boolean top = calculator.isTopScorer(i);
      if (top) {
        winners++;
      }
      if (top && seat == i) {
        isWinner = true;
      }
    }
    if (isWinner) {
      if (winners == seats.length) {
        return Outcome.TIE;
      } else {
        return Outcome.WON;
      }
    } else {
      return Outcome.LOST;
    }
  }

  /**
   * Used by playMove to decide between passing the turn and redealing or ending the deal.
   */
  private boolean allHandsEmpty() {
    for (Seat s : seats) {
      if (s.hand.size() > 0) {
        return false;
      }
    }
    return true;
  }

  /**
   * revertMove uses this to detect that the move being undone triggered a fresh three-card deal.
   */
  private boolean allHandsHaveThree() {
    for (Seat s : seats) {
      if (s.hand.size() != 3) {
        return false;
      }
    }
    return true;
  }

  private boolean lacksPiles() {
    return (stock == null) || (table == null);
  }

  /**
   * Removing from the front keeps src's order in dst.
   */
  private void moveAllCards(CardList src, CardList dst) {
    while (src.size() > 0) {
      dst.add(src.remove(0));
    }
  }

  /**
   * Moves the last count cards in their order; e.g. [a,b,c,d] with count 2 removes index 2 twice,
   * so dst gets c then d. Nothing moves if src holds fewer than count.
   */
  private void moveTopCards(CardList src, CardList dst, int count) {
    if (src.size() >= count) {
      int start = src.size() - count;
      for (int i = 0; i < count; i++) {
        dst.add(src.remove(start));
      }
    }
  }

  /**
   * Every phase change also resets pendingCount.
   */
  private void setPhase(int next) {
    phase = next;
    pendingCount = 0;
  }

  /**
   * Seats wrap 1-based: with four seats nextSeat(4) is 1 and previousSeat(1) is 4.
   */
  public int nextSeat(int seat) {
    return (seat == seats.length) ? 1 : seat + 1;
  }

  public int previousSeat(int seat) {
    return (seat == 1) ? seats.length : seat - 1;
  }

  @Override
  public int getCurrentTurn() { return turn; }

  @Override
  public boolean isRoundOver() { return phase != 0; }

  /**
   * getTitle carries the full hands and table, while getDescription replaces them with checksums.
   */
  @Override
  public String getTitle() { return buildStateString(false); }

  @Override
  public String getDescription() { return buildStateString(true); }

  // Layout: "E1;stock;table;seats;moves;state;"
  private String buildStateString(boolean rawState) {
    // The order dealer, turn, phase, pendingCount must match the four-value decoding in
    // cardValue(String).
    int[] transientState = { dealer, turn, phase, pendingCount };
    String seatsText = "";
    String movesText = "";
    String tableText = "";
    if (seats != null) {
      seatsText = formatSeats(rawState);
    }
    if (moves != null) {
      movesText = formatMoves();
    }
    tableText = formatTable(rawState);
    return "E1;" + ((stock != null) ? stock.encode() : "") + ";" + tableText
        + ";" + seatsText + ";" + movesText
        + ";" + IntArrayCodec.encode(transientState) + ";";
  }

  /**
   * Undoes steps in the reverse order of playMove: first the end-of-deal sweep or the redeal, then
   * the turn, then the move's own cards and points. Returns false as soon as a card is not found
   * where the move put it.
   */
  private boolean revertMove(Move move) {
    if (move != null) {
      if (isRoundOver()) {
        setPhase(0);
        if ((move.trait4 > 0) && (move.trait5 > 0)) {
          // The sweep appended trait5 table cards to the end of seat trait4's taken pile, so those
          // last cards go back to the table.
          moveTopCards(seats[move.trait4-1].taken, table, move.trait5);
        }
      } else if (allHandsHaveThree() && ((move.card != null) || (move.type == Move.MoveType.CLAIM_ESCOBAMANO))) {
        // Three full hands after a card play or hand claim mean dealRound just ran; dealSeatCards
        // returns those cards to the stock.
        dealSeatCards();
      }
      if ((move.trait1 >= 0) && (move.trait1 <= seats.length)) {
        // trait1 was set to the mover in playMove, so the turn returns to that seat.
        turn = move.trait1;
      } else {
        return false;
      }
      Seat seat = seats[turn-1];
      if (move.type == Move.MoveType.PLAY_CARD) {
        if ((move.captures != null) && (move.captures.size() != 0)) {
          Card played = seat.taken.removeCard(move.card);
          if (played != null) {
            seat.hand.add(played);
          } else {
            return false;
          }
          for (Card captured : move.captures) {
            Card taken = seat.taken.removeCard(captured);
            if (taken != null) {
              table.add(taken);
            } else {
              return false;
            }
          }
          // trait3 holds the escoba point earned by this move, or 0.
          seat.score -= move.trait3;
        } else {
          Card onTable = table.removeCard(move.card);
          if (onTable != null) {
            seat.hand.add(onTable);
          } else {
            return false;
          }
        }
      } else if (move.type == Move.MoveType.PASS_TURN) {
      } else if (move.type == Move.MoveType.CLAIM_ESCOBAMANO) {
        // The claim appended the three hand cards to taken, so the last three come back to the
        // hand.
        moveTopCards(seat.taken, seat.hand, 3);
        seat.score -= move.trait3;
      } else if (move.type == Move.MoveType.CLAIM_RENUNCIO) {
        for (Card card : move.captures) {
          Card retrieved = seat.taken.removeCard(card);
          if (retrieved != null) {
            table.add(retrieved);
          } else {
            return false;
          }
        }
        seat.score -= move.trait3;
      }
    } else {
      return false;
    }
    return true;
  }

  /**
   * Moves are dot-separated; the first non-zero Move.parse code is returned, and moves parsed
   * before it stay in the list. moves must already exist.
   */
  private int parseMoves(String input) {
    if (!StringUtils.isEmpty(input)) {
      String[] encodedMoves = StringUtils.splitOn(input, '.');
      if ((encodedMoves != null) && (encodedMoves.length > 0)) {
        for (String encodedMove : encodedMoves) {
          Move parsed = new Move();
          int result = parsed.parse(encodedMove);
          if (result == 0) {
            moves.add(parsed);
          } else {
            return result;
          }
        }
      }
    }
    return 0;
  }

  /**
   * Joins move keys with '.', the inverse of parseMoves.
   */
  private String formatMoves() {
    if ((moves != null) && (moves.size() != 0)) {
      StringBuilder result = new StringBuilder();
      for (int i = 0; i < moves.size(); i++) {
        if (i > 0) {
          result.append('.');
        }
        result.append(moves.get(i).toKey());
      }
      return result.toString();
    } else {
      return "";
    }
  }

  /**
   * Seats are comma-separated, each as "hand.taken.score." Codes: -1 empty input, -2 nothing to
   * split, -3 a seat string with no parts.
   */
  private int parseSeats(String input) {
    seats = null;
    if (StringUtils.isEmpty(input)) {
      return -1;
    }
    String[] seatStrings = StringUtils.splitOn(input, ',');
    if ((seatStrings == null) || (seatStrings.length == 0)) {
      return -2;
    }
    seats = new Seat[seatStrings.length];
    for (int i = 0; i < seats.length; i++) {
      seats[i] = new Seat();
      String[] parts = StringUtils.splitOn(seatStrings[i], '.');
      if ((parts != null) && (parts.length > 0)) {
        seats[i].hand.decode(parts[0]);
        seats[i].taken.decode(parts[1]);
        seats[i].score = StringUtils.parseIntSafe(parts[2]);
      } else {
        return -3;
      }
    }
    return 0;
  }

  // With useChecksum the hand is replaced by a "CHK" sum of suit * 100 + rank.
  private String formatSeats(boolean useChecksum) {
    if ((seats == null) || (seats.length == 0)) {
      return "";
    } else {
      StringBuilder result = new StringBuilder();
      for (int i = 0; i < seats.length; i++) {
        Seat seat = seats[i];
        if (i > 0) {
          result.append(',');
        }
        if (useChecksum) {
          result.append("CHK");
          // Each card adds suit * 100 + rank; suit 2 rank 7 plus suit 1 rank 12 give 207 + 112,
          // written "CHK319". No '.' follows the checksum, unlike the raw hand.
          int checksum = 0;
          for (Card card : seat.hand) {
            checksum += card.suit * 100 + card.rank;
          }
          result.append(checksum);
        } else {
          result.append(seat.hand.encode());
          result.append('.');
        }
        result.append(seat.taken.encode());
        result.append('.');
        result.append(seat.score);
        result.append('.');
      }
      return result.toString();
    }
  }

  /**
   * An empty or missing table is written as "" in both modes.
   */
  private String formatTable(boolean useChecksum) {
    if ((table == null) || (table.size() == 0)) {
      return "";
    } else {
      if (useChecksum) {
        int checksum = 0;
        for (Card card : table) {
          checksum += card.suit * 100 + card.rank;
        }
        return "CHK" + checksum;
      } else {
        return table.encode();
      }
    }
  }

  /**
   * Order matters: hands are dealt before the four table cards, and the reparto bonus is checked
   * only once the table is laid.
   */
  private void initGame(GameSession session, Random rng) {
    clearState();
    // The dealer comes from the session's scoring object, cast to ScopaPlay.
    dealer = ((ScopaPlay)session.scoring).dealer;
    if (session.mode == GameSession.GameMode.MODE_TUTORIAL) {
      stock = RuleHelper.createDeck();
    } else {
      stock = new CardList(true);
      stock.fill(DeckType.SPANISH40);
      stock.shuffle(rng);
    }
    seats = new Seat[rules.numPlayers];
    for (int i = 0; i < seats.length; i++) {
      seats[i] = new Seat();
    }
    dealRound();
    turn = nextSeat(dealer);
    table = new CardList(false);
    for (int i = 0; i < 4; i++) {
      table.add(stock.draw(false));
    }
    // When the four table cards score a bonus, the dealer sweeps them all and gains 1 or 2 points
    // before the first move.
    if ((rules.raltatoReparto == 1) && (dealer > 0) && (seats != null)) {
      int bonus = cardPairBonus();
      if (bonus > 0) {
        Seat dealerSeat = seats[dealer-1];
        moveAllCards(table, dealerSeat.taken);
        dealerSeat.score += bonus;
      }
    }
    moves = new MoveList();
  }

  /**
   * Three passes of one card per seat, starting left of the dealer: with four seats and dealer 4,
   * seats receive 1,2,3,4,1,2,... The stock must hold three cards per seat, which playMove checks
   * before redealing.
   */
  private void dealRound() {
    int current = nextSeat(dealer);
    for (int round = 0; round < 3; round++) {
      for (int seat = 0; seat < seats.length; seat++) {
        seats[current-1].hand.add(stock.draw(false));
        current = nextSeat(current);
      }
    }
    turn = nextSeat(dealer);
  }

  /**
   * Walks the seats from the dealer backwards, the reverse of dealRound's order, taking one card
   * from each hand per pass back onto the stock.
   */
  private void dealSeatCards() {
    int current = dealer;
    for (int round = 0; round < 3; round++) {
      for (int seat = 0; seat < seats.length; seat++) {
        stock.add(seats[current-1].hand.takeTop());
        current = previousSeat(current);
      }
    }
  }

  private boolean playMove(Move move) {
    boolean valid = false;
    if ((move == null) || (turn <= 0) || (turn > seats.length)
        || (seats[turn-1] == null) || (seats[turn-1].hand == null)
        || (table == null)) {
      return false;
    } else {
      Seat seat = seats[turn-1];
      // Recording the mover first lets revertMove and lastCaptureSeat know who acted.
      move.trait1 = turn;
      if (move.type == Move.MoveType.PLAY_CARD) {
        // With no captures the card is just laid on the table; otherwise the played card and
        // captures must total fifteen.
        if (isValidCapture(move.card, move.captures)) {
          valid = true;
        } else {
          return false;
        }
        if (!seat.hand.contains(move.card)) {
          return false;
        }
        if (move.captures != null) {
          for (Card card : move.captures) {
            if (!table.contains(card)) {
              return false;
            }
          }
        }
        if ((move.captures != null) && (move.captures.size() != 0)) {
          Card played = seat.hand.removeCard(move.card);
          seat.taken.add(played);
          move.trait2 = 1;
          if (move.captures != null) {
            // trait2 counts every card collected, the played one included, so values above 1 mark
            // a capture.
            move.trait2 = move.captures.size() + 1;
            for (Card card : move.captures) {
              seat.taken.add(table.removeCard(card));
            }
          }
          // Emptying the table scores an escoba; trait3 records the point so revertMove can
          // subtract it.
          if (table.size() == 0) {
            seat.score++;
            move.trait3 = 1;
          }
        } else {
          table.add(seat.hand.removeCard(move.card));
        }
      } else if (move.type == Move.MoveType.PASS_TURN) {
        if (seat.hand.size() > 0) {
          return false;
        } else {
          valid = true;
        }
      } else if (move.type == Move.MoveType.CLAIM_ESCOBAMANO) {
        if ((seat.hand.size() == 3) && handSumsToFifteen(seat.hand)) {
          valid = true;
          move.trait2 = 3;
          moveAllCards(seat.hand, seat.taken);
          // Three cards worth fifteen in hand score three points at once.
          move.trait3 = 3;
          seat.score += 3;
        } else {
          return false;
        }
      } else if (move.type == Move.MoveType.CLAIM_RENUNCIO) {
        if (handSumsToFifteen(move.captures)) {
          move.trait2 = move.captures.size();
        } else {
          return false;
        }
        for (Card card : move.captures) {
          seat.taken.add(table.removeCard(card));
        }
        if (table.size() == 0) {
          seat.score++;
          move.trait3 = 1;
        }
      }
      // After a valid move the turn passes while anyone still holds cards; once all hands are
      // empty, a new round is dealt if the stock has three per seat (12 for four seats), otherwise
      // the deal ends.
      if (valid) {
        if (!allHandsEmpty()) {
          turn = nextSeat(turn);
        } else if (stock.size() >= (seats.length * 3)) {
          dealRound();
          move.claimed = true;
        } else {
          // End of the deal: the remaining table cards go to the last capturer.
          if (table.size() > 0) {
            // Leftover table cards go to the mover if this move captured, otherwise to the latest
            // capturer; trait4 and trait5 record who got how many, for revertMove. With no capture
            // at all, trait4 is 0 and the cards stay.
            if (move.trait2 > 1) {
              move.trait4 = turn;
            } else {
              move.trait4 = lastCaptureSeat();
            }
            if (move.trait4 > 0) {
              Seat capturing = seats[move.trait4-1];
              move.trait5 = table.size();
              moveAllCards(table, capturing.taken);
            }
          }
          setPhase(1);
        }
      }
    }
    return true;
  }

  /**
   * Returns 1 when the four table cards total fifteen, e.g. ranks 1, 2, 5 and 7. Returns 2 when
   * they total thirty and split into two fifteen pairs after sorting: ranks 5, 7, 10 and 12 give
   * values 5, 7, 8, 10, and 5+10 and 7+8 both make fifteen.
   */
  private int cardPairBonus() {
    int result = 0;
    if ((rules.raltatoReparto > 0) && (table != null) && (table.size() == 4)) {
      int sum = 0;
      for (int i = 0; i < table.size(); i++) {
        sum += cardValue(table.get(i));
      }
      if (isFifteen(sum)) {
        result = 1;
      } else if (sum == 30) {
        ArrayList<Integer> suits = new ArrayList<>();
        for (int i = 0; i < table.size(); i++) {
          suits.add(cardValue(table.get(i)));
        }
        Collections.sort(suits);
        if ((suits.size() == 4) && isFifteen(suits.get(0) + suits.get(3))
            && isFifteen(suits.get(1) + suits.get(2))) {
          result = 2;
        }
      }
    }
    return result;
  }

  /**
   * A null or empty played card is never valid; playing an 11 (value 9) while taking a 4 and a 2
   * makes 15.
   */
  public boolean isValidCapture(Card played, CardList captured) {
    if ((played != null) && !played.isEmpty()) {
      if ((captured == null) || (captured.size() == 0)) {
        return true;
      } else {
        int sum = cardValue(played);
        for (Card card : captured) {
          sum += cardValue(card);
        }
        return isFifteen(sum);
      }
    }
    return false;
  }

  public static boolean isFifteen(int sum) { return (sum == 15); }

  /**
   * Non-zero only before any move with an empty table, i.e. right after the reparto bonus swept it
   * to the dealer; the dealer's score is returned then. dealer must be at least 1.
   */
  public int pendingPoints() {
    return ((moves.size() == 0) && (table.size() == 0))
           ? seats[dealer-1].score : 0;
  }

  /**
   * True when the rule is on, the current seat has no cards, and some other seat still holds
   * cards.
   */
  public boolean isRenuncioPossible() {
    if ((rules.raltatoEnMano > 0) && (turn > 0) && (phase == 0) &&
        (seats != null) && (seats[turn-1].hand != null)
        && (seats[turn-1].hand.size() == 0)) {
      int cardsLeft = 0;
      for (Seat seat : seats) {
        if ((seat != null) && (seat.hand != null)) {
          cardsLeft += seat.hand.size();
        }
      }
      return (cardsLeft > 0);
    }
    return false;
  }

  public CardList findHint() {
    if (rules.renuncio != 0) {
      return MoveAi.findWinningCombo(this);
    }
    return null;
  }

  /**
   * While the dealer's bonus is pending this returns copies of the dealer's taken cards; otherwise
   * it returns the live table list itself.
   */
  public ArrayList<Card> selectableCards() {
    if (pendingPoints() > 0) {
      ArrayList<Card> result = new ArrayList<>();
      for (Card card : seats[dealer-1].taken) {
        result.add(new Card(card));
      }
      return result;
    } else {
      return table;
    }
  }

  @Override
  public boolean beats(app.game.Move move) {
    // The move is recorded only when playMove accepts it, keeping the history replayable by
    // canPlay.
    boolean result = playMove((Move)move);
    if (result) {
      moves.add((Move)move);
    }
    return result;
  }

  /**
   * Parses the state string from buildStateString. Stock and table are decoded before the seats
   * are checked. Codes: -3 unknown tag, -9 no seats, -8 seat parsing failed, -10 a move failed,
   * -11 state not four values, -12 state missing.
   */
  @Override
  public int cardValue(String input) {
    clearState();
    if (StringUtils.isEmpty(input)) {
      return 0;
    }
    String[] parts = StringUtils.splitPadded(input, ';', 6);
    if (parts == null) {
      return -2;
    }
    stock = new CardList(true);
    table = new CardList(false);
    if (!parts[0].equals("E1")) {
      return -3;
    }
    stock.decode(parts[1]);
    table.decode(parts[2]);
    String seatsField = parts[3];
    String movesField = parts[4];
    String stateField = parts[5];
    if (!StringUtils.isEmpty(seatsField)) {
      if (parseSeats(seatsField) == 0) {
        moves = new MoveList();
        if (!StringUtils.isEmpty(movesField)) {
          if (parseMoves(movesField) != 0) {
            return -10;
          }
        }
        if (!StringUtils.isEmpty(stateField)) {
          int[] transientState = IntArrayCodec.decode(stateField);
          if ((transientState != null) && (transientState.length == 4)) {
            dealer = transientState[0];
            turn = transientState[1];
            phase = transientState[2];
            pendingCount = transientState[3];
          } else {
            return -11;
          }
        } else {
          return -12;
        }
      } else {
        return -8;
      }
    } else {
      return -9;
    }
    return 0;
  }

  @Override
  public ArrayList<app.game.Move> getHands(int numMoves) {
    if (moves.size() >= numMoves) {
      ArrayList<app.game.Move> list = new ArrayList<>();
      for (int i = 0; i < numMoves; i++) {
        list.add(moves.get(moves.size()-numMoves+i));
      }
      return list;
    } else {
      return null;
    }
  }

  @Override
  public boolean isSingleRound() { return (moves != null) && (moves.size() > 0); }

  @Override
  public boolean canPlay() {
    if (moves.size() > 0) {
      Move last = moves.get(moves.size()-1);
      moves.remove(moves.size()-1);
      return revertMove(last);
    } else { 
      return false;
    }
  }

  /**
   * The number of moves made so far stands in for the turn count.
   */
  @Override
  public int getTurn() { return moves.size(); }

  @Override
  public void shuffle(GameSession session, Random rng) { initGame(session, rng); }

  @Override
  public boolean lacksState() { return lacksPiles(); }

  @Override
  public Outcome evaluate(GameSession session, int seat) { return computeResult(session, seat); }

  @Override
  public int getScore(int seat) { return bonusFor(seat); }

  void clearState() {
    seats = null;
    stock = null;
    table = null;
    dealer = 0;
    turn = 0;
    phase = 0;
    pendingCount = 0;
    moves = null;
  }

  /**
   * Builds new seat and pile objects from the source's; moves is a new list sharing the source's
   * Move objects.
   */
  public void copyFrom(RaltatoGame source) {
    seats = new Seat[source.seats.length];
    for (int i = 0; i < seats.length; i++) {
      seats[i] = new Seat(source.seats[i]);
    }
    stock = new CardList(source.stock);
    table = new CardList(source.table);
    dealer = source.dealer;
    turn = source.turn;
    phase = source.phase;
    pendingCount = source.pendingCount;
    moves = new MoveList();
    moves.addAll(source.moves);
  }


  /**
   * One player's position: the cards held, the cards captured, and points from escobas and
   * bonuses.
   */
  public class Seat {

    public CardList hand;
    public CardList taken;
    public int score = 0;

    Seat() {
      hand = new CardList(false);
      taken = new CardList(false);
      score = 0;
    }

    /**
     * Builds new hand and taken lists from the source seat's.
     */
    Seat(Seat source) {
      hand = new CardList(source.hand);
      taken = new CardList(source.taken);
      score = source.score;
    }

  }

  public class MoveList extends ArrayList<Move> {

  }

}
