/*
 * Shows a list of text options as tappable tiles in a vertically scrolling table, with a close
 * button on the row beneath it. The constructor stores the context, callback, options and starting
 * index, and build(stage) lays everything out. The tile whose position equals the starting index
 * gets a tick image and every other tile gets a bullet. Tapping a tile passes its array index to
 * the listener, if one is set, and then hides the dialog. The close button only hides it.
 */
package app.ui2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import app.ui.BaseDialog;
import app.ui.ChoiceTile;

public class ChoiceDialog extends BaseDialog {

    /**
     * Callback that receives the zero-based position in choices of the tapped tile.
     */
    public interface OnChoiceSelected
    {
        public void select(int value);
    }

    GameContext game;
    OnChoiceSelected listener;
    /**
     * Compared with each loop index to pick the tick image, so a value outside 0..length-1, such
     * as -1, leaves every tile with the bullet.
     */
    int selectedIndex;
    String[] choices;

    public ChoiceDialog(GameContext game, OnChoiceSelected listener,
        String title, String[] options, int value)
    {
        super(title, game.getSkin(), "dialog");
        this.game = game;
        this.listener = listener;
        choices = options;
        selectedIndex = value;
    }

    @Override
    public void build(Stage stage)
    {
        // This one-pixel gray pixmap is the texture source for the thin separator images placed
        // around the tiles.
        Pixmap px = new Pixmap( 1, 1, Pixmap.Format.RGBA8888 );
        px.setColor( Color.GRAY );
        px.fill();


        this.pad(game.smallUnit);
        this.padTop(game.smallUnit * 3);

        Skin skin = getSkin();

        Table scrollHolder = new Table(skin);
        // The scroll area takes the first row and expands to fill the dialog, and the control row
        // sits below it.
        this.add(scrollHolder).expand().fill();
        this.row();
        Table controlTable = new Table(skin);
        this.add(controlTable);

        Table table = new Table( skin );


        // Both sizes are rounded to whole units. For example, unitSize 10 gives tiles 250 wide.
        float unitSizeH = Math.round( game.unitSize * 25 );
        float unitSizeV = Math.round( game.largeUnit * 2.2f );

        TextureRegion bulletImage = game.getAssets().getUiControlsRegion("grey_circle");
        TextureRegion tickImage = game.getAssets().getUiControlsRegion("blue_boxTick");

        for( int index = 0; index < choices.length; ++index )
        {
            String text = choices[index];
            // Holds a copy of the index for the click listener, because the loop variable changes
            // and cannot be captured.
            final int choiceIndex = index;

            ChoiceTile b = new ChoiceTile(skin);
            b.pad(game.smallUnit);

            TextureRegion selImg = (index == selectedIndex ? tickImage : bulletImage);
            float pressShift = unitSizeV * 0.75f;
            b.setup(unitSizeH, unitSizeV, text, selImg, null, pressShift);

            b.addListener( new ClickListener()
            {
                @Override
                public void clicked(InputEvent event, float x, float y)
                {
                    // A null listener is allowed, and the tile then just closes the dialog.
                    if( listener != null )
                        listener.select( choiceIndex );
                    ChoiceDialog.this.hide();
                }
            } );

            table.row();
            // A separator goes before each tile. Its height is 1% of the tile height but at least
            // 1, so a tile height of 88 gives 1.0 and 250 gives 2.5.
            table.add( new Image( new Texture( px ) ) ).size( unitSizeH, Math.max(1.0f, unitSizeV / 100) ).pad(game.smallUnit / 4);;
            table.row();
            table.add( b ).size( unitSizeH, unitSizeV ).padLeft(game.smallUnit / 4).padRight(game.smallUnit / 4);
        }

        // A final separator closes the list, so every tile has a line above and below it.
        table.row();
        table.add( new Image( new Texture( px ) ) ).size( unitSizeH, Math.max(1.0f, unitSizeV / 100) ).pad(game.smallUnit / 4);;

        ScrollPane scrollPane = new ScrollPane(table, skin, "scrollpane_transparent");
        // Horizontal scrolling is disabled and vertical scrolling is left on, so long lists scroll
        // only up and down.
        scrollPane.setScrollingDisabled( true, false );

        scrollHolder.add(scrollPane);




        TextButton closeBut = new TextButton( game.getString("but_label_close"), skin, "button_normal" );
        closeBut.addListener( new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                hide();
            }
        } );

        // The close button is sized from its own preferred size, at 1.5 times its width and 1.3
        // times its height.
        controlTable.add(closeBut).size( closeBut.getWidth() * 1.5f, closeBut.getHeight() * 1.3f ).padTop(game.smallUnit);
    }

}
