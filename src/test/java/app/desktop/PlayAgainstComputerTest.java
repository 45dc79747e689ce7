/*
 * Drives whole games against the computer for Brisca, Chinchón and Escoba through a MenuKit, which
 * starts and restarts the program headlessly and finds actors on its stage. The person's moves are
 * made as board gestures by play, which turns each of three Move kinds into taps and drags on
 * CardActors. The moves themselves come from the engine through computerMoveForPerson, capture,
 * closing, firstMove or the tutorial. saveBeforeLastMove plays a round off the board and stores it
 * in the preferences, so a restart plus a tap on but1 reopens it just before its end. Static
 * helpers read the scoring, rules and round objects to predict the winners, limits and round
 * points that the tests compare with the panels.
 */
package app.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Random;

import app.game.GameType;
import app.game.Move;
import app.game2.HandSolver;
import app.game2.Match;
import app.game2.RoundState;
import app.raltato.RaltatoGame;
import app.raltato.ScopaPlay;
import app.ui2.CardActor;
import app.ui2.CardGame;
import app.ui2.GameContext;
import app.ui2.GameInfoDialog;
import app.ui2.GameScreen;
import app.ui2.GameSession;
import app.ui2.RulesDialog;
import app.ui2.SetPlayersScreen;
import app.ui2.SinglePlayerSetupScreen;
import ai.Solitaire;
import cards.Card;
import cards.CardList;
import testutil.Headless;

/** Playing against the computer from the desktop start, in each game: the person's moves go through the board's own handlers. */
public class PlayAgainstComputerTest {

    /**
     * One key per game; each test loops over all three, starting the program afresh for each.
     */
    static final String[] KEYS = {"cardsbrisca", "cardschinchon", "cardsescoba"};

    /**
     * The running program of the current test, replaced by start and stopped after each test.
     */
    MenuKit kit;

    @After
    public void stop() {
        if (kit != null) kit.stop();
    }

    /** The program started afresh with this game key, with quick animations; played_tutorial as given. */
    CardGame start(String key, boolean tutorialPlayed) {
        // A previous program of the same test is stopped before a new one, since tests start
        // several in a row.
        if (kit != null) kit.stop();
        kit = new MenuKit(key);
        CardGame game = kit.start();
        // Runs inside Headless.run like every other change to the program's state; the flush keeps
        // played_tutorial for a later restart, and the new speed is applied to progress at once.
        Headless.run(() -> {
            ctx().getPrefs().putBoolean("played_tutorial", tutorialPlayed).flush();
            ctx().getSettings().setAnimationsSpeed(20);
            ctx().getProgress().applyAnimationSpeed(ctx().getSettings());
        });
        return game;
    }

    GameContext ctx() {
        return kit.game.settings;
    }

    GameSession session() {
        // Valid only while a GameScreen is shown; otherwise the cast fails.
        return ((GameScreen) kit.game.getScreen()).getSession();
    }

    String text(String key) {
        return ctx().getString(key);
    }

    CardActor actor(Card card) {
        // Matches by sameAs rather than identity; a card with no actor on the stage fails the test
        // at once.
        for (CardActor a : MenuKit.all(kit.stage().getRoot(), CardActor.class))
            if (a.card.sameAs(card)) return a;
        throw new AssertionError("no card actor for " + card);
    }

    /** No card of the board is moving. */
    boolean settled() {
        // A card actor with any pending action is still moving, so the board counts as settled
        // only when none has one.
        for (CardActor a : MenuKit.all(kit.stage().getRoot(), CardActor.class))
            if (a.hasActions()) return false;
        return true;
    }

    boolean personsTurn() {
        // Requires a still board as well as a session waiting for the person, so no move is played
        // while cards are moving.
        return settled() && session().canAdvance();
    }

    void waitFor(java.util.function.BooleanSupplier condition, String what) {
        // Headless.until steps the game until the condition holds or its limit of 30 runs out;
        // running out fails with the given description.
        assertTrue(what, Headless.until(kit.game, condition, 30));
    }

    /** The visible button with this text, or null. */
    TextButton visibleButton(String text) {
        for (TextButton b : MenuKit.all(kit.stage().getRoot(), TextButton.class)) {
            // Text is compared trimmed, so padding spaces around the label do not matter.
            boolean shown = b.getText().toString().trim().equals(text);
            // Walks from the button up to the root; one hidden ancestor hides it.
            for (Actor a = b; shown && a != null; a = a.getParent()) shown = a.isVisible();
            // Only the button's and its parent's x are added for the edge test; a button placed
            // beyond the stage width counts as hidden. The first match in MenuKit.all's order is
            // returned.
            if (shown && b.getX() + b.getParent().getX() < kit.stage().getWidth()) return b;
        }
        return null;
    }

