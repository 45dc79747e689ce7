// Stand-in for the game's online server, which cannot be had. It answers every action app.online.ServerClient sends:
// GET (g02: POST) /<program>/<action>/<hash>/<session id>[/;KEY=value;...], answered with HTTP 200 and
// "OK<length>.<payload>" or "ERR<code>.<message>". Everything lives in memory: accounts, sessions, friends, blocks,
// rooms, games (OnlineGame) and the finished games' results behind the leaderboards. What the real server would
// e-mail (a PIN, a new password) is printed on the console. Start: java server.GameServer <port>; the program is
// pointed at it with -Dserver.url=http://127.0.0.1:<port>.
package server;

import app.cipher.StringUtils;
import app.game.GameType;
import app.game.PlayerRoster;
import app.game.PlayerRoster.PlayerSlot;
import app.ui2.GameSession;
import app.ui2.GameSession.GameMode;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class GameServer implements HttpHandler {
    static final long ONLINE_MS = 60000, SEARCH_MS = 10000;
    static final int RANKED_TIME = 30, RESIGN_MOVES = 6;
    private static final String ALNUM = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private final Random random = new Random();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Integer> sessions = new HashMap<>();     // session id -> user id
    private final Map<Integer, OnlineGame> games = new LinkedHashMap<>();
    private final List<Result> results = new ArrayList<>();
    private int lastId = 1000;
    private HttpServer http;

    static class User {
        final int id;
        String nick, key, email = "", country = "", avatar = "0", pin = "";
        boolean verified;
        final Set<Integer> friends = new LinkedHashSet<>(), blocks = new LinkedHashSet<>();
        long lastSeen, searchSince, searchPoll;
        GameType searching;         // the game of a ranked search, null when not searching
        int ping, game;

        User(int id) {
            this.id = id;
        }
    }

    static class Result {
        int uid, points;
        boolean won;
        GameType type;
        LocalDate day;
    }

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message, null, false, false);
            this.code = code;
        }
    }

    static class Request {
        final String program, action, body;
        final int sid;
        final Map<String, String> values = new HashMap<>();

        Request(HttpExchange exchange) throws IOException {
            // the client encodes nothing: the raw path is "/<program>/<action>/<hash>/<params>"
            String[] parts = exchange.getRequestURI().getRawPath().split("/", 5);
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (parts.length < 5)
                throw new Fail(11, "");
            program = parts[1];
            action = parts[2];
            String params = parts[4];
            if (StringUtils.parseIntSafe(parts[3]) != StringUtils.hashString(params))
                throw new Fail(14, "");
            int slash = params.indexOf('/');
            sid = StringUtils.parseIntSafe(slash < 0 ? params : params.substring(0, slash));
            if (slash >= 0)
                for (String pair : params.substring(slash + 1).split(";")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0)
                        values.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
        }

        boolean has(String key) {
            return values.containsKey(key);
        }

        String get(String key) {
            return values.getOrDefault(key, "");
        }

        int num(String key) {
            return StringUtils.parseIntSafe(get(key));
        }
    }

    public static void main(String[] args) throws IOException {
        int port = new GameServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Game server stand-in on http://127.0.0.1:" + port
                + " (start the program with -Dserver.url=http://127.0.0.1:" + port + ")");
    }

    // port 0 takes a free port; returns the port
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String answer;
        try {
            String payload = answer(new Request(exchange), System.currentTimeMillis());
            answer = "OK" + payload.length() + "." + payload;
        } catch (Fail fail) {
            answer = "ERR" + fail.code + "." + fail.getMessage();
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = "ERR1." + e;
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(Request r, long now) {
        if (r.action.equals("u01"))
            return login(r, now);
        if (r.action.equals("u07"))
            return resetPassword(r);
        User u = users.get(sessions.getOrDefault(r.sid, 0));
        if (u == null)
            throw new Fail(21, "");
        u.lastSeen = now;
        switch (r.action) {
            case "u05": return updateProfile(r, u, now);
            case "u06": return changePassword(r, u);
            case "u08": return confirmPin(r, u);
            case "w07": return leaderboard(r, u);
            case "f01": return list(u.friends, now);
            case "f02": return addFriend(r, u);
            case "f03": u.friends.remove(r.num("UID")); return ";FRIENDS=" + u.friends.size();
            case "b01": return list(u.blocks, 0);
            case "b02": return block(r, u);
            case "b03": u.blocks.remove(r.num("UID")); return ";BLOCKS=" + u.blocks.size();
            case "g01": return rooms(r, u, now);
            case "g02": return createGame(r, u, now);
            case "g03": return joinGame(r, u, now);
            case "g04": return leaveGame(u);
            case "g06": return r.has("PIN") ? joinPinGame(r, u, now) : joinRoom(r, u, now);
            case "g07": return cancelRoom(u);
            case "g10": return exchange(r, u, now);
            case "g12": return nextRound(r, u, now);
            case "g13": return rematch(r, u, now);
            default: throw new Fail(11, r.action);
        }
    }

    // ---- accounts ----

    private String login(Request r, long now) {
        String nick = r.get("NIK"), pass = r.get("PAS");
        User u;
        if (nick.isEmpty() && pass.isEmpty()) {
            u = new User(++lastId);
            u.nick = "guest" + u.id;
            u.key = "*" + code(10, ALNUM);
            users.put(u.id, u);
            System.out.println("New guest " + u.nick + " (device " + r.get("DEVID") + ")");
        } else {
            u = byNick(nick);
            if (u == null)
                throw new Fail(302, nick);
            if (!u.key.equals(pass))
                throw new Fail(303, "");
        }
        int sid = r.sid;
        if (sessions.getOrDefault(sid, 0) != u.id) {
            sid = ++lastId;
            sessions.put(sid, u.id);
        }
        u.lastSeen = now;
        return userLine(u, sid, gameType(r.program), now);
    }

    private String userLine(User u, int sid, GameType type, long now) {
        int online = countOnline(now), playing = 0, today = 0;
        for (OnlineGame g : games.values())
            if (g.isReady() && !g.abandoned(now))
                playing++;
        for (Result res : results)
            if (res.day.equals(LocalDate.now()))
                today++;
        String motd = "Welcome, " + u.nick + "!\n" + online + " online, " + playing + " games in play\n"
                + "Game server stand-in on this computer.\nResults recorded today: " + today;
        return ";SESSIONID=" + sid + ";USERID=" + u.id + ";NICK=" + u.nick + ";PASS=" + u.key
                + ";EMAIL=" + u.email + ";COUNTRY=" + u.country + ";AVATAR=" + u.avatar
                + ";VERIFIED=" + (u.verified ? 1 : 0)
                + ";TIME_GAMEJOIN=1000;TIME_GAMEEVENT=1000;PING_BAD=1000;PING_AWFUL=2000"
                + ";GAME_FOUND=" + (gameInProgress(u, now) != null ? 1 : 0)
                + ";COUNT_CUSGAMES=" + openRooms(u, type).size() + ";COUNT_ONLINE=" + online
                + ";MOTD=" + StringUtils.encodeText(motd);
    }

    private String updateProfile(Request r, User u, long now) {
        String nick = r.get("NIK"), email = r.get("EMA"), pass = r.get("PAS");
        if (!r.get("PASC").equals(u.key))
            throw new Fail(306, "");
        if (!StringUtils.isAlphanumeric(nick, 4, 24))
            throw new Fail(307, nick);
        User other = byNick(nick);
        if (other != null && other != u)
            throw new Fail(304, nick);
        other = email.isEmpty() ? null : byEmail(email);
        if (other != null && other != u)
            throw new Fail(305, email);
        // a guest registering sends the plain password, a registered player the key already stored
        if (!pass.equals(u.key)) {
            if (!StringUtils.isValidCode(pass, 4, 16))
                throw new Fail(306, "");
            u.key = StringUtils.toKey(pass);
        }
        if (!email.equalsIgnoreCase(u.email))
            u.verified = false;
        u.nick = nick;
        u.email = email;
        u.country = r.get("COU");
        if (!r.get("AVA").isEmpty())
            u.avatar = r.get("AVA");
        return userLine(u, r.sid, gameType(r.program), now);
    }

    private String changePassword(Request r, User u) {
        if (!r.get("PO").equals(u.key) || r.get("PN").isEmpty())
            throw new Fail(306, "");
        u.key = r.get("PN");
        return ";PASS=" + u.key;
    }

    private String resetPassword(Request r) {
        String who = r.get("NIK_EMA");
        boolean isEmail = who.contains("@");
        User u = isEmail ? byEmail(who) : byNick(who);
        if (u == null)
            throw new Fail(isEmail ? 301 : 302, who);
        if (u.email.isEmpty())
            throw new Fail(301, u.nick);
        String pass = code(8, ALNUM);
        u.key = StringUtils.toKey(pass);
        mail(u, "your new password for " + u.nick + " is " + pass);
        return ";SENT_EMAIL=" + u.email;
    }

    // REQUEST 1 (send) or 2 (send again) mails a PIN; REQUEST 0 verifies the e-mail with it
    private String confirmPin(Request r, User u) {
        if (r.num("REQUEST") > 0) {
            if (u.email.isEmpty())
                throw new Fail(301, "");
            u.pin = "" + (100000 + random.nextInt(900000));
            mail(u, "your PIN is " + u.pin);
            return ";SENT_EMAIL=" + u.email;
        }
        if (u.pin.isEmpty() || !u.pin.equals(r.get("PINCODE")))
            throw new Fail(320, "");
        u.verified = true;
        u.pin = "";
        return ";VERIFIED=1";
    }

    // ---- friends, blocks, leaderboards ----

    // "|"-separated ";I=;N=;A=" entries, with ";O=<online>" for friends
    private String list(Set<Integer> ids, long now) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            User p = users.get(id);
            out.append(out.length() > 0 ? "|" : "").append(";I=").append(p.id).append(";N=").append(p.nick)
                    .append(";A=").append(p.avatar);
            if (now > 0)
                out.append(";O=").append(now - p.lastSeen < ONLINE_MS ? 1 : 0);
        }
        return out.toString();
    }

    private String addFriend(Request r, User u) {
        User f = byNick(r.get("USERNICK2"));
        if (f == null)
            throw new Fail(108, r.get("USERNICK2"));
        if (f == u)
            throw new Fail(109, "");
        if (u.friends.contains(f.id))
            throw new Fail(111, f.nick);
        if (u.friends.size() >= 100)
            throw new Fail(110, "");
        u.friends.add(f.id);
        return ";FRIENDS=" + u.friends.size();
    }

    // blocks (and reports) a player, by id from a game or by nick
    private String block(Request r, User u) {
        User b = r.has("USERID2") ? users.get(r.num("USERID2")) : byNick(r.get("USERNICK2"));
        if (b == null)
            throw new Fail(102, r.get("USERNICK2"));
        if (b == u)
            throw new Fail(115, "");
        if (u.blocks.contains(b.id))
            throw new Fail(121, b.nick);
        if (u.blocks.size() >= 200)
            throw new Fail(120, "");
        u.blocks.add(b.id);
        System.out.println("Report: " + u.nick + " blocks " + b.nick + " (game " + r.num("GAMEID")
                + ", reason " + r.num("REASON") + ") " + r.get("MSG"));
        return ";BLOCKS=" + u.blocks.size();
    }

    // WHAT = period (4 day, 3 week, 2 month, 1 year) + 10 * board (0 points, 1 games); PERIOD = a day of it, yyyymmdd
    private String leaderboard(Request r, User u) {
        int what = r.num("WHAT"), period = r.num("PERIOD");
        boolean byGames = what / 10 == 1;
        LocalDate day = period > 0 ? LocalDate.of(period / 10000, period / 100 % 100, period % 100) : LocalDate.now();
        LocalDate from, to;
        switch (what % 10) {
            case 4: from = to = day; break;
            case 3: from = day.with(DayOfWeek.MONDAY); to = from.plusDays(6); break;
            case 2: from = day.withDayOfMonth(1); to = from.plusMonths(1).minusDays(1); break;
            default: from = day.withDayOfYear(1); to = from.plusYears(1).minusDays(1); break;
        }
        GameType type = gameType(r.program);
        String country = r.get("FIL_COU");
        Map<Integer, int[]> sums = new LinkedHashMap<>();      // user -> points, games, wins
        for (Result res : results)
            if (res.type == type && !res.day.isBefore(from) && !res.day.isAfter(to)
                    && (country.isEmpty() || country.equals(users.get(res.uid).country))) {
                int[] sum = sums.computeIfAbsent(res.uid, k -> new int[3]);
                sum[0] += res.points;
                sum[1]++;
                sum[2] += res.won ? 1 : 0;
            }
        List<Integer> order = new ArrayList<>(sums.keySet());
        int first = byGames ? 1 : 0;
        order.sort((a, b) -> sums.get(a)[first] != sums.get(b)[first] ? sums.get(b)[first] - sums.get(a)[first]
                : sums.get(b)[1 - first] - sums.get(a)[1 - first]);
        StringBuilder out = new StringBuilder(";TOTAL=" + order.size() + ";MORE=" + (order.size() > 100 ? 1 : 0)
                + ";FINISHED=" + (to.isBefore(LocalDate.now()) ? 1 : 0) + ";RANK=" + (order.indexOf(u.id) + 1));
        for (int i = 0; i < Math.min(100, order.size()); i++) {
            User p = users.get(order.get(i));
            int[] sum = sums.get(p.id);
            out.append("|;I=").append(p.id).append(";N=").append(p.nick).append(";A=").append(p.avatar)
                    .append(";C=").append(p.country).append(";R=").append(i + 1).append(";P=").append(sum[0])
                    .append(";G=").append(sum[1]).append(";W=").append(sum[2]);
        }
        return out.toString();
    }

    // ---- rooms and matchmaking ----

    private List<OnlineGame> openRooms(User u, GameType type) {
        List<OnlineGame> rooms = new ArrayList<>();
        for (OnlineGame g : games.values()) {
            if (g.kind != OnlineGame.ROOM || g.session != null || g.type != type)
                continue;
            User owner = users.get(g.players.get(0));
            boolean visible = owner == u || (!owner.blocks.contains(u.id) && !u.blocks.contains(owner.id)
                    && (g.visibility == 1 || (g.visibility == 2 && owner.friends.contains(u.id))
                        || (g.visibility == 3 && g.opponent.equalsIgnoreCase(u.nick))));
            if (visible)
                rooms.add(g);
        }
        return rooms;
    }

    // g01: ";INGAME=<my room is open>;READY=<my room was joined>" then, unless a light poll, the rooms I may join
    private String rooms(Request r, User u, long now) {
        OnlineGame mine = games.get(u.game);
        boolean room = mine != null && mine.kind == OnlineGame.ROOM;
        StringBuilder out = new StringBuilder(";INGAME=" + (room && mine.session == null ? 1 : 0)
                + ";READY=" + (room && mine.isReady() && !mine.fetched.contains(u.id) ? 1 : 0));
        if (r.num("ISPOLL") != 1)
            for (OnlineGame g : openRooms(u, gameType(r.program))) {
                User owner = users.get(g.players.get(0));
                out.append("|;I=").append(g.id).append(";U=").append(owner.id).append(";N=").append(owner.nick)
                        .append(";A=").append(owner.avatar).append(";R=").append(g.rules)
                        .append(";V=").append(g.visibility).append(";W=").append((now - g.created) / 1000);
            }
        return out.toString();
    }

    // g02: a room (VISIBILITY 1-3) or a PIN game (4, its starting state in the POST body)
    private String createGame(Request r, User u, long now) {
        GameType type = gameType(r.program);
        int visibility = r.num("VISIBILITY"), time = r.num("TIME") > 0 ? r.num("TIME") : RANKED_TIME;
        if (visibility < 1 || visibility > 4)
            throw new Fail(15, "VISIBILITY");
        OnlineGame mine = games.get(u.game);
        if (mine != null && mine.kind == OnlineGame.ROOM && mine.session == null)
            throw new Fail(103, "");
        OnlineGame g = new OnlineGame(++lastId, visibility == 4 ? OnlineGame.PIN : OnlineGame.ROOM, type, time, now);
        if (g.kind == OnlineGame.ROOM) {
            g.visibility = visibility;
            g.opponent = r.get("OPPONENT");
            g.rules = r.get("RULES");
            if (visibility == 3 && byNick(g.opponent) == null)
                throw new Fail(102, g.opponent);
        } else {
            GameSession s = new GameSession();
            if (r.body.isEmpty() || s.restoreState(type, StringUtils.decodeText(r.body)) != 0 || s.round == null)
                throw new Fail(104, "");
            s.mode = GameMode.MODE_ONLINE_CUS;
            PlayerSlot host = s.match.findById(u.id);
            if (host == PlayerRoster.EMPTY_SLOT)
                host = s.match.getByIndex(0);
            host.id = u.id;
            g.session = s;
            do
                g.pin = 100000 + random.nextInt(900000);
            while (pinGame(g.pin) != null);
        }
        g.players.add(u.id);
        games.put(g.id, g);
        u.game = g.id;
        return g.kind == OnlineGame.PIN ? ";PIN=" + g.pin + ";GAMEID=" + g.id : ";GAMEID=" + g.id;
    }

    private OnlineGame pinGame(int pin) {
        for (OnlineGame g : games.values())
            if (g.kind == OnlineGame.PIN && g.pin == pin && !g.finished)
                return g;
        return null;
    }

    private String joinRoom(Request r, User u, long now) {
        OnlineGame g = games.get(r.num("GAMEID"));
        if (g == null || g.kind != OnlineGame.ROOM)
            throw new Fail(101, "");
        if (g.session != null)
            throw new Fail(132, "");
        if (g.players.get(0) == u.id)
            throw new Fail(311, "");
        if (!openRooms(u, g.type).contains(g))
            throw new Fail(134, "");
        OnlineGame mine = games.get(u.game);
        if (mine != null && mine.kind == OnlineGame.ROOM && mine.session == null)
            throw new Fail(311, "");
        User owner = users.get(g.players.get(0));
        g.players.add(u.id);
        g.start(Arrays.asList(owner, u), random, now);
        u.game = g.id;
        g.fetched.add(u.id);
        return ";GAMEID=" + g.id;
    }

    // PIN + PLAYER_DATA = B64 of the joiner's roster slot "uid.name.avatar.type.rank."
    private String joinPinGame(Request r, User u, long now) {
        OnlineGame g = pinGame(r.num("PIN"));
        if (g == null)
            throw new Fail(130, "");
        PlayerSlot data = new PlayerSlot();
        data.parseFrom(StringUtils.decodeText(r.get("PLAYER_DATA")));
        PlayerSlot seat = g.seatFor(u.id);
        if (seat == null)
            throw new Fail(133, "");
        seat.id = u.id;
        if (!data.name.isEmpty())
            seat.name = data.name;
        seat.key = data.key;
        if (!g.hasPlayer(u.id))
            g.players.add(u.id);
        u.game = g.id;
        if (g.isReady())
            g.turnStart = now;
        return ";GAMEID=" + g.id + ";NUMPLATOT=" + g.seats() + ";NUMPLAREADY=" + g.seatsTaken();
    }

    private String cancelRoom(User u) {
        OnlineGame g = games.get(u.game);
        if (g == null || g.kind != OnlineGame.ROOM || g.session != null)
            throw new Fail(101, "");
        games.remove(g.id);
        u.game = 0;
        return ";GAMEID=" + g.id;
    }

    // g04: stops a ranked search, or drops a PIN game I host that has not started
    private String leaveGame(User u) {
        u.searching = null;
        OnlineGame g = games.get(u.game);
        if (g != null && g.kind == OnlineGame.PIN && !g.isReady() && g.players.get(0) == u.id) {
            games.remove(g.id);
            u.game = 0;
        }
        return ";GAMEID=" + (games.containsKey(u.game) ? u.game : 0);
    }

    private OnlineGame gameInProgress(User u, long now) {
        OnlineGame g = games.get(u.game);
        return g != null && g.kind != OnlineGame.PIN && g.isReady() && g.hasPlayer(u.id) && !g.abandoned(now) ? g : null;
    }

    // g03: ranked search (pairs two players waiting for the same game), or the room / PIN game I am in
    private String joinGame(Request r, User u, long now) {
        int custom = r.num("ISCUSTOM");
        OnlineGame g = games.get(u.game);
        if (custom == 0) {
            g = gameInProgress(u, now);
            if (g == null)
                g = search(u, gameType(r.program), now);
        } else if (g == null || g.kind != (custom == 1 ? OnlineGame.ROOM : OnlineGame.PIN) || g.finished)
            throw new Fail(101, "");
        int online = countOnline(now);
        if (g == null)
            return ";GAMEID=0;ISREADY=0;WAITING_TIME=" + (now - u.searchSince) / 1000 + ";COUNT_ONLINE=" + online;
        boolean ready = g.isReady();
        if (ready)
            g.fetched.add(u.id);
        StringBuilder blocks = new StringBuilder();
        for (int id : u.blocks)
            blocks.append(blocks.length() > 0 ? "," : "").append(id);
        return ";GAMEID=" + g.id + ";ISREADY=" + (ready ? 1 : 0) + ";GAME_TYPE=" + g.kind
                + ";TIME_TO_MOVE=" + g.timeToMove + ";CHAT_MODE=" + (g.kind == OnlineGame.PIN || u.verified ? 2 : 1)
                + ";CHAT_BLOCKS=" + blocks + ";RESIGN_MOVES=" + (g.kind == OnlineGame.RANKED ? RESIGN_MOVES : 0)
                + ";CAN_REMATCH=" + (g.kind == OnlineGame.PIN ? 0 : 1)
                + ";WAITING_TIME=" + (now - g.created) / 1000 + ";COUNT_ONLINE=" + online
                + (g.session != null ? ";NUMPLATOT=" + g.seats() + ";NUMPLAREADY=" + g.seatsTaken() : "");
    }

    private OnlineGame search(User u, GameType type, long now) {
        if (u.searching != type) {
            u.searching = type;
            u.searchSince = now;
        }
        u.searchPoll = now;
        for (User v : users.values())
            if (v != u && v.searching == type && now - v.searchPoll < SEARCH_MS
                    && !v.blocks.contains(u.id) && !u.blocks.contains(v.id)) {
                u.searching = null;
                v.searching = null;
                return startGame(OnlineGame.RANKED, type, "", RANKED_TIME, Arrays.asList(v, u), now);
            }
        return null;
    }

    private OnlineGame startGame(int kind, GameType type, String rules, int time, List<User> seated, long now) {
        OnlineGame g = new OnlineGame(++lastId, kind, type, time, now);
        g.rules = rules;
        g.start(seated, random, now);
        for (User p : seated) {
            g.players.add(p.id);
            p.game = g.id;
        }
        games.put(g.id, g);
        System.out.println("Game " + g.id + " (" + type + ", type " + kind + ") for " + g.players);
        return g;
    }

    // ---- playing ----

    // g10: applies my moves, chat, resign or next-round request, plays what is due, answers the game's state
    private String exchange(Request r, User u, long now) {
        OnlineGame g = games.get(r.num("GAMEID"));
        if (g == null || g.session == null)
            throw new Fail(101, "");
        if (!g.hasPlayer(u.id))
            throw new Fail(115, "");
        g.polled.put(u.id, now);
        u.ping = r.num("PING");
        if (r.num("RESIGN") == 1 && !g.finished)
            g.resign(u.id, now, random);
        if (r.has("BUTNRID") && g.session.round.isRoundOver())
            g.ready.add(u.id);
        boolean applied = !r.get("MOVE").isEmpty() && g.isReady() && g.applyMoves(r.get("MOVE"), u.id, now);
        int accepted = r.has("CHAT") ? g.addChat(u.id, r.get("CHAT")) : 0;
        if (g.isReady())
            g.advance(now, random);
        record(g);

        StringBuilder out = new StringBuilder();
        if (applied)
            out.append(";MOVE_DONE=").append(r.get("MOVE"));
        out.append(";STATE=").append(g.state()).append(";TURN=").append(g.turn())
                .append(";TIME=").append(now - g.turnStart);
        for (int id : g.players)
            if (id != u.id) {
                out.append(";PING_").append(id).append('=').append(users.get(id).ping);
                if (!g.finished && g.isGone(id, now))
                    out.append(";DISC_").append(id).append("=1");
            }
        if (g.finished) {
            out.append(";FINISHED=1");
            for (int i = 0; i < Math.min(2, g.points.length); i++)
                out.append(";FIN_ID").append(i + 1).append('=').append(g.session.match.getByIndex(i).id)
                        .append(";FIN_POI").append(i + 1).append('=').append(g.points[i]);
        }
        if (r.has("CHATLAST")) {
            String chat = g.chatAfter(r.num("CHATLAST"), u.id);
            if (!chat.isEmpty())
                out.append(";CHAT=").append(chat);
            out.append(";CHATSLENREC=").append(accepted).append(";CHATLAST=").append(g.chat.size());
        }
        if (g.nextRoundAt > 0 && !g.finished)
            out.append(";TIME_TO_NEXTROUND=").append(Math.max(1, (g.nextRoundAt - now + 999) / 1000));
        if (g.rematch > 0)
            out.append(";REMATCH_GAMEID=").append(g.rematch).append(";CAN_REMATCH=1");
        return out.toString();
    }

    // a finished ranked or room game's results go to the leaderboards
    private void record(OnlineGame g) {
        if (!g.finished || g.recorded)
            return;
        g.recorded = true;
        for (int i = 0; g.kind != OnlineGame.PIN && i < g.points.length; i++) {
            Result res = new Result();
            res.uid = g.session.match.getByIndex(i).id;
            res.type = g.type;
            res.day = LocalDate.now();
            res.points = g.points[i];
            res.won = g.won[i];
            results.add(res);
        }
        System.out.println("Game " + g.id + " finished: points " + Arrays.toString(g.points));
    }

    // g12: the host of a PIN game starts the next round
    private String nextRound(Request r, User u, long now) {
        OnlineGame g = games.get(r.num("GAMEID"));
        if (g == null || g.session == null)
            throw new Fail(101, "");
        if (g.session.match.getByIndex(0).id != u.id)
            throw new Fail(115, "");
        if (g.session.round.isRoundOver() && !g.session.scoring.isFinished(g.session))
            g.nextRound(now, random);
        return ";TURN=" + g.turn();
    }

    // g13: a new game between the same players, or the one another player already asked for
    private String rematch(Request r, User u, long now) {
        OnlineGame g = games.get(r.num("GAMEID"));
        if (g == null || g.session == null)
            throw new Fail(101, "");
        if (g.kind == OnlineGame.PIN || !g.finished || !g.hasPlayer(u.id))
            throw new Fail(134, "");
        if (g.rematch == 0) {
            List<User> seated = new ArrayList<>();
            for (int id : g.players)
                seated.add(0, users.get(id));
            OnlineGame next = startGame(g.kind, g.type, g.session.rules.getName(), g.timeToMove, seated, now);
            next.fetched.addAll(next.players);
            g.rematch = next.id;
        }
        return ";REMATCH_GAMEID=" + g.rematch + ";CAN_REMATCH=1";
    }

    // ---- helpers ----

    // the program segment: GameType's code ("bri", "chi", "esc") or the game key ("cardsbrisca"...)
    private static GameType gameType(String program) {
        for (GameType type : GameType.values())
            if (type.getCode().equals(program))
                return type;
        return GameType.fromKey(program);
    }

    private User byNick(String nick) {
        for (User u : users.values())
            if (u.nick.equalsIgnoreCase(nick))
                return u;
        return null;
    }

    private User byEmail(String email) {
        for (User u : users.values())
            if (u.email.equalsIgnoreCase(email))
                return u;
        return null;
    }

    private int countOnline(long now) {
        int n = 0;
        for (User u : users.values())
            if (now - u.lastSeen < ONLINE_MS)
                n++;
        return n;
    }

    private String code(int length, String chars) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < length; i++)
            out.append(chars.charAt(random.nextInt(chars.length())));
        return out.toString();
    }

    private static void mail(User u, String text) {
        System.out.println("[mail to " + u.email + "] " + text);
    }
}
