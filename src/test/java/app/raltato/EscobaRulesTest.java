package app.raltato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Collections;
import java.util.Random;

import app.game.PlayerRoster;
import app.ui2.GameSession;
import cards.Card;
import cards.CardList;

/** Escoba's captures of 15, escobas and the points of a round, through the round as the session plays it. */
public class EscobaRulesTest {

    /**
     * The suit numbers that Card takes in these tests.
     */
    static final int OROS = 1, COPAS = 2, ESPADAS = 3, BASTOS = 4;

    /**
     * JUnit makes a new instance for each test, so every test starts from a fresh session.
     */
    final GameSession session = new GameSession();

    static CardList cards(Card... cards) {
        CardList list = new CardList(false);
        Collections.addAll(list, cards);
        return list;
    }

    /** A two-player round where the person (seat 1) is to play the hand given, with this table. */
    RaltatoGame round(CardList hand, CardList table) {
        RaltatoRules rules = new RaltatoRules();
        session.mode = GameSession.GameMode.MODE_1PLAYER;
        session.rules = rules;
        session.scoring = new ScopaPlay(rules);
        // A fixed seed and 2 players give the same deal every run.
        session.scoring.initialize(new Random(1), session.mode, 2);
        session.match = new PlayerRoster();
        session.match.allocate(2);
        RaltatoGame g = new RaltatoGame(rules);
        g.shuffle(session, new Random(1));
        session.round = g;
        // Turn 1 is seats[0], so the hand given replaces the dealt hand of the seat about to play.
        assertEquals(1, g.turn);
        g.seats[0].hand = hand;
        g.table = table;
        return g;
    }

    static Move play(Card card, Card... taken) {
        // A move that takes nothing passes null, not an empty list.
        return new Move(Move.MoveType.PLAY_CARD, card, taken.length == 0 ? null : cards(taken));
    }

    @Test
    public void aCardTakesTableCardsThatAddUpToFifteenWithIt() {
        RaltatoGame g = round(cards(new Card(COPAS, 5), new Card(OROS, 12), new Card(BASTOS, 2)),
                cards(new Card(OROS, 3), new Card(ESPADAS, 7), new Card(BASTOS, 4), new Card(COPAS, 10)));
        // 5 + 3 + 4 is 12, not 15; a card not on the table cannot be taken
        assertFalse(session.applyResult(null, play(new Card(COPAS, 5), new Card(OROS, 3), new Card(BASTOS, 4))));
        // The three of espadas is not on the table, so this must be refused even though the sum
        // ignores it.
        assertFalse(session.applyResult(null, play(new Card(COPAS, 5), new Card(OROS, 3), new Card(ESPADAS, 3), new Card(BASTOS, 4))));
        // Refused moves are not counted as turns.
        assertEquals(0, g.getTurn());
        // 5 + 3 + 7 = 15
        assertTrue(session.applyResult(null, play(new Card(COPAS, 5), new Card(OROS, 3), new Card(ESPADAS, 7))));
        assertEquals(3, g.seats[0].taken.size());
        assertEquals(cards(new Card(BASTOS, 4), new Card(COPAS, 10)), g.table);
        // Taking without clearing the table is not an escoba, so the score stays 0.
        assertEquals(0, g.seats[0].score);
        // The turn passes to the second seat.
        assertEquals(2, g.turn);
    }

    @Test
    public void takingEveryCardOnTheTableIsAnEscobaAndACardNotTakingStaysThere() {
        RaltatoGame g = round(cards(new Card(OROS, 12), new Card(BASTOS, 2), new Card(COPAS, 1)),
                cards(new Card(OROS, 2), new Card(ESPADAS, 3)));
        // a king counts 10: 10 + 2 + 3
        assertTrue(session.applyResult(null, play(new Card(OROS, 12), new Card(OROS, 2), new Card(ESPADAS, 3))));
        assertTrue(g.table.isEmpty());
        // Clearing the table scores 1 in the seat's score.
        assertEquals(1, g.seats[0].score);
        // the opponent's card, taking nothing, is left on the table
        Card card = g.seats[1].hand.get(0);
        // The table is empty after the escoba, so whatever card the opponent plays takes nothing.
        assertTrue(session.applyResult(null, play(card)));
        assertEquals(cards(card), g.table);
    }

    @Test
    public void theRoundScoresEscobasTheSevenOfOrosAndTheMostSevensOrosAndCards() {
        RaltatoGame g = round(cards(new Card(OROS, 7)), cards(new Card(BASTOS, 5), new Card(BASTOS, 6), new Card(BASTOS, 10),
                new Card(BASTOS, 11), new Card(BASTOS, 12)));
        // With the stock and the opponent's hand empty, the seven of oros is the last card of the
        // round.
        g.stock.clear();
        g.seats[1].hand.clear();
        g.seats[0].taken = cards(new Card(OROS, 1), new Card(OROS, 2), new Card(OROS, 3), new Card(OROS, 4), new Card(OROS, 5),
                new Card(OROS, 6), new Card(OROS, 10), new Card(OROS, 11), new Card(OROS, 12), new Card(COPAS, 7),
                new Card(ESPADAS, 7), new Card(COPAS, 1), new Card(COPAS, 2));
        // The escobas made so far: 2 for this seat, 1 for the other.
        g.seats[0].score = 2;
        CardList other = new CardList(false);
        for (int rank : new int[] {1, 2, 3, 4, 5, 6, 10, 11, 12}) other.add(new Card(ESPADAS, rank));
        for (int rank : new int[] {3, 4, 5, 6, 10, 11, 12}) other.add(new Card(COPAS, rank));
        for (int rank : new int[] {1, 2, 3, 4, 7}) other.add(new Card(BASTOS, rank));
        g.seats[1].taken = other;
        g.seats[1].score = 1;
        // the last card takes the jack; the cards left on the table go to the last seat that took cards
        assertTrue(session.applyResult(null, play(new Card(OROS, 7), new Card(BASTOS, 10))));
        assertTrue(g.isRoundOver());
        // 13 cards already taken + the seven and the jack (7 + 8 = 15) + the 4 left on the table =
        // 19.
        assertEquals(19, g.seats[0].taken.size());
        ScopaPlay scores = (ScopaPlay) session.scoring;
        // 2 escobas + the seven of oros + 3 sevens to 1 + all 10 oros; 19 cards to 21 give nothing
        assertEquals(5, scores.teams[0].totalScore());
        // 1 escoba + most cards (21 to 19).
        assertEquals(1 + 1, scores.teams[1].totalScore());
    }

    @Test
    public void betweenTwoATieOnSevensOrCardsScoresNothing() {
        RaltatoGame g = round(new CardList(false), new CardList(false));
        CardList mine = new CardList(false), theirs = new CardList(false);
        for (int rank : new int[] {1, 2, 3, 4, 5, 6, 7, 10, 11, 12}) {
            mine.add(new Card(OROS, rank));
            mine.add(new Card(COPAS, rank));
            theirs.add(new Card(ESPADAS, rank));
            theirs.add(new Card(BASTOS, rank));
        }
        g.seats[0].taken = mine;
        g.seats[1].taken = theirs;
        g.phase = 1;
        // Scores the round directly, with no card played.
        session.scoring.updateScores(session, false);
        ScopaPlay scores = (ScopaPlay) session.scoring;
        // two sevens each and twenty cards each: only the seven of oros and the oros count
        assertEquals(2, scores.teams[0].totalScore());
        assertEquals(0, scores.teams[1].totalScore());
    }
}
