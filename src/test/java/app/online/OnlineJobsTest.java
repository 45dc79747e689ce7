/*
 * Runs each online feature end to end by calling ServerClient the way the screens and dialogs do,
 * with helpers from OnlineTestSupport that send a request and return its reply line (ok) or error
 * code (error). One CardGame started once per class is shared by all tests, so each test logs in
 * or registers its own clients. Game play is driven through Player objects, which poll the server
 * into a local session and record moves made and seen, chat heard and the last response. Results
 * are checked by parsing replies with value and number, or with ScoreBoard and PollStatus.
 */
package app.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import app.cipher.StringUtils;
import app.desktop.MenuStartTest;
import app.game.CardGameHelper;
import app.game.GameSettings;
import app.game.PlayerRoster;
import app.poll.PollStatus;
import app.scoring.HistoryQuery;
import app.scoring.ScoreBoard;
import app.ui2.CardGame;
import app.ui2.OnlineMenuScreen;
import testutil.Headless;

/** The online jobs, each through ServerClient as the screens and dialogs call it, against the stand-in. */
public class OnlineJobsTest extends OnlineTestSupport {
    /**
     * Static and set once in startProgram, so every test in the class shares the same program and
     * preferences.
     */
    static CardGame game;
    static Preferences prefs;
    /**
     * Supplies the rules hint used as room rules and the title used as a PIN game's state.
     */
    static final CardGameHelper helper = new CardGameHelper();

    @BeforeClass
    public static void startProgram() {
        game = MenuStartTest.start("cardsbrisca");
        // A preference store separate from the game's own, used only to build GameSettings for
        // rooms and PIN games.
        prefs = Gdx.app.getPreferences("online-jobs-test");
    }

    /**
     * Collects the text of every Label depth-first, recursing into each nested Group, and returns
     * the same list so it can be used inline.
     */
    static ArrayList<String> labels(Group group, ArrayList<String> into) {
        for (Actor actor : group.getChildren()) {
            if (actor instanceof Label)
                into.add(((Label) actor).getText().toString());
            if (actor instanceof Group)
                labels((Group) actor, into);
        }
        return into;
    }

    // ---- 1. the online screen logs in on its own and shows the players online and the message of the day ----

    @Test
    public void onlineScreenLogsInAsGuestAndShowsStatus() {
        ServerClient client = openOnlineScreen(game);
        assertTrue(game.getScreen() instanceof OnlineMenuScreen);
        // Advances the game in 0.1-second steps until the client is logged in and the status label
        // appears on the stage.
        await("online screen logged in", () -> client.isLoggedIn()
                && labels(Headless.stage(game).getRoot(), new ArrayList<>()).toString().contains("players online"),
                () -> Headless.advance(game, 0.1f));
        // A guest logs in with a hidden password, unlike a registered player.
        assertTrue(client.getProfile().isPasswordHidden());
        ArrayList<String> texts = labels(Headless.stage(game).getRoot(), new ArrayList<>());
        assertTrue(texts.toString(), texts.contains("Welcome, " + client.getNick() + "!"));
        // The status label wraps the online count from the stats reply as "( N players online )",
        // and the guest counts as one of them.
        assertTrue(texts.toString(), texts.contains("( " + client.getStats().code + " players online )"));
        assertTrue(client.getStats().code >= 1);
        // the guest is saved: the next program start logs into the same account
        ServerClient again = newClient();
        again.getProfile().load(game.settings.getPrefs());
        assertEquals(client.getUserId(), login(again).getUserId());
    }

    @Test
    public void aStoredNickWithoutItsPasswordIsSentAsStored() {
        String nick = nick("half");
        forgetClient();
        Headless.run(() -> {
            OnlineLogin half = new OnlineLogin();
            // Clears whatever is saved first, so the stored profile holds only the nick, without a
            // password.
            half.clearSaved(game.settings.getPrefs());
            half.username = nick;
            half.save(game.settings.getPrefs());
            game.changeScreen(CardGame.SCREEN_MENU, CardGame.SCREEN_MENU);
            // Tapping the menu's online button opens the online screen, whose client picks up the
            // stored nick unchanged.
            Headless.click(Headless.find(Headless.stage(game), "but4"));
        });
        Headless.advance(game, 0.1f);
        assertTrue(game.getScreen() instanceof OnlineMenuScreen);
        assertEquals(nick, ServerClient.getInstance().getProfile().username);
    }