    /** Plays the move as the person does it on the board: a tap or a drag of the card, table cards chosen first. */
    void play(Move move) {
        Stage stage = kit.stage();
        // Brisca moves are a tap on the card.
        if (move instanceof ai.Move) {
            Headless.click(actor(((ai.Move) move).card));
        } else if (move instanceof app.game2.Move) {
            app.game2.Move m = (app.game2.Move) move;
            // A throw is dragged to the middle of the pile icon: closed throws go to fountain2,
            // the others to fountain1.
            if (m.type == app.game2.Move.MoveType.CARD_THROW) {
                Actor pile = Headless.findIcon(stage.getRoot(), m.closed ? "fountain2" : "fountain1");
                Headless.drag(actor(m.payload), pile.getX() + pile.getWidth() / 2, pile.getY() + pile.getHeight() / 2);
            } else if (m.type == app.game2.Move.MoveType.CARD_GET_DRAWS) {
                CardActor hand = actor(((Match) session().round).columns[0].cards.get(0));
                Headless.drag(actor(m.payload), hand.getX() + hand.getWidth() / 2, hand.getY() + hand.getHeight() / 2);
            } else {
                // Any other kind, such as a draw from the deck, is a tap on the card.
                Headless.click(actor(m.payload));
            }
        } else {
            app.raltato.Move m = (app.raltato.Move) move;
            CardList table = ((RaltatoGame) session().round).table;
            // Captured table cards are tapped first to select them, then the hand card is dragged;
            // the drop point is the first table card, or the stage's centre when the table is
            // empty.
            if (m.captures != null) for (Card c : m.captures) Headless.click(actor(c));
            float x = stage.getWidth() / 2, y = stage.getHeight() / 2;
            if (table.size() > 0) {
                CardActor t = actor(table.get(0));
                x = t.getX() + t.getWidth() / 2;
                y = t.getY() + t.getHeight() / 2;
            }
            Headless.drag(actor(m.card), x, y);
        }
    }

    /** The move the computer would make in the person's seat. */
    static Move computerMoveForPerson(GameSession s, Random random) {
        // Seat 0's type is set to 2 only for the dealHand call and put back to 0 afterward, so the
        // engine chooses a move for that seat. This relies on seat 0 having type 0 beforehand,
        // which the setup test asserts.
        s.match.getByIndex(0).type = 2;
        Move move = typeOf(s).dealHand(random, s);
        s.match.getByIndex(0).type = 0;
        return move;
    }

    static GameType typeOf(GameSession s) {
        // The round's class tells the game: Solitaire rounds are Brisca, Match rounds Chinchón,
        // and anything else GameType.RALTATO.
        return s.round instanceof Solitaire ? GameType.BRISCA : s.round instanceof Match ? GameType.CHINCHON : GameType.RALTATO;
    }

    /** A capture of 15 with a card of the person's hand, or null. */
    static app.raltato.Move capture(RaltatoGame g) {
        for (Card card : g.seats[0].hand) {
            // Each mask from 1 to 2^size − 1 picks a non-empty subset of the table: with three
            // table cards, mask 5 (binary 101) takes cards 0 and 2. Hand cards are tried in order
            // and the first valid capture is returned; an empty table yields no masks and so null.
            for (int mask = 1; mask < 1 << g.table.size(); mask++) {
                CardList taken = new CardList(false);
                for (int i = 0; i < g.table.size(); i++)
                    if ((mask & 1 << i) != 0) taken.add(g.table.get(i));
                if (g.isValidCapture(card, taken)) return new app.raltato.Move(app.raltato.Move.MoveType.PLAY_CARD, card, taken);
            }
        }
        return null;
    }

    /** A closing throw for the person's eight cards after the first lap, or null. */
    static app.game2.Move closing(Match m) {
        // Offered only when current is 1, seat 0 holds eight cards and no draws are left; if any
        // of these fails, the result is null.
        if (m.current != 1 || m.columns[0].cards.size() != 8 || m.hasDrawsLeft()) return null;
        // The first hand card that HandSolver calls a useful discard is thrown with the closed
        // flag set.
        for (Card card : m.columns[0].cards)
            if (new HandSolver(m.settings).isUsefulDiscard(m.columns[0].cards, card))
                return new app.game2.Move(app.game2.Move.MoveType.CARD_THROW, card, true);
        return null;
    }

    /** Whether the next move ends the round: the last card of Brisca and Escoba, a close the person can make in Chinchón. */
    static boolean lastMoveNext(GameSession s) {
        if (s.round instanceof Match) return closing((Match) s.round) != null;
        int cards = 0;
        // Brisca: the foundation cards of all columns are summed, and exactly one left means the
        // next tap ends the round.
        if (s.round instanceof Solitaire) {
            for (Solitaire.Column c : ((Solitaire) s.round).columns) cards += c.foundation.count();
            return cards == 1;
        }
        RaltatoGame g = (RaltatoGame) s.round;
        for (RaltatoGame.Seat seat : g.seats) cards += seat.hand.size();
        // Escoba: one card left across all hands, with the stock holding fewer than three cards
        // per seat (under 6 with two seats).
        return cards == 1 && g.stock.size() < 3 * g.seats.length;
    }

