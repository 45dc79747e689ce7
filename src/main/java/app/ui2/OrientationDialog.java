/*
 * Builds a modal dialog with three orientation image buttons in a scroll pane and a close button
 * below them. build must run before the dialog is shown, because the constructor only stores the
 * context and listener. Clicking an option passes its index, 0 to 2, to game.setScore. It then
 * notifies the listener with "orientation" and hides the dialog. The close button only hides the
 * dialog.
 */
package app.ui2;

import app.ui.BaseDialog;
import app.ui.MessageListener;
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

public class OrientationDialog extends BaseDialog {
    GameContext game;
    /**
     * May be null. The click handler checks for that before notifying.
     */
    MessageListener listener;

    public OrientationDialog(GameContext game, MessageListener listener) {
        super(game.getString("window_orientation_title"), game.getSkin(), "dialog");
        this.game = game;
        this.listener = listener;
    }

    @Override
    public void build(Stage stage) {
        this.pad(this.game.smallUnit);
        // The top padding is three times the side padding, which leaves room for the dialog title.
        this.padTop(this.game.smallUnit * 3f);

        Skin skin = this.getSkin();

        Table msgTbl = new Table(skin);
        this.add(msgTbl).expand().fill();
        this.row();

        Table buttonsTbl = new Table(skin);
        this.add(buttonsTbl);

        // Tabla con los botones para elegir la orientación
        Table orientationButtonsTable = new Table(skin);

        // Opciones de orientación
        float wx = Math.round(this.game.smallUnit * 6f);
        // Each pass loads the atlas region "orientation" plus the index, so the atlas must contain
        // orientation0, orientation1 and orientation2.
        for (int c = 0; c < 3; c++) {
            // Starting a new row whose cells span three columns puts each button on its own line.
            orientationButtonsTable.row().colspan(3);
            String code = "orientation" + c;
            TextureAtlas.AtlasRegion textureRegion = this.game.getAssets().uiControlsAtlas.findRegion(code);
            ImageButton btn = new ImageButton(new TextureRegionDrawable(textureRegion));
            btn.pad(this.game.smallUnit);

            // A final copy of the loop index, so each listener keeps its own value instead of the
            // changing counter.
            final int orientation = c;
            btn.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The chosen index goes to the game before the listener hears the message, so
                    // a listener can read the new value.
                    OrientationDialog.this.game.setScore(orientation);
                    if (OrientationDialog.this.listener != null) {
                        OrientationDialog.this.listener.onMessage("orientation");
                    }

                    OrientationDialog.this.hide();
                }
            });
            orientationButtonsTable.add(btn).size(wx, wx);
        }

        // Agrega la tabla al ascrollpane
        ScrollPane buttonsScrollPane = new ScrollPane(orientationButtonsTable, skin );
        buttonsScrollPane.setScrollbarsOnTop(true);
        msgTbl.add( buttonsScrollPane );

        // Boton de cerrar
        TextButton closeButton = new TextButton(this.game.getString("but_label_close"), skin, "button_big");
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                OrientationDialog.this.hide();
            }
        });

        // The close button is sized from its own preferred size: 1.5 times the width and 1.3 times
        // the height.
        buttonsTbl.add(closeButton).size(closeButton.getWidth() * 1.5f, closeButton.getHeight() * 1.3f).padTop(this.game.smallUnit);
    }
}
