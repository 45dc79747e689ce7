package app.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.sun.net.httpserver.HttpServer;

import app.game.GameSettings;

/** The client's reading of answers: the error codes the dialogs act on, the length check, the ERR30 redirect. */
public class ServerClientTest extends OnlineTestSupport {

    /** A server that answers every request with the same text, and notes the paths asked for. */
    static HttpServer fixed(String answer, List<String> asked) throws IOException {
        // Bound to loopback on a free port (0); the backlog of 0 leaves it at the default.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            // The raw path is recorded so a test can check which request reached this server.
            asked.add(exchange.getRequestURI().getRawPath());
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            // The HTTP length is in bytes, unlike the character count after "OK".
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        http.start();
        return http;
    }

    static ServerClient clientOf(HttpServer http) {
        System.setProperty("server.url", "http://127.0.0.1:" + http.getAddress().getPort());
        try {
            return newClient();
        } finally {
            System.setProperty("server.url", url);
        }
    }

    @Test
    public void serverErrorsReachTheCallersWithTheirCodes() {
        // 21: the session is not known (the dialogs log in again)
        Answer gone = call(newClient(), ServerClient::getFriends);
        assertEquals(21, gone.code);
        assertEquals("", gone.text);

        // 311: joining one's own room (RoomDialog)
        ServerClient owner = login(newClient());
        GameSettings settings = new GameSettings(Gdx.app.getPreferences("online-errors-test"));
        settings.visibility = GameSettings.Visibility.PUBLIC;
        ok(owner, (c, cb) -> c.sendPost(settings, cb));
        int room = number(ok(owner, (c, cb) -> c.requestGames("", cb)).split("\\|")[1], "I");
        assertEquals(311, error(owner, (c, cb) -> c.requestGame(room, cb)));

        // 320: a wrong PIN (PinDialog marks the field)
        ServerClient verify = registered(nick("pia"), "es");
        // An empty PIN with 1 makes the server mail a PIN, which is read from the console next.
        ok(verify, (c, cb) -> c.confirmPinCode("", 1, cb));
        String pin = mail(verify.getEmail(), "your PIN is (\\d+)");
        // Always differs from the mailed PIN, whatever it is.
        String wrong = pin.equals("123456") ? "654321" : "123456";
        assertEquals(320, error(verify, (c, cb) -> c.confirmPinCode(wrong, 0, cb)));

        // the message is everything after the code's dot, dots included
        Answer unknown = call(newClient(), (c, cb) -> c.login("no.such.player", "x", cb));
        assertEquals(302, unknown.code);
        assertEquals("no.such.player", unknown.text);
    }

    @Test
    public void okAnswersAreCheckedAgainstTheirLength() throws IOException {
        List<String> asked = new CopyOnWriteArrayList<>();
        // ";A=ñé" is 5 characters but 7 bytes in UTF-8, so "OK7" gives the byte count and must be
        // rejected.
        HttpServer exact = fixed("OK5.;A=ñé", asked), wrong = fixed("OK7.;A=ñé", asked);
        try {
            assertEquals(";A=ñé", ok(clientOf(exact), ServerClient::getFriends));     // counted in characters, not bytes
            Answer cut = call(clientOf(wrong), ServerClient::getFriends);
            // 12 is the code the client reports when the length before the dot does not match the
            // text.
            assertEquals(12, cut.code);
        } finally {
            exact.stop(0);
            wrong.stop(0);
        }
    }

    @Test
    public void err30RedirectsToAnotherServerAndStaysThere() throws IOException {
        List<String> asked = new CopyOnWriteArrayList<>();
        HttpServer first = fixed("ERR30.;SRV=" + url, asked);
        try {
            ServerClient client = clientOf(first);
            login(client);                                        // answered by the stand-in after the redirect
            ok(client, ServerClient::getFriends);
            assertEquals(1, asked.size());
            assertTrue(asked.get(0), asked.get(0).startsWith("/bri/u01/"));

            List<String> none = new CopyOnWriteArrayList<>();
            HttpServer nowhere = fixed("ERR30.busy", none);      // no SRV: the error reaches the caller
            try {
                Answer busy = call(clientOf(nowhere), ServerClient::getFriends);
                assertEquals(30, busy.code);
                assertEquals("busy", busy.text);
            } finally {
                nowhere.stop(0);
            }
        } finally {
            first.stop(0);
        }
    }
}
