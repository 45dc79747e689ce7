/*
 * Lets the user pick a number of players from counts chosen by game type. BRISCA and RALTATO use
 * Config.briscaRaltatoPlayerCounts, and every other type uses Config.defaultPlayerCounts.
 * build(stage) turns each count into a tile with an icon, a localized label and a tick or bullet
 * marker, places the tiles in a vertically scrolling table, and adds a close button below. Tapping
 * a tile passes the count itself, not its position, to the optional listener and then hides the
 * dialog. The close button hides it without reporting anything.
 */
package app.ui2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import app.game.GameType;
import app.ui.BaseDialog;
import app.ui.PlayerTile;

public class PlayerCountDialog extends BaseDialog {

    public interface OnCountSelected
    {
        public void select(int numPlayers);
    }

    GameContext game;
    OnCountSelected listener;
    /**
     * Despite its name, this holds a player count. It is matched against the entries of
     * playerCounts, not against array positions.
     */
    int selectedIndex;

    /**
     * Fixed in the constructor from the game type and read only by build.
     */
    private final int[] playerCounts;


    public PlayerCountDialog(GameContext game, OnCountSelected listener, int value) {
        super(game.getString("setplayers_numplayers"),
                game.getSkin(), "dialog");
        this.game = game;
        this.listener = listener;
        selectedIndex = value;

        // Any game type other than the two listed falls through to the default counts.
        playerCounts = (game.getGameType() == GameType.BRISCA
                      || game.getGameType() == GameType.RALTATO) ? Config.briscaRaltatoPlayerCounts
                                                                : Config.defaultPlayerCounts;
    }

    @Override
    public void build(Stage stage)
    {
        Pixmap px = new Pixmap( 1, 1, Pixmap.Format.RGBA8888 );
        px.setColor( Color.GRAY );
        px.fill();


        // The top padding is three times the side padding.
        this.pad(game.smallUnit);
        this.padTop(game.smallUnit * 3);

        Skin skin = getSkin();

        Table limitGroup = new Table(skin);
        this.add(limitGroup).expand().fill();
        this.row();
        Table controlTable = new Table(skin);
        this.add(controlTable);

        Table table = new Table( skin );


        // For example, unitSize 10 gives tiles 290 wide.
        float unitSizeH = Math.round( game.unitSize * 29 );
        float unitSizeV = Math.round( game.largeUnit * 2.4f );

        TextureRegion bulletImage = game.getAssets().getUiControlsRegion("grey_circle");
        TextureRegion tickImage = game.getAssets().getUiControlsRegion("blue_boxTick");

        for( int index = 0; index < playerCounts.length; ++index )
        {
            // The atlas region name and the string key both end with the count. For a count of 3
            // they are "numpla3" and "setplayers_numplayers_value3", and the label is shown with a
            // leading "- ".
            TextureAtlas.AtlasRegion icon = game.getAssets().uiControlsAtlas.findRegion( "numpla" + playerCounts[index] );
            String text = "- " + game.getString( "setplayers_numplayers_value" + playerCounts[index] );

            // The count is captured for the click listener, so the listener reports the value
            // rather than the loop index.
            final int count = playerCounts[index];

            PlayerTile b = new PlayerTile(skin);
            b.pad(game.smallUnit);

            // The tick is placed by value. With value 4 the tile for 4 is ticked wherever it sits
            // in the array, and no tile is ticked if 4 is absent.
            TextureRegion selImg = (count == selectedIndex ? tickImage : bulletImage);
            // Besides the icon and text, two sizes derived from the tile height are passed: 0.95
            // and 0.75 of unitSizeV.
            b.setup(unitSizeH, unitSizeV, icon, text, selImg, null, unitSizeV * 0.95f, unitSizeV * 0.75f);

            b.addListener( new ClickListener()
            {
                @Override
                public void clicked(InputEvent event, float x, float y)
                {
                    // The dialog hides even when no listener was given.
                    if( listener != null )
                        listener.select( count );
                    PlayerCountDialog.this.hide();
                }
            } );

            table.row();
            // The separator before each tile is 1% of the tile height, with a minimum of 1.
            table.add( new Image( new Texture( px ) ) ).size( unitSizeH, Math.max(1.0f, unitSizeV / 100) ).pad(game.smallUnit / 4);;
            table.row();
            table.add( b ).size( unitSizeH, unitSizeV ).padLeft(game.smallUnit / 4).padRight(game.smallUnit / 4);
        }

        table.row();
        // A trailing separator below the last tile closes the list.
        table.add( new Image( new Texture( px ) ) ).size( unitSizeH, Math.max(1.0f, unitSizeV / 100) ).pad(game.smallUnit / 4);;

        ScrollPane scrollPane = new ScrollPane(table, skin, "scrollpane_transparent");
        // Only vertical scrolling is allowed.
        scrollPane.setScrollingDisabled( true, false );

        limitGroup.add(scrollPane);




        TextButton closeBut = new TextButton( game.getString("but_label_close"), skin, "button_normal" );
        closeBut.addListener( new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                hide();
            }
        } );

        // The close button is enlarged from its preferred size to 1.5 times its width and 1.3
        // times its height.
        controlTable.add(closeBut).size( closeBut.getWidth() * 1.5f, closeBut.getHeight() * 1.3f ).padTop(game.smallUnit);
    }

}
