package app.context;

import com.badlogic.gdx.Preferences;

/** Counts the app's starts in the preferences; the menu shows its promo banner after a few. */
public class HandCounter {
    private static final String KEY = "app_starts";

    public static void init(Preferences prefs) {
        prefs.putInteger(KEY, countHands(prefs) + 1).flush();
    }

    public static int countHands(Preferences prefs) {
        return prefs.getInteger(KEY, 0);
    }
}
