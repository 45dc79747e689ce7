/*
 * Lays out a translucent bar across the top of the screen, with a back button on the left,
 * settings and theme buttons on the right, and optional deck and undo buttons further left. A
 * centred title fills the space between them. The static computeBounds derives the bar rectangle
 * from the stage size minus the layout insets. build then places every actor at absolute positions
 * in the given table and routes each click to the BaseScreen passed to the constructor. build
 * stores the context, assets, bounds and table in fields, and it must run before any button
 * exists.
 */
package app.ui2;

import app.ui.LayoutUtils;
import app.ui.LayoutUtils2;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class ToolBar {

    GameContext game;
    Assets resources;
    Rectangle bounds;
    Label titleLabel;
    ImageButton backButton;
    Table container;
    boolean shown = false;
    /**
     * Receives every button click: back, options menu, theme chooser, pause menu and
     * maybeStartGame.
     */
    final BaseScreen listener;

    public ToolBar(BaseScreen listener) {
        this.listener = listener;
    }

    // Compute the bounds of the toolbar at the top of the stage
    public static final Rectangle computeBounds(GameContext ctx, Stage stage) {
        // Without a stage, a fixed 800 by 100 rectangle at y 700 is returned instead.
        if(stage == null)return new Rectangle(0, 700, 800, 100);

        float width = LayoutUtils.getInsetWidth();
        float height = LayoutUtils.getInsetHeight();

        // These are the usable width and height once the insets are removed.
        float circWidth = stage.getWidth() - width;
        float circHeight = stage.getHeight() - height;

        // The ratio is 0 when either usable side is not positive, and that falls through to the
        // tall case unless the width is larger.
        float ratio = circWidth > 0 && circHeight > 0 ? circWidth / circHeight : 0;
        float factor;

        if(circWidth > circHeight){ //Landscape
            factor = 3.0f;
        } else if(ratio >= 0.7){ //Small vertical, close to a square
            factor = 3.5f;
        } else{ //Tall vertical
            factor = 4.5f;
        }

        // In vertical layouts with a vertical inset, reduce a bit the size of the toolbar
        if(circWidth <= circHeight && height > 0)factor *= 0.85f;

        float barHeight = ctx.largeUnit * factor;
        // The bar's top edge sits at the usable height, shifted right by half the inset width;
        // with largeUnit 20 the example above gives (0, 1510, 1000, 90).
        return new Rectangle(width / 2, circHeight - barHeight, circWidth, barHeight);
    }

    public void build(final GameContext ctx, final Table table, Rectangle bounds, String title, boolean showDeckButton, boolean showUndoButton) {
        this.game = ctx;
        this.resources = ctx.getAssets();
        this.bounds = bounds;
        this.container = table;

        float width = LayoutUtils.getInsetWidth();
        float height = LayoutUtils.getInsetHeight();

        // Background
        float margin = width / 2;
        // A 1x1 texture in a partly transparent grey, stretched by the Image to cover the whole
        // bar.
        Pixmap pixel = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixel.setColor(new Color(0x404040A0));
        pixel.fill();
        Image back = new Image(new Texture(pixel));
        back.setPosition(bounds.x - margin, bounds.y);
        // The background starts one margin left of the bounds and adds the full inset width and
        // height, so it also covers the inset area.
        back.setSize(bounds.width + width, bounds.height + height);
        table.addActor(back);

        boolean oneColumn = LayoutUtils.isCompactLayout();

        // Buttons
        ImageButton button;
        float factor = 0.85f;
        float verticalFactor = bounds.height * factor;
        // Buttons are 85% of the bar height, and 1.23 times that wide unless the layout is
        // compact: a bar 90 high gives 76.5 by 94.1, or a 76.5 square.
        float horizontalFactor = oneColumn ? verticalFactor : (verticalFactor * 1.23f);

        // Button "go back"
        button = new ImageButton(new TextureRegionDrawable(ctx.getAssets().getUiControlsRegion("butback")));
        backButton = button;
        button.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                listener.onBack();
            }
        });
        button.setSize(horizontalFactor, verticalFactor);
        // Centres the button vertically in the bar; every button below uses the same formula.
        button.setPosition(margin, bounds.y + bounds.height / 2 - button.getHeight() / 2);
        table.addActor(button);

        // Button "settings"
        button = new ImageButton(new TextureRegionDrawable(ctx.getAssets().getUiControlsRegion("butmenu")));
        button.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                listener.showOptionsMenu(table.getStage());
            }
        });
        button.setSize(horizontalFactor, verticalFactor);
        // Right-side slots count leftward from the right edge at bounds.width + margin: with width
        // 1000, margin 0 and width 94.1, settings sits at x 905.9, theme at 811.8, deck at 717.7
        // and undo at 623.6.
        button.setPosition(bounds.getWidth() + margin - horizontalFactor, bounds.y + bounds.height / 2 - button.getHeight() / 2);
        table.addActor(button);
        // Tracks the leftmost right-side button, which limits how wide the title can be.
        Actor lastButton = button;

        button = new ImageButton(new TextureRegionDrawable(ctx.getAssets().getUiControlsRegion("buttheme")));
        button.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                listener.showThemeChooser();
            }
        });
        button.setSize(horizontalFactor, verticalFactor);
        button.setPosition(bounds.getWidth() + margin - horizontalFactor - horizontalFactor, bounds.y + bounds.height / 2 - lastButton.getHeight() / 2);
        table.addActor(button);
        lastButton = button;

        if(showDeckButton){
            button = new ImageButton(new TextureRegionDrawable(ctx.getAssets().getUiControlsRegion("butdeck")));
            button.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    listener.showPauseMenu();
                }
            });
            button.setSize(horizontalFactor, verticalFactor);
            button.setPosition(bounds.getWidth() + margin - horizontalFactor - horizontalFactor - horizontalFactor, bounds.y + bounds.height / 2 - lastButton.getHeight() / 2);
            table.addActor(button);
            lastButton = button;

            // The undo button is only considered when the deck button is shown, so it always takes
            // the fourth slot.
            if(showUndoButton) {
                // Auxiliar button
                button = new ImageButton(new TextureRegionDrawable(ctx.getAssets().getUiControlsRegion("butundo")));
                button.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        listener.maybeStartGame();
                    }
                });
                button.setSize(horizontalFactor, verticalFactor);
                button.setPosition(bounds.getWidth() + margin - horizontalFactor - horizontalFactor - horizontalFactor - horizontalFactor, bounds.y + bounds.height / 2 - lastButton.getHeight() / 2);
                table.addActor(button);
                lastButton = button;
            }
        }


        // Title
        float labelWidth = lastButton.getX() - backButton.getWidth();

        Label label = new Label(title, ctx.getSkin(), "label_big");
        // The label is shrunk before pack, so its packed size matches the fitted text used to
        // centre it.
        LayoutUtils2.shrinkLabelToWidth(label, labelWidth);
        label.pack();
        label.setColor(Color.SKY);
        label.setPosition(margin + backButton.getWidth(), bounds.y + bounds.height / 2 - label.getHeight() / 2);
        // The label ignores touches and only displays the title.
        label.setTouchable(Touchable.disabled);
        table.addActor(label);
        titleLabel = label;
    }
}