    /**
     * Plays a one-player game of this program with the engine alone (the computer moving for the person too) until the
     * next move ends the round, and leaves it saved as the game that "play" continues.
     */
    void saveBeforeLastMove() {
        Headless.run(() -> {
            // random picks every move of the loop, so with the deals seeded as well the same
            // position is saved on each run.
            Random random = new Random(11);
            ctx().getRandom().setSeed(11);      // the deals too: the same round every run
            GameSession s = new GameSession();
            s.startOnePlayer(ctx());
            // Plays move by move until lastMoveNext sees a final move pending. Finished rounds are
            // resumed and a finished match is replaced by a new one, so the loop goes on until
            // some round reaches that point.
            while (!lastMoveNext(s)) {
                if (s.round.isRoundOver()) {
                    if (s.scoring.isFinished(s)) s.startOnePlayer(ctx());
                    else s.resumeRound(ctx());
                    continue;
                }
                // canAdvance marks the person's turn, where the engine is asked through
                // computerMoveForPerson; other seats move through dealHand. applyResult must
                // accept every move.
                Move move = s.canAdvance() ? computerMoveForPerson(s, random) : typeOf(s).dealHand(random, s);
                assertTrue(s.applyResult(ctx(), move));
            }
            // Stored under game_mode1pl with lastcode pointing at it; this is the game that but1
            // continues after kit.restart.
            ctx().getPrefs().putString("game_mode1pl", s.encodeStateLocal()).putString("lastcode", "game_mode1pl").flush();
        });
    }

    /** The last move of the round on the board: the person's (a tap, a drag, Chinchón's close) or the computer's. */
    void playLastMove() {
        // On the board the computer may make the last move itself, so the wait also ends when the
        // round is already over.
        waitFor(() -> personsTurn() || session().round.isRoundOver(), "the person's turn or the computer's last move");
        if (session().round.isRoundOver()) return;
        GameSession s = session();
        // Chinchón ends with the person's close; the other games end with the engine's choice for
        // the person's seat, from a fixed seed.
        Move last = s.round instanceof Match ? closing((Match) s.round) : computerMoveForPerson(s, new Random(1));
        Headless.run(() -> play(last));
        // Checked with no waiting, so the gesture itself must have applied the final move.
        assertTrue(s.round.isRoundOver());
    }

    /** A first move of the person: the first card of the hand (Chinchón: the top card of the deck). */
    static Move firstMove(GameSession s) {
        // Brisca takes column 0's first foundation card, Chinchón draws the deck's top card, and
        // Escoba plays the first hand card with no captures.
        if (s.round instanceof Solitaire) return new ai.Move(((Solitaire) s.round).columns[0].foundation.getCard(0));
        if (s.round instanceof Match) return new app.game2.Move(app.game2.Move.MoveType.CARD_GET_DECK, ((Match) s.round).stock.top());
        return new app.raltato.Move(app.raltato.Move.MoveType.PLAY_CARD, ((RaltatoGame) s.round).seats[0].hand.get(0), null);
    }

    /** The texts of the n labels after the label with this text (a row of the panel). */
    ArrayList<String> rowAfter(String title, int n) {
        ArrayList<String> row = new ArrayList<>();
        boolean found = false;
        // Labels are taken in MenuKit.all's order. The n labels after the first one whose trimmed
        // text is the title are collected, so a missing title gives an empty list and a short
        // panel gives a shorter one.
        for (Label l : MenuKit.all(kit.stage().getRoot(), Label.class)) {
            if (found && row.size() < n) row.add(l.getText().toString().trim());
            if (l.getText().toString().trim().equals(title)) found = true;
        }
        return row;
    }

