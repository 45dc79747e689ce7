package ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Random;

import app.ui2.GameSession;
import cards.Card;

/** Brisca's tricks and the exchange of the turned-up card, through the round as the session plays it. */
public class BriscaRulesTest {

    static final int OROS = 1, COPAS = 2, ESPADAS = 3, BASTOS = 4;

    /**
     * One session per test; each call to round replaces its rules, scoring and round.
     */
    final GameSession s = new GameSession();

    /** A round dealt by the engine, seat 1 to lead, with the trump and turned-up card replaced. */
    Solitaire round(int players, Card turnedUp) {
        GameRules rules = new GameRules();
        rules.numPlayers = players;
        s.mode = GameSession.GameMode.MODE_1PLAYER;
        s.rules = rules;
        s.scoring = new MatchState(rules);
        s.scoring.initialize(new Random(1), s.mode, players);
        Solitaire r = new Solitaire(rules);
        // The same seed for scoring and shuffle makes every deal repeatable; the trump and
        // turned-up card are then overwritten.
        r.shuffle(s, new Random(1));
        s.round = r;
        r.trump = turnedUp.suit;
        r.current = turnedUp;
        r.currentValue = turnedUp.rank;
        // The tricks below rely on seat 1 leading.
        assertEquals(1, r.currentColumn);
        return r;
    }

    static void hand(Solitaire r, int seat, Card... cards) {
        // Seats count from 1 and columns from 0; the cards fill the seat's hand from slot 0.
        for (int i = 0; i < cards.length; i++) r.columns[seat - 1].foundation.putCard(i, cards[i]);
    }

    /** Plays the cards in turn and returns the seat that won the trick. */
    static int trick(Solitaire r, Card... cards) {
        Move last = null;
        for (Card card : cards) {
            last = new Move(card);
            // Every card must be accepted as a legal play.
            assertTrue("plays " + card, r.beats(last));
        }
        // The last move carries the trick's winner in extra, and the winner must also be the seat
        // to play next.
        assertEquals(r.currentColumn, last.extra);
        return last.extra;
    }

    @Test
    public void withoutTrumpTheHighestCardOfTheSuitLedWins() {
        Solitaire r = round(2, new Card(BASTOS, 5));
        hand(r, 1, new Card(OROS, 3), new Card(COPAS, 12), new Card(COPAS, 7));
        hand(r, 2, new Card(OROS, 1), new Card(OROS, 10), new Card(COPAS, 11));
        // the ace is above the three, and the winner takes the cards' points
        assertEquals(2, trick(r, new Card(OROS, 3), new Card(OROS, 1)));
        // The ace counts 11 and the three counts 10: 21.
        assertEquals(21, CardPoints.pointsOfAll(r.columns[1].cards));
        // the winner leads; a card of another suit, not trump, does not take the trick however high
        assertEquals(2, trick(r, new Card(OROS, 10), new Card(COPAS, 7)));
        // the king is above the knight
        assertEquals(1, trick(r, new Card(COPAS, 11), new Card(COPAS, 12)));
        // King 4, knight 3 and seven 0 make 7.
        assertEquals(7, CardPoints.pointsOfAll(r.columns[0].cards));
    }

    @Test
    public void aTrumpTakesTheTrickAndTheHigherTrumpWins() {
        Solitaire r = round(3, new Card(ESPADAS, 6));
        hand(r, 1, new Card(OROS, 12), new Card(COPAS, 3), new Card(ESPADAS, 4));
        hand(r, 2, new Card(OROS, 1), new Card(ESPADAS, 5), new Card(COPAS, 4));
        hand(r, 3, new Card(ESPADAS, 2), new Card(COPAS, 1), new Card(BASTOS, 7));
        // the lowest trump beats the ace of the suit led
        assertEquals(3, trick(r, new Card(OROS, 12), new Card(OROS, 1), new Card(ESPADAS, 2)));
        // seat 3 leads now; two trumps: the higher one wins
        assertEquals(2, trick(r, new Card(COPAS, 1), new Card(ESPADAS, 4), new Card(ESPADAS, 5)));
    }

