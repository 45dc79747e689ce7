package app.ui2;

import app.avatar.Avatars;
import app.ui.BaseDialog;
import app.ui.LayoutUtils;
import app.ui.MessageListener;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

/**
 * Dialog for selecting an avatar from a predefined list.
 * The selected avatar is saved to game settings.
 */
public class AvatarPickerDialog extends BaseDialog {

    GameContext game;              // Game context
    MessageListener callback;      // Listener called after selection
    int playerIndex;

    /**
     * Create a new AvatarPickerDialog.
     *
     * @param game        The game context.
     * @param callback    Optional listener to notify when avatar is selected.
     * @param playerIndex The player whose avatar is chosen.
     */
    public AvatarPickerDialog(GameContext game, MessageListener callback, int playerIndex) {
        super(game.getString("window_avatar_title"), game.getSkin(), "dialog");
        this.game = game;
        this.callback = callback;
        this.playerIndex = playerIndex;
    }

    /**
     * Build and layout the dialog UI.
     *
     * @param stage The stage the dialog is shown on.
     */
    @Override
    public void build(Stage stage) {
        pad((int) game.smallUnit);
        padTop((int) (3 * game.smallUnit));
        Skin skin = getSkin();

        // Main container table
        Table container = new Table(skin);
        add(container).expand().fill().row();

        // Footer table (close button)
        Table buttons = new Table(skin);
        add(buttons);

        // Avatar grid
        Table gridTable = new Table(skin);
        int columns = LayoutUtils.isWideScreen() ? 6 : 4;
        float avatarSize = Math.round(5.0f * game.smallUnit);

        for(int i = 0; i < Avatars.names.length; i++) {
            if (i % columns == 0) {
                gridTable.row().colspan(columns); // New row every `columns` items
            }
            String avatarName = Avatars.names[i];
            TextureRegion region = game.getAssets().getAvatarRegion(avatarName);
            ImageButton button = new ImageButton(new TextureRegionDrawable(region));
            button.pad((int) (game.smallUnit/2));

            button.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    game.getSettings().setPlayerAvatar(avatarName, playerIndex);
                    // Notify the listener that the avatar changed
                    if (callback != null) {
                        callback.onMessage("avatarName");
                    }
                    hide();
                }
            });

            gridTable.add(button).size((int)avatarSize, (int)avatarSize);
            button.getImageCell().expand().fill();
        }

        // Scrollable container for grid
        ScrollPane scrollPane = new ScrollPane(gridTable, skin);
        scrollPane.setScrollbarsOnTop(true);
        container.add(scrollPane);

        // Close button
        TextButton closeBtn = new TextButton(game.getString("but_label_close"),
            skin, "button_normal");
        closeBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hide();
            }
        });
        buttons.add(closeBtn)
            .size(closeBtn.getWidth()*1.5f, closeBtn.getHeight()*1.3f)
            .padTop(game.smallUnit);
    }
}
