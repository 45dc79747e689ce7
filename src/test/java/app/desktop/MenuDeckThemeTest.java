/*
 * Checks through the live menu and game screens, run headlessly by a MenuKit, that the deck, card
 * back, animation speed, card size and table theme choices are stored, survive a restart and reach
 * what is drawn. Each test calls kit.start, acts on the stage inside Headless.run and lets frames
 * pass with Headless.advance. It then calls kit.restart, which drops the cached preferences and
 * starts again, so later checks read what was written to disk. The @After hook clears the
 * preferences and restores the network and application hooks, so the next test starts from
 * defaults.
 */
package app.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import org.junit.After;
import org.junit.Test;

import java.util.List;

import app.account.RegionPickerDialog;
import app.account.ThemeChooser;
import app.ui.ChoiceTile;
import app.ui2.CardActor;
import app.ui2.ChoiceDialog;
import app.ui2.DeckDialog;
import app.ui2.GameContext;
import app.ui2.GameScreen;
import app.ui2.Settings2;
import cards.DeckType;
import testutil.Headless;

/** The deck dialog of the game's toolbar and the table theme of the menu: kept, and drawn. */
public class MenuDeckThemeTest {

    /**
     * JUnit 4 creates a new test instance for each test method, so each test gets its own kit,
     * recorder and game.
     */
    final MenuKit kit = new MenuKit("cardsbrisca");

    /**
     * Runs after every test, whether it passed or failed, so preferences written by one test never
     * reach the next.
     */
    @After
    public void stop() {
        kit.stop();
    }

    /**
     * Takes the widest CardActor anywhere in the stage tree, since MenuKit.all walks nested
     * groups. It returns 0 when no card is shown, which is why the caller first asserts a positive
     * width.
     */
    static float cardWidth(MenuKit kit) {
        float width = 0;
        for (CardActor card : MenuKit.all(kit.stage().getRoot(), CardActor.class)) width = Math.max(width, card.getWidth());
        return width;
    }

    @Test
    public void deckBackSpeedAndSizeAreKeptAndUsedOnTheNextDeal() {
        kit.start();
        Headless.run(() -> {
            kit.game.settings.getPrefs().putBoolean("played_tutorial", true);
            kit.tap("but1");
        });
        // One second of frames lets the first deal lay out its cards before the baseline width is
        // measured.
        Headless.advance(kit.game, 1);
        float width = cardWidth(kit);
        assertTrue(width > 0);
        Headless.run(() -> {
            kit.tap("butdeck");
            Headless.click(kit.dialog(DeckDialog.class).findActor("cnf_deck_poker_d"));
        });
        Headless.run(() -> {
            // Each click looks the DeckDialog up again through kit.dialog, which returns the last
            // touchable one, so a dialog that was hidden or replaced in the meantime is not used.
            Headless.click(kit.dialog(DeckDialog.class).findActor("cnf_reversereverso7"));
            Headless.click(kit.dialog(DeckDialog.class).findActor("cnf_speed"));
            List<ChoiceTile> speeds = MenuKit.all(kit.dialog(ChoiceDialog.class), ChoiceTile.class);
            Headless.click(speeds.get(4)); // 250, 150, 100, 70, 45, 20
            // MenuKit.button compares trimmed button text exactly, so this depends on the
            // localized label for that key.
            Headless.click(MenuKit.button(kit.dialog(DeckDialog.class), kit.game.settings.getString("window_decktype_cardsbigger")));
        });
        Headless.advance(kit.game, 0.5f);

        // After the restart, ctx belongs to the new game, so every value checked below was read
        // back from disk.
        GameContext ctx = kit.restart().settings;
        assertTrue(kit.game.getScreen() instanceof GameScreen);
        Headless.advance(kit.game, 0.5f);
        Settings2 kept = ctx.getSettings();
        assertEquals(DeckType.POKER_D, kept.deckType);
        // These checks show the choices reached the loaded assets and the back region, not only
        // the settings object.
        assertEquals(DeckType.POKER_D, ctx.getAssets().deckType); // the cards were drawn from that deck
        assertEquals("reverso7", ((TextureAtlas.AtlasRegion) ctx.getBackRegion()).name);
        assertEquals(45, kept.animationsSpeed);
        // A speed of 45 scales the base 0.25 move duration by 0.45, which gives 0.1125.
        assertEquals(0.25f * 0.45f, ctx.getProgress().moveDuration, 1e-6f);
        // One press of the bigger-cards button leaves the factor at 1.0, and the next deal's cards
        // come out wider than the baseline.
        assertEquals(1.0f, kept.cardSizeFactor, 1e-6f);
        assertTrue(cardWidth(kit) > width);
    }

