package app.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import app.cipher.StringUtils;
import app.game.GameType;
import app.game.Move;
import app.game.PlayerRoster;
import app.ui2.CardGame;
import app.ui2.GameSession;
import server.GameServer;
import testutil.Headless;

/**
 * The stand-in server on a free loopback port, clients made as the screens make them (ServerClient.getInstance()
 * pointed at it by the server.url setting), and calls made on the libGDX thread as the dialogs make them.
 * The server's console is kept so that a test reads what it mails, as a person reads their mail.
 */
public abstract class OnlineTestSupport {
    protected static GameServer server;
    protected static String url;
    protected static Thread glThread;
    /**
     * Collects every byte written to System.out from startServer on and is never cleared, so
     * mail() searches everything the server has printed during the class.
     */
    protected static final ByteArrayOutputStream console = new ByteArrayOutputStream();
    protected static PrintStream out;
    protected static int serial;

    @BeforeClass
    public static void startServer() throws Exception {
        // Kept so that output still reaches the real console and so that stopServer can put it
        // back.
        out = System.out;
        // Tees each byte to the original stream and to console; the synchronized write keeps bytes
        // from server threads and the test thread from interleaving.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public synchronized void write(int b) {
                out.write(b);
                console.write(b);
            }
        }, true));
        server = new GameServer();
        // Port 0 asks for any free port; the port the server bound is taken from start's return.
        url = "http://127.0.0.1:" + server.start(0);
        System.setProperty("server.url", url);
        // Noted so that call() can tell whether a callback ran on the libGDX thread.
        Headless.run(() -> glThread = Thread.currentThread());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("server.url");
        System.setOut(out);
        // The next test class starts with no client left over from this one.
        ServerClient.instance = null;
    }

    /** A new program's client, as the online screens make it (the singleton, here one per program). */
    protected static ServerClient newClient() {
        // Clearing the singleton makes getInstance build a fresh client, as a newly started
        // program would.
        ServerClient.instance = null;
        ServerClient client = ServerClient.getInstance();
        // The shared serial gives each client its own device, e.g. device1 then device2, so the
        // server sees separate programs.
        client.setClientInfo("bri", "100", "es", "device" + (++serial));
        return client;
    }

    /** No client yet: the next screen that asks ServerClient.getInstance() makes it. */
    protected static void forgetClient() {
        ServerClient.instance = null;
    }

    /** The main menu's "Online" button on a program used for the first time (no account saved); returns the client
     *  the online screen makes. */
    protected static ServerClient openOnlineScreen(CardGame game) {
        forgetClient();
        Headless.run(() -> {
            // Forgets any saved account, so the screen behaves as on first use.
            new OnlineLogin().clearSaved(game.settings.getPrefs());
            game.changeScreen(CardGame.SCREEN_MENU, CardGame.SCREEN_MENU);
            Headless.click(Headless.find(Headless.stage(game), "but4"));
        });
        // forgetClient left no client, so this is the one the screen's own getInstance call made.
        return ServerClient.getInstance();
    }

    /** Makes this client the one the program's classes get from ServerClient.getInstance(). */
    protected static ServerClient use(ServerClient client) {
        ServerClient.instance = client;
        return client;
    }

    /** What a call brought back: code 0 and the payload, or the error's code and message. */
    protected static final class Answer {
        final int code;
        final String text;

        Answer(int code, String text) {
            this.code = code;
            this.text = text;
        }
    }

    /** Makes the request on the libGDX thread and waits (bounded) for its callback, which must run there too. */
    protected static Answer call(ServerClient client, BiConsumer<ServerClient, ServerClient.Callback> request) {
        CompletableFuture<Answer> done = new CompletableFuture<>();
        Headless.run(() -> request.accept(client, new ServerClient.Callback() {
            @Override
            public void onSuccess(String payload) {
                // A callback off the libGDX thread completes with code -99 and "thread", so ok()
                // fails with that text instead of passing.
                done.complete(Thread.currentThread() == glThread ? new Answer(0, payload) : new Answer(-99, "thread"));
            }

            @Override
            public void onError(int code, String message) {
                done.complete(Thread.currentThread() == glThread ? new Answer(code, message) : new Answer(-99, "thread"));
            }
        }));
        try {
            // Waits at most 20 s; a timeout or interruption becomes an assertion failure.
            return done.get(20, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError("no answer from the server", e);
        }
    }

    protected static String ok(ServerClient client, BiConsumer<ServerClient, ServerClient.Callback> request) {
        Answer answer = call(client, request);
        // On failure, the message carries the server's code and text.
        assertEquals("error " + answer.code + " " + answer.text, 0, answer.code);
        return answer.text;
    }

    protected static int error(ServerClient client, BiConsumer<ServerClient, ServerClient.Callback> request) {
        Answer answer = call(client, request);
        // Any nonzero code passes, including the -99 of a callback on the wrong thread.
        assertTrue("expected an error, got " + answer.text, answer.code != 0);
        return answer.code;
    }

    /** u01 with the stored credentials, then loadUserInfo, as NameCallback / ConnectCallback / SubmitCallback do. */
    protected static ServerClient login(ServerClient client) {
        // Uses the credentials held in the client's profile; a fresh client logs in as a guest.
        String line = ok(client, (c, cb) -> c.login(c.getProfile().username, c.getProfile().password, cb));
        Headless.run(() -> client.loadUserInfo(line));
        assertTrue(client.isLoggedIn());
        return client;
    }

    /** A new program that logs in (a guest) and registers with its own nick, as ProfileDialog sends it. */
    protected static ServerClient registered(String nick, String country) {
        ServerClient client = login(newClient());
        OnlineLogin profile = new OnlineLogin();
        profile.username = nick;
        profile.password = "pass" + nick;
        profile.email = nick + "@example.com";
        profile.country = country;
        profile.token = "3";
        String line = ok(client, (c, cb) -> c.updateProfile(profile, cb));
        Headless.run(() -> client.loadUserInfo(line));
        return client;
    }

    protected static String nick(String base) {
        // Shares serial with newClient, so names are unique within the class run, e.g. "pia7".
        return base + (++serial);
    }

    /** The last thing the server mailed to this address, matched by the pattern's first group. */
    protected static String mail(String address, String pattern) {
        String text = console.toString();
        // The address is quoted so its dots match literally; the caller's pattern stays a regex
        // whose group 1 is returned.
        Matcher m = Pattern.compile("\\[mail to " + Pattern.quote(address) + "\\] " + pattern).matcher(text);
        // Keeps the last match, so a later mail to the same address overrides an earlier one.
        String found = null;
        while (m.find())
            found = m.group(1);
        if (found == null)
            fail("nothing mailed to " + address);
        return found;
    }

    /** Waits, rendering frames, until the condition holds; fails after the deadline. */
    protected static void await(String what, BooleanSupplier condition, Runnable step) {
        // The condition is tested before each step, so a step may never run; the deadline is 20 s
        // from now.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            // The deadline is checked only between steps, so a step that blocks delays the
            // failure.
            if (System.currentTimeMillis() > deadline)
                fail("timed out: " + what);
            step.run();
        }
    }

    protected static String value(String payload, String key) {
        // The key is wrapped in ";" and "=", so "STATE" matches only ";STATE=" and not a longer
        // key ending in it.
        return StringUtils.valueAfter(payload, ";" + key + "=");
    }

    protected static int number(String payload, String key) {
        return StringUtils.parseValueAfter(payload, ";" + key + "=");
    }

    // ---- a player in a game, as GameScreen plays it: g10 with the queued moves, the server's state adopted ----

    protected static final class Player {
        public final ServerClient client;
        /**
         * A fixed seed gives the same moves on every run when the states are the same.
         */
        public final Random random = new Random(7);
        public GameSession session;
        public String response = "";
        public String lastSent = "";
        /**
         * made counts the moves this player sent; seen counts the opponent's moves that step()
         * found in this player's state.
         */
        public int made, seen;
        public final ArrayList<ChatLog.ChatMessage> heard = new ArrayList<>();

        public Player(ServerClient client) {
            this.client = client;
        }

        public int uid() {
            return client.getUserId();
        }

        public boolean finished() {
            return number(response, "FINISHED") == 1;
        }

        // one poll: my move if it is my turn (and moving is allowed), the round-ready request once a round is over
        public void poll(boolean mayMove) {
            ArrayList<Move> moves = null;
            int base = 0;
            String extra = null;
            if (session != null && !finished()) {
                if (mayMove && !session.round.isRoundOver() && session.isPlayerAtSeat(uid())) {
                    PlayerRoster.PlayerSlot me = session.getCurrentPlayer();
                    me.type = 2;                // the engine's AI chooses the move for the test
                    Move move = GameType.BRISCA.dealHand(random, session);
                    // Set back to 0 straight after, so the seat goes on as a person's seat.
                    me.type = 0;
                    // The round score before the move; encodeMoves sends it together with the
                    // move.
                    base = session.getRoundScore();
                    // Applied locally first; the session is replaced by the server's state once
                    // the answer comes back.
                    assertTrue(session.applyResult(null, move));
                    moves = new ArrayList<>();
                    moves.add(move);
                    lastSent = move.toKey();
                    made++;
                } else if (session.round.isRoundOver()) {
                    // Once the round is over, this player sends the round-ready request with its
                    // own uid instead of a move.
                    extra = ";BUTNRID=" + uid() + ";";
                }
            }
            // With no move, an empty move string is sent; the poll still fetches the state and the
            // chat.
            String serialized = moves == null ? "" : Move.encodeMoves(base, moves);
            String sentExtra = extra;
            response = ok(client, (c, cb) -> c.sendMove(serialized, sentExtra, cb));
            // The server echoes back in MOVE_DONE exactly the moves it accepted.
            if (moves != null)
                assertEquals(serialized, value(response, "MOVE_DONE"));
            GameSession state = new GameSession();
            // restoreState returns 0 on success; a new session each poll means nothing of the
            // local state carries over.
            assertEquals(0, state.restoreState(GameType.BRISCA, StringUtils.decodeText(value(response, "STATE"))));
            session = state;
            // load returns null when the answer carries no chat.
            ArrayList<ChatLog.ChatMessage> chat = client.getChatLog().load(response);
            if (chat != null)
                heard.addAll(chat);
        }

        public void poll() {
            poll(true);
        }

        // the opponent's move just seen: the last move of the server's round is the one they sent
        public String lastMove() {
            ArrayList<Move> last = session.round.getHands(1);
            return last == null || last.isEmpty() ? "" : last.get(last.size() - 1).toKey();
        }
    }

    /** g03 as MatchWaitDialog sends it (INIT=1 on the first ranked call); applySettings once the game is ready. */
    protected static boolean joinGame(ServerClient client, boolean init, int kind) {
        String data = ok(client, (c, cb) -> c.joinGame(init, kind, cb));
        int gameId = number(data, "GAMEID");
        // Both GAMEID > 0 and ISREADY=1 are needed; otherwise the search is still waiting and this
        // returns false.
        if (gameId > 0 && number(data, "ISREADY") == 1) {
            // For kind 2 the chat mode is forced to 2, whatever CHAT_MODE the server sent.
            int chatMode = kind == 2 ? 2 : number(data, "CHAT_MODE");
            Headless.run(() -> client.applySettings(gameId, number(data, "GAME_TYPE"), number(data, "TIME_TO_MOVE"),
                    chatMode, value(data, "CHAT_BLOCKS"), number(data, "RESIGN_MOVES"),
                    number(data, "CAN_REMATCH") == 1));
            return true;
        }
        return false;
    }

    protected static void waitReady(ServerClient client, int kind) {
        // init is false on the later calls, since only the first ranked call sends INIT=1.
        await("game ready", () -> joinGame(client, false, kind), () -> {});
    }

    /** Two programs searching a ranked game are paired. */
    protected static void pair(ServerClient a, ServerClient b) {
        // The first searcher finds nobody, b pairs with it, and a then polls until its game is
        // ready too.
        assertFalse(joinGame(a, true, 0));
        assertTrue(joinGame(b, true, 0));
        waitReady(a, 0);
        assertEquals(a.getGameId(), b.getGameId());
    }

    /** The mover moves; the other polls without moving and finds that move last in the server's state. */
    protected static void step(Player mover, Player other) {
        int made = mover.made;
        mover.poll(true);
        other.poll(false);
        // Counts only when the mover really moved and the other's server state ends with that same
        // move.
        if (mover.made > made && other.lastMove().equals(mover.lastSent))
            other.seen++;
    }

    protected static void resign(ServerClient client) {
        ok(client, (c, cb) -> c.sendMoveSimple(";RESIGN=1;", cb));
    }
}
