/*
 * Shows an account menu with four option buttons in a vertically scrolling list and a close button
 * below it. Each option opens another account dialog on the same stage and passes the same
 * callback on. build lays out the widgets and gives every button one shared click listener, which
 * tells them apart by user object or, for the close button, by actor name. onShown finds the first
 * option by the name build gave it and adds a yellow PIN hint when the current profile's password
 * is not hidden and is not remembered.
 */
package app.account;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import app.context.AppContext;
import app.context.ResultCallback;
import app.context.UiStrings;
import app.online.OnlineLogin;
import app.online.ServerClient;
import app.ui.BaseDialog;
import app.ui.LabelFactory;

public class AccountMenuDialog extends BaseDialog {
    AppContext app;
    ResultCallback callback;

    public AccountMenuDialog(AppContext app, String title, ResultCallback callback) {
        super(title, app.getSkin(), "dialog");
        this.app = app;
        this.callback = callback;
    }

    /**
     * Creates the dialog with a localized title and shows it on the given stage; the callback is
     * never called here and is only handed on to whichever sub-dialog gets opened.
     */
    public static void show(AppContext app, Stage stage, ResultCallback callback) {
        String caption = UiStrings.localize(app, UiStrings.accountOptionsTitle);
        AccountMenuDialog dialog = new AccountMenuDialog(app, caption, callback);
        dialog.show(stage);
    }

    @Override
    public void build(Stage stage) {
        float width = stage.getWidth();
        float height = stage.getHeight();
        // Every size in the layout comes from the skin's line height, truncated to an int; for
        // example, a line height of 20 gives spacing 10, padding 5 and top padding 60.
        float textHeight = (int) app.getAssets().getSkin().lineHeight;
        int spacing = (int) (textHeight / 2);
        int padding = (int) (textHeight / 4);
        pad(textHeight);
        padTop(textHeight * 3);

        // Dialog horizontal layout
        Skin skin = getSkin();
        Table verticalTable = new Table(skin);

        Table contentTable = new Table(skin);

        // The scrolling options take the first row and its spare space, and the close button sits
        // in the row beneath.
        add(verticalTable).expand().fill().padTop(padding);
        row();
        add(contentTable);

        // Create buttons
        boolean mobile = width > height;
        // A stage wider than tall gets buttons at 65% of its width, otherwise 85%; for example,
        // 1280 wide gives 832.
        float ratio = mobile ? 0.65f : 0.85f;
        float width2 = Math.round(width * ratio);

        // Main vertical layout
        Table rootTable = new Table(skin);

        ClickListener sfListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Actor actor = event.getListenerActor();
                // Option buttons carry their index as the user object, while the close button has
                // none and is matched by its name instead.
                if (actor.getUserObject() != null) {
                    int option = (Integer) actor.getUserObject();
                    // Indexes 0 to 3 match the captions set in the loop below, and any other value
                    // does nothing.
                    switch (option) {
                        case 0:
                            ProfileDialog.show(app, stage, callback);
                            break;
                        case 1:
                            RegisterDialog.show(app, stage, callback);
                            break;
                        case 2:
                            PlayerListDialog2.show(app, stage, callback);
                            break;
                        case 3:
                            PlayerListDialog.show(app, stage, callback);
                            break;
                    }
                } else {
                    String name = actor.getName();
                    if (name.equals("close")) hide();
                }
            }
        };

        float scale = 0.85f;
        int rows = 4; // 4 rows or options
        for (int i = 0; i < rows; i++) {
            String caption = "";
            switch (i) {
                case 0:
                    caption = UiStrings.localize(app, UiStrings.playerEditTitle);
                    break;
                case 1:
                    caption = UiStrings.localize(app, UiStrings.recoverAccountTitle);
                    break;
                case 2:
                    caption = UiStrings.localize(app, UiStrings.friendsTitle);
                    break;
                case 3:
                    caption = UiStrings.localize(app, UiStrings.blockedUsersTitle);
                    break;
            }
            // Every caption ends with an ellipsis, since each option opens a further dialog.
            caption += "...";
            TextButton button = new TextButton(caption, skin, "button_big");
            button.getLabel().setFontScale(scale);
            // onShown looks up "but_user_opt0" by this name, so changing the prefix would stop the
            // hint from appearing.
            button.setName("but_user_opt" + i);
            button.setUserObject(new Integer(i));
            button.addListener(sfListener);
            // The first button is 1.45 times its preferred height and the others 1.25 times.
            float height2 = button.getHeight() * (i == 0 ? 1.45f : 1.25f);
            rootTable.add(button).size(width2, Math.round(height2)).padTop(spacing).expand().padLeft(padding).padRight(padding);
            rootTable.row();
        }

        // Scroll panel layout
        ScrollPane scrollPane = new ScrollPane(rootTable, skin, "scrollpane_transparent");
        verticalTable.add(scrollPane);
        // Horizontal scrolling is turned off, so the list only scrolls vertically.
        scrollPane.setScrollingDisabled(true, false);

        // Buttons
        String button = UiStrings.localize(app, UiStrings.closeButton);
        Actor fakeButton = new TextButton(button, skin, "button_big");
        fakeButton.setName("close");
        fakeButton.addListener(sfListener);
        contentTable.add(fakeButton).size(width2, fakeButton.getHeight() * 1.1f).padTop(textHeight).expand().padLeft(spacing).padRight(spacing);
        contentTable.row();
    }

    @Override
    public void onShown(Stage stage) {
        OnlineLogin profile = ServerClient.getInstance().getProfile();
        // The hint needs a profile to exist, its password not hidden, and its remember flag false.
        if ((profile != null) && !profile.isPasswordHidden() && !profile.remember) {
            // The search covers the whole stage root, not just this dialog.
            TextButton actor = (TextButton) stage.getRoot().findActor("but_user_opt0");
            if (actor != null) {
                String warning = UiStrings.localize(app, UiStrings.verifyWithPinHint);
                Label label = LabelFactory.addLabel(actor, warning, getSkin(), "label_tiny", 0.5f, 0.15f, Align.center);
                label.setColor(Color.YELLOW);
            }
        }
    }
}