    @Test
    public void quickPlayThePersonPlaysACardAndTheComputerAnswers() {
        for (String key : KEYS) {
            start(key, true);
            Headless.run(() -> {
                // The seed is set before but1 deals, so the Escoba deal holds the capture asserted
                // below.
                ctx().getRandom().setSeed(1);
                kit.tap("but1");
            });
            assertTrue(kit.game.getScreen() instanceof GameScreen);
            GameSession s = session();
            assertEquals(GameSession.GameMode.MODE_1PLAYER, s.mode);
            assertEquals(3, s.match.getByIndex(1).type);
            waitFor(this::personsTurn, key + ": the person's turn");
            int before = s.round.getTurn();
            if (s.round instanceof Solitaire) {
                Solitaire round = (Solitaire) s.round;
                Card card = round.columns[0].foundation.getCard(0);
                Headless.run(() -> Headless.click(actor(card)));
                // canPlace is read as in holds: false means the card has left the person's hand.
                assertFalse(round.columns[0].foundation.canPlace(card));
                assertEquals(before + 1, s.round.getTurn());
            } else if (s.round instanceof Match) {
                // the person takes the card on the discard pile (dragged to the hand), then discards
                Match round = (Match) s.round;
                Card top = round.discard.top();
                Headless.run(() -> play(new app.game2.Move(app.game2.Move.MoveType.CARD_GET_DRAWS, top)));
                assertTrue("taken from the discard pile", round.columns[0].cards.contains(top));
                // The discard is chosen only after the drawn card has finished moving into the
                // hand.
                waitFor(this::settled, "the drawn card in the hand");
                Card discard = round.columns[0].cards.get(0);
                Headless.run(() -> play(new app.game2.Move(app.game2.Move.MoveType.CARD_THROW, discard, false)));
                assertTrue("discarded", round.discard.top().sameAs(discard));
                // Taking and discarding each count as a turn, so the counter rises by two.
                assertEquals(before + 2, s.round.getTurn());
            } else {
                RaltatoGame round = (RaltatoGame) s.round;
                app.raltato.Move capture = capture(round);
                assertNotNull("the deal of seed 1 gives the person a capture of 15", capture);
                Headless.run(() -> play(capture));
                // The played card and every captured card go to the person's taken pile, and the
                // first captured card leaves the table.
                assertTrue(round.seats[0].taken.contains(capture.card));
                assertTrue(round.seats[0].taken.containsAll(capture.captures));
                assertFalse(round.table.contains(capture.captures.get(0)));
                assertEquals(before + 1, s.round.getTurn());
            }
            // the computer's moves come between, and the person's turn comes back
            int mine = s.round.getTurn();
            // The turn must pass the count after the person's move and come back to the person
            // with the board settled.
            waitFor(() -> s.round.getTurn() > mine && personsTurn(), key + ": the computer answered");
        }
    }

    @Test
    public void wholeMatchesEndByTheirLimitsWithTheWinnerTheScoresGive() {
        for (String key : KEYS) {
            for (int k = 0; k < 4; k++) {
                // Four configurations per game, each count paired with its own seed: 2 players
                // with 20, 3 with 3, 4 with 22, and 104 with 39.
                int count = new int[] {2, 3, 4, 104}[k];
                int seed = new int[] {20, 3, 22, 39}[k];
                start(key, true);
                Headless.run(() -> {
                    // Levels are set and both random sources seeded before the match starts, so
                    // each configuration replays the same match, which then runs on the engine
                    // alone, without the board.
                    ctx().getSettings().setNumPlayers(count);
                    ctx().getSettings().setIaLevel(2, 3);
                    ctx().getSettings().setIaLevel(1, 4);
                    ctx().getRandom().setSeed(seed);
                    Random random = new Random(seed);
                    GameSession s = new GameSession();
                    s.startOnePlayer(ctx());
                    int rounds = 1;
                    while (true) {
                        // as the board does: each seat's move from the engine, the computer seats at their level
                        while (!s.round.isRoundOver()) {
                            Move move = s.canAdvance() ? computerMoveForPerson(s, random) : typeOf(s).dealHand(random, s);
                            assertTrue(key, s.applyResult(ctx(), move));
                        }
                        // Rounds are counted across resumes so that limitReached can compare them
                        // with a rounds limit.
                        if (s.scoring.isFinished(s)) break;
                        s.resumeRound(ctx());
                        rounds++;
                    }
                    String what = key + " " + count + " players, " + rounds + " rounds: " + s.scoring.getName();
                    assertTrue(what, limitReached(s, rounds));
                    ArrayList<Integer> winners = winners(s);
                    ArrayList<String> names = new ArrayList<>();
                    for (int i : winners) names.add(s.match.getByIndex(i).name);
                    // getInfoLines must be null when every seat ties, and otherwise list the names
                    // of the winning seats in seat order.
                    assertEquals(what, winners.size() == s.match.size() ? null : names, s.scoring.getInfoLines(s));
                    // The person's expected result is TIE when every seat wins, WON when seat 0 is
                    // among the winners, and LOST otherwise.
                    app.game.AiPlayer.Result person = winners.size() == s.match.size() ? app.game.AiPlayer.Result.TIE
                            : winners.contains(0) ? app.game.AiPlayer.Result.WON : app.game.AiPlayer.Result.LOST;
                    assertEquals(what, person, s.scoring.evaluate(s, 0));
                });
            }
        }
    }