    // ---- 2. accounts ----

    @Test
    public void accountRegisterLoginChangeResetAndVerify() {
        String nick = nick("ana");
        ServerClient a = registered(nick, "es");
        OnlineLogin p = a.getProfile();
        assertEquals(nick, p.username);
        assertEquals(nick + "@example.com", p.email);
        assertEquals("es", p.country);
        assertEquals("3", p.token);
        assertFalse(p.isPasswordHidden());
        // The stored password is the key derived from the plain text "pass" + nick, which is what
        // registered() uses.
        assertEquals(StringUtils.toKey("pass" + nick), p.password);

        // edit the profile as a registered player (the stored key is sent as the password)
        OnlineLogin edit = new OnlineLogin();
        edit.username = p.username;
        edit.password = p.password;
        edit.email = p.email;
        edit.country = "ar";
        edit.token = "7";
        String line = ok(a, (c, cb) -> c.updateProfile(edit, cb));
        // The reply to the update is loaded like a login reply, so the profile shows the new
        // values while keeping the same password key.
        Headless.run(() -> a.loadUserInfo(line));
        assertEquals("ar", a.getProfile().country);
        assertEquals("7", a.getProfile().token);
        assertEquals(StringUtils.toKey("pass" + nick), a.getProfile().password);

        // log into the existing account from another program (RegisterDialog)
        ServerClient b = newClient();
        String bLine = ok(b, (c, cb) -> c.login(nick, StringUtils.toKey("pass" + nick), cb));
        Headless.run(() -> b.loadUserInfo(bLine));
        assertEquals(a.getUserId(), b.getUserId());
        assertEquals("ar", b.getProfile().country);

        // change the password (PasswordDialog); the old one no longer logs in
        ok(b, (c, cb) -> c.changePassword(StringUtils.toKey("pass" + nick), StringUtils.toKey("newpass"), cb));
        // After the change the old password is refused with error code 303, and the new one logs
        // in.
        assertEquals(303, error(newClient(), (c, cb) -> c.login(nick, StringUtils.toKey("pass" + nick), cb)));
        ok(newClient(), (c, cb) -> c.login(nick, StringUtils.toKey("newpass"), cb));

        // reset it (NameOrEmailDialog): the new password comes by mail
        String sent = ok(newClient(), (c, cb) -> c.requestPasswordReset(nick, cb));
        assertEquals(nick + "@example.com", value(sent, "SENT_EMAIL"));
        // The mailed plain password is taken from the mail text and turned into a key the same way
        // as at registration.
        String mailed = mail(nick + "@example.com", "your new password for " + nick + " is (\\w+)");
        ServerClient c2 = newClient();
        String c2Line = ok(c2, (c, cb) -> c.login(nick, StringUtils.toKey(mailed), cb));
        Headless.run(() -> c2.loadUserInfo(c2Line));
        // remember reads false before the e-mail is verified and true after the PIN step below.
        assertFalse(c2.getProfile().remember);

        // verify the e-mail with the PIN (PinDialog: send, then verify); the next login says verified
        ok(c2, (c, cb) -> c.confirmPinCode("", 1, cb));
        String pin = mail(nick + "@example.com", "your PIN is (\\d+)");
        ok(c2, (c, cb) -> c.confirmPinCode(pin, 0, cb));
        assertTrue(login(c2).getProfile().remember);
    }

    // ---- 3. leaderboards ----

