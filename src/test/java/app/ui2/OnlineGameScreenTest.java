package app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import app.desktop.MenuStartTest;
import app.game.GameType;
import app.game.Move;
import app.game.PlayerRoster;
import app.online.ChatLog;
import app.online.OnlineTestSupport;
import app.online.ServerClient;
import testutil.Headless;

/**
 * The ranked game on the program's own screens: the online screen's button searches (MatchWaitDialog), the game
 * screen joins the server's game (JoinServerListener), polls it, replays the opponent's moves and sends its own.
 * The opponent is a second program that calls ServerClient as GameScreen does.
 */
public class OnlineGameScreenTest extends OnlineTestSupport {

    // frames of 1/30 s; the stage acts with that time so that dialogs' delays and card animations run
    static void frames(CardGame game) {
        Headless.run(() -> {
            for (int i = 0; i < 3; i++) {
                // Each call advances 3 frames of 1/30 s, i.e. 0.1 s of stage time.
                game.getScreen().render(1 / 30f);
                Headless.stage(game).act(1 / 30f);
            }
        });
    }

    // a person taps a card once the cards have stopped moving
    static boolean moving(Group group) {
        // Nested groups are searched too; any CardActor with a running action counts as moving.
        for (Actor actor : group.getChildren())
            if (actor instanceof CardActor && actor.hasActions() || actor instanceof Group && moving((Group) actor))
                return true;
        return false;
    }

    @Test
    public void gameScreenJoinsTheRankedGameAndFollowsTheServer() {
        CardGame game = MenuStartTest.start("cardsbrisca");
        ServerClient other = login(newClient());
        // The opponent is made first, because openOnlineScreen clears the singleton and the screen
        // then makes its own client.
        ServerClient me = openOnlineScreen(game);
        await("logged in", me::isLoggedIn, () -> frames(game));
        Headless.run(() -> Headless.click(Headless.find(Headless.stage(game), "playranked")));

        // Held in an array so the lambda can clear it; only the first search call sends INIT=1.
        boolean[] first = { true };
        await("paired", () -> {
            boolean ready = joinGame(other, first[0], 0);
            first[0] = false;
            return ready;
        }, () -> frames(game));
        await("game screen", () -> game.getScreen() instanceof GameScreen, () -> frames(game));
        GameScreen screen = (GameScreen) game.getScreen();
        // Waits until the screen has joined the server's game.
        await("joined the server's game", () -> screen.syncPending, () -> frames(game));

        Player opponent = new Player(other);
        // Fetches the server's state only, to compare it with the screen's round.
        opponent.poll(false);
        assertEquals(opponent.session.round.getDescription(), screen.session.round.getDescription());

        // two moves each: mine as a tap plays them (the board's handleKey), the opponent's from the server
        Random random = new Random(3);
        int[] mine = { 0 };
        await("two moves each", () -> mine[0] >= 2 && opponent.made >= 2, () -> {
            frames(game);
            Headless.run(() -> {
                GameSession s = screen.session;
                // Moves only when it is my seat, nothing is waiting to be sent and no card is
                // animating, as a person would.
                if (!s.round.isRoundOver() && s.isPlayerAtSeat(me.getUserId()) && screen.pendingMoves == null
                        && !moving(Headless.stage(game).getRoot())) {
                    PlayerRoster.PlayerSlot slot = s.getCurrentPlayer();
                    slot.type = 2;
                    Move move = GameType.BRISCA.dealHand(random, s);
                    slot.type = 0;
                    // A move the screen refuses is not counted.
                    if (screen.applyMove(move, 0))
                        mine[0]++;
                }
            });
            // The opponent moves on each pass whenever it is its turn.
            opponent.poll(true);
        });
        // Matches once the screen has nothing left to send and shows the same round as the server.
        await("the screen shows the server's round", () -> {
            opponent.poll(false);
            return screen.pendingMoves == null
                    && opponent.session.round.getDescription().equals(screen.session.round.getDescription());
        }, () -> frames(game));
        // getTurn counts the moves applied, e.g. 2 + 2 = 4 when neither side moved more.
        assertEquals(mine[0] + opponent.made, screen.session.round.getTurn());

        // the opponent's quick phrase reaches the screen's chat log
        other.getChatLog().addPending("[2]");
        // The phrase queued just above goes out with this poll.
        opponent.poll(false);
        await("chat", () -> {
            for (ChatLog.ChatMessage m : me.getChatLog().getMessages())
                if (m.text.equals("[2]") && m.authorId == other.getUserId())
                    return true;
            return false;
        }, () -> frames(game));
        assertTrue(screen.online);
    }
}
