/*
 * Offers five font sizes as image buttons plus a close button. build loads the atlas regions
 * fontsize1 to fontsize5, places them in a scroll pane, and each button passes its size from 1 to
 * 5 to the listener and then hides the dialog. With a null listener a pick only closes the dialog,
 * the same as the close button.
 */
package app.account;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import app.context.AppContext;
import app.context.UiStrings;
import app.ui.BaseDialog;

public class FontSizeDialog extends BaseDialog
{
    public interface FontSizeListener
    {
        void onSizeSelected(int size);
    }

    AppContext game;
    FontSizeDialog.FontSizeListener listener;

    public FontSizeDialog(AppContext game, FontSizeDialog.FontSizeListener listener)
    {
        super(UiStrings.localize(game, UiStrings.fontSizeLabel), game.getSkin(), "dialog");

        this.game = game;
        this.listener = listener;
    }

    @Override
    public void build(Stage stage)
    {
        float usedUnit = game.getAssets().getSkin().charWidth;

        pad(usedUnit);
        padTop(3 * usedUnit);

        Skin skin = getSkin();

        // Buttons are five character widths square, rounded; a char width of 18 gives 90 pixels.
        final float imageSize = Math.round(5*usedUnit);

        Table listTable = new Table(skin);
        add(listTable).expand().fill();

        row();

        Table embedTable = new Table(skin);
        add(embedTable);

        Table optionsTable = new Table(skin);

        for (int i = 0; i < 5; i++)
        {
            // Starting a new row each pass stacks the buttons vertically, one per row.
            optionsTable.row().colspan(3);

            // A fresh variable per pass lets each click listener keep its own value; the first
            // pass gives size 1 and region fontsize1.
            int size = i+1;
            String lname = "fontsize"+size;
            TextureAtlas atlas = game.getAssets().getUiAtlas();
            TextureAtlas.AtlasRegion button = atlas.findRegion(lname);
            ImageButton imgButton = new ImageButton(new TextureRegionDrawable(button));
            imgButton.pad(usedUnit / 2);

            imgButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Without a listener the choice is dropped and the dialog only hides.
                    if (listener != null)
                        listener.onSizeSelected(size);

                    hide();
                }});

            optionsTable.add(imgButton).size(imageSize, imageSize);
        }

        final ScrollPane scrollPane = new ScrollPane(optionsTable, skin);
        scrollPane.setScrollbarsOnTop(true);
        listTable.add(scrollPane);

        TextButton closeButton = new TextButton(UiStrings.localize(game, UiStrings.closeButton), skin, "button_big");
        closeButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                hide();
            }
        });

        // The close button is sized at 1.5 times its preferred width and 1.3 times its height.
        embedTable.add(closeButton).size(closeButton.getWidth() * 1.5f, closeButton.getHeight() * 1.3f).padTop(usedUnit);

    }

}
