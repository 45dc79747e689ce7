package app.platform;

import com.badlogic.gdx.Input;

import java.util.ArrayList;

/** The bridge from the game to the platform that runs it (Android activity or desktop window). */
public abstract class PlatformInput {
    /** a platform session is active when the game starts */
    public boolean active = false;
    /** the platform offers the online games */
    public boolean online = false;
    /** the platform asks the user's consent to the privacy policy */
    public boolean privacyEnabled = false;

    /** Handles a numbered request from the game; returns the platform's answer (0 = handled as usual). */
    public abstract int send(int code, String data);

    public abstract void promptText(Input.TextInputListener listener, String title, String text, String hint);

    /** true once the premium (ads removed) purchase is owned */
    public abstract boolean isConnected();

    /** the premium purchase was granted */
    public abstract void refresh();

    public abstract void onStart();

    public abstract void pause();

    /** called between the loading steps so the platform can keep its own work going */
    public abstract void sync();

    public abstract void share(ArrayList<String> lines);

    public abstract void enableNotifications();
}
