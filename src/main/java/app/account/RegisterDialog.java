/*
 * Shows a form with a user-name field and a password field, each a transparent TextButton that
 * opens a text prompt when clicked, plus login, forgot-password and close buttons. build lays out
 * the widgets and keeps the stage and the login button. onShown then attaches a caption and an
 * empty hint label to each field button, and those hint labels must exist before any input
 * arrives. Each accepted input is stored, shown on its button with the password masked, and
 * rechecked by updateSubmit, which writes validation hints and sets the login button's state.
 * Login sends the name and a StringUtils.toKey form of the password through the shared
 * ServerClient and reports back through the ResultCallback.
 */
package app.account;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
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
import app.cipher.StringUtils;
import app.online.ErrorMessages;
import app.online.ServerClient;
import app.platform.PlatformInput;
import app.ui.BaseDialog;
import app.ui.LabelFactory;
import app.ui.LayoutUtils2;
import app.ui.ButtonStyler;
import app.ui.TextInputDialog;

public class RegisterDialog extends BaseDialog {
    /**
     * Tint for the per-field hint labels created in buildRow.
     */
    private static final Color hintColor = new Color(0xff5722ff);
    private AppContext app;
    private ServerClient service;
    /**
     * Receives rule errors through onResult, server errors through ErrorMessages, and onAccept
     * after a successful login or an error with code 21.
     */
    private ResultCallback callback;
    /**
     * Becomes true on the first input callback, even when the entered text is blank; until then
     * updateSubmit keeps the login button disabled whatever the fields hold.
     */
    private boolean edited = false;
    /**
     * Set at the end of build; updateSubmit dereferences it, so build must run before any input
     * arrives.
     */
    private Button submitButton;
    private Stage stage;
    /**
     * Index 0 is the name hint label and index 1 the password one, matching the field numbers used
     * throughout; filled by onShown and null until then.
     */
    private Label[] valueLabels = new Label[2];

    /**
     * Hold the trimmed values last entered; both start empty, which isValid rejects.
     */
    private String userName = "";
    private String password = "";

    public RegisterDialog(AppContext app, String title, ResultCallback callback) {
        super(title, app.getSkin(), "dialog");
        this.app = app;
        this.callback = callback;
        this.service = ServerClient.getInstance();
    }

    /**
     * Finds the field button by the name build gave it and adds two labels to it: the caption and
     * an empty, hint-coloured label that is returned for later error text. Returns null when no
     * actor has that name, for example before build has added the buttons.
     */
    private Label buildRow(String name, String infoText) {
        Skin skin = getSkin();
        float textHeight = app.getAssets().getSkin().lineHeight;
        TextButton actor = (TextButton) stage.getRoot().findActor(name);
        if (actor != null) {
            LabelFactory.addLabel(actor, infoText, skin, "label_tiny", textHeight, 0.85f, Align.left);
            Label label = LabelFactory.addLabel(actor, "", skin, "label_tiny", textHeight, 0.15f, Align.left);
            label.setColor(hintColor);
            return label;
        }
        return null;
    }

    /**
     * Revalidates both stored values on every call, writing the validation-error text into each
     * invalid field's hint label and clearing it for valid ones, and counts the failures. Example:
     * with a valid name and an empty password, errors is 1, so after an edit the button turns red
     * and stops taking touches.
     */
    private void updateSubmit() {
        int errors = 0;
        for (int i = 0; i <= 1; i++) {
            int field = i;
            String text = (field == 0 ? userName : (field == 1 ? password : ""));
            boolean valid = isValid(field, text);
            String error = (valid ? "" : getHint(field, 3));
            valueLabels[field].setText(error);
            if (!valid) errors++;
        }

        // Three states: an untouched form is disabled and white; edited and valid is enabled,
        // touchable and white; edited with errors is not disabled but untouchable and red, so it
        // cannot be clicked.
        if (edited) {
            if (errors == 0) {
                submitButton.setDisabled(false);
                submitButton.setTouchable(Touchable.enabled);
                submitButton.setColor(Color.WHITE);
            } else {
                submitButton.setDisabled(false);
                submitButton.setTouchable(Touchable.disabled);
                submitButton.setColor(Color.RED);
            }
        } else {
            submitButton.setDisabled(true);
            submitButton.setTouchable(Touchable.disabled);
            submitButton.setColor(Color.WHITE);
        }
    }