    /** Whether the match ended by a limit of its rules: rounds played, or points reached. */
    static boolean limitReached(GameSession s, int rounds) {
        // Brisca ends when a player's cards reach roundsLimit or the player's points reach
        // pointsLimit.
        if (s.scoring instanceof ai.MatchState) {
            ai.MatchState m = (ai.MatchState) s.scoring;
            for (ai.MatchState.PlayerScore p : m.playerScores)
                if (p.cards >= m.rules.roundsLimit || p.points >= m.rules.pointsLimit) return true;
            return false;
        }
        // Chinchón ends on a total at pointsLimit or a last round value of -101; failing both, on
        // the rounds played reaching roundsLimit.
        if (s.scoring instanceof RoundState) {
            app.game2.ChinchonRules rules = (app.game2.ChinchonRules) s.rules;
            for (RoundState.PlayerScores p : ((RoundState) s.scoring).players)
                if (p.total() >= rules.pointsLimit || p.lastValue() == -101) return true;
            return rounds >= rules.roundsLimit;
        }
        // Escoba ends on a team total at pointsLimit, or else on the rounds reaching roundsLimit.
        app.raltato.RaltatoRules rules = (app.raltato.RaltatoRules) s.rules;
        for (ScopaPlay.Team t : ((ScopaPlay) s.scoring).teams) if (t.totalScore() >= rules.pointsLimit) return true;
        return rounds >= rules.roundsLimit;
    }

    /**
     * The winning seats by the scores: Brisca, who reached the rounds to win (the most points among them), else the most
     * points; Chinchón, the lowest total (a chinchón wins outright); Escoba, the highest total. Teams win together.
     */
    static ArrayList<Integer> winners(GameSession s) {
        int n = s.match.size();
        // There are teams only when the rules are enabled with four seats. Seat i then scores as
        // team i % 2, so seats 0 and 2 share a key and win together.
        boolean teams = s.rules.isEnabled() && n == 4;
        long[] key = new long[n];
        for (int i = 0; i < n; i++) {
            int t = teams ? i % 2 : i;
            if (s.scoring instanceof ai.MatchState) {
                ai.MatchState m = (ai.MatchState) s.scoring;
                // Reaching roundsLimit adds 100000, which ranks such a player ahead of those that
                // did not: with a limit of 3, cards 3 and 40 points give 100040, while cards 2 and
                // 70 points give 70.
                key[i] = (m.playerScores[t].cards >= m.rules.roundsLimit ? 100000 : 0) + m.playerScores[t].points;
            } else if (s.scoring instanceof RoundState) {
                RoundState.PlayerScores p = ((RoundState) s.scoring).players[t];
                // Lower totals must win, so the key is the negated total: totals 45 and 30 give
                // -45 and -30, and the seat with 30 wins. A last value of -101 takes 100000
                // instead.
                key[i] = p.lastValue() == -101 ? 100000 : -p.total();
            } else {
                // Escoba: the team's total score, higher winning.
                key[i] = ((ScopaPlay) s.scoring).teams[t].totalScore();
            }
        }
        long best = Long.MIN_VALUE;
        for (long k : key) best = Math.max(best, k);
        ArrayList<Integer> out = new ArrayList<>();
        // Every seat whose key equals the best is a winner, so a tie gives several.
        for (int i = 0; i < n; i++) if (key[i] == best) out.add(i);
        return out;
    }

    @Test
    public void roundEndShowsTheRoundScoresNextRoundDealsAgainAndTheLimitEndsTheMatch() {
        for (String key : KEYS) {
            start(key, true);
            // The round is saved one move from its end; the program then restarts and but1
            // continues it.
            saveBeforeLastMove();
            kit.restart();
            Headless.run(() -> kit.tap("but1"));
            playLastMove();
            waitFor(() -> visibleButton(text("finish_button_nextround")) != null, key + ": the round-end panel");
            GameSession s = session();
            assertTrue(MenuKit.shows(kit.stage().getRoot(), text("finish_label_endround")));
            // The panel's row after the round-points label must list each seat's points as
            // roundScores formats them.
            assertEquals(key, roundScores(s), rowAfter(text("finish_label_roundpoints"), s.match.size()));
            String played = s.scoring.getName();
            Headless.run(() -> Headless.click(visibleButton(text("finish_button_nextround"))));
            waitFor(() -> kit.game.getScreen() instanceof GameScreen && !session().round.isRoundOver(), key + ": a new round");
            // The next round keeps the same match: the scoring's name is unchanged and the new
            // round starts at turn 0.
            assertEquals(played, session().scoring.getName());
            assertEquals(0, session().round.getTurn());

            // the game's own limit: one round
            Headless.run(() -> {
                ((GameScreen) kit.game.getScreen()).goToMainMenu();
                // The menu is reached first and rule1_roundsLimit is set to 1, so the round saved
                // next ends the match.
                ctx().getPrefs().putInteger("rule1_roundsLimit", 1).flush();
            });
            saveBeforeLastMove();
            kit.restart();
            Headless.run(() -> kit.tap("but1"));
            playLastMove();
            waitFor(() -> visibleButton(text("finish_button_nextgame")) != null, key + ": the finish panel");
            GameSession end = session();
            assertTrue(end.scoring.isFinished(end));
            ArrayList<String> winners = end.scoring.getInfoLines(end);
            // Every winner's name from getInfoLines must appear on the stage; a null result skips
            // the check.
            if (winners != null) for (String name : winners) assertTrue(MenuKit.shows(kit.stage().getRoot(), name));
            Headless.run(() -> Headless.click(visibleButton(text("finish_button_nextgame"))));
            waitFor(() -> kit.game.getScreen() instanceof SetPlayersScreen, key + ": back to the setup");
        }
    }

