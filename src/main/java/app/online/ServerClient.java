/*
 * A single shared client that talks to a game server over HTTP through libGDX's Net and turns each
 * text reply into a success or error callback run via Gdx.app.postRunnable. The public request
 * methods build semicolon-separated KEY=value parameter strings and pass them to get or post,
 * which both go through send. Most of these strings start with the session id from the stored
 * profile. loadUserInfo fills that profile and the timeout and ping settings from a server line,
 * and isLoggedIn stays false until it has set a positive session and user id and setClientInfo has
 * set a program. Each answered request adds a round-trip sample that sendMove reports and
 * getPingLevel grades, while applySettings and setGameSettings keep the game settings and the
 * per-game chat log in step.
 */
package app.online;

import app.cipher.StringUtils;
import app.game.GameSettings;
import app.scoring.HistoryQuery;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.UnknownHostException;

public class ServerClient {
    /**
     * Drops both outcomes; leaveGame uses it when nobody waits for the reply.
     */
    public final static Callback EMPTY_CALLBACK = new Callback() {
        @Override public void onError(int code, String message) {}
        @Override public void onSuccess(String payload) {}
    };

    private ChatMessage stats = new ChatMessage();
    private LatencyHistory pingTracker = new LatencyHistory();
    private OnlineLogin profile = new OnlineLogin();
    private IdList settings = new IdList();
    /**
     * Starts with user 0 and game 0, so the first applySettings or setGameSettings call with a
     * non-zero game id replaces it.
     */
    private ChatLog chatLog = new ChatLog(0, 0);

    /**
     * Can be replaced at runtime by a code 30 redirect in send, and the new host then stays in use
     * for every later request.
     */
    private String baseUrl = getDefaultUrl();
    /**
     * These stay empty until setClientInfo runs; program becomes a URL path segment and isLoggedIn
     * requires it to be non-empty.
     */
    private String program = "";
    private String version = "";
    private String language = "";
    private String deviceId = "";

    /**
     * In seconds; loadUserInfo overwrites the first two from millisecond values sent by the
     * server.
     */
    public float gameJoinTimeout = 0.5f;
    public float gameEventTimeout = 0.5f;
    public float requestTimeout = 15.0f;

    /**
     * Millisecond thresholds read by pingLevel; loadUserInfo can raise or lower them.
     */
    public int pingBad = 1000;
    public int pingAwful = 2000;

    /**
     * Created lazily by the first getInstance call and then reused.
     */
    static ServerClient instance;
	private DialogProvider session = null;

    private ServerClient() {
    }

    private void post(String action, String params, final String content, final Callback callback) {
        send("POST", action, params, content, callback);
    }

    private void get(String action, String params, final Callback callback) {
        send("GET", action, params, null, callback);
    }

