/*
 * Drives the desktop program headlessly for three game keys and checks its main menu. start builds
 * the desktop input, starts the game through Headless and links the two. tap clicks an actor
 * inside Headless.run, and shows looks for a dialog among the stage root's children. The single
 * test walks each menu button to its screen and back, then each icon and the but5 button to its
 * dialog, which Escape closes.
 */
package app.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;

import org.junit.Test;

import app.account.RegionPickerDialog;
import app.ui.ConfirmDialog;
import app.ui2.AchievementsDialog;
import app.ui2.CardGame;
import app.ui2.CustomTwoPlayerScreen;
import app.ui2.GameScreen;
import app.ui2.HelpDialog;
import app.ui2.MenuScreen;
import app.ui2.OnlineMenuScreen;
import app.ui2.SetPlayersScreen;
import app.ui2.SettingsDialog;
import testutil.Headless;

public class MenuStartTest {

    public static CardGame start(String key) {
        // The input is made before the game exists, so its game field is filled in only after
        // Headless.startGame returns; callers get the game already linked.
        DesktopLauncher.DesktopInput input = new DesktopLauncher.DesktopInput(key);
        CardGame game = Headless.startGame(key, input);
        input.game = game;
        return game;
    }

    static void tap(Actor actor) {
        // Fails here on a missing actor, so a lookup that found nothing is reported at the tap
        // rather than inside the click.
        assertNotNull(actor);
        Headless.run(() -> Headless.click(actor));
    }

    static boolean shows(Stage stage, Class<?> dialog) {
        // Only the root's direct children are checked, so a dialog nested inside another group is
        // not found.
        for (Actor a : stage.getRoot().getChildren()) {
            if (dialog.isInstance(a)) return true;
        }
        return false;
    }

    /** Each menu button opens its screen and the back arrow returns; each icon opens its dialog and Esc closes it. */
    @Test
    public void eachGameOpensItsMainMenuAndEveryItemOnIt() {
        // buttons and screens, and icons and dialogs, are paired by index: but1 must open
        // GameScreen, butquit must open ConfirmDialog, and so on.
        String[] buttons = {"but1", "but2", "but3", "but4"};
        Class<?>[] screens = {GameScreen.class, SetPlayersScreen.class, CustomTwoPlayerScreen.class, OnlineMenuScreen.class};
        String[] icons = {"butsettings2", "buthelp2", "buttheme", "butquit"};
        Class<?>[] dialogs = {SettingsDialog.class, HelpDialog.class, RegionPickerDialog.class, ConfirmDialog.class};
        for (String key : new String[] {"cardsbrisca", "cardschinchon", "cardsescoba"}) {
            CardGame game = start(key);
            assertTrue(game.getScreen() instanceof MenuScreen);
            // Advancing the game between steps lets screen and dialog transitions finish before
            // the next lookup.
            Headless.advance(game, 1);
            for (int i = 0; i < buttons.length; i++) {
                tap(Headless.find(Headless.stage(game), buttons[i]));
                assertEquals(key + " " + buttons[i], screens[i], game.getScreen().getClass());
                Headless.advance(game, 1);
                tap(Headless.findIcon(Headless.stage(game).getRoot(), "butback"));
                assertTrue(key + " back from " + buttons[i], game.getScreen() instanceof MenuScreen);
                Headless.advance(game, 0.5f);
            }
            // Runs one step past the icons: at i equal to icons.length (4) it taps the but5 button
            // and expects AchievementsDialog instead.
            for (int i = 0; i <= icons.length; i++) {
                Stage stage = Headless.stage(game);
                Class<?> dialog = i < icons.length ? dialogs[i] : AchievementsDialog.class;
                tap(i < icons.length ? Headless.findIcon(stage.getRoot(), icons[i]) : Headless.find(stage, "but5"));
                assertTrue(key + " " + dialog.getSimpleName(), shows(stage, dialog));
                Headless.advance(game, 1);
                // After Escape, thirty frames of 1/30 each (one second in all) let the closing
                // run, so the dialog has left the root before the check.
                Headless.run(() -> stage.keyUp(Input.Keys.ESCAPE));
                Headless.run(() -> {
                    for (int f = 0; f < 30; f++) stage.act(1 / 30f);
                });
                assertTrue(key + " closes " + dialog.getSimpleName(), !shows(stage, dialog));
            }
        }
    }
}