    /** The points of the round that ended, one per seat, as the panel writes them. */
    static ArrayList<String> roundScores(GameSession s) {
        ArrayList<String> out = new ArrayList<>();
        for (int i = 0; i < s.match.size(); i++) {
            // Brisca reads the round's own score, Chinchón the last value in the seat's scores,
            // and Escoba the total of the last card record of the team indexed by the seat.
            if (s.round instanceof Solitaire) out.add("" + s.round.getScore(i));
            else if (s.round instanceof Match) out.add("" + ((RoundState) s.scoring).players[i].lastValue());
            else {
                ArrayList<ScopaPlay.Team.CardRecord> rows = ((ScopaPlay) s.scoring).teams[i].cards;
                out.add("" + rows.get(rows.size() - 1).total);
            }
        }
        return out;
    }

    @Test
    public void onePlayerSetupPlayersLevelsNameAvatarRulesAndContinueAfterARestart() {
        // Each game gets a different player count: Brisca 104, Chinchón 3 and Escoba 4.
        int[] counts = {104, 3, 4};
        for (int k = 0; k < KEYS.length; k++) {
            String key = KEYS[k];
            int count = counts[k];
            start(key, true);
            Headless.run(() -> kit.tap("but2"));
            assertTrue(kit.game.getScreen() instanceof SetPlayersScreen);
            // Settings are written directly, and the points limit goes straight into the
            // preferences as rule1_pointsLimit.
            Headless.run(() -> {
                ctx().getSettings().setNumPlayers(count);
                ctx().getSettings().setIaLevel(1, 2);
                ctx().getSettings().setIaLevel(4, 3);
                ctx().getSettings().setIaLevel(5, 4);
                ctx().getSettings().setPlayerName("Ana", 0);
                ctx().getSettings().setPlayerAvatar("A04", 0);
                // Escoba's limit is 21 and the others' is 300; pointsLimit later reads it back
                // from the session's rules.
                ctx().getPrefs().putInteger("rule1_pointsLimit", key.equals("cardsescoba") ? 21 : 300).flush();
                kit.tap("rules");
            });
            // The rules dialog is only checked to open; play is tapped while it is shown.
            assertNotNull("the rules dialog", kit.dialog(RulesDialog.class));
            Headless.run(() -> kit.tap("play"));
            GameSession s = session();
            // A count of 104 gives four seats with the rules enabled, as asserted below; any other
            // count is the number of seats.
            int seats = count == 104 ? 4 : count;
            assertEquals(seats, s.match.size());
            assertEquals("Ana", s.match.getByIndex(0).name);
            assertEquals("A04", s.match.getByIndex(0).key);
            assertEquals(0, s.match.getByIndex(0).type);
            if (count == 104) {
                // 2 vs 2: the partner sits across (setting 2), the opponents at the sides (settings 3 and 4)
                assertEquals(4, s.match.getByIndex(1).type);
                assertEquals(1, s.match.getByIndex(2).type);
                assertEquals(5, s.match.getByIndex(3).type);
                assertTrue(s.rules.isEnabled());
            } else {
                // Without teams, seat i must carry the type at index i of {0, 1, 4, 5}, so seats 1
                // to 3 take 1, 4 and 5 in turn.
                for (int i = 1; i < seats; i++) assertEquals(new int[] {0, 1, 4, 5}[i], s.match.getByIndex(i).type);
                assertFalse(s.rules.isEnabled());
            }
            assertEquals(key.equals("cardsescoba") ? 21 : 300, pointsLimit(s));
            // The encoded state is the reference for both reopenings below.
            String saved = s.encodeStateLocal();

            // closing the program saves the game: a restart reopens it, and "one player" offers to continue it
            Headless.run(() -> kit.game.pause());
            kit.restart();
            // After the restart the game screen opens directly, with the same state.
            assertTrue(kit.game.getScreen() instanceof GameScreen);
            assertEquals(saved, session().encodeStateLocal());
            Headless.run(() -> {
                ((GameScreen) kit.game.getScreen()).goToMainMenu();
                kit.tap("but2");
            });
            // With a saved one-player game, but2 leads to SinglePlayerSetupScreen, whose continue
            // restores that exact state.
            assertTrue(kit.game.getScreen() instanceof SinglePlayerSetupScreen);
            Headless.run(() -> kit.tap("continue"));
            assertTrue(kit.game.getScreen() instanceof GameScreen);
            assertEquals(saved, session().encodeStateLocal());
        }
    }