    @Test
    public void leaderboardsByPeriodBoardAndCountry() {
        ServerClient winner = registered(nick("lea"), "pt");
        ServerClient loser = registered(nick("leo"), "it");
        pair(winner, loser);
        // The loser resigns so the winner's poll sees a finished game that the boards count.
        resign(loser);
        Player w = new Player(winner);
        w.poll();
        assertTrue(w.finished());

        HistoryQuery query = new HistoryQuery();              // today, points
        // The default query is today's points board, where the single win puts the winner first
        // with 3 points.
        ScoreBoard day = board(winner, query);
        assertEquals(1, rankOf(day, winner));
        assertEquals(3, entry(day, winner).points);
        assertTrue(day.ranked);

        query.clearFilter();                                  // the games board
        ScoreBoard games = board(winner, query);
        // clearFilter switches the query to the games board, which reports mode 1 and counts one
        // game for the loser.
        assertEquals(1, games.meta.mode);
        assertEquals(1, entry(games, loser).games);

        query.filter = "it";                                  // one country
        ScoreBoard italy = board(winner, query);
        // Filtering by the loser's country keeps the loser and drops the winner, who registered
        // with another country.
        assertTrue(entry(italy, loser) != null);
        assertNull(entry(italy, winner));

        query.filter = "";
        query.order.select(3);                                // this week, then the one before
        // Stepping back one period leaves the loser out, since the only game was played this week.
        assertEquals(1, entry(board(winner, query), loser).games);
        query.order.step(-1);
        assertNull(entry(board(winner, query), loser));
    }

    static ScoreBoard board(ServerClient client, HistoryQuery query) {
        // Copies the query so the caller can keep changing it; the same copy is given to both the
        // request and the parser.
        HistoryQuery copy = new HistoryQuery(query);
        String data = ok(client, (c, cb) -> c.requestHistory(copy, "", cb));
        return ScoreBoard.parse(copy, data, client.getUserId());
    }

    static ScoreBoard.ScoreEntry entry(ScoreBoard board, ServerClient who) {
        // Linear search by user id; returns null when the player is not on the board.
        for (ScoreBoard.ScoreEntry e : board.entries)
            if (e.playerId == who.getUserId())
                return e;
        return null;
    }

    /**
     * Expects the player to be on the board, because it reads the rank straight from the found
     * entry.
     */
    static int rankOf(ScoreBoard board, ServerClient who) {
        return entry(board, who).rank;
    }

    // ---- 4. friends and blocked players ----

    @Test
    public void friendsAndBlocksFromTheListsAndFromAGame() {
        ServerClient a = registered(nick("fab"), "es");
        ServerClient b = registered(nick("fob"), "es");
        ServerClient c = registered(nick("fib"), "es");

        ok(a, (x, cb) -> x.inviteFriend(b.getNick(), 0, cb));                 // add by nick
        // Inviting the same nick again fails with 111, and an unknown nick fails with 108.
        assertEquals(111, error(a, (x, cb) -> x.inviteFriend(b.getNick(), 0, cb)));
        assertEquals(108, error(a, (x, cb) -> x.inviteFriend("nobody" + serial, 0, cb)));
        String friends = ok(a, ServerClient::getFriends);
        // Each friend appears as a ";I=<id>;N=<nick>;…" record, and an empty list comes back as an
        // empty string.
        assertTrue(friends, friends.contains(";I=" + b.getUserId() + ";N=" + b.getNick() + ";A=3;O=1"));
        ok(a, (x, cb) -> x.removeFriend(b.getUserId(), cb));                     // f03: remove
        assertEquals("", ok(a, ServerClient::getFriends));

        ok(a, (x, cb) -> x.reportNick(c.getNick(), 1, null, cb));             // block by nick
        assertTrue(ok(a, ServerClient::getBlockList).contains(";I=" + c.getUserId() + ";N=" + c.getNick()));
        ok(a, (x, cb) -> x.unblockUser(c.getUserId(), cb));                     // b03: unblock
        assertEquals("", ok(a, ServerClient::getBlockList));

        // in a game: the chat menu adds the opponent as a friend, then blocks and reports them
        pair(a, b);
        Player pa = new Player(a);
        pa.poll();
        // Given a's id, getPlayerPoints yields the opponent's id here, as the next assert checks
        // against b.
        int opponent = pa.session.getPlayerPoints(a.getUserId());
        String name = pa.session.getPlayerName(opponent);
        assertEquals(b.getUserId(), opponent);
        // Inside a game the invite carries the current game id instead of 0.
        ok(a, (x, cb) -> x.inviteFriend(name, x.getGameId(), cb));
        assertTrue(ok(a, ServerClient::getFriends).contains(";N=" + b.getNick()));
        ok(a, (x, cb) -> x.reportPlayer(opponent, x.getGameId(), 2, null, cb));
        assertTrue(ok(a, ServerClient::getBlockList).contains(";I=" + b.getUserId()));
        resign(a);
    }

