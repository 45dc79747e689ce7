/*
 * Drives the menu and the game toolbar through a MenuKit and checks the jobs that are not about
 * cards: help, achievement statistics and their reset, the change log, privacy consent, premium,
 * the promo banner, sharing, going back and quitting. The checks read what is drawn, through
 * MenuKit's tree search of labels, buttons and dialogs, and what the platform saw, through
 * kit.input.sent (each request as "code:data"), kit.opened (links) and kit.exited. Tests that
 * depend on storage call kit.restart, so the preferences are read again from disk. Stored
 * achievements and statistics are read through SettingsJobsTest.done and PlayerStats, and altered
 * records are shown not to count.
 */
package app.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import org.junit.After;
import org.junit.Test;

import app.account.ChangelogDialog;
import app.account.PrivacyDialog;
import app.cipher.StringUtils;
import app.context.HandCounter;
import app.context.UiStrings;
import app.game.AchievementManager;
import app.ui.ConfirmDialog;
import app.ui.MessageDialog;
import app.ui2.AchievementsDialog;
import app.ui2.BaseScreen;
import app.ui2.GameContext;
import app.ui2.GameScreen;
import app.ui2.HelpDialog;
import app.ui2.MenuScreen;
import app.ui2.PlayerStats;
import app.ui2.SettingsDialog;
import app.ui2.ShareText;
import testutil.Headless;

/** The menu's other jobs: help, statistics, change log, privacy, premium, promo banner, share, back and quit. */
public class MenuJobsTest {

    final MenuKit kit = new MenuKit("cardsbrisca");

    @After
    public void stop() {
        kit.stop();
    }

    /**
     * Reads kit.game on every call, so after a restart it returns the new game's context and not a
     * stale one.
     */
    GameContext ctx() {
        return kit.game.settings;
    }

    String text(String key) {
        return ctx().getString(key);
    }

    /** Starts a one-player game from the menu's play button. */
    void play() {
        Headless.run(() -> {
            ctx().getPrefs().putBoolean("played_tutorial", true);
            kit.tap("but1");
        });
        // Half a second of frames lets the game screen take over before the test goes on.
        Headless.advance(kit.game, 0.5f);
    }

    /**
     * Throws an AssertionError naming the id when no row carries that achievement, so a missing
     * row fails the test with the id in the message.
     */
    static AchievementManager.Achievement row(Group dialog, String id) {
        for (Table row : MenuKit.all(dialog, Table.class))
            if (row.getUserObject() instanceof AchievementManager.Achievement
                    && ((AchievementManager.Achievement) row.getUserObject()).id.equals(id))
                return (AchievementManager.Achievement) row.getUserObject();
        throw new AssertionError(id);
    }

    boolean shownDone(Group dialog, String id) {
        // Matches the row by identity with the Achievement found by row, so only that row's labels
        // are searched for the localized completed text.
        for (Table row : MenuKit.all(dialog, Table.class))
            if (row.getUserObject() == row(dialog, id)) return MenuKit.shows(row, text("window_achievements_completed"));
        return false;
    }

    @Test
    public void helpShowsTheHelpTextAndItsButtonStartsTheTutorial() {
        kit.start();
        ctx().setLanguage("en");
        // Read after the language is set to English, so the dialog is expected to show the first
        // trimmed line of the English help file.
        String firstLine = Gdx.files.internal("languages/help.txt").readString("UTF-8").split("\n")[0].trim();
        Headless.run(() -> {
            kit.tap("buthelp2");
            HelpDialog help = kit.dialog(HelpDialog.class);
            assertTrue(MenuKit.shows(help, firstLine));
            Headless.click(MenuKit.button(help, text("tutorial_title")));
        });
        assertTrue(kit.game.getScreen() instanceof GameScreen);
        assertEquals("game_modeTutorial", ctx().getPrefs().getString("lastcode"));
        assertTrue(SettingsJobsTest.done(ctx(), "help"));
    }

    @Test
    public void aGameStartedInPlayShowsAsDoneInTheStatisticsAndResetClearsIt() {
        kit.start();
        play();
        Headless.run(() -> {
            kit.tap("butmenu");
            kit.tap("optionsmenu_but2"); // back to the menu
        });
        assertTrue(kit.game.getScreen() instanceof MenuScreen);
        // The return to the menu was sent to the platform as request 1 with no data.
        assertTrue(kit.input.sent.contains("1:null"));
        String yes = UiStrings.localize(ctx(), UiStrings.yesButton);
        Headless.run(() -> {
            kit.tap("but5");
            AchievementsDialog stats = kit.dialog(AchievementsDialog.class);
            assertTrue(shownDone(stats, "start_a_game"));
            for (Label label : MenuKit.all(stats, Label.class))
                if (label.getText().toString().equals("[ " + text("window_achievements_remove") + " ]")) Headless.click(label);
            Headless.click(MenuKit.button(kit.dialog(ConfirmDialog.class), yes));
            Headless.click(MenuKit.button(kit.dialog(ConfirmDialog.class), yes)); // asked twice
            assertFalse(shownDone(kit.dialog(AchievementsDialog.class), "start_a_game"));
        });
        // The restart shows that the reset was written to disk and not only removed from the open
        // dialog.
        kit.restart();
        assertFalse(SettingsJobsTest.done(ctx(), "start_a_game"));
    }