    @Test
    public void gameInfoAndScoreboardsOpenForAPlayedRound() {
        for (String key : KEYS) {
            start(key, true);
            saveBeforeLastMove();
            Headless.run(() -> {
                // Restores the saved round, applies its last move off the board and saves it
                // again, so the restarted program opens with the round already over and its panel
                // up.
                GameSession s = new GameSession();
                s.restoreState(ctx().getGameType(), ctx().getPrefs().getString("game_mode1pl"));
                // Chinchón closes; in the other games the move is the person's when canAdvance
                // holds, else the computer's through the game type's dealHand.
                Move last = s.round instanceof Match ? closing((Match) s.round)
                        : s.canAdvance() ? computerMoveForPerson(s, new Random(2)) : ctx().getGameType().dealHand(new Random(2), s);
                assertTrue(s.applyResult(ctx(), last));
                ctx().getPrefs().putString("game_mode1pl", s.encodeStateLocal()).flush();
            });
            kit.restart();
            Headless.run(() -> kit.tap("but1"));
            waitFor(() -> visibleButton(text("finish_button_gameinfo")) != null, key + ": the round-end panel");
            // Only Brisca's panel is expected to carry a ScoreChart.
            if (key.equals("cardsbrisca"))
                assertFalse("the trick chart", MenuKit.all(kit.stage().getRoot(), ai.ScoreChart.class).isEmpty());
            Headless.run(() -> Headless.click(visibleButton(text("finish_button_gameinfo"))));
            GameInfoDialog info = kit.dialog(GameInfoDialog.class);
            assertNotNull(key + ": game info", info);
            // The info dialog must name the seat-1 player.
            assertTrue(MenuKit.shows(info, session().match.getByIndex(1).name));
            if (!key.equals("cardsbrisca")) {
                Headless.run(() -> Headless.click(MenuKit.button(info, text("but_label_but_scoreboard"))));
                // Chinchón and Escoba each open their own scoreboard class from the info dialog's
                // scoreboard button.
                Class<? extends Actor> board = key.equals("cardschinchon") ? app.game2.ChinchonScoreboard.class
                        : app.raltato.ScoreboardDialog.class;
                assertNotNull(key + ": scoreboard", kit.dialog(board));
            }
        }
    }

    @Test
    public void undoTakesBackThePersonsLastMove() {
        for (String key : KEYS) {
            start(key, true);
            Headless.run(() -> {
                ctx().getSettings().setIaLevel(1, 2);
                kit.tap("but1");
            });
            GameSession s = session();
            waitFor(this::personsTurn, key + ": the person's turn");
            int turn = s.round.getTurn();
            Move move = firstMove(s);
            Headless.run(() -> play(move));
            assertEquals(key, turn + 1, s.round.getTurn());
            // After the move, holds is false: the card has left the hand or, for Chinchón, the
            // drawn card is no longer on top of the deck.
            assertFalse(key, holds(s, move));
            Headless.run(() -> Headless.click(Headless.findIcon(kit.stage().getRoot(), "butundo")));
            // session() is read afresh after the undo rather than through s, so the checks look at
            // whichever session the screen holds then.
            assertEquals(key, turn, session().round.getTurn());
            assertTrue(key, holds(session(), move));
        }
    }

    /** Whether the person holds the card of the move again (Chinchón: the drawn card is back on the deck). */
    static boolean holds(GameSession s, Move move) {
        // Brisca: canPlace on the foundation is read as the card being in the person's hand.
        if (move instanceof ai.Move) return ((Solitaire) s.round).columns[0].foundation.canPlace(((ai.Move) move).card);
        // Chinchón: the move drew the deck's top card, so holding it again means it is back on top
        // of the deck.
        if (move instanceof app.game2.Move) return ((Match) s.round).stock.top().sameAs(((app.game2.Move) move).payload);
        RaltatoGame g = (RaltatoGame) s.round;
        Card card = ((app.raltato.Move) move).card;
        // Escoba: the card is in the hand and not on the table.
        return g.seats[0].hand.contains(card) && !g.table.contains(card);
    }

