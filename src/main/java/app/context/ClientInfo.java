package app.context;

import com.badlogic.gdx.Preferences;

import java.util.UUID;

/** The device id sent to the game server (DEVID): made once, then kept in the preferences. */
public class ClientInfo {
    private static final String KEY = "device_id";

    public static String fromPrefs(Preferences prefs) {
        String id = prefs.getString(KEY, "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.putString(KEY, id).flush();
        }
        return id;
    }
}
