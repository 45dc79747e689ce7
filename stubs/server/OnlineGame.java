// Part of the stand-in for the game's online server (see GameServer): one game, its players, its state and its chat.
// The state is a GameSession of the program's own engine (GameType, GameSession, the rules of each game): the server
// deals with it, applies the MOVE keys the clients send through the same classes, plays the AI seats and the moves of
// players out of time with the engine's own AI, deals the next rounds and ends the game when the scoring says so.
package server;

import app.cipher.StringUtils;
import app.game.AiPlayer;
import app.game.GameType;
import app.game.Move;
import app.game.PlayerRoster;
import app.game.PlayerRoster.PlayerSlot;
import app.ui2.GameSession;
import app.ui2.GameSession.GameMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

class OnlineGame {
    static final int RANKED = 1, ROOM = 2, PIN = 3;    // GAME_TYPE
    static final long AI_MS = 1000, GRACE_MS = 3000, NEXT_ROUND_MS = 15000, GONE_MS = 10000;

    final int id, kind;
    final GameType type;
    final int timeToMove;
    final long created;
    int visibility;                 // rooms: 1 public, 2 friends, 3 private
    String opponent = "";           // private rooms: the nick invited
    String rules = "";              // rules setup string (GameRules2.getName); "" = the online defaults
    int pin;

    GameSession session;            // null while a room waits for its opponent
    final List<Integer> players = new ArrayList<>();    // user ids: the seats of ranked and room games, who joined a PIN game
    final Set<Integer> fetched = new HashSet<>();       // told ISREADY=1
    final Set<Integer> ready = new HashSet<>();         // asked for the next round (BUTNRID)
    final Map<Integer, Long> polled = new HashMap<>();
    final List<String[]> chat = new ArrayList<>();      // {author id, text}; a line's index is its position + 1
    long turnStart, nextRoundAt;
    int rematch;
    boolean finished, recorded;
    int[] points;                   // per seat, once finished
    boolean[] won;

    OnlineGame(int id, int kind, GameType type, int timeToMove, long now) {
        this.id = id;
        this.kind = kind;
        this.type = type;
        this.timeToMove = timeToMove;
        this.created = now;
    }

    // A new match between the given users, in this seat order, as GameSession.startOnline builds one
    void start(List<GameServer.User> seated, Random random, long now) {
        GameSession s = new GameSession();
        s.mode = kind == PIN ? GameMode.MODE_ONLINE_CUS : GameMode.MODE_ONLINE;
        s.rules = type.createModel();
        s.rules.randomizeSetup(null, null, GameMode.MODE_ONLINE);
        if (!StringUtils.isEmpty(rules) && s.rules.parseCount(rules) != 0)
            throw new GameServer.Fail(15, "RULES");
        s.rules.setup(seated.size(), false);
        s.scoring = type.createPlayer(s.rules);
        s.scoring.initialize(random, s.mode, 0);
        s.match = new PlayerRoster();
        s.match.allocate(seated.size());
        for (int i = 0; i < seated.size(); i++) {
            PlayerSlot slot = s.match.getByIndex(i);
            slot.id = seated.get(i).id;
            slot.name = seated.get(i).nick;
            slot.key = seated.get(i).avatar;
        }
        s.round = type.createRules(s.rules);
        s.round.shuffle(s, random);
        session = s;
        turnStart = now;
    }

    boolean hasPlayer(int uid) {
        return players.contains(uid);
    }

    // human seats of a PIN game, and how many of them have joined
    int seats() {
        int n = 0;
        for (int i = 0; i < session.match.size(); i++)
            if (session.match.getByIndex(i).type == 0)
                n++;
        return n;
    }

    int seatsTaken() {
        int n = 0;
        for (int i = 0; i < session.match.size(); i++)
            if (session.match.getByIndex(i).type == 0 && hasPlayer(session.match.getByIndex(i).id))
                n++;
        return n;
    }

    // the seat a user joining a PIN game takes: their own, else the first human seat nobody has joined
    PlayerSlot seatFor(int uid) {
        PlayerSlot own = session.match.findById(uid);
        if (own != PlayerRoster.EMPTY_SLOT)
            return own;
        for (int i = 0; i < session.match.size(); i++) {
            PlayerSlot slot = session.match.getByIndex(i);
            if (slot.type == 0 && !hasPlayer(slot.id))
                return slot;
        }
        return null;
    }

    boolean isReady() {
        return session != null && !finished && (kind != PIN || seatsTaken() == seats());
    }

    // nobody has polled it for a while
    boolean abandoned(long now) {
        for (int uid : players)
            if (now - polled.getOrDefault(uid, created) < GameServer.ONLINE_MS)
                return false;
        return true;
    }

    boolean isGone(int uid, long now) {
        return now - polled.getOrDefault(uid, created) > GONE_MS;
    }

    int turn() {
        return session.round.isRoundOver() ? 0 : session.round.getCurrentTurn();
    }

    String state() {
        return StringUtils.encodeText(session.encodeStateLocal());
    }