    /**
     * Maps a field (0 name, 1 password) and a text kind (1 label, 2 allowed-character hint, 3
     * validation error, 4 rules error) to localized text; any other combination yields an empty
     * string.
     */
    private String getHint(int setting, int type) {
        String text = "";
        switch (setting) {
            case 0:
                if (type == 1) // Label
                    text = UiStrings.localize(app, UiStrings.playerNameLabel);
                else if (type == 2) // Hints
                    text = UiStrings.localize(app, UiStrings.allowedCharsHintNick);
                else if (type == 3) // Validation error
                    text = UiStrings.localize(app, UiStrings.invalidUsernameError);
                else if (type == 4) // Rules error
                    text = UiStrings.localize(app, UiStrings.usernameRulesError);
                break;
            case 1:
                if (type == 1) // Label
                    text = UiStrings.localize(app, UiStrings.registerPasswordLabel);
                else if (type == 2) // Hints
                    text = UiStrings.localize(app, UiStrings.allowedCharsHintPassword);
                else if (type == 3) // Validation error
                    text = UiStrings.localize(app, UiStrings.invalidPasswordError);
                else if (type == 4) // Rules error
                    text = UiStrings.localize(app, UiStrings.passwordRulesError);
                break;
        }
        return text;
    }

    /**
     * Opens a text prompt for one field; the listener runs later, when input arrives, and stores
     * the result before calling updateSubmit.
     */
    private void editField(final Actor actor, final int field) {
        final TextButton button = (TextButton) actor;

        Input.TextInputListener listener = new Input.TextInputListener() {
            @Override
            public void input(String text) {
                // Set before the blank check, so even a blank entry marks the form as edited.
                edited = true;
                String textTrim = text.trim();
                // Blank input after trimming is ignored: the stored value, button text and hints
                // stay unchanged.
                if (!StringUtils.isEmpty(textTrim)) {
                    // An invalid value is still stored and shown; the rules error only goes to the
                    // callback, and updateSubmit then blocks the login button.
                    if (!isValid(field, textTrim)) {
                        callback.onResult(getHint(field, 4));
                    }
                    switch (field) {
                        case 0:
                            userName = textTrim;
                            break;
                        case 1:
                            password = textTrim;
                            break;
                    }
                    // Cleared here, but updateSubmit below writes the error again when the value
                    // still fails validation.
                    valueLabels[field].setText("");
                    String caption = "";
                    switch (field) {
                        case 0:
                            // The leading space pads the visible name, and the trim when the
                            // prompt reopens removes it. Example: "alice" shows as " alice" and is
                            // offered back as "alice".
                            caption = " " + textTrim;
                            break;
                        case 1:
                            // One asterisk per character, so the length shows but the text does
                            // not.
                            caption = maskPassword(textTrim);
                            break;
                    }
                    button.setText(caption);
                    updateSubmit();
                }
            }

            @Override
            public void canceled() {
            }
        };

        String value = button.getText().toString().trim();
        // The masked caption is never offered as a prefill; the password prompt always starts
        // empty.
        if (field == 1) value = ""; // Hide password
        String hint = getHint(field, 1);
        String message = getHint(field, 2);
        // The field label is the prompt title; the allowed-character hint is the message, which
        // showTextInput uses only when the prefill is empty.
        showTextInput(listener, hint, value, message);
    }

    /**
     * Empty text always fails; the name must pass StringUtils.isAlphanumeric and the password
     * StringUtils.isValidCode, with the bounds 4 to 24 and 4 to 16 passed through. Any other field
     * number fails.
     */
    private boolean isValid(int field, String text) {
        if (StringUtils.isEmpty(text))
            return false;
        else {
            switch (field) {
                case 0: // Validate username
                    return StringUtils.isAlphanumeric(text, 4, 24);
                case 1: // Validate password
                    return StringUtils.isValidCode(text, 4, 16);
            }
        }
        return false;
    }

