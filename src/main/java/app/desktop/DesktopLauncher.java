package app.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Graphics;

import java.util.ArrayList;

import app.cipher.GameStoreText;
import app.platform.PlatformInput;
import app.ui.TextInputDialog;
import app.ui2.BaseScreen;
import app.ui2.CardGame;

/**
 * The desktop start: {@code DesktopLauncher [cardsbrisca|cardschinchon|cardsescoba]} opens the game in an LWJGL3 window.
 * Run it with assets/ as the working folder.
 */
public class DesktopLauncher {

    static final String TAG = "DesktopLauncher";

    public static void main(String[] args) {
        String key = args.length > 0 ? args[0] : "cardsbrisca";

        DesktopInput input = new DesktopInput(key);
        CardGame game = new CardGame(key, input);
        input.game = game;

        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle(title(key));
        config.setWindowedMode(1280, 720);
        config.useVsync(true);
        config.setForegroundFPS(60);
        new Lwjgl3Application(game, config);
    }

    static String title(String key) {
        if (key.equals("cardschinchon")) return "Chinchón";
        if (key.equals("cardsescoba")) return "Escoba";
        return "Brisca";
    }

    static String packageName(String key) {
        if (key.equals("cardschinchon")) return "com.quarzo.chinchon";
        if (key.equals("cardsescoba")) return "com.quarzo.raltato";
        return "com.quarzo.brisca";
    }

    /** The platform as a computer answers it: no store, no ads, no orientation; links open in the browser. */
    static class DesktopInput extends PlatformInput {

        final String key;
        CardGame game;
        boolean premium = false;

        DesktopInput(String key) {
            this.key = key;
        }

        @Override
        public int send(int code, String data) {
            switch (code) {
                case 3: // share the app
                    Gdx.net.openURI("https://play.google.com/store/apps/details?id=" + packageName(key));
                    return 0;
                case 6: // analytics event
                    Gdx.app.log(TAG, "event " + data);
                    return 0;
                case 10: // open an app's store page (the promo banner sends its package name; the catalog's, none:
                         // the maker's page, the maker named by the catalog's title)
                    Gdx.net.openURI(data.isEmpty() ? "https://play.google.com/store/apps/developer?id="
                            + GameStoreText.forLanguage(GameStoreText.GameId.quarzoapps, "en").title.replace(' ', '+')
                            : "https://play.google.com/store/apps/details?id=" + data);
                    return 0;
                case 12: // buy premium: no purchase can be made here
                    return 1;
                case 13: // restore premium: nothing was bought here
                    game.onPlatformMessage(premium ? 4 : 6, data);
                    return 0;
                default: // 1, 8 (ad opportunities), 9 (exit: the game exits itself), 11 (orientation)
                    return 0;
            }
        }

        @Override
        public void promptText(Input.TextInputListener listener, String title, String text, String hint) {
            BaseScreen screen = (BaseScreen) game.getScreen();
            TextInputDialog.show(listener, game.settings, screen.getStage(), title, text, hint);
        }

        @Override
        public boolean isConnected() {
            return premium;
        }

        @Override
        public void refresh() {
            premium = true;
        }

        @Override
        public void onStart() {
            Gdx.app.log(TAG, "started " + key);
        }

        @Override
        public void pause() {
            ((Lwjgl3Graphics) Gdx.graphics).getWindow().iconifyWindow();
        }

        @Override
        public void sync() {
            Gdx.app.debug(TAG, "loading");
        }

        @Override
        public void share(ArrayList<String> skus) {
            Gdx.app.debug(TAG, "no store to query for " + skus);
        }

        @Override
        public void enableNotifications() {
            Gdx.app.debug(TAG, "notifications need no permission");
        }
    }
}