    // MOVE = B64("<hash of the round the moves start from>|<key>|<key>..."); false when it is not this round
    boolean applyMoves(String code, int uid, long now) {
        String[] keys = StringUtils.decodeText(code).split("\\|");
        if (finished || StringUtils.parseIntSafe(keys[0]) != session.getRoundScore())
            return false;
        for (int i = 1; i < keys.length; i++) {
            Move move = parseMove(keys[i]);
            if (session.round.isRoundOver() || session.getCurrentPlayer().id != uid
                    || move == null || !session.applyResult(null, move))
                throw new GameServer.Fail(402, keys[i]);
            turnStart = now;
        }
        return true;
    }

    private Move parseMove(String key) {
        if (type == GameType.BRISCA) {
            ai.Move move = new ai.Move();
            return move.parse(key) == 0 ? move : null;
        }
        if (type == GameType.CHINCHON) {
            app.game2.Move move = new app.game2.Move();
            return move.parse(key) == 0 ? move : null;
        }
        app.raltato.Move move = new app.raltato.Move();
        return move.parse(key) == 0 ? move : null;
    }

    // Plays what is due: AI seats, players out of time, the next round, the end
    void advance(long now, Random random) {
        for (int guard = 0; guard < 5000 && !finished; guard++) {
            GameSession s = session;
            if (s.round.isRoundOver()) {
                if (s.scoring.isFinished(s)) {
                    finish();
                    return;
                }
                if (nextRoundAt == 0)
                    nextRoundAt = now + NEXT_ROUND_MS;
                if (now < nextRoundAt && !allReady())
                    return;
                nextRound(now, random);
            } else {
                PlayerSlot slot = s.getCurrentPlayer();
                long wait = slot.type > 0 ? AI_MS : timeToMove * 1000L + GRACE_MS;
                if (now - turnStart < wait)
                    return;
                int level = slot.type;
                if (level == 0)
                    slot.type = 2;      // the engine's AI moves for a human out of time
                Move move = type.dealHand(random, s);
                slot.type = level;
                if (move == null || !s.applyResult(null, move))
                    return;
                turnStart = now;
            }
        }
    }

    // A player resigns: the round in play takes its game's resigned form, won by the next seat (the state fields
    // that the clients read: Brisca phase 4, Chinchón lock state 4, Escoba phase 10, with the winner's seat + 1),
    // its scores are recorded and the game ends there
    void resign(int uid, long now, Random random) {
        if (session.round.isRoundOver())
            nextRound(now, random);
        int n = session.match.size(), winner = 1;
        for (int i = 0; i < n; i++)
            if (session.match.getByIndex(i).id == uid)
                winner = (i + 1) % n + 1;
        if (type == GameType.BRISCA) {
            ((ai.Solitaire) session.round).phase = 4;
            ((ai.Solitaire) session.round).phaseArg = winner;
        } else if (type == GameType.CHINCHON) {
            ((app.game2.Match) session.round).lockState = 4;
            ((app.game2.Match) session.round).subState = winner;
        } else {
            ((app.raltato.RaltatoGame) session.round).phase = 10;
            ((app.raltato.RaltatoGame) session.round).pendingCount = winner;
        }
        session.scoring.updateScores(session, false);
        finish();
    }

    private boolean allReady() {
        for (int i = 0; i < session.match.size(); i++) {
            PlayerSlot slot = session.match.getByIndex(i);
            if (slot.type == 0 && !ready.contains(slot.id))
                return false;
        }
        return true;
    }

    void nextRound(long now, Random random) {
        session.round = type.createRules(session.rules);
        session.round.shuffle(session, random);
        nextRoundAt = 0;
        ready.clear();
        turnStart = now;
    }

    private void finish() {
        finished = true;
        int n = session.match.size();
        points = new int[n];
        won = new boolean[n];
        for (int i = 0; i < n; i++) {
            AiPlayer.Result result = session.scoring.evaluate(session, i);
            won[i] = result == AiPlayer.Result.WON;
            if (kind != PIN)
                points[i] = won[i] ? 3 : result == AiPlayer.Result.TIE ? 1 : 0;
        }
    }

    // CHAT = B64(dotted "line\nline..."): adds the lines, returns how many
    int addChat(int uid, String code) {
        String[] lines = StringUtils.splitOn(StringUtils.decodeDottedText(code), '\n');
        int count = 0;
        if (lines != null)
            for (String line : lines)
                if (!line.isEmpty()) {
                    chat.add(new String[] { "" + uid, line.replace('|', '/') });
                    count++;
                }
        return count;
    }

    // the lines after index `last` that others wrote, as CHAT = B64(dotted "index|author|text\n...")
    String chatAfter(int last, int uid) {
        StringBuilder text = new StringBuilder();
        for (int i = Math.max(0, last); i < chat.size(); i++)
            if (!chat.get(i)[0].equals("" + uid)) {
                if (text.length() > 0)
                    text.append('\n');
                text.append(i + 1).append('|').append(chat.get(i)[0]).append('|').append(chat.get(i)[1]);
            }
        return text.length() == 0 ? "" : StringUtils.encodeDottedText(text.toString());
    }
}
