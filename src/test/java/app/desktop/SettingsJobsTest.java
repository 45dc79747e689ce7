/*
 * Drives the main menu's settings dialog headlessly through a MenuKit: each test starts the kit,
 * clicks controls by actor name inside Headless.run, then usually restarts the kit to check that
 * the choice was stored and applied again on the next start. The settings helper reopens the
 * dialog from the menu icon each time it is needed, because choosing an entry closes it.
 * Achievements are read from a freshly built controller, and the kit is stopped after every test.
 */
package app.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.I18NBundle;

import org.junit.After;
import org.junit.Test;

import java.util.Locale;

import app.account.ChangelogDialog;
import app.account.FontSizeDialog;
import app.game.AchievementManager;
import app.ui2.DeckDialog;
import app.ui2.GameContext;
import app.ui2.HelpDialog;
import app.ui2.LanguageDialog;
import app.ui2.OrientationDialog;
import app.ui2.Settings2;
import app.ui2.SettingsDialog;
import app.ui2.ShareText;
import testutil.Headless;

/** The settings dialog of the main menu: each setting as its own control changes it, kept over a restart. */
public class SettingsJobsTest {

    /**
     * JUnit builds a new instance for each test method, so each test gets its own kit for the
     * "cardsbrisca" game.
     */
    final MenuKit kit = new MenuKit("cardsbrisca");

    @After
    public void stop() {
        // Runs after every test, whether it passed or failed, so a started kit is always stopped.
        kit.stop();
    }

    /** Opens the settings dialog as the menu's settings icon does. */
    SettingsDialog settings() {
        // Taps the settings icon by its actor name and fetches the dialog that tap opened; callers
        // invoke this inside Headless.run.
        kit.tap("butsettings2");
        return kit.dialog(SettingsDialog.class);
    }

    /**
     * Builds a new controller for the current game type and scans its achievements for the id; an
     * id that matches no achievement throws AssertionError naming it, so a mistyped id fails
     * instead of reading as not completed.
     */
    static boolean done(GameContext ctx, String id) {
        for (AchievementManager.Achievement a : ctx.getGameType().createController(ctx).getAchievements())
            if (a.id.equals(id)) return a.isCompleted();
        throw new AssertionError(id);
    }

    @Test
    public void languageSwitchesTheMenuToSpanishAndBackAndSurvivesARestart() {
        kit.start();
        // The expected Spanish label is read straight from the strings bundle, not through the
        // app, and the inequality check below ensures the switch is actually observable.
        String spanish = I18NBundle.createBundle(Gdx.files.internal("languages/strings"), new Locale("es")).get("menu_but1");
        String english = kit.game.settings.getString("menu_but1");
        assertNotEquals(spanish, english);
        Headless.run(() -> {
            Headless.click(settings().findActor("language"));
            Headless.click(Headless.findIcon(kit.dialog(LanguageDialog.class), "es"));
            assertEquals(spanish, ((TextButton) Headless.find(kit.stage(), "but1")).getText().toString());
        });

        // After the restart the stored language must be reloaded: both the language code and the
        // localized string come from the new context.
        kit.restart();
        assertEquals("es", kit.game.settings.getLanguage());
        assertEquals(spanish, kit.game.settings.getString("menu_but1"));
        Headless.run(() -> {
            Headless.click(settings().findActor("language"));
            Headless.click(Headless.findIcon(kit.dialog(LanguageDialog.class), "en"));
            assertEquals(english, ((TextButton) Headless.find(kit.stage(), "but1")).getText().toString());
        });
    }

    @Test
    public void soundVolumeAndNotificationsAreKeptOverARestart() {
        kit.start();
        Headless.run(() -> {
            SettingsDialog dialog = settings();
            // Each checkbox is clicked once, flipping it; the asserts after the restart expect
            // sounds and notifications off, so they rely on both starting enabled.
            for (CheckBox box : MenuKit.all(dialog, CheckBox.class)) Headless.click(box);
            // The first slider is the volume in percent: 40 on the slider is stored as 0.4f (40 /
            // 100) and the dialog shows "40%".
            MenuKit.all(dialog, Slider.class).get(0).setValue(40);
            assertTrue(MenuKit.shows(dialog, "40%"));
        });
        Settings2 kept = kit.restart().settings.getSettings();
        assertFalse(kept.soundsEnabled);
        assertFalse(kept.notificationsEnabled);
        assertEquals(0.4f, kept.soundVolume, 1e-6f);
        // The reopened dialog maps the stored 0.4 back to 40 on the slider.
        Headless.run(() -> assertEquals(40f, MenuKit.all(settings(), Slider.class).get(0).getValue(), 1e-3f));
    }

    @Test
    public void orientationIsKeptAndSentToThePlatformAsCode11() {
        kit.start();
        Headless.run(() -> {
            Headless.click(settings().findActor("orientation"));
            Headless.click(Headless.findIcon(kit.dialog(OrientationDialog.class), "orientation2"));
        });
        // The input records platform messages as "code:value"; choosing orientation2 sends code 11
        // with value 2.
        assertTrue(kit.input.sent.contains("11:2"));
        assertEquals(2, kit.restart().settings.getSettings().orientation);
    }

    @Test
    public void fontSizeIsKeptAndScalesTheFontsOnTheNextStart() {
        kit.start();
        // The title font's scale is captured before the change, because the new size only takes
        // effect on the next start.
        float before = kit.game.settings.getSkin().getFont("fonttitle").getScaleX();
        Headless.run(() -> {
            Headless.click(settings().findActor("fontsize"));
            Headless.click(Headless.findIcon(kit.dialog(FontSizeDialog.class), "fontsize5"));
        });
        // The achievement is completed by the choice itself, before any restart.
        assertTrue(done(kit.game.settings, "cnffontsize"));
        GameContext ctx = kit.restart().settings;
        assertEquals(5, ctx.getSettings().fontSize);
        assertTrue(ctx.getSkin().getFont("fonttitle").getScaleX() > before);
    }

    @Test
    public void entriesOpenTheDialogsThatTheScreenShows() {
        kit.start();
        // Pairs each entry's actor name with the dialog class its click is expected to open.
        Object[][] entries = {{"deck", DeckDialog.class}, {"SHOW_HELP", HelpDialog.class},
                {"SHOW_PREMIUM", ShareText.class}, {"SHOW_LOG", ChangelogDialog.class}};
        for (Object[] entry : entries) {
            Headless.run(() -> {
                // Clicking an entry closes the settings dialog and opens the target, which is why
                // settings() is called afresh for each entry.
                Headless.click(settings().findActor((String) entry[0]));
                assertNull(kit.dialog(SettingsDialog.class));
                assertNotNull((String) entry[0], kit.dialog((Class<? extends Actor>) entry[1]));
            });
            Headless.advance(kit.game, 0.5f);
        }
        // privacy only when the platform asks for consent, premium only while it is not owned
        Headless.run(() -> {
            // Without a consent request from the platform the privacy entry is absent; after
            // setting the flag and refreshing, a newly opened dialog shows it.
            assertNull(settings().findActor("SHOW_PRIVACY"));
            kit.input.privacyEnabled = true;
            kit.input.refresh();
            assertNotNull(settings().findActor("SHOW_PRIVACY"));
            assertNull(kit.dialog(SettingsDialog.class).findActor("SHOW_PREMIUM"));
        });
    }
}