    // ---- 5. a ranked match played to its end, with chat; rematch; resign ----

    @Test
    public void rankedMatchPlayedToTheEndWithChatRematchAndResign() {
        ServerClient a = login(newClient());
        ServerClient b = login(newClient());
        pair(a, b);
        assertEquals(1, a.getSettings().limit);                 // GAME_TYPE ranked
        assertEquals(30, a.getSettings().index);                // TIME_TO_MOVE
        assertTrue(a.getSettings().loaded);                     // CAN_REMATCH

        Player pa = new Player(a), pb = new Player(b);
        pa.poll();
        pb.poll();
        // Both clients must decode the same round from their first poll.
        assertEquals(pa.session.round.getDescription(), pb.session.round.getDescription());

        a.getChatLog().addPending("[1]");                        // a quick phrase
        a.getChatLog().addPending("hola buena partida");         // typed text
        // The pending chat lines go out with this poll and reach b on b's next poll.
        pa.poll(false);
        pb.poll(false);
        assertEquals(2, pb.heard.size());
        assertEquals("[1]", pb.heard.get(0).text);
        assertEquals(a.getUserId(), pb.heard.get(0).authorId);
        assertEquals("hola buena partida", pb.heard.get(1).text);
        // A client does not hear its own lines; once acknowledged they leave the pending queue and
        // raise the last line number to 2, and b's reply makes it 3.
        assertTrue(pa.heard.isEmpty());                          // the own lines are not sent back
        assertNull(a.getChatLog().getPendingText());             // acknowledged: moved into the log
        assertEquals(2, a.getChatLog().getLastLine());
        b.getChatLog().addPending("[3]");
        pb.poll(false);
        pa.poll(false);
        assertEquals("[3]", pa.heard.get(0).text);
        assertEquals(3, a.getChatLog().getLastLine());

        // Alternates moves between the two players, capped at 3000 rounds so a game that never
        // finishes fails the asserts instead of hanging.
        for (int i = 0; i < 3000 && !(pa.finished() && pb.finished()); i++) {
            step(pa, pb);
            step(pb, pa);
        }
        assertTrue(pa.finished() && pb.finished());
        assertTrue(pa.made > 10 && pb.made > 10);
        assertEquals(pb.made, pa.seen);                          // each saw every move of the other
        assertEquals(pa.made, pb.seen);
        // The two FIN_ID fields must hold both user ids in either order, so their sum equals the
        // sum of the two ids.
        assertEquals(a.getUserId() + b.getUserId(), number(pa.response, "FIN_ID1") + number(pa.response, "FIN_ID2"));
        int total = number(pa.response, "FIN_POI1") + number(pa.response, "FIN_POI2");
        assertTrue("points " + total, total == 3 || total == 2);

        // rematch (the finish panel's button, then the other's poll sees it)
        int old = a.getGameId();
        // Asking for the result after the end returns a new game id for the rematch and whether a
        // rematch is allowed.
        String again = ok(a, ServerClient::requestGameResult);
        int rematch = number(again, "REMATCH_GAMEID");
        assertNotEquals(old, rematch);
        Headless.run(() -> a.setGameSettings(rematch, number(again, "CAN_REMATCH") == 1));
        pb.poll();
        assertEquals(rematch, number(pb.response, "REMATCH_GAMEID"));
        Headless.run(() -> b.setGameSettings(rematch, true));
        // New Player objects are made because both clients now point at the rematch game, which
        // starts at turn 0.
        pa = new Player(a);
        pb = new Player(b);
        pa.poll();
        pb.poll();
        assertEquals(0, pa.session.round.getTurn());

        // resign (QuitListener): the other wins; the state ends resigned, and the client's own scoring (the finish
        // panel's winner and "the opponent resigned" line) names b
        resign(a);
        pb.poll(false);
        assertTrue(pb.finished());
        // Finds b's seat from FIN_ID1; 3 - bSeat is the other seat (1 gives 2, 2 gives 1).
        int bSeat = number(pb.response, "FIN_ID1") == b.getUserId() ? 1 : 2;
        assertEquals(3, number(pb.response, "FIN_POI" + bSeat));
        assertEquals(0, number(pb.response, "FIN_POI" + (3 - bSeat)));
        assertEquals(4, ((ai.Solitaire) pb.session.round).phase);
        assertEquals("[" + b.getNick() + "]", new ai.RoundStats(pb.session).getVictoryLabels().toString());
        // Finds b's index in the roster from slot 0, so the evaluation is checked for b and for
        // the other index.
        int bIndex = pb.session.match.getByIndex(0).id == b.getUserId() ? 0 : 1;
        assertEquals(app.game.AiPlayer.Result.WON, pb.session.scoring.evaluate(pb.session, bIndex));
        assertEquals(app.game.AiPlayer.Result.LOST, pb.session.scoring.evaluate(pb.session, 1 - bIndex));
    }