    /**
     * Sends with a fixed 15000 ms timeout; a null content sends no body, which is how get differs
     * from post.
     */
    private void send(final String method, final String action, final String params, final String content, final Callback callback) {
        Net.HttpRequest request = new Net.HttpRequest(method);
        request.setTimeOut(15000);
        request.setUrl(buildUrl(action, params));

        if (content != null)
            request.setContent(content);

        // Taken before sending, so the sample includes network and server time.
        final long startTime = System.currentTimeMillis();

        Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                long endTime = System.currentTimeMillis();
                // The sample is recorded before the status is checked, so error replies also
                // count; failed and cancelled requests add none.
                pingTracker.addSample((int)(endTime - startTime));

                if (httpResponse == null || httpResponse.getStatus() == null) {
                    postCallback(callback, -1, "null");
                    return;
                }

                int statusCode = httpResponse.getStatus().getStatusCode();

                if (statusCode == 200) {
                    String result = httpResponse.getResultAsString();

                    // A reply of three characters or fewer cannot hold a prefix plus data, e.g.
                    // "OK" gives error -1 with "empty (2)".
                    if (result.length() <= 3)
                        postCallback(callback, -1, "empty (" + result.length() + ")");
                    else if (result.substring(0,3).equals("ERR")) {
                        // Reads the digits between "ERR" and the first '.', e.g. "ERR30.;SRV=host"
                        // gives 30 and a payload of ";SRV=host".
                        int code = parseCode(result, 3);
                        String payload;

                        switch (code) {
                            case 30:
                                // the server redirects to another host; retry there
                                payload = stripPrefix(result);
                                // On a redirect the named host replaces baseUrl and the same
                                // request is sent again with the same callback, so that callback
                                // fires only from the resent request.
                                String servername = StringUtils.valueAfter(payload, ";SRV=");
                                if (!StringUtils.isEmpty(servername)) {
                                    baseUrl = servername;
                                    send(method, action, params, content, callback);
                                }
                                else
                                    postCallback(callback, code,payload);
                                break;
                            default:
                                postCallback(callback, code, stripPrefix(result));
                                break;
                        }
                    }
                    else if (result.substring(0, 2).equals("OK")) {
                        // "OK<length>.<payload>"
                        int length = parseCode(result, 2);
                        String payload = stripPrefix(result);

                        if (payload.length() != length)
                            postCallback(callback, 12, "");
                        else {
                            final String data = payload;
                            // Success is delivered through postRunnable like every error, so
                            // callers always handle results on the application thread.
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(data);
                                }
                            });
                        }
                    }
                    else
                        postCallback(callback, -1, "Unknown");
                }
                else if (statusCode == -1)
                    postCallback(callback, -3, "");
                else
                    postCallback(callback, -1, "http Status " + statusCode);
            }

            @Override
            public void failed(Throwable throwable) {
                // The order matters: ConnectException is a SocketException and
                // UnknownHostException is an IOException, so the narrower cases must be tested
                // first to keep their empty messages.
                if (throwable instanceof UnknownHostException)
                    postCallback(callback, -2, "");
                else if (throwable instanceof ConnectException)
                    postCallback(callback, -2, "");
                else if (throwable instanceof SocketException)
                    postCallback(callback, -2, "Timeout");
                else if (throwable instanceof IOException)
                    postCallback(callback, -2, "IOException");
                else
                    postCallback(callback, -1, throwable.getClass().getName());
            }

            @Override
            public void cancelled() {
                postCallback(callback, -1, "Cancelled");
            }
        });
    }

    private String buildUrl(String action, String params) {
        int hash = StringUtils.hashString(params);

        return baseUrl + "/" + program + "/" + action + "/" + hash + "/" + params;
    }

    /**
     * Returns the text after the first '.', or the whole input when there is none, so a payload
     * may still contain dots.
     */
    private String stripPrefix(String input) {
        String result = input;
        int index = result.indexOf(".");

        if (index >= 0)
            result = result.substring(index + 1);

        return result;
    }

    /**
     * Parses the text from start up to the next '.' (or the end), e.g. ("OK12.x", 2) gives 12.
     */
    private int parseCode(String input, int start) {
        String sub = null;

        int end = input.indexOf(".", start);

        if (end >= 0)
            sub = input.substring(start, end);
        else
            sub = input.substring(start);

        return StringUtils.parseIntSafe(sub);
    }

    public static ServerClient getInstance() {
        if (instance != null)
            return instance;

        instance = new ServerClient();
        return instance;
    }

    /**
     * Awful is tested first. With the defaults 1000 and 2000: 999 gives 0, 1500 gives 1 and 2000
     * gives 2.
     */
    public int pingLevel(int latency) {
        if (latency >= pingAwful)
            return 2;
        else if (latency >= pingBad)
            return 1;

        return 0;
    }

    public void setClientInfo(String program, String version, String language, String devid) {
        this.program = program;
        this.version = version;
        this.language = language;
        this.deviceId = devid;
    }

    /**
     * The WHAT value combines order and mode, e.g. order index 3 and mode 2 give 23; FIL_COU is
     * sent only when the filter is non-empty.
     */
    public void requestHistory(HistoryQuery query, String language, final Callback callback) {
        int id = getSessionId();
        int index = query.order.index + query.mode*10;
        int dur = query.order.getPeriod();
        String country = query.filter;

        String params = "" + id + "/";
        String suffix = "";
        suffix += ";LANG=" + language;
        suffix += ";WHAT=" + index;
        suffix += ";PERIOD=" + dur;
        if (!StringUtils.isEmpty(country))
            suffix += ";FIL_COU=" + country;

        get("w07", params + suffix, callback);
    }

    /**
     * Uses POST with settings.postData as the body when it exists, and otherwise GET with the same
     * path parameters.
     */
    public void sendPost(GameSettings settings, final Callback callback) {
        String cmd = "g02";
        String params = "" + getSessionId() + "/" + settings.toParams();
        String content = settings.postData;

        if (content != null)
            post(cmd, params, content, callback);
        else
            get(cmd, params, callback);
    }

    public void requestGame(int gameId, Callback callback) {
        String params = "";
        params += getSessionId() + "/;GAMEID=" + gameId;

        get("g06", params, callback);
    }

    /**
     * Both requestGame and this method use action g06, and only the key differs: GAMEID versus PIN
     * with the player token.
     */
    public void requestGameByPin(int pin, String token, Callback callback) {
        String params = "";
        params += getSessionId() + "/;PIN=" + pin + ";PLAYER_DATA=" + token + ";";

        get("g06", params, callback);
    }

    /**
     * The key becomes an extra path segment only when it is non-empty.
     */
    public void requestGames(String key, final Callback callback) {
        String params = "" + getSessionId();
        if (!StringUtils.isEmpty(key))
            params += "/" + key;

        get("g01", params, callback);
    }

    public void requestStats(Callback callback) {
        String params = "" + getSessionId();

        get("g07", params, callback);
    }

    /**
     * PASC carries the password stored from the last loadUserInfo, while PAS carries the one in
     * the given profile. COU has no trailing ';' because authParams begins with one.
     */
    public void updateProfile(OnlineLogin profile, final Callback callback) {
        int id = getSessionId();
        String oldpass = getProfile().password;

        String params = id + "/;";
        params += "NIK=" + profile.username + ";";
        params += "PASC=" + oldpass + ";";
        params += "PAS=" + profile.password + ";";
        params += "EMA=" + profile.email + ";";
        params += "AVA=" + profile.token + ";";
        params += "COU=" + profile.country;
        params += authParams();

        get("u05", params, callback);
    }

    /**
     * The session id may still be 0 here, since loadUserInfo sets it only after a login reply.
     */
    public void login(String nick, String pass, final Callback callback) {
        String params = "";

        String oper = "u01";

        params += getSessionId() + "/;NIK=" + nick + ";PAS=" + pass;
        params += authParams();

        get(oper, params, callback);
    }

    public void changePassword(String curr_pass, String new_pass, final Callback callback) {
        String params = "";

        params += getSessionId() + "/;PO=" + curr_pass + ";PN=" + new_pass;
        params += authParams();

        get("u06", params, callback);
    }

    public void confirmPinCode(String pinCode, int request, final Callback callback) {
        String params = "";

        params += getSessionId() + "/;PINCODE=" + pinCode + ";REQUEST=" + request;
        params += authParams();

        get("u08", params, callback);
    }

    public void requestPasswordReset(String nick, final Callback callback) {
        String params = "";

        params += getSessionId() + "/;NIK_EMA=" + nick;
        params += authParams();

        get("u07", params, callback);
    }

    public void unblockUser(long userid, final Callback callback) {
        String params = "";

        params += getSessionId() + "/;UID=" + userid;
        get("b03", params, callback);
    }

    public void getBlockList(Callback callback) {
        String params = getSessionId() + "";
        get("b01", params, callback);
    }

    /**
     * Without a message the string ends at REASON; reportNick does the same but names the player
     * by nick instead of id.
     */
    public void reportPlayer(int userid, int game, int reason, String msg, Callback callback) {
        String cmd = "b02";

        String params = getSessionId() + "/;";
        params += "USERID2=" + userid + ";";
        params += "GAMEID=" + game + ";";
        params += "REASON=" + reason + "";

        if (!StringUtils.isEmpty(msg))
            params += ";MSG=" + msg;

        get(cmd, params, callback);
    }

    public void reportNick(String usernick, int reason, String msg, Callback callback) {
        String cmd = "b02";

        String params = getSessionId() + "/;";
        params += "USERNICK2=" + usernick + ";";
        params += "REASON=" + reason + "";

        if (!StringUtils.isEmpty(msg))
            params += ";MSG=" + msg;

        get(cmd, params, callback);
    }

    /**
     * Maps the arguments onto IdList fields, with the game id kept in count. The chat log is
     * rebuilt only when the game id changes, so pending chat for the same game survives.
     */
    public void applySettings(int gameId, int time, int mode, int spark, String list, int timeout, boolean private_) {
        this.settings.count = gameId;
        this.settings.limit = time;
        this.settings.index = mode;
        this.settings.attempts = spark;
        this.settings.parseIds(list);
        this.settings.total = timeout;
        this.settings.loaded = private_;

        if (getChatLog().getGameId() != gameId)
            chatLog = new ChatLog(getUserId(), gameId);
    }

    /**
     * A smaller form of applySettings that updates only the game id and the private flag.
     */
    public void setGameSettings(int gameId, boolean private_) {
        this.settings.count = gameId;
        this.settings.loaded = private_;

        if (getChatLog().getGameId() != gameId)
            chatLog = new ChatLog(getUserId(), gameId);
    }

    /**
     * An empty line changes nothing. Otherwise the profile is reset first, so any key missing from
     * the line keeps the reset default, and the session id is stored in level.
     */
    public void loadUserInfo(String line) {
        if (!StringUtils.isEmpty(line)) {
            int val;

            profile.reset();

            profile.level = StringUtils.parseValueAfter(line, ";SESSIONID=");
            profile.playerId = StringUtils.parseValueAfter(line, ";USERID=");
            profile.username = StringUtils.valueAfter(line, ";NICK=");
            profile.password = StringUtils.valueAfter(line, ";PASS=");
            profile.email = StringUtils.valueAfter(line, ";EMAIL=");
            profile.country = StringUtils.valueAfter(line, ";COUNTRY=");
            profile.token = StringUtils.valueAfter(line, ";AVATAR=");
            profile.remember = StringUtils.parseValueAfter(line, ";VERIFIED=") == 1;

            // Timeouts arrive in milliseconds, e.g. TIME_GAMEJOIN=750 gives 0.75 seconds; a
            // missing or non-positive value keeps the current setting.
            val = StringUtils.parseValueAfter(line, ";TIME_GAMEJOIN=");
            if (val > 0)
                gameJoinTimeout = val / 1000.0f;

            val = StringUtils.parseValueAfter(line, ";TIME_GAMEEVENT=");
            if (val > 0)
                gameEventTimeout = val / 1000.0f;

            val = StringUtils.parseValueAfter(line, ";PING_BAD=");
            if (val > 0)
                pingBad = val;

            val = StringUtils.parseValueAfter(line, ";PING_AWFUL=");
            if (val > 0)
                pingAwful = val;

            profile.encrypted = StringUtils.parseValueAfter(line, ";GAME_FOUND=") >= 1;
            profile.retries = StringUtils.parseValueAfter(line, ";COUNT_CUSGAMES=");

            // The decoded MOTD and the online count are handed to stats together.
            String motd = StringUtils.decodeText(StringUtils.valueAfter(line, ";MOTD="));
            stats.parse(StringUtils.parseValueAfter(line, ";COUNT_ONLINE="), motd);
        }
    }

    public void removeFriend(long userId, Callback callback) {
        String params = getSessionId() + "/;UID=" + userId;
        get("f03", params, callback);
    }

    public void getFriends(Callback callback) {
        String params = getSessionId() + "";
        get("f01", params, callback);
    }

    public void inviteFriend(String nick, int listId, Callback callback) {
        String params = getSessionId() + "/;USERNICK2=" + nick + ";GAMEID=" + listId;
        get("f02", params, callback);
    }

    public void requestGameStart(Callback callback) {
        String gameid = "" + getGameId();
        String params = getSessionId() + "/;GAMEID=" + gameid + ";USERID=" + getUserId();
        get("g11", params, callback);
    }

    /**
     * PING sends the last latency sample. additional is appended as is, so it must bring its own
     * leading ';'.
     */
    public void sendMove(String move, String additional, final Callback callback) {
        int session = getSessionId();
        int gameid = getGameId();
        String params = "" + session + "/;GAMEID=" + gameid + ";USERID=" + getUserId();
        params += ";PING=" + pingTracker.getLast();

        if (additional != null)
            params += additional;

        if (move != null) {
            params += ";MOVE=" + move;

            // Chat fields go out only with a move and only when the chat log belongs to the
            // current game.
            if (chatLog.getGameId() == gameid) {
                params += ";CHATLAST=" + chatLog.getLastLine();

                String temp = chatLog.getPendingText();
                if (!StringUtils.isEmpty(temp))
                    params += ";CHAT=" + temp;
            }
        }
        get("g10", params, callback);
    }

    public void sendMoveSimple(String move, Callback callback) {
        sendMove(move, null, callback);
    }

    /**
     * The INIT flag is sent only when settings must be renewed, and ISCUSTOM only for a positive
     * game type.
     */
    public void joinGame(boolean renewSettings, int gameType, Callback callback) {
        String params = "" + getSessionId() + "/;USERID=" + getUserId() + ";";
        if (renewSettings)
            params += ";INIT=1;";

        if (gameType > 0)
            params += ";ISCUSTOM=" + gameType + ";";

        get("g03", params, callback);
    }

    /**
     * The reply is ignored through EMPTY_CALLBACK.
     */
    public void leaveGame() {
        String params = "" + getSessionId();
        get("g04", params, EMPTY_CALLBACK);
    }

    public void requestGameEnd(Callback callback) {
        String params = "" + getSessionId() + "/;GAMEID=" + getGameId() + ";USERID=" + getUserId();
        get("g12", params, callback);
    }

    public void requestGameResult(Callback callback) {
        String params = "" + getSessionId() + "/;GAMEID=" + getGameId() + ";USERID=" + getUserId();
        get("g13", params, callback);
    }

    /**
     * Each pair starts with ';', so the result can be appended directly to a parameter string.
     */
    private String authParams() {
        String res = "";

        res += ";PRG=" + program;
        res += ";VER=" + version;
        res += ";LANG=" + language;
        res += ";DEVID=" + deviceId;

        return res;
    }

    public ChatLog getChatLog() {
        return chatLog;
    }

    public IdList getSettings() {
        return settings;
    }

    public int getGameId() {
        return settings.count;
    }


    /**
     * Routes every error through postRunnable so that onError runs on the application thread.
     */
    private void postCallback(final Callback callback, final int code, final String message) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                callback.onError(code, message);
            }
        });
    }

    /**
     * The system property "server.url" overrides the built-in default host.
     */
    private static final String getDefaultUrl() {

        return System.getProperty("server.url", "https://server.example");
    }

    public int getSessionId() {
        return profile.level;
    }

    public OnlineLogin getProfile() {
        return profile;
    }

    public int getUserId() {
        return profile.playerId;
    }

    public String getNick() {
        return profile.username;
    }

    public String getEmail() {
        return profile.email;
    }

    /**
     * A session id, a user id and a program name are all needed. program comes from setClientInfo
     * and the two ids from loadUserInfo.
     */
    public boolean isLoggedIn() {
        return !StringUtils.isEmpty(program) && getSessionId() > 0 && getUserId() > 0;
    }

    public void setSession(DialogProvider session) {
        this.session = session;
    }

    public DialogProvider getSession() {
        return session;
    }

    public ChatMessage getStats() {
        return stats;
    }

    /**
     * Uses only the most recent sample, not an average.
     */
    public int getPingLevel() {
        return pingLevel(pingTracker.getLast());
    }

    /**
     * Exactly one of these methods runs per request, posted to the application thread; after a
     * redirect, the call comes from the resent request.
     */
    public interface Callback {
        void onSuccess(String payload);
        void onError(int code, String message);
    }
}