    @Test
    public void cardSizeStopsAtItsEndsAndBrokenDeckAndSpeedSettingsFallBack() {
        kit.start();
        Settings2 settings = kit.game.settings.getSettings();
        // Fifteen steps are more than the range needs, so the factor is shown to stop at 1.25
        // going up and at 0.5 going down.
        for (int i = 0; i < 15; i++) settings.stepCardSizeFactor(1);
        assertEquals(1.25f, settings.cardSizeFactor, 1e-6f);
        for (int i = 0; i < 15; i++) settings.stepCardSizeFactor(-1);
        assertEquals(0.5f, settings.cardSizeFactor, 1e-6f);

        // These values are written and flushed before the restart, so the new game reads settings
        // it cannot use.
        kit.game.settings.getPrefs().putInteger("config_deckType", 999).putInteger("config_animationsSpeed", 5).flush();
        GameContext ctx = kit.restart().settings;
        // The unknown deck falls back to SPANISH48, and the rejected speed falls back to a factor
        // of 0.5, so 0.25 × 0.5 gives 0.125.
        assertEquals(DeckType.SPANISH48, ctx.getSettings().deckType);
        assertEquals(0.25f * 0.5f, ctx.getProgress().moveDuration, 1e-6f);
    }

    /** Picks theme 99 in the menu's theme list and returns the colour chooser it opens. */
    ThemeChooser chooser() {
        kit.tap("buttheme");
        Headless.click(Headless.findIcon(kit.dialog(RegionPickerDialog.class), "99"));
        return kit.dialog(ThemeChooser.class);
    }

    /**
     * Counts only touchable images, so the index runs over selectable swatches alone. It returns
     * null when there are fewer than index + 1 of them.
     */
    static Image swatch(ThemeChooser chooser, int index) {
        int n = 0;
        for (Image image : MenuKit.all(chooser, Image.class))
            if (image.getTouchable() == Touchable.enabled && n++ == index) return image;
        return null;
    }

    @Test
    public void theme99ColourIsKeptAndDrawnAndCancelRevertsIt() {
        kit.start();
        // Created outside the lambda and filled with set, because a lambda can only change an
        // object declared outside it, not reassign the variable.
        Color picked = new Color();
        Headless.run(() -> {
            ThemeChooser chooser = chooser();
            Image swatch = swatch(chooser, 3);
            picked.set(swatch.getColor());
            Headless.click(swatch);
            Headless.click(MenuKit.all(chooser, TextButton.class).get(0)); // accept
        });
        Headless.advance(kit.game, 0.2f);
        assertEquals(picked, Headless.clearColor);

        GameContext ctx = kit.restart().settings;
        assertEquals(99, ctx.getSettings().theme);
        assertEquals(picked, ctx.getSettings().customBackgroundColor);
        Headless.advance(kit.game, 0.2f);
        // The same colour is drawn again after the restart, so the choice was stored as well as
        // applied.
        assertEquals(picked, Headless.clearColor);

        Headless.run(() -> {
            ThemeChooser chooser = chooser();
            Headless.click(swatch(chooser, 7));
            Headless.click(MenuKit.all(chooser, TextButton.class).get(1)); // cancel
        });
        // Cancelling after clicking another swatch leaves the stored colour at the one accepted
        // earlier.
        assertEquals(picked, ctx.getSettings().customBackgroundColor);

        // the menu's texts stay readable on the chosen colour
        ctx.getSettings().setCustomBackgroundColor(Color.WHITE);
        // A white background gets dark gray text and a black one gets white text.
        assertEquals(Color.DARK_GRAY, ctx.getSettings().getThemeTextColor());
        ctx.getSettings().setCustomBackgroundColor(Color.BLACK);
        assertEquals(Color.WHITE, ctx.getSettings().getThemeTextColor());
    }

    @Test
    public void backgroundThemeShowsItsPictureAndCompletesItsAchievement() {
        kit.start();
        Headless.run(() -> {
            kit.tap("buttheme");
            Headless.click(Headless.findIcon(kit.dialog(RegionPickerDialog.class), "12"));
            // The background image actor exists as soon as the theme is clicked, before any
            // restart.
            Actor back = Headless.find(kit.stage(), "IMA_background");
            assertNotNull(back);
        });
        assertEquals(12, kit.restart().settings.getSettings().theme);
        // The theme achievement is read after the restart, so its completion was stored.
        assertTrue(SettingsJobsTest.done(kit.game.settings, "cnfbacktheme"));
    }
}
