package app.desktop;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import app.ui2.BaseScreen;
import app.ui2.CardGame;
import testutil.Headless;

/** The desktop start for the menu-job tests: the real DesktopInput, with its requests and opened links recorded. */
class MenuKit {

    /** The desktop platform, recording each request as "code:data". */
    static class Recorder extends DesktopLauncher.DesktopInput {
        /**
         * Each request is kept as "code:data", in the order sent; send(3, "x") adds "3:x".
         */
        final List<String> sent = new ArrayList<>();

        Recorder(String key) {
            super(key);
        }

        @Override
        public int send(int code, String data) {
            // Recorded before passing on, so a request is in the list even when the real send
            // fails.
            sent.add(code + ":" + data);
            return super.send(code, data);
        }
    }

    final String key;
    /** the platform asks for the privacy consent */
    boolean privacy;
    Recorder input;
    CardGame game;
    final List<String> opened = new ArrayList<>();
    boolean exited;
    private Net realNet;
    private Application realApp;

    MenuKit(String key) {
        this.key = key;
    }

    /** Starts the program as the desktop start does; links and exit are recorded instead of leaving the test. */
    CardGame start() {
        Headless.start();
        // The proxies go in only on the first start. A restart would otherwise take the proxy
        // itself for the real one, and stop could no longer give the real Net and Application
        // back.
        if (realNet == null) {
            realNet = Gdx.net;
            realApp = Gdx.app;
            // openURI is recorded and answers with the list's add result, true; every other Net
            // call goes to the real one.
            Gdx.net = (Net) Proxy.newProxyInstance(Net.class.getClassLoader(), new Class<?>[] {Net.class},
                    (p, m, a) -> m.getName().equals("openURI") ? opened.add((String) a[0]) : m.invoke(realNet, a));
            Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[] {Application.class},
                    (p, m, a) -> {
                        // Only exit is kept from the test; any other Application call reaches the
                        // real one.
                        if (!m.getName().equals("exit")) return m.invoke(realApp, a);
                        exited = true;
                        return null;
                    });
        }
        input = new Recorder(key);
        // Set before startGame builds the game on this input.
        input.privacyEnabled = privacy;
        game = Headless.startGame(key, input);
        // The input needs the game, which exists only once startGame returns.
        input.game = game;
        return game;
    }

    /** A restart: the preferences are read again from disk. */
    CardGame restart() {
        // Without this the cached preferences would be reused; only what was flushed survives a
        // restart.
        Headless.forgetPreferences();
        return start();
    }

    /** Leaves a fresh program for the next test: the game's preferences cleared, links and exit given back. */
    void stop() {
        Headless.run(() -> {
            // Cleared and flushed, then forgotten, so the next start reads empty preferences from
            // disk.
            game.settings.getPrefs().clear();
            game.settings.getPrefs().flush();
        });
        Headless.forgetPreferences();
        Gdx.net = realNet;
        Gdx.app = realApp;
    }

    Stage stage() {
        return ((BaseScreen) game.getScreen()).getStage();
    }

    /** Taps the actor with this name, or else the icon showing the atlas region of this name. */
    void tap(String name) {
        Actor actor = Headless.find(stage(), name);
        Headless.click(actor != null ? actor : Headless.findIcon(stage().getRoot(), name));
    }

    /** The dialog of this type that is open (shown and not being hidden), or null. */
    <T extends Actor> T dialog(Class<T> type) {
        T found = null;
        // The last open match wins; a dialog being hidden is no longer touchable, so it is
        // skipped.
        for (Actor a : stage().getRoot().getChildren())
            if (type.isInstance(a) && a.getTouchable() == Touchable.enabled) found = type.cast(a);
        return found;
    }

    /**
     * Depth first, a group before its children; a group of the type is both added and searched.
     */
    static <T extends Actor> List<T> all(Group group, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (Actor a : group.getChildren()) {
            if (type.isInstance(a)) out.add(type.cast(a));
            if (a instanceof Group) out.addAll(all((Group) a, type));
        }
        return out;
    }

    static TextButton button(Group group, String text) {
        // Text is trimmed and matched whole; the first such button in tree order is returned.
        for (TextButton b : all(group, TextButton.class))
            if (b.getText().toString().trim().equals(text)) return b;
        return null;
    }

    static boolean shows(Group group, String text) {
        // A substring match: a label holding more text still counts.
        for (Label l : all(group, Label.class))
            if (l.getText().toString().contains(text)) return true;
        return false;
    }

    /** The text of the toast the current screen shows, or null. */
    String toast() {
        try {
            // Private fields read by name; renaming BaseScreen's toast field or its message field
            // makes this throw.
            java.lang.reflect.Field field = BaseScreen.class.getDeclaredField("toast");
            field.setAccessible(true);
            Object toast = field.get(game.getScreen());
            if (toast == null) return null;
            java.lang.reflect.Field message = toast.getClass().getDeclaredField("message");
            message.setAccessible(true);
            return (String) message.get(toast);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
