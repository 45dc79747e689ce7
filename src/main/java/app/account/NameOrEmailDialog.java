/*
 * Lets a user ask the server for a password reset by entering a nickname or e-mail address. build
 * lays out one tappable row that shows the current entry, a help label, and a column of buttons.
 * onShown then finds that row by its actor name and attaches a prompt label and a status label to
 * it. Tapping the row opens a text prompt; the trimmed answer is stored in input, checked by
 * isValid, and refreshButtons restyles the send button. Sending shows a progress dialog, calls the
 * server, and reports the outcome through the ResultCallback.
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
import app.ui.ButtonStyler;
import app.ui.LabelFactory;
import app.ui.LayoutUtils2;
import app.ui.TextInputDialog;

public class NameOrEmailDialog extends BaseDialog {

    /**
     * Tint applied to the status label that createLabelRow creates.
     */
    private static final Color mutedColor = new Color(0xFF5722FF);

    private Stage stage;
    private Button continueButton;
    private Label statusLabel;

    private AppContext context;
    private ResultCallback callback;
    private ServerClient client;

    /**
     * Becomes true on the first prompt answer, even a blank one, and is the gate refreshButtons
     * uses to leave the first "no entry yet" state.
     */
    private boolean hasInput = false;
    /**
     * Holds the last non-blank trimmed answer; it starts empty, so the row first shows no text.
     */
    private String input = "";


    public NameOrEmailDialog(AppContext context, String title, ResultCallback callback) {
        super(title, context.getSkin(), "dialog");

        this.context = context;
        this.callback = callback;

        client = ServerClient.getInstance();
    }

    /**
     * Searches the stage root for the TextButton with the given name, so the dialog must already
     * be on the stage. It adds the prompt label and an empty status label into that button and
     * returns the status label, or null if no actor has that name. refreshButtons and editName use
     * statusLabel without a null check, so the name passed here must match the one set in build.
     */
    private Label createLabelRow(String field, String prompt) {
        Skin skin = getSkin();
        float d = context.getAssets().getSkin().charWidth;

        TextButton input = stage.getRoot().findActor(field);
        if (input != null) {
            LabelFactory.addLabel(input, prompt, skin, "label_tiny", d, 0.85f, Align.left);
            Label status = LabelFactory.addLabel(input, "", skin, "label_tiny", d, 0.15f, Align.left);
            status.setColor(mutedColor);
            return status;
        }
        return null;
    }

    private void refreshButtons() {
        int errors = 0;
        // Both passes check the same stored input, so errors ends as either 0 or 2.
        for (int i = 0; i <= 1; i++) {
            String value = input;
            boolean valid = isValid(value);

            statusLabel.setText(valid ? "" : UiStrings.localize(context, UiStrings.invalidNicknameOrEmailError));
            if (!valid) {
                errors++;
            }
        }

        // There are three outcomes. With no entry yet, the button is disabled, untouchable and
        // white. With a valid entry, it is enabled, touchable and white. With an invalid entry
        // such as "abc", which is under four characters, it is not flagged disabled but is
        // untouchable and red, so it receives no clicks.
        if (hasInput) {
            if (errors == 0) {
                continueButton.setDisabled(false);
                continueButton.setTouchable(Touchable.enabled);
                continueButton.setColor(Color.WHITE);
            } else {
                continueButton.setDisabled(false);
                continueButton.setTouchable(Touchable.disabled);
                continueButton.setColor(Color.RED);
            }
        } else {
            continueButton.setDisabled(true);
            continueButton.setTouchable(Touchable.disabled);
            continueButton.setColor(Color.WHITE);
        }
    }

    private void editName(final Actor listenerActor) {
        final TextButton textButton = (TextButton) listenerActor;
        Input.TextInputListener listener = new Input.TextInputListener() {
            @Override
            public void input(String input2) {
                // This is set before the blank check, but a blank answer skips refreshButtons, so
                // the button keeps its current state.
                hasInput = true;

                input2 = input2.trim();
                if (!StringUtils.isEmpty(input2)) {
                    // Invalid text is reported through the callback but is still stored and shown;
                    // refreshButtons then turns the button red.
                    if (!isValid(input2)) {
                        callback.onResult(UiStrings.localize(context, UiStrings.invalidNicknameOrEmailError));
                    }

                    input = input2;
                    // Cleared here, then set again by refreshButtons according to validity.
                    statusLabel.setText("");
                    textButton.setText(input);

                    refreshButtons();
                }
            }

            @Override
            public void canceled() {
            }
        };

        // The row's current text prefills the prompt; promptText drops the hint whenever this is
        // non-empty.
        String oldValue = textButton.getText().toString().trim();
        promptText(listener, UiStrings.localize(context, UiStrings.nicknameOrEmailLabel), oldValue, "");
    }

    /**
     * Text shorter than four characters fails at once. Any text containing "@" goes to the e-mail
     * check with bounds 4 and 64. Other text, such as "bob1", goes to the alphanumeric check with
     * bounds 4 and 24.
     */
    private boolean isValid(String input) {
        if (StringUtils.isEmpty(input) || input.length() < 4) {
            return false;
        }
        if (input.contains("@")) {
            return StringUtils.isEmail(input, 4, 64);
        }
        return StringUtils.isAlphanumeric(input, 4, 24);
    }

    /**
     * The request is sent only from onShow, so the progress dialog is already visible, and both
     * outcomes hide it. The stored input is read at the moment of sending.
     */
    private void submit() {
        new AnimatedTextDialog(context, UiStrings.localize(context, UiStrings.sendingDataMessage), new AnimatedTextDialog.ShowListener() {
            @Override
            public void onShow(final AnimatedTextDialog dialog) {
                client.requestPasswordReset(input, new ServerClient.Callback() {
                    @Override
                    public void onError(int result, String message) {
                        dialog.hide();
                        ErrorMessages.showError(callback, context, result, message);
                        // For server result 21, callback.onAccept also runs after the error is
                        // shown. On any error path this dialog itself stays open.
                        if (result == 21) {
                            callback.onAccept();
                        }
                    }

                    @Override
                    public void onSuccess(String message) {
                        dialog.hide();

                        String success = UiStrings.localize(context, UiStrings.passwordSentMessage);
                        // The text is wrapped in libGDX colour markup tags, and this dialog closes
                        // only on success.
                        callback.onResult("[GREEN]" + success + "[]");

                        hide();
                    }
                });
            }
        }).build().show(stage);
    }


    @Override
    public void build(Stage stage) {
        this.stage = stage;

        TextureAtlas atlas = context.getAssets().getUiAtlas();
        float sw = stage.getWidth();
        float sh = stage.getHeight();

        float d = context.getAssets().getSkin().charWidth;

        // Width fraction is 0.75 in landscape and 0.92 in portrait. For example, a 1280x720 stage
        // gives 960, and columnWidth below gives 912.
        float dialogWidth = sw > sh ? 0.75f : 0.92f;
        dialogWidth = Math.round(sw * dialogWidth);

        // Integer truncation applies here; for example, d = 10 gives pad 5 and padSmall 2.
        int pad = (int) (d / 2);
        int padSmall = (int) (d / 4);

        pad(d);
        padTop(d * 3);

        Skin skin = getSkin();
        Table mainTable = new Table(skin);
        add(mainTable).expand().fill();
        row();

        Table buttonTable = new Table(skin);
        add(buttonTable);

        Table listTable = new Table(skin);

        float columnWidth = dialogWidth * 0.95f;
        // The entry row is five default-label heights tall.
        float labelHeight = LayoutUtils2.labelHeight(skin, "default") * 5.0f;

        String value = input;
        TextButton row = new TextButton(value, skin, "button_normal");
        // createLabelRow looks the row up by this name from onShown.
        row.setName("nameoremail");
        row.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Actor listenerActor = event.getListenerActor();
                editName(listenerActor);
            }
        });
        // Wrapping keeps a long address inside the column width.
        row.getLabel().setWrap(true);

        ButtonStyler.apply(row, ButtonStyler.ButtonStyle.STYLE_TRANSPARENT, atlas);

        listTable.add(row).size(columnWidth, labelHeight * 1.0f).padTop(d);
        listTable.row();

        String infoText = UiStrings.localize(context, UiStrings.recoverPasswordHelp);
        Label infoLabel = new Label(infoText, skin, "label_tiny");
        infoLabel.setWrap(true);
        infoLabel.setColor(Color.LIGHT_GRAY);
        listTable.add(infoLabel).width(columnWidth).padLeft(padSmall).padTop(pad).padBottom(pad);
        listTable.row();

        ScrollPane scrollPane = new ScrollPane(listTable, skin, "scrollpane_transparent");
        mainTable.add(scrollPane).width(columnWidth);
        // Only vertical scrolling stays enabled.
        scrollPane.setScrollingDisabled(true, false);

        String buttonLabel = UiStrings.localize(context, UiStrings.sendNewPasswordButton);
        TextButton button = new TextButton(buttonLabel, skin, "button_big");
        ButtonStyler.setScale(button, 0.65f);
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                submit();
            }
        });
        buttonTable.add(button).size(columnWidth, button.getHeight() * 1.1f).padTop(padSmall).expand().padLeft(d).padRight(d);
        buttonTable.row();

        // stays disabled until a name or e-mail has been entered
        button.setDisabled(true);
        button.setTouchable(Touchable.disabled);
        // The send button is kept so that refreshButtons can change its state after each entry.
        continueButton = button;

        // The guest button appears only for a level-0 profile whose password is hidden. Pressing
        // it creates a guest profile from the device id, closes the dialog, then calls onAccept.
        if (client.getProfile().level == 0 && client.getProfile().isPasswordHidden()) {
            buttonLabel = UiStrings.localize(context, UiStrings.createGuestButton);
            button = new TextButton(buttonLabel, skin, "button_big");
            ButtonStyler.setScale(button, 0.65f);
            button.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    client.getProfile().createGuest(context.getDeviceId());
                    hide();
                    callback.onAccept();
                }
            });
            buttonTable.add(button).size(columnWidth, button.getHeight() * 1.1f).padTop(padSmall).expand().padLeft(d).padRight(d);
            buttonTable.row();
        }

        buttonLabel = UiStrings.localize(context, UiStrings.closeButton);
        button = new TextButton(buttonLabel, skin, "button_big");
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hide();
            }
        });
        buttonTable.add(button).size(columnWidth, button.getHeight() * 1.1f).padTop(padSmall).expand().padLeft(d).padRight(d);
        buttonTable.row();

    }

    /**
     * The native platform prompt is used only when a platform input exists and the app is not
     * running on desktop. Otherwise an in-game TextInputDialog opens on this dialog's stage.
     */
    public void promptText(Input.TextInputListener listener, String title, String text, String hint) {
        if (!StringUtils.isEmpty(text)) {
            hint = "";
        }
        PlatformInput platformInput = context.getPlatform();
        if (platformInput != null && (Gdx.app.getType() != Application.ApplicationType.Desktop)) {
            platformInput.promptText(listener, title, text, hint);
        } else {
            TextInputDialog.show(listener, context, getStage(), title, text, hint);
        }
    }

    /**
     * Opens the dialog titled with the localized forgot-password text.
     */
    public static void show(AppContext context, final Stage stage, ResultCallback callback) {
        NameOrEmailDialog dialog = new NameOrEmailDialog(context, UiStrings.localize(context, UiStrings.forgotPasswordButton), callback);
        dialog.show(stage);
    }

    @Override
    public void onShown(Stage stage) {
        // This is done here rather than in build because createLabelRow finds the row through the
        // stage root.
        this.statusLabel = createLabelRow("nameoremail", UiStrings.localize(context, UiStrings.nicknameOrEmailLabel));
    }

    @Override
    public void hide() {
        super.hide();
    }

}
