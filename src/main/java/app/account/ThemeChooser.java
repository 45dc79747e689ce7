/*
 * Keeps hue, saturation and brightness in one hsv array shared by the swatches and the slider. A
 * swatch click overwrites all three, the slider supplies the brightness, and applyColor() combines
 * them for the listener. OK hides the dialog and rebuilds the screen's stage. Cancel hides it,
 * sends startColor through onColorChanged, and then calls onRevert, in that order.
 */
package app.account;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.context.UiStrings;
import app.ui.BaseDialog;
import app.ui.ColorPalette;
import app.ui.ColorUtils;
import app.ui2.BaseScreen;
import app.ui2.GameContext;

/**
 * Colour picker for the custom table background (theme 99): a palette and a brightness slider.
 * Every change is applied at once; cancel restores the colour the dialog started with.
 */
public class ThemeChooser extends BaseDialog {

    public interface ThemeListener {
        void onRevert();

        void onColorChanged(Color color);
    }

    GameContext game;
    BaseScreen screen;
    /**
     * A copy made in the constructor, so later changes to the caller's Color do not alter what
     * cancel sends back.
     */
    Color startColor;
    ThemeListener listener;
    /**
     * Seeded from startColor, then overwritten as a whole by each swatch click.
     */
    float[] hsv = new float[3];
    /**
     * Created in build(); the swatch listeners read it only when clicked, by which time it exists.
     */
    Slider brightness;

    public ThemeChooser(GameContext game, BaseScreen screen, Color currentColor, ThemeListener listener) {
        super(UiStrings.localize(game, UiStrings.colorPickerTitle), game.getSkin(), "dialog");
        this.game = game;
        this.screen = screen;
        this.startColor = new Color(currentColor);
        this.listener = listener;
        ColorUtils.toHsv(startColor, hsv);
    }

    public static void show(GameContext game, Stage stage, BaseScreen screen, Color currentColor, ThemeListener listener) {
        new ThemeChooser(game, screen, currentColor, listener).show(stage);
    }

    @Override
    public void build(Stage stage) {
        pad(game.smallUnit);
        padTop(game.smallUnit * 3);

        Skin skin = getSkin();

        Table table = new Table(skin);
        add(table).expand().fill();
        row();

        Table below = new Table(skin);
        add(below);

        // A 1x1 white texture drawn by every swatch and tinted by each swatch's colour; the pixmap
        // can be freed once it is uploaded.
        Pixmap pixel = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixel.setColor(Color.WHITE);
        pixel.fill();
        Texture white = new Texture(pixel);
        pixel.dispose();

        float size = Math.round(game.largeUnit * 2.5f);
        int columns = 6;
        Table palette = new Table(skin);
        for (int i = 0; i < ColorPalette.PALETTE_COLORS.length; i++) {
            // A new row starts every 6 swatches, so 12 colours would make two rows.
            if (i % columns == 0) palette.row();
            final Color color = ColorPalette.PALETTE_COLORS[i];
            Image swatch = new Image(white);
            swatch.setColor(color);
            swatch.setTouchable(Touchable.enabled);
            swatch.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    ColorUtils.toHsv(color, hsv);
                    // setValue returns false and fires no change event when the slider already
                    // shows that value, so the colour is applied here directly; otherwise the
                    // slider's listener applies it, so it runs exactly once either way.
                    if (!brightness.setValue(hsv[2] * 100f)) applyColor();
                }
            });
            palette.add(swatch).size(size, size).pad(game.smallUnit / 4);
        }
        table.add(palette);
        table.row();

        brightness = new Slider(0, 100, 1, false, skin);
        // Set before the listener is attached, so opening the dialog sends no colour; a value of
        // 0.5 puts the knob at 50.
        brightness.setValue(hsv[2] * 100f);
        brightness.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                applyColor();
            }
        });
        // Each swatch cell is its size plus smallUnit/4 on both sides, so this width matches a
        // six-column palette row.
        table.add(brightness).width((size + game.smallUnit / 2) * columns).padTop(game.smallUnit);

        TextButton okButton = new TextButton(UiStrings.localize(game, UiStrings.acceptAction), skin, "button_big");
        okButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hide();
                screen.rebuildStage();
            }
        });
        below.add(okButton).size(okButton.getWidth() * 1.5f, okButton.getHeight() * 1.3f).padTop(game.smallUnit).padRight(game.smallUnit / 2);

        TextButton cancelButton = new TextButton(UiStrings.localize(game, UiStrings.cancelAction), skin, "button_big");
        cancelButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hide();
                listener.onColorChanged(startColor);
                listener.onRevert();
            }
        });
        below.add(cancelButton).size(cancelButton.getWidth() * 1.5f, cancelButton.getHeight() * 1.3f).padTop(game.smallUnit).padLeft(game.smallUnit / 2);
    }

    /**
     * Takes hue and saturation from hsv and the brightness from the slider: a slider at 40 gives a
     * value of 0.4.
     */
    void applyColor() {
        listener.onColorChanged(ColorUtils.hsvToColor(hsv[0], hsv[1], brightness.getValue() / 100f));
    }
}
