/*
 * Builds the dialog for buying or restoring premium. A wrapped message and a status label sit in
 * an upper table, and a row of buy, restore and close buttons sits below it. build sizes the text
 * column from the stage. The shared status field is written only when a buy request fails, so the
 * dialog stays open to show why; restore and close hide the dialog straight away.
 */
package app.ui2;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.ui.BaseDialog;

/**
 * The premium (ads removed) purchase: buy or restore it through the platform (codes 12 and 13; the store's
 * product ids start with the game's name).
 * The platform answers with onPlatformMessage 4 (granted) or 6 (nothing to restore); a platform that
 * cannot sell answers the buy request with a non-zero code, and the dialog says so.
 */
public class ShareText extends BaseDialog {

    final CardGame app;
    final GameContext game;
    Label status;

    public ShareText(CardGame app) {
        super(app.settings.getString("buy_premium_title"), app.settings.getSkin(), "dialog");
        this.app = app;
        // game is the same object as app.settings; it supplies the strings and the smallUnit
        // spacing used throughout build.
        this.game = app.settings;
    }

    @Override
    public void build(Stage stage) {
        pad(game.smallUnit);
        padTop(game.smallUnit * 3);

        Skin skin = getSkin();
        // Text takes half the stage width in landscape and 80% in portrait, rounded. For example,
        // a 1280 by 720 stage gives 640, and a 720 by 1280 stage gives 576.
        float width = Math.round(stage.getWidth() * ((stage.getWidth() > stage.getHeight()) ? 0.5f : 0.8f));

        Table table = new Table(skin);
        add(table).expand().fill();
        row();

        Table below = new Table(skin);
        add(below);

        Label message = new Label(game.getString("buy_premium_msg"), skin);
        message.setWrap(true);
        table.add(message).width(width).pad(game.smallUnit / 2);
        table.row();

        // Starts with no text; only the buy handler fills it, after the platform refuses the
        // request.
        status = new Label("", skin, "label_small");
        status.setWrap(true);
        table.add(status).width(width).pad(game.smallUnit / 2);

        TextButton buyButton = new TextButton(game.getString("buy_premium_buy"), skin, "button_big");
        buyButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The dialog hides only when the platform returns 0 for the purchase request; any
                // other code keeps it open with the unavailable message.
                if (app.callPlatform(12, game.getGameName() + "noads") == 0) {
                    hide();
                } else {
                    status.setText(game.getString("buy_premium_unavailable"));
                }
            }
        });
        // Each button is 1.5 times its natural width and 1.3 times its height. The first pads only
        // its right side, the middle one both sides and the last only its left, so neighbouring
        // buttons end up one smallUnit apart.
        below.add(buyButton).size(buyButton.getWidth() * 1.5f, buyButton.getHeight() * 1.3f).padTop(game.smallUnit).padRight(game.smallUnit / 2);

        TextButton restoreButton = new TextButton(game.getString("buy_premium_restore"), skin, "button_big");
        restoreButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The restore request's return code is not checked; the dialog closes before the
                // call is made.
                hide();
                app.callPlatform(13, game.getGameName());
            }
        });
        below.add(restoreButton).size(restoreButton.getWidth() * 1.5f, restoreButton.getHeight() * 1.3f).padTop(game.smallUnit).padLeft(game.smallUnit / 2).padRight(game.smallUnit / 2);

        TextButton closeButton = new TextButton(game.getString("but_label_close"), skin, "button_big");
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hide();
            }
        });
        below.add(closeButton).size(closeButton.getWidth() * 1.5f, closeButton.getHeight() * 1.3f).padTop(game.smallUnit).padLeft(game.smallUnit / 2);
    }
}