    @Test
    public void earlierPlayerStatsAreCountedOnceAndATamperedRecordNotAtAll() {
        kit.start();
        Headless.run(() -> {
            PlayerStats earlier = new PlayerStats(ctx(), "ia3");
            earlier.played = 6;
            earlier.won = 4;
            earlier.lost = 2;
            earlier.save();
            // The record for the second opponent must be rejected, so only the first opponent's
            // numbers are counted.
            ctx().getPrefs().putString("stats_ia4", "1|9|9|0|0|90|"); // no valid checksum
            // Opening the dialog twice shows the earlier stats are added only once: 6 played over
            // two rounds a game gives 3, and 4 won gives 2.
            for (int i = 0; i < 2; i++) {
                kit.tap("but5");
                AchievementsDialog stats = kit.dialog(AchievementsDialog.class);
                assertEquals(3, row(stats, "gamesfinished").value); // two rounds a game
                assertEquals(2, row(stats, "gameswin").value);
                // Hidden before the next tap, so kit.dialog, which skips untouchable dialogs,
                // finds the freshly opened one.
                stats.hide();
            }
        });
    }

    @Test
    public void anAchievementValueAlteredOrMovedFromAnotherIdDoesNotCount() {
        kit.start();
        Preferences prefs = ctx().getPrefs();
        // One valid checksummed value is moved to another id and then altered. Both fail, and only
        // the unchanged value under its own id counts.
        String tutorial = StringUtils.checksumPrefix("tutorial@1");
        prefs.putString("achi__help", tutorial);
        prefs.putString("achi__tutorial", tutorial.replace("@1", "@2"));
        assertFalse(SettingsJobsTest.done(ctx(), "help"));
        assertFalse(SettingsJobsTest.done(ctx(), "tutorial"));
        prefs.putString("achi__tutorial", tutorial);
        assertTrue(SettingsJobsTest.done(ctx(), "tutorial"));
    }

    @Test
    public void changelogShowsOnceWhenTheVersionChanges() {
        kit.start(); // the first start only notes the version
        assertNull(kit.dialog(ChangelogDialog.class));
        Headless.run(() -> {
            // An older stored version plus rebuildStage makes the menu see a version change
            // without a restart.
            ctx().getPrefs().putString("log_last_version", "0.9").flush();
            ((BaseScreen) kit.game.getScreen()).rebuildStage();
            ChangelogDialog log = kit.dialog(ChangelogDialog.class);
            Headless.click(MenuKit.button(log, UiStrings.localize(ctx(), UiStrings.closeButton)));
        });
        kit.restart();
        // Closing the dialog stores the current VERSION, so the restarted menu does not show it
        // again.
        assertEquals(text("VERSION"), ctx().getPrefs().getString("log_last_version"));
        assertNull(kit.dialog(ChangelogDialog.class));
    }

    @Test
    public void privacyConsentIsAskedWhenThePlatformWantsItAndAgainFromSettings() {
        // Passed on to the Recorder's privacyEnabled at start, so the desktop platform asks for
        // consent.
        kit.privacy = true;
        kit.start();
        Headless.run(() -> Headless.click(MenuKit.button(kit.dialog(PrivacyDialog.class),
                UiStrings.localize(ctx(), UiStrings.iAcceptButton))));
        kit.restart();
        // Accepted consent is stored, so the restarted program does not ask again.
        assertNull(kit.dialog(PrivacyDialog.class));
        Headless.run(() -> {
            kit.tap("butsettings2");
            Headless.click(kit.dialog(SettingsDialog.class).findActor("SHOW_PRIVACY"));
            // Opened from settings, the dialog offers a back button instead of the first-run
            // choices.
            assertNotNull(MenuKit.button(kit.dialog(PrivacyDialog.class), UiStrings.localize(ctx(), UiStrings.backButton)));
        });
    }

    @Test
    public void refusingTheRequiredConsentTwiceLeavesTheApp() {
        kit.privacy = true;
        kit.start();
        Headless.run(() -> {
            Label cancel = null;
            for (Label label : MenuKit.all(kit.dialog(PrivacyDialog.class), Label.class))
                if (label.getText().toString().equals(UiStrings.localize(ctx(), UiStrings.cancelButton))) cancel = label;
            Headless.click(cancel);
            // The first refusal only shows a message. kit.exited becomes true only when the
            // proxied Application's exit is called.
            assertFalse(kit.exited);
            Headless.click(MenuKit.button(kit.dialog(MessageDialog.class), UiStrings.localize(ctx(), UiStrings.closeButton)));
            Headless.click(cancel);
        });
        assertTrue(kit.exited);
    }

