/*
 * Builds a dialog that shows every region of the language atlas as a square image button inside a
 * scroll pane, with a close button in a second row below. Clicking a flag passes that region's
 * name to the context as the new language, sends "language" to the listener if one was given, and
 * hides the dialog. The constructor only stores the context and listener, so build must run
 * afterwards to create the content.
 */
package app.ui2;

import app.ui.BaseDialog;
import app.ui.MessageListener;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;

public class LanguageDialog extends BaseDialog {

    /**
     * Supplies the unit sizes, the skin, the assets and the language setter used while building
     * and on click.
     */
    GameContext game;
    /**
     * May be null; the click handler checks it before sending the message.
     */
    MessageListener listener;

    public LanguageDialog(GameContext ctx, MessageListener listener){
        super(ctx.getString("window_language_title"), ctx.getSkin(), "dialog");

        this.game = ctx;
        this.listener = listener;
    }

    @Override
    public void build(Stage stage){
        // Top padding is three times the side padding, which leaves room for the dialog title.
        pad(game.smallUnit);
        padTop(game.smallUnit * 3);

        Skin skin = getSkin();

        Table table = new Table(skin);
        // The first row takes all spare space, so the second row holds only the close button at
        // its own size.
        add(table).expand().fill();
        row();

        Table below = new Table(skin);
        add(below);

        Table options = new Table(skin);

        // Rounded to whole pixels; smallUnit 10.3 gives 61.8 and so 62.
        float size = Math.round(game.smallUnit * 6f);

        Array<TextureAtlas.AtlasRegion> regions = game.getAssets().langsAtlas.getRegions();
        for(int i = 0; i < regions.size; i++){
            // A new row starts before every even index, so buttons sit two to a row: five regions
            // give rows of 2, 2 and 1.
            if(i%2 == 0)options.row().colspan(2);

            // The atlas region name doubles as the language id given to setLanguage, and it is
            // final so the click listener can capture it.
            final String regionName = regions.get(i).name;
            TextureRegion region = game.getAssets().getLanguageRegion(regionName);

            ImageButton button = new ImageButton( new TextureRegionDrawable(region) );
            button.pad(game.smallUnit);
            button.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    game.setLanguage(regionName);

                    // Read into a local once, so the null check and the call use the same
                    // reference.
                    MessageListener l = listener;
                    if(l != null){
                        l.onMessage("language");
                    }

                    hide();
                }
            });
            options.add(button).size(size, size);
        }

        ScrollPane pane = new ScrollPane(options, skin);
        pane.setScrollbarsOnTop(true);
        table.add(pane);

        Actor closeButton = new TextButton(game.getString("but_label_close"), skin, "button_big");
        closeButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hide();
            }
        });
        // The close button is enlarged from its initial width and height, 1.5 times as wide and
        // 1.3 times as tall.
        below.add(closeButton).size(closeButton.getWidth() * 1.5f, closeButton.getHeight() * 1.3f).padTop(game.smallUnit);
    }
}