    @Test
    public void tutorialStepsAdvanceOnTheMovesTheyAskForAndSkipLeaves() {
        for (String key : KEYS) {
            // With played_tutorial false, but1 starts the tutorial instead of a normal game.
            start(key, false);
            Headless.run(() -> kit.tap("but1"));
            GameSession s = session();
            assertEquals(GameSession.GameMode.MODE_TUTORIAL, s.mode);
            int played = 0;
            // At most 12 passes are made to reach two asked-for moves; each pass either presses a
            // continue or next button or plays a move.
            for (int guard = 0; played < 2 && guard < 12; guard++) {
                // Waits for a settled board and either a button to press or a numbered step with
                // the person to move.
                waitFor(() -> settled() && (visibleButton(text("tutorial_but_continue")) != null
                        || visibleButton(text("tutorial_but_next")) != null || personsTurn() && step() > 0), key + ": a step");
                // Step 1 uses the continue button and later steps the next button; when neither is
                // shown, the step wants a move.
                TextButton next = visibleButton(text(step() == 1 ? "tutorial_but_continue" : "tutorial_but_next"));
                if (next != null) {
                    Headless.run(() -> Headless.click(next));
                    continue;
                }
                // a step that asks for a move: another move is refused, the one asked for is played and the step advances
                int step = step();
                GameSession now = session();
                // The game type's evaluateScore gives the move that the step asks for.
                Move asked = ctx().getGameType().evaluateScore(now);
                int turn = now.round.getTurn();
                Move other = otherMove(now, asked);
                Headless.run(() -> play(other));
                // The result of this wait is ignored; only the unchanged turn below is checked.
                Headless.until(kit.game, this::settled, 5);
                assertEquals(key + ": refused", turn, now.round.getTurn());
                Headless.run(() -> play(asked));
                assertEquals(key + ": played", turn + 1, now.round.getTurn());
                // The step number must rise after the asked-for move.
                waitFor(() -> step() > step, key + ": the next step");
                played++;
            }
            assertEquals(2, played);

            // the tutorial again, from the help, and skipped at its first step
            Headless.run(() -> {
                ((GameScreen) kit.game.getScreen()).goToMainMenu();
                // From the main menu, the help dialog's tutorial button starts the tutorial again;
                // skip at its first step leads to SinglePlayerSetupScreen.
                kit.tap("buthelp2");
                Headless.click(MenuKit.button(kit.dialog(app.ui2.HelpDialog.class), text("tutorial_title")));
            });
            waitFor(() -> visibleButton(text("tutorial_but_skip")) != null, key + ": the first step");
            Headless.run(() -> Headless.click(visibleButton(text("tutorial_but_skip"))));
            assertTrue(kit.game.getScreen() instanceof SinglePlayerSetupScreen);
        }
    }

    static int pointsLimit(GameSession s) {
        // Each game's rules class holds its own pointsLimit field.
        if (s.rules instanceof ai.GameRules) return ((ai.GameRules) s.rules).pointsLimit;
        if (s.rules instanceof app.game2.ChinchonRules) return ((app.game2.ChinchonRules) s.rules).pointsLimit;
        return ((app.raltato.RaltatoRules) s.rules).pointsLimit;
    }

    /** The number of the tutorial step shown, or 0. */
    int step() {
        for (Label l : MenuKit.all(kit.stage().getRoot(), Label.class)) {
            String t = l.getText().toString();
            // The step label is a visible label, with a visible parent, whose text starts with the
            // tutorial title and " ("; every digit in that text is joined into the returned
            // number.
            if (l.isVisible() && l.getParent().isVisible() && t.startsWith(text("tutorial_title") + " ("))
                return Integer.parseInt(t.replaceAll("[^0-9]", ""));
        }
        return 0;
    }

    /** A legal move other than the one the tutorial asks for. */
    static Move otherMove(GameSession s, Move asked) {
        if (asked instanceof ai.Move) {
            // Brisca: the first non-null foundation card other than the asked-for one.
            for (Card c : ((Solitaire) s.round).columns[0].foundation.getCards())
                if (c != null && !c.sameAs(((ai.Move) asked).card)) return new ai.Move(c);
        } else if (asked instanceof app.game2.Move) {
            Match m = (Match) s.round;
            app.game2.Move a = (app.game2.Move) asked;
            // Chinchón: if a deck draw is asked for, taking the discard pile's top instead;
            // otherwise throwing any other hand card, not closed.
            if (a.type == app.game2.Move.MoveType.CARD_GET_DECK)
                return new app.game2.Move(app.game2.Move.MoveType.CARD_GET_DRAWS, m.discard.top());
            for (Card c : m.columns[0].cards)
                if (!c.sameAs(a.payload)) return new app.game2.Move(app.game2.Move.MoveType.CARD_THROW, c, false);
        } else {
            app.raltato.Move a = (app.raltato.Move) asked;
            // Escoba: the same card played with no captures.
            return new app.raltato.Move(app.raltato.Move.MoveType.PLAY_CARD, a.card, null);
        }
        // Null when no other card is found.
        return null;
    }
}