    @Test
    public void premiumCannotBeBoughtOnTheDesktopAndTheDialogSaysSo() {
        kit.start();
        Headless.run(() -> {
            kit.tap("butsettings2");
            Headless.click(kit.dialog(SettingsDialog.class).findActor("SHOW_PREMIUM"));
            ShareText premium = kit.dialog(ShareText.class);
            Headless.click(MenuKit.button(premium, text("buy_premium_buy")));
            assertTrue(MenuKit.shows(premium, text("buy_premium_unavailable")));
            Headless.click(MenuKit.button(premium, text("buy_premium_restore")));
        });
        Headless.frame();
        Headless.frame();
        // The buy request carries the key with "noads" appended, and the restore request carries
        // the bare key.
        assertTrue(kit.input.sent.contains("12:cardsbriscanoads"));
        assertTrue(kit.input.sent.contains("13:cardsbrisca"));
        assertFalse(ctx().isConnected());
        assertEquals(text("buy_premium_restore_no"), kit.toast()); // message 6
    }

    @Test
    public void platformMessagesShowTheirToastAndDialog() {
        kit.start();
        kit.game.onPlatformMessage(8, "hello");
        Headless.frame();
        Headless.frame();
        assertEquals("hello", kit.toast());
        // Message 4 with no data opens the bought dialog, and closing it returns to the main menu.
        kit.game.onPlatformMessage(4, null);
        Headless.frame();
        Headless.run(() -> {
            MessageDialog bought = kit.dialog(MessageDialog.class);
            assertTrue(MenuKit.shows(bought, text("buy_premium_bought")));
            Headless.click(MenuKit.button(bought, text("but_label_close")));
        });
        assertTrue(kit.input.sent.contains("1:null")); // back to the main menu
    }

    /**
     * Matches on the simple class name AdBanner, so any Table subclass with that name counts.
     * Returns null when none is shown.
     */
    Actor banner() {
        for (Table table : MenuKit.all(kit.stage().getRoot(), Table.class))
            if (table.getClass().getSimpleName().equals("AdBanner")) return table;
        return null;
    }

    @Test
    public void promoBannerAfterTenStartsAlternatesPremiumAndAnotherAppFromOneStartToTheNext() {
        kit.start();
        assertNull(banner());
        Headless.run(() -> {
            // Together with the first start and the restart below, eight more counted starts make
            // the restart the tenth: 1 + 8 + 1 = 10.
            for (int i = 0; i < 8; i++) HandCounter.init(ctx().getPrefs());
        });
        kit.restart(); // the tenth start offers premium, however often the menu is built
        Headless.run(() -> {
            assertTrue(MenuKit.shows((Group) banner(), "Premium version"));
            ((BaseScreen) kit.game.getScreen()).rebuildStage();
            Headless.click(banner());
            assertNotNull(kit.dialog(ShareText.class));
        });
        kit.restart(); // the eleventh another app: its store page, or the maker's for the catalog (no package)
        Headless.run(() -> Headless.click(banner()));
        // The link request is the last one recorded, and the in-house ad report is the one just
        // before it.
        String store = kit.input.sent.get(kit.input.sent.size() - 1);
        assertTrue(store, store.startsWith("10:"));
        assertTrue(kit.input.sent.get(kit.input.sent.size() - 2).startsWith("6:cardsbrisca_InHouseAd|"));
        // Sending code 10 with empty data is the catalog case, which opens the maker's page as the
        // second link.
        kit.input.send(10, "");
        String maker = "https://play.google.com/store/apps/developer?id=Bluefern+Studio";
        // A request of exactly three characters is only the code and colon with no package, so the
        // maker's page is expected there too.
        assertEquals(store.length() == 3 ? maker : "https://play.google.com/store/apps/details?id=" + store.substring(3),
                kit.opened.get(0));
        assertEquals(maker, kit.opened.get(1));
    }

    @Test
    public void shareAndBackFromTheGameToolbar() {
        kit.start();
        play();
        Headless.run(() -> {
            kit.tap("butmenu");
            kit.tap("optionsmenu_but6");
        });
        // Sharing is sent as request 3, opens the app's store link and completes the share
        // achievement.
        assertTrue(kit.input.sent.contains("3:null"));
        assertEquals("https://play.google.com/store/apps/details?id=com.quarzo.brisca", kit.opened.get(0));
        assertTrue(SettingsJobsTest.done(ctx(), "cnfshareapp"));
        Headless.run(() -> kit.tap("butback"));
        assertTrue(kit.game.getScreen() instanceof MenuScreen);
    }

    @Test
    public void quitAsksFirstThenExitsThroughThePlatform() {
        kit.start();
        Headless.run(() -> {
            kit.tap("butquit");
            Headless.click(MenuKit.button(kit.dialog(ConfirmDialog.class), text("quit_game_no")));
            assertFalse(kit.exited);
            // Releasing Esc opens the same confirmation as the quit button.
            kit.stage().keyUp(Input.Keys.ESCAPE); // the Esc key asks too
            Headless.click(MenuKit.button(kit.dialog(ConfirmDialog.class), text("quit_game_yes")));
        });
        // Only the "yes" answer reaches the platform's exit request and the application's exit.
        assertTrue(kit.input.sent.contains("9:null"));
        assertTrue(kit.exited);
    }
}