    // ---- 6. rooms ----

    @Test
    public void roomsPublicFriendsPrivateJoinAndCancel() {
        ServerClient a = registered(nick("roa"), "es");
        ServerClient b = registered(nick("rob"), "es");
        ServerClient c = registered(nick("roc"), "es");
        ServerClient d = registered(nick("rod"), "es");

        String rules = helper.getHint(game.settings);
        // Three rooms with different visibility: public with the rules hint and 45 seconds a move,
        // friends-only, and private for b.
        createRoom(a, GameSettings.Visibility.PUBLIC, "", 45, rules);
        createRoom(c, GameSettings.Visibility.FRIENDS, "", 30, "");
        createRoom(d, GameSettings.Visibility.PRIVATE, b.getNick(), 30, "");

        PollStatus seenByB = rooms(b, "");
        PollStatus.PlayerEntry publicRoom = room(seenByB, a);
        assertEquals(rules, publicRoom.note);
        assertFalse(publicRoom.isPrivate);
        assertFalse(publicRoom.isOwn);
        assertTrue(room(seenByB, d).isPrivate);               // private, for b
        // A friends-only room stays hidden from b until c adds b as a friend.
        assertNull(room(seenByB, c));                          // friends only: b is not c's friend
        assertNull(room(rooms(c, ""), d));
        ok(c, (x, cb) -> x.inviteFriend(b.getNick(), 0, cb));
        assertTrue(room(rooms(b, ""), c) != null);

        // With the ISPOLL flag the creator's reply reports its own waiting room.
        PollStatus mine = rooms(a, ";ISPOLL=1;");
        assertTrue(mine.closed && mine.inGame && !mine.setupRequired);
        assertTrue(room(rooms(a, ""), a).isOwn);

        ok(b, (x, cb) -> x.requestGame(publicRoom.id, cb));   // join
        // After b joins, the creator's poll asks for setup, and both sides then join the same game
        // with the room's 45-second move time.
        assertTrue(rooms(a, ";ISPOLL=1;").setupRequired);      // the creator's poll opens the wait dialog
        assertTrue(joinGame(b, false, 1));
        assertTrue(joinGame(a, false, 1));
        assertEquals(a.getGameId(), b.getGameId());
        assertEquals(45, b.getSettings().index);
        Player pb = new Player(b);
        pb.poll();
        // The session built from the game uses the rules text the room was created with.
        assertEquals(rules, pb.session.rules.getName());

        // Asking for stats cancels c's waiting room, so it disappears from b's list and c is no
        // longer in a game.
        ok(c, ServerClient::requestStats);                     // cancel one's own
        assertNull(room(rooms(b, ""), c));
        assertFalse(rooms(c, "").inGame);
        resign(a);
    }