    /**
     * Shows a progress dialog and starts the login request from its onShow, so the request begins
     * only once that dialog is displayed; both response paths hide it first.
     */
    private void submit() {
        new AnimatedTextDialog(app, UiStrings.localize(app, UiStrings.sendingDataMessage), new AnimatedTextDialog.ShowListener() {
            public void onShow(AnimatedTextDialog dialog) {
                // The server receives only this StringUtils.toKey form of the password, not the
                // entered text.
                String encodedPassword = StringUtils.toKey(password);
                service.login(userName, encodedPassword, new ServerClient.Callback() {
                    @Override
                    public void onError(int code, String message) {
                        dialog.hide();
                        ErrorMessages.showError(callback, app, code, message);
                        // Error code 21 also completes the flow through onAccept after its message
                        // has been shown.
                        if (code == 21) {
                            callback.onAccept();
                        }
                    }

                    @Override
                    public void onSuccess(String data) {
                        dialog.hide();
                        // The response data is loaded into the service before the profile is read
                        // back and saved to the app preferences, so this order matters.
                        service.loadUserInfo(data);
                        service.getProfile().save(app.getPrefs());
                        callback.onAccept();
                    }
                });
            }
        }).build().show(stage);
    }

    /**
     * Example: "abc12" becomes "*****"; empty input yields an empty string.
     */
    private String maskPassword(String text) {
        return StringUtils.isEmpty(text) ? "" : StringUtils.repeatChar(text.length(), '*');
    }

    @Override
    public void build(Stage stage) {
        // Kept for buildRow and submit, which need the stage outside build.
        this.stage = stage;
        TextureAtlas atlas = app.getAssets().getUiAtlas();
        float width = stage.getWidth();
        float height = stage.getHeight();
        float textHeight = app.getAssets().getSkin().lineHeight;
        // Landscape uses 75% of the stage width and portrait 92%. Example: a 1280x720 stage gives
        // a dialog width of 960 and a width2 of 912.
        float dialogColumns = width > height ? 0.75f : 0.92f;
        float dialogWidth = Math.round(width * dialogColumns);
        // Half and a quarter of the line height, truncated to whole units; a line height of 30
        // gives 15 and 7.
        int spacing = (int) (textHeight / 2);
        int padding = (int) (textHeight / 4);
        float initialCorrection = textHeight;

        pad(textHeight);
        padTop(initialCorrection * 3f);

        // Dialog horizontal layout
        Skin skin = getSkin();
        Table verticalTable = new Table(skin);

        Table contentTable = new Table(skin);
        // The outer dialog table stacks an expanding area for the scrollable fields above the area
        // for the action buttons.
        add(verticalTable).expand().fill();
        row();
        add(contentTable);

        // Main vertical layout
        Table rootTable = new Table(skin);

        float width2 = dialogWidth * 0.95f;
        // Each field button is five default-label heights tall.
        float rowHeight = LayoutUtils2.labelHeight(skin, "default") * 5f;
        float rowPad = textHeight;

        // Name and password fields
        int rows = 2;
        for (int i = 0; i < rows; i++) {
            // Text fields (TextButtons)
            ClickListener sfListener = new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    Actor actor = event.getListenerActor();
                    String name = actor.getName();
                    // Dispatches by actor name, so these names must match the ones set below and
                    // looked up in onShown.
                    if (name.equals("name"))
                        editField(actor, 0);
                    else if (name.equals("password"))
                        editField(actor, 1);
                }
            };

            TextButton button;
            if (i == 0) {
                // Buttons start with the stored values, which are empty for a new dialog.
                button = new TextButton(userName, skin, "button_normal");
                button.setName("name");
            } else {
                button = new TextButton(maskPassword(password), skin, "button_normal");
                button.setName("password");
            }

            button.addListener(sfListener);
            // Only the name caption wraps.
            if (i == 0) button.getLabel().setWrap(true);
            ButtonStyler.ButtonStyle style = ButtonStyler.ButtonStyle.STYLE_TRANSPARENT;
            ButtonStyler.apply(button, style, atlas);