    @Test
    public void undoingTheThrowThatEndedATrickGivesTheTrickBackInTheOrderPlayed() {
        Solitaire r = round(3, new Card(ESPADAS, 6));
        hand(r, 1, new Card(OROS, 12), new Card(COPAS, 3), new Card(ESPADAS, 4));
        hand(r, 2, new Card(OROS, 1), new Card(ESPADAS, 5), new Card(COPAS, 4));
        hand(r, 3, new Card(ESPADAS, 2), new Card(COPAS, 1), new Card(BASTOS, 7));
        assertEquals(2, trick(r, new Card(OROS, 12), new Card(OROS, 1), new Card(BASTOS, 7)));
        // the undo takes back seat 3's card; played again, seat 2's ace still takes the trick
        assertTrue(r.canPlay());
        // Seat 3 is to play again, so the trick is still open with the first two cards in place.
        assertEquals(3, r.currentColumn);
        assertEquals(2, trick(r, new Card(BASTOS, 7)));
    }

    @Test
    public void theTrumpTwoOrSevenIsExchangedForTheTurnedUpCard() {
        // a turned-up four to seven is exchanged for the trump two
        Solitaire r = round(2, new Card(COPAS, 5));
        hand(r, 1, new Card(COPAS, 2), new Card(OROS, 3), new Card(BASTOS, 4));
        assertTrue(r.canPlaceCurrent());
        // A Move made with true is the exchange: the turned-up card goes into the hand and the
        // trump two becomes the turned-up card.
        assertTrue(r.beats(new Move(true, new Card(COPAS, 5))));
        assertTrue(r.columns[0].foundation.canPlace(new Card(COPAS, 5)));
        assertTrue(r.current.isCard(COPAS, 2));
        // a turned-up two is never exchanged
        assertFalse(r.canPlaceCurrent());

        // any other turned-up card (an ace here) for the trump seven; without it in the hand there is no exchange
        r = round(2, new Card(OROS, 1));
        hand(r, 1, new Card(COPAS, 2), new Card(OROS, 6), new Card(BASTOS, 4));
        assertFalse(r.canPlaceCurrent());
        // Without the seven the exchange move is refused, not only reported as unavailable.
        assertFalse(r.beats(new Move(true, new Card(OROS, 1))));
        // Refilling seat 1's hand with the seven makes the same exchange possible.
        hand(r, 1, new Card(COPAS, 2), new Card(OROS, 7), new Card(BASTOS, 4));
        assertTrue(r.canPlaceCurrent());
        assertTrue(r.beats(new Move(true, new Card(OROS, 1))));
        assertTrue(r.columns[0].foundation.canPlace(new Card(OROS, 1)));
        assertTrue(r.current.isCard(OROS, 7));
    }

    @Test
    public void theFinishPositionRanksTiedPointsTogether() {
        Solitaire r = round(3, new Card(BASTOS, 5));
        // won cards: 30, 30 and 60 points
        r.columns[0].cards.add(new Card(OROS, 1));
        r.columns[0].cards.add(new Card(OROS, 3));
        r.columns[0].cards.add(new Card(OROS, 12));
        r.columns[0].cards.add(new Card(OROS, 11));
        r.columns[0].cards.add(new Card(OROS, 10));
        r.columns[1].cards.add(new Card(COPAS, 1));
        r.columns[1].cards.add(new Card(COPAS, 3));
        r.columns[1].cards.add(new Card(COPAS, 12));
        r.columns[1].cards.add(new Card(COPAS, 11));
        r.columns[1].cards.add(new Card(COPAS, 10));
        for (int suit : new int[] {ESPADAS, BASTOS})
            for (int rank : new int[] {1, 3, 12, 11, 10}) r.columns[2].cards.add(new Card(suit, rank));
        RoundStats stats = new RoundStats(s);
        // Ranks count from 1, and the two tied seats both get rank 2.
        assertEquals(2, stats.getRank(0));
        assertEquals(2, stats.getRank(1));
        assertEquals(1, stats.getRank(2));
    }
}