    static void createRoom(ServerClient client, GameSettings.Visibility visibility, String opponent, int time,
            String rules) {
        // Builds the room settings over the test's own preferences and posts them; the reply is
        // not used.
        GameSettings settings = new GameSettings(prefs);
        settings.visibility = visibility;
        settings.opponent = opponent;
        settings.moveTime = time;
        settings.setRules(rules);
        ok(client, (c, cb) -> c.sendPost(settings, cb));
    }

    static PollStatus rooms(ServerClient client, String flag) {
        // The same flag is sent with the request and given to the parser.
        String body = ok(client, (c, cb) -> c.requestGames(flag, cb));
        return PollStatus.parse(flag, body, client.getUserId());
    }

    static PollStatus.PlayerEntry room(PollStatus status, ServerClient owner) {
        // Matches rooms by their owner's nick; returns null when no room of that owner is listed.
        for (PollStatus.PlayerEntry e : status.players)
            if (e.name.equals(owner.getNick()))
                return e;
        return null;
    }

    // ---- 7. PIN games ----

    @Test
    public void pinGameHostedJoinedAndASavedGameContinued() {
        ServerClient host = login(newClient());
        ServerClient guest = login(newClient());

        use(host);
        String pin = hostPin(host, helper.getTitle(game.settings));
        // The host cannot join while the guest seat is still empty; after the guest joins by PIN,
        // both share one game id.
        assertFalse(joinGame(host, false, 2));
        joinByPin(guest, pin);
        assertTrue(joinGame(guest, false, 2));
        waitReady(host, 2);
        assertEquals(host.getGameId(), guest.getGameId());
        assertEquals(2, guest.getSettings().attempts);          // typed chat in PIN games

        Player ph = new Player(host), pg = new Player(guest);
        // A computer seat moves only after about a second, so polling stops after four moves or
        // after 20 seconds.
        long deadline = System.currentTimeMillis() + 20000;     // a computer seat moves after a second
        while (ph.made + pg.made < 4 && System.currentTimeMillis() < deadline) {
            ph.poll();
            pg.poll();
        }
        ph.poll(false);
        assertTrue(ph.made + pg.made >= 4);
        assertEquals(ph.session.round.getDescription(), pg.session.round.getDescription());

        // the saved game is continued (CustomTwoPlayerScreen: the saved state is the POST body)
        String saved = ph.session.encodeStateLocal();
        String pin2 = hostPin(host, StringUtils.encodeText(saved));
        assertNotEquals(pin, pin2);
        joinByPin(guest, pin2);
        assertTrue(joinGame(guest, false, 2));
        waitReady(host, 2);
        Player again = new Player(guest);
        again.poll(false);
        // The guest's session of the continued game must show the same round and turn as the saved
        // one.
        assertEquals(ph.session.round.getDescription(), again.session.round.getDescription());
        assertEquals(ph.session.round.getTurn(), again.session.round.getTurn());
    }

    static String hostPin(ServerClient host, String state) {
        GameSettings settings = new GameSettings(prefs);
        // A custom two-player game with exactly two players; the state passed in is sent as the
        // game's data.
        settings.visibility = GameSettings.Visibility.CUSTOM2PL;
        settings.setPlayerCounts(2, 2);
        settings.setData(state);
        String data = ok(host, (c, cb) -> c.sendPost(settings, cb));
        String pin = value(data, "PIN");
        // The reply must carry a PIN of four to eight digits.
        assertTrue(pin, pin.matches("\\d{4,8}"));
        return pin;
    }

    static void joinByPin(ServerClient guest, String pin) {
        // The guest describes itself as a roster slot, serialized and encoded as text, and sends
        // it with the PIN parsed as an int.
        PlayerRoster.PlayerSlot me = new PlayerRoster.PlayerSlot();
        me.id = guest.getUserId();
        me.name = "Pepe";
        me.key = "2";
        String token = StringUtils.encodeText(me.serialize());
        ok(guest, (c, cb) -> c.requestGameByPin(StringUtils.parseIntSafe(pin), token, cb));
    }
}