            // Add the text field into the layout
            rootTable.add(button).size(width2, rowHeight * 1f).padTop(rowPad * 1f);
            rootTable.row();
        }

        // Help label
        String helpText = UiStrings.localize(app, UiStrings.loginHelpText);
        Label helpLabel = new Label(helpText, skin, "label_tiny");
        helpLabel.setWrap(true);
        helpLabel.setColor(Color.LIGHT_GRAY);

        rootTable.add(helpLabel).width(width2).padLeft(padding).padTop(spacing).padBottom(spacing);
        rootTable.row();

        // Scroll panel layout
        ScrollPane scrollPane = new ScrollPane(rootTable, skin, "scrollpane_transparent");
        verticalTable.add(scrollPane).width(width2);
        // Scrolls vertically only.
        scrollPane.setScrollingDisabled(true, false);

        // Accept button
        String submitLabel = UiStrings.localize(app, UiStrings.loginButton);
        // Shadows the field until the assignment below.
        TextButton submitButton = new TextButton(submitLabel, skin, "button_big");
        submitButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                submit();
            }
        });
        contentTable.add(submitButton).size(width2, submitButton.getHeight() * 1.1f).padTop(padding).expand().padLeft(textHeight).padRight(textHeight);
        contentTable.row();
        // Starts disabled and untouchable; only updateSubmit can enable it.
        submitButton.setDisabled(true);
        submitButton.setTouchable(Touchable.disabled);

        // Kept so it can be enabled once the input is valid
        this.submitButton = submitButton;

        // Forgot password button
        String forgotLabel = UiStrings.localize(app, UiStrings.forgotPasswordButton);
        Actor forgotButton = new TextButton(forgotLabel + "...", skin, "button_big");
        forgotButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Passes the same callback on, so results from that dialog reach the same
                // receiver.
                NameOrEmailDialog.show(app, stage, callback);
            }
        });
        contentTable.add(forgotButton).size(width2, forgotButton.getHeight() * 1.1f).padTop(padding).expand().padLeft(textHeight).padRight(textHeight);
        contentTable.row();

        // Close button
        String close = UiStrings.localize(app, UiStrings.closeButton);
        Actor closeButton = new TextButton(close, skin, "button_big");
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hide();
            }
        });
        contentTable.add(closeButton).size(width2, closeButton.getHeight() * 1.1f).padTop(padding).expand().padLeft(textHeight).padRight(textHeight);
        contentTable.row();
    }

    @Override
    public void onShown(Stage stage) {
        // Runs after build has put the field buttons on the stage; the returned labels are what
        // updateSubmit and editField write into.
        valueLabels[0] = buildRow("name", UiStrings.localize(app, UiStrings.loginNicknameLabel));
        valueLabels[1] = buildRow("password", UiStrings.localize(app, UiStrings.passwordLabel));
    }

    public void showTextInput(Input.TextInputListener listener, String title, String text, String message) {
        // The message becomes the editable hint only when there is no prefill; with a prefill that
        // argument is empty.
        String editText = StringUtils.isEmpty(text) ? message : "";
        PlatformInput keyboard = app.getPlatform();
        // Uses the platform prompt off the desktop when one is available; otherwise a
        // TextInputDialog on this dialog's stage.
        if (keyboard != null && Gdx.app.getType() != Application.ApplicationType.Desktop)
            keyboard.promptText(listener, title, text, editText);
        else
            TextInputDialog.show(listener, app, getStage(), title, text, editText);
    }

    /**
     * Builds the dialog with the localized login title and shows it on the given stage.
     */
    public static void show(AppContext app, Stage stage, ResultCallback callback) {
        String caption = UiStrings.localize(app, UiStrings.userLoginTitle);
        RegisterDialog dialog = new RegisterDialog(app, caption, callback);
        dialog.show(stage);
    }

	/**
	 * Only delegates to BaseDialog.hide; within this class the close button calls it.
	 */
	@Override
	public void hide() {
		super.hide();
	}
}
