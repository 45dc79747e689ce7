package app.platform;

import com.badlogic.gdx.Gdx;

/** The app's logger: a tag and a message, through libGDX's application log. */
public class Log {

    public static void print(String tag, String message) {
        if (Gdx.app != null)
            Gdx.app.log(tag, message);
        else
            System.out.println(tag + ": " + message);
    }

    public static void error(String tag, String message) {
        if (Gdx.app != null)
            Gdx.app.error(tag, message);
        else
            System.err.println(tag + ": " + message);
    }
}
