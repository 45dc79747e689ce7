/*
 * Checks Chinchón scoring in two ways: HandSolver arranges plain hands into melds and sums the
 * penalty of the leftover cards, and round() puts a GameSession into a two-player round with
 * chosen hands so a closing discard can be applied through session.applyResult. The scores
 * RoundState records for each seat are then read back. Cards are built as Card(suit, rank); the
 * asserts show ranks from one to seven counting their face value and 10, 11 and 12 counting 10
 * each.
 */
package app.game2;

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

/** Chinchón's melds, closing and the points left in the hands, through the round as the session plays it. */
public class ChinchonRulesTest {

    /**
     * Suit numbers passed as the first argument of Card.
     */
    static final int OROS = 1, COPAS = 2, ESPADAS = 3, BASTOS = 4;

    /**
     * One rules instance is shared by the solver, the session, its scoring and the match.
     */
    final ChinchonRules rules = new ChinchonRules();
    final GameSession session = new GameSession();

    /**
     * Collects the given cards, in order, into a new list.
     */
    static CardList cards(Card... cards) {
        CardList list = new CardList(false);
        Collections.addAll(list, cards);
        return list;
    }

    /** A two-player round after the first lap: the person holds eight cards (drawn) and must discard. */
    Match round(CardList person, CardList opponent) {
        // Both the scoring setup and the shuffle use Random(1), so every test starts from the same
        // repeatable state.
        session.mode = GameSession.GameMode.MODE_1PLAYER;
        session.rules = rules;
        session.scoring = new RoundState(rules);
        session.scoring.initialize(new Random(1), session.mode, 2);
        session.match = new PlayerRoster();
        session.match.allocate(2);
        Match m = new Match(rules);
        m.shuffle(session, new Random(1));
        session.round = m;
        // The hands dealt by the shuffle are replaced by the given ones; current and drawRounds
        // are set directly instead of playing the first lap.
        m.columns[0].cards = person;
        m.columns[1].cards = opponent;
        m.current = 1;
        m.drawRounds = 1;
        return m;
    }

    /**
     * Worth 1 + 2 + 3 + 5 + 6 + 10 + 10 = 37. Being static and shared, it is copied with new
     * CardList before each use, so set() on a copy leaves it unchanged.
     */
    static final CardList OPPONENT = cards(new Card(OROS, 1), new Card(ESPADAS, 2), new Card(BASTOS, 3), new Card(OROS, 5),
            new Card(ESPADAS, 6), new Card(BASTOS, 10), new Card(OROS, 11));

    @Test
    public void runsOfASuitAndSetsOfARankMeldAndTheRestCountsItsRank() {
        HandSolver solver = new HandSolver(rules);
        // Copas 4-5-6 is a run, the three kings are a set, and the seven and the knight are left
        // over: 7 + 10 = 17.
        HandSolver.Arrangement a = solver.arrangeHand(cards(new Card(COPAS, 4), new Card(COPAS, 5), new Card(COPAS, 6),
                new Card(OROS, 12), new Card(COPAS, 12), new Card(BASTOS, 12), new Card(ESPADAS, 7), new Card(ESPADAS, 11)));
        assertEquals(2, a.groups.size());
        assertEquals(2, a.leftover.size());
        // a seven counts 7, a knight 10
        assertEquals(17, solver.sumPenalty(a));
        // two cards of a suit or of a rank are no meld
        a = solver.arrangeHand(cards(new Card(COPAS, 4), new Card(COPAS, 5), new Card(OROS, 12), new Card(COPAS, 12)));
        assertEquals(0, a.groups.size());
        assertEquals(4 + 5 + 10 + 10, solver.sumPenalty(a));
    }

    @Test
    public void closingWithEverythingMeldedScoresMinusTenAndTheOthersPayTheirCards() {
        Match m = round(cards(new Card(COPAS, 4), new Card(COPAS, 5), new Card(COPAS, 6), new Card(COPAS, 7),
                new Card(OROS, 12), new Card(COPAS, 12), new Card(BASTOS, 12), new Card(ESPADAS, 5)), new CardList(OPPONENT));
        // closing is refused while a card worth more than three would be left out
        assertFalse(session.applyResult(null, new Move(Move.MoveType.CARD_THROW, new Card(COPAS, 7), true)));
        assertFalse(m.isRoundOver());
        // Discarding the espadas 5 leaves the run copas 4 to 7 and the three kings, so all seven
        // cards are melded: lock state 1 and -10 points.
        assertTrue(session.applyResult(null, new Move(Move.MoveType.CARD_THROW, new Card(ESPADAS, 5), true)));
        assertEquals(1, m.lockState);
        RoundState scores = (RoundState) session.scoring;
        assertEquals(-10, scores.players[0].lastValue());
        assertEquals(1 + 2 + 3 + 5 + 6 + 10 + 10, scores.players[1].lastValue());
        assertTrue(scores.players[0].entries.get(0).closed);
        assertFalse(scores.isFinished(session));
    }

    @Test
    public void closingWithALowCardLeftCountsItAndTheOthersLayOffOntoTheMelds() {
        CardList opponent = new CardList(OPPONENT);
        // The copas 7 extends the person's copas 4-5-6 run and the espadas 12 joins the kings, so
        // after laying off only 1, 2, 3, 10 and 11 remain: 26 points.
        opponent.set(3, new Card(COPAS, 7));
        opponent.set(4, new Card(ESPADAS, 12));
        Match m = round(cards(new Card(COPAS, 4), new Card(COPAS, 5), new Card(COPAS, 6), new Card(OROS, 12),
                new Card(COPAS, 12), new Card(BASTOS, 12), new Card(ESPADAS, 3), new Card(ESPADAS, 9)), opponent);
        // Discarding the espadas 9 leaves only the espadas 3 unmelded; three is low enough to
        // close, and that seat scores 3.
        assertTrue(session.applyResult(null, new Move(Move.MoveType.CARD_THROW, new Card(ESPADAS, 9), true)));
        RoundState scores = (RoundState) session.scoring;
        assertEquals(3, scores.players[0].lastValue());
        // the seven of copas goes onto the run and the king of espadas onto the kings: they do not count
        assertEquals(1 + 2 + 3 + 10 + 10, scores.players[1].lastValue());
    }

    @Test
    public void sevenCardsInOneRunAreAChinchonThatWinsTheMatch() {
        Match m = round(cards(new Card(OROS, 1), new Card(OROS, 2), new Card(OROS, 3), new Card(OROS, 4), new Card(OROS, 5),
                new Card(OROS, 6), new Card(OROS, 7), new Card(ESPADAS, 5)), new CardList(OPPONENT));
        // Discarding the espadas 5 leaves oros 1 to 7, seven cards in one run: lock state 3 and
        // -101, which finishes the match at once with seat 0 as winner.
        assertTrue(session.applyResult(null, new Move(Move.MoveType.CARD_THROW, new Card(ESPADAS, 5), true)));
        assertEquals(3, m.lockState);
        RoundState scores = (RoundState) session.scoring;
        assertEquals(-101, scores.players[0].lastValue());
        assertTrue(scores.isFinished(session));
        assertEquals(app.game.AiPlayer.Result.WON, scores.evaluate(session, 0));
    }
}
