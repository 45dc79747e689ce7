/*
 * Shows a dialog with two action buttons, a checkbox and a close button, and forwards each choice
 * to a HelpListener. Each action button first hides the dialog, then calls its listener method.
 * The checkbox starts from the listener's canShowHelp() and reports every later change through
 * onHelpToggled().
 */
package app.account;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.context.AppContext;
import app.context.UiStrings;
import app.ui.BaseDialog;

/**
 * The chat options: add the opponent to the friends, report the opponent, and the chat notifications switch.
 */
public class HelpDialog extends BaseDialog {

    /**
     * Implemented by the caller. The dialog calls onHelpStart from the first button, onHelpEnd
     * from the second, canShowHelp once while building, and onHelpToggled on each checkbox change.
     */
    public interface HelpListener {
        void onHelpStart();

        boolean canShowHelp();

        void onHelpEnd();

        void onHelpToggled(boolean showingHelp);
    }

    AppContext context;
    HelpListener listener;

    public HelpDialog(AppContext context, HelpListener listener) {
        super(UiStrings.localize(context, UiStrings.chatTitle), context.getSkin(), "dialog");
        this.context = context;
        this.listener = listener;
    }

    public static void show(AppContext context, Stage stage, HelpListener listener) {
        new HelpDialog(context, listener).show(stage);
    }

    @Override
    public void build(Stage stage) {
        // Padding is 3% of the shorter stage side, rounded: on a 1280x720 stage, 720 gives 21.6,
        // so 22. The top gets three times that.
        float padding = Math.round(Math.min(stage.getWidth(), stage.getHeight()) * 0.03f);
        // The content is half the stage width in landscape and 80% otherwise, so 640 on 1280x720.
        float contentWidth = Math.round(stage.getWidth() * ((stage.getWidth() > stage.getHeight()) ? 0.5f : 0.8f));

        pad(padding);
        padTop(padding * 3);

        Skin skin = getSkin();

        Table table = new Table(skin);
        add(table).expand().fill();
        row();

        Table below = new Table(skin);
        add(below);

        TextButton friendButton = new TextButton(UiStrings.localize(context, UiStrings.addToFriendsButton), skin, "button_normal");
        friendButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hide();
                listener.onHelpStart();
            }
        });
        table.add(friendButton).width(contentWidth).padBottom(padding / 2);
        table.row();

        TextButton reportButton = new TextButton(UiStrings.localize(context, UiStrings.reportOpponentButton), skin, "button_normal");
        reportButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hide();
                listener.onHelpEnd();
            }
        });
        table.add(reportButton).width(contentWidth).padBottom(padding);
        table.row();

        final CheckBox notifyBox = new CheckBox(UiStrings.localize(context, UiStrings.chatNotificationsLabel), skin);
        // The initial state is set before the listener is attached, so building the dialog does
        // not call onHelpToggled.
        notifyBox.setChecked(listener.canShowHelp());
        notifyBox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                listener.onHelpToggled(notifyBox.isChecked());
            }
        });
        table.add(notifyBox).left();
        table.row();

        Label notifyLabel = new Label(UiStrings.localize(context, UiStrings.showChatNotifications), skin, "label_small");
        notifyLabel.setWrap(true);
        table.add(notifyLabel).width(contentWidth);

        TextButton closeButton = new TextButton(UiStrings.localize(context, UiStrings.closeButton), skin, "button_big");
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hide();
            }
        });
        // The close button is 1.5 times its preferred width and 1.3 times its preferred height.
        below.add(closeButton).size(closeButton.getWidth() * 1.5f, closeButton.getHeight() * 1.3f).padTop(padding);
    }
}
