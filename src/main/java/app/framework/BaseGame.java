package app.framework;

import com.badlogic.gdx.Game;

/** The game as the platform sees it: a libGDX Game that also receives the platform's messages. */
public abstract class BaseGame extends Game {

    /** A message from the platform (a purchase, a restore, a text to show); returns 0 when handled. */
    public abstract int onPlatformMessage(int code, String payload);
}
