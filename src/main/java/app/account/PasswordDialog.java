/*
 * Builds a libGDX scene2d dialog that collects the current password, a new one and its repetition,
 * then asks the server to change it. build lays out three named field buttons and a submit button
 * that starts disabled, and stores the stage. onShown then finds those buttons by name on that
 * stage and attaches a caption and an error label to each, so build must run first. Tapping a
 * field opens a text prompt through requestInput; the listener stores the trimmed text in oldPass,
 * newPass or confirmPass, shows it masked, and refreshSubmit re-checks all three to set the submit
 * button. submitChange turns the passwords into keys and sends them behind a progress card.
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
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import app.cipher.StringUtils;
import app.context.AppContext;
import app.context.ResultCallback;
import app.context.UiStrings;
import app.online.ErrorMessages;
import app.online.ServerClient;
import app.platform.PlatformInput;
import app.ui.BaseDialog;
import app.ui.ButtonStyler;
import app.ui.LabelFactory;
import app.ui.LayoutUtils2;
import app.ui.TextInputDialog;

public class PasswordDialog extends BaseDialog {
    /**
     * Color built from an RGBA8888 int, given to the error label that createFieldLabel attaches
     * under each field.
     */
    private static final Color LABEL_COLOR = new Color(0xFF5722FF);
    private String oldPass = "";
    private String newPass = "";
    private String confirmPass = "";
    /**
     * Set true by the first accepted prompt input and never reset; while it is false,
     * refreshSubmit keeps the submit button disabled and untouchable.
     */
    private boolean edited = false;
    private ServerClient server;
    private AppContext context;
    private ResultCallback notifier;
    private Stage stage;
    /**
     * Error labels for the old, new and repeated password at indexes 0, 1 and 2, matching
     * addonIndex. They are filled in onShown, and an entry stays null if createFieldLabel finds no
     * button with that name.
     */
    private Label[] fieldLabels = new Label[3];
    /**
     * Assigned at the end of build; after that only refreshSubmit changes its state.
     */
    private Button submitButton;

    public PasswordDialog(AppContext context, String title, ResultCallback notifier) {
        super(title, context.getSkin(), "dialog");
        this.context = context;
        this.notifier = notifier;
        // Shared client from ServerClient.getInstance; submitChange sends the request through it
        // and updates its profile on success.
        this.server = ServerClient.getInstance();
    }

    /**
     * Looks up the field button by actor name under the stage root and adds two tiny left-aligned
     * labels to it with factors 0.85 and 0.15: the caption text and an empty one in LABEL_COLOR.
     * The empty one is returned so errors can be written into it later; null is returned when no
     * actor has that name. Needs the stage field set by build.
     */
    private Label createFieldLabel(String inputFieldName, String text) {
        Skin skin = getSkin();
        float baseLabelHeight = context.getAssets().getSkin().lineHeight;

        TextButton button = stage.getRoot().findActor(inputFieldName);
        if (button != null) {
            LabelFactory.addLabel(button, text, skin, "label_tiny",
                baseLabelHeight, 0.85f, Align.left);

            Label topLabel = LabelFactory.addLabel(button, "", skin,
                "label_tiny", baseLabelHeight, 0.15f, Align.left);
            topLabel.setColor(LABEL_COLOR);
            return topLabel;
        }

        return null;
    }

    /**
     * Re-validates every stored value, not only the one just typed. It writes the rules error
     * under each invalid field, clears it under each valid one, and counts the failures. Example:
     * after only the old password is typed, newPass and confirmPass are still empty and
     * isValidPass rejects empty text. So errors is at least 2 and, since edited is true, the
     * submit button turns red and untouchable.
     */
    private void refreshSubmit() {
        int errors = 0;

        for (int i = 0; i <= 2; i++) {
            String inputValue = "";

            switch (i) {
                case 1:
                    inputValue = newPass;
                    break;
                case 2:
                    inputValue = confirmPass;
                    break;
                case 0:
                    inputValue = oldPass;
                    break;
            }

            boolean noError = isValidPass(i, inputValue);
            fieldLabels[i].setText(noError ? "" : getMessage(i, 3));
            if (!noError) {
                errors++;
            }
        }

        // Three outcomes: no input yet gives a disabled, untouchable, white button; input with no
        // errors gives an enabled, touchable, white one; input with errors leaves it not disabled
        // but untouchable and red.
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
     * The string depends on stringType alone: 1 is the prompt label, 2 the allowed-characters
     * hint, 3 and 4 both the password rules error, and any other type an empty string. addonIndex
     * does not change the result.
     */
    private String getMessage(int addonIndex, int stringType) {
        switch (stringType) {
            case 1:
                return UiStrings.localize(context, UiStrings.registerPasswordLabel);
            case 2:
                return UiStrings.localize(context, UiStrings.allowedCharsHintPassword);
            case 3:
                return UiStrings.localize(context, UiStrings.passwordRulesError);
            case 4:
                return UiStrings.localize(context, UiStrings.passwordRulesError);
        }

        return "";
    }

    /**
     * Prompts for field addonIndex (0 old, 1 new, 2 repeat) with an empty preset, so the stored
     * password is never placed in the prompt. The listener below handles the answer; canceling
     * leaves every value and label as it was.
     */
    private void editPassword(Actor button, final int addonIndex) {
        final TextButton inputButton = (TextButton) button;
        Input.TextInputListener listener = new Input.TextInputListener() {
            @Override
            public void input(String text) {
                edited = true;
                // Trimming happens before validation and storage, so surrounding spaces never
                // become part of a stored password.
                text = text.trim();

                if (!StringUtils.isEmpty(text)) {
                    // An invalid value is reported through the notifier but is still stored and
                    // shown; refreshSubmit then marks the field and blocks submitting.
                    if (!isValidPass(addonIndex, text)) {
                        notifier.onResult(getMessage(addonIndex, 4));
                    }

                    switch (addonIndex) {
                        case 0:
                            oldPass = text;
                            break;
                        case 1:
                            newPass = text;
                            break;
                        case 2:
                            confirmPass = text;
                            break;
                    }

                    // clear error
                    fieldLabels[addonIndex].setText("");

                    // password fields
                    String userText = "";
                    // Each of the three fields shows the value masked; for a seven-character
                    // entry, maskText asks StringUtils.repeatChar for seven '*' characters.
                    switch (addonIndex) {
                        case 2:
                            userText = maskText(text);
                            break;
                        case 1:
                            userText = maskText(text);
                            break;
                        case 0:
                            userText = maskText(text);
                            break;
                    }

                    inputButton.setText(userText);
                    // Runs after the new value is stored so the check sees it, and refills the
                    // error label cleared just above when the value fails.
                    refreshSubmit();
                }
            }

            @Override
            public void canceled() {
                // Nothing to do
            }
        };

        String text = inputButton.getText().toString().trim();
        String label = getMessage(addonIndex, 1);
        String hint = getMessage(addonIndex, 2);
        // The type argument is passed empty, so requestInput uses the allowed-characters hint from
        // getMessage type 2.
        requestInput(listener, label, "", hint);
    }

    /**
     * Empty text fails at once. Indexes 0, 1 and 2 all apply the same StringUtils.isValidCode
     * check with bounds 4 and 16, and any other index fails.
     */
    private boolean isValidPass(int addonIndex, String text) {
        if (StringUtils.isEmpty(text)) {
            return false;
        }

        switch (addonIndex) {
            case 2:
                return StringUtils.isValidCode(text, 4, 16);
            case 1:
                return StringUtils.isValidCode(text, 4, 16);
            case 0:
                return StringUtils.isValidCode(text, 4, 16);
        }
        return false;
    }

    /**
     * Derives keys from the stored passwords with StringUtils.toKey, so the server receives keys
     * rather than the typed text. It is reached only from the submit button, which refreshSubmit
     * makes untouchable while any field fails, and it does not re-run isValidPass itself.
     */
    private void submitChange() {
        // derive keys from the entered passwords
        final String oldKey = StringUtils.toKey(oldPass);
        final String newKey = StringUtils.toKey(newPass);

        // check if passes match
        final String repeatKey = StringUtils.toKey(confirmPass);
        // The new and repeated passwords are compared as derived keys; on a mismatch, the notifier
        // shows the error and no request is sent.
        if (!newKey.equals(repeatKey)) {
            notifier.onResult(UiStrings.localize(context, UiStrings.passwordMismatchError));
            return;
        }

        // server response card
        final AnimatedTextDialog card = new AnimatedTextDialog(context,
            UiStrings.localize(context, UiStrings.sendingDataMessage), new AnimatedTextDialog.ShowListener() {
            @Override
            public void onShow(final AnimatedTextDialog card) {
                // The request starts from the card's onShow callback, so it goes out only once the
                // progress card is displayed; both outcomes hide the card first.
                server.changePassword(oldKey, newKey, new ServerClient.Callback() {
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        card.hide();
                        ErrorMessages.showError(notifier, context, errorCode, errorMessage);

                        // Error code 21 additionally calls onAccept on the notifier, the same call
                        // made on success.
                        if (errorCode == 21) {
                            notifier.onAccept();
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        card.hide();
                        // repeatKey equals newKey after the check above; the profile is updated
                        // and saved to the app preferences before the caller is told of success.
                        server.getProfile().setPassword(repeatKey);
                        server.getProfile().save(context.getPrefs());
                        notifier.onAccept();
                    }
                });
            }
        }); // end of listener

        // build prepares the card's layout before show places it on the stage stored by this
        // dialog's build.
        card.build().show(stage);
    }

    /**
     * Returns an empty string for empty input, otherwise one '*' per character of text.
     */
    private String maskText(String text) {
        if (StringUtils.isEmpty(text)) {
            return "";
        }
        return StringUtils.repeatChar(text.length(), '*');
    }

    /**
     * Lays out the fields and the footer. Width comes from the stage: 75% of it in landscape and
     * 92% in portrait or square, rounded. Example: an 800 by 480 stage gives a 600-wide dialog,
     * and each field and button is 95% of that, 570.
     */
    @Override
    public void build(Stage stage) {
        this.stage = stage;
        TextureAtlas atlas = context.getAssets().getUiAtlas();
        final float stageWidth = stage.getWidth();
        final float stageHeight = stage.getHeight();
        final float baseLabelHeight = context.getAssets().getSkin().lineHeight;
        final float percent = (stageWidth > stageHeight) ? 0.75f : 0.92f;
        final float dialogWidth = Math.round(stageWidth * percent);
        // A quarter of the line height, cut to a whole number: a line height of 18 gives 4, used
        // as top padding of the footer buttons.
        final float separator = (int) (baseLabelHeight / 4);

        pad(baseLabelHeight);
        // Top padding of three line heights replaces the top part of the uniform line-height
        // padding set just before.
        padTop(3 * baseLabelHeight);

        Skin skin = getSkin();
        Table table = new Table(skin);
        add(table).expand().fill();
        row();

        // footer
        Table tableButtons = new Table(skin);
        add(tableButtons);

        Table core = new Table(skin);

        final float textPass = dialogWidth * 0.95f;
        // labels
        final float optionHeight = LayoutUtils2.labelHeight(skin, "default") * 5f;

        // One listener serves all three field buttons and dispatches on the actor name. These
        // names must stay equal to the ones setName assigns below and onShown passes to
        // createFieldLabel.
        ClickListener clickListener = new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                final Actor actor = event.getListenerActor();
                String actorName = actor.getName();
                if (actorName.equals("passold")) {
                    editPassword(actor, 0);
                } else if (actorName.equals("passnew1")) {
                    editPassword(actor, 1);
                } else if (actorName.equals("passnew2")) {
                    editPassword(actor, 2);
                }
            }
        };

        // Each field starts with its current value masked; the values begin as empty strings, so
        // the buttons start with no text.
        TextButton oldPassButton = new TextButton(maskText(oldPass), skin, "button_normal");
        oldPassButton.setName("passold");
        oldPassButton.addListener(clickListener);
        oldPassButton.getLabel().setWrap(true);
        ButtonStyler.apply(oldPassButton, ButtonStyler.ButtonStyle.STYLE_TRANSPARENT, atlas);
        Cell cell = core.add(oldPassButton);
        cell.size(textPass, optionHeight * 1.0f).padTop(baseLabelHeight);
        core.row();

        TextButton newPassButton = new TextButton(maskText(newPass), skin, "button_normal");
        newPassButton.setName("passnew1");
        newPassButton.addListener(clickListener);
        ButtonStyler.apply(newPassButton, ButtonStyler.ButtonStyle.STYLE_TRANSPARENT, atlas);
        core.add(newPassButton).size(textPass, optionHeight * 1.0f).padTop(baseLabelHeight);
        core.row();

        TextButton confirmPassButton = new TextButton(maskText(confirmPass), skin, "button_normal");
        confirmPassButton.setName("passnew2");
        confirmPassButton.addListener(clickListener);
        ButtonStyler.apply(confirmPassButton, ButtonStyler.ButtonStyle.STYLE_TRANSPARENT, atlas);
        core.add(confirmPassButton).size(textPass, optionHeight * 1.0f).padTop(baseLabelHeight);
        core.row();

        // Horizontal scrolling is turned off, so the fields scroll only vertically when they do
        // not fit.
        final ScrollPane scroller = new ScrollPane(core, skin, "scrollpane_transparent");
        table.add(scroller).width(textPass);
        scroller.setScrollingDisabled(true, false);

        TextButton favoriteButton = new TextButton(UiStrings.localize(context, UiStrings.savePasswordButton), skin,
            "button_big");
        favoriteButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                submitChange();
            }
        });
        tableButtons.add(favoriteButton).size(textPass, favoriteButton.getHeight() * 1.1f).padTop(separator)
            .expand().padLeft(baseLabelHeight).padRight(baseLabelHeight);
        tableButtons.row();
        // Submitting stays impossible until the first input reaches refreshSubmit.
        favoriteButton.setDisabled(true);
        favoriteButton.setTouchable(Touchable.disabled);
        this.submitButton = favoriteButton;

        Button closeButton = new TextButton(UiStrings.localize(context, UiStrings.closeButton), skin,
            "button_big");
        closeButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // Closes the dialog without contacting the server.
                hide();
            }
        });
        tableButtons.add(closeButton).size(textPass, closeButton.getHeight() * 1.1f).padTop(separator)
            .expand().padLeft(baseLabelHeight).padRight(baseLabelHeight);
        tableButtons.row();
    }

    /**
     * Attaches caption and error labels in the index order 0, 1, 2 that refreshSubmit and the
     * input listener use.
     */
    @Override
    public void onShown(Stage stage) {
        fieldLabels[0] = createFieldLabel("passold",
            UiStrings.localize(context, UiStrings.oldPasswordLabel));
        fieldLabels[1] = createFieldLabel("passnew1",
            UiStrings.localize(context, UiStrings.newPasswordLabel));
        fieldLabels[2] = createFieldLabel("passnew2",
            UiStrings.localize(context, UiStrings.repeatPasswordLabel));
    }

    @Override
    public void hide() {
        super.hide();
    }

    /**
     * Uses the platform's own prompt when the context has a PlatformInput and the app is not
     * running on desktop; otherwise it shows the in-app TextInputDialog on this dialog's stage.
     * The help text becomes the hint only when the preset value type is empty.
     */
    public void requestInput(Input.TextInputListener listener, String typeHeader, String type, String help) {
        String hint;
        if (StringUtils.isEmpty(type)) {
            hint = help;
        } else {
            hint = "";
        }

        PlatformInput input = context.getPlatform();
        if (input != null && Gdx.app.getType() != Application.ApplicationType.Desktop) {
            input.promptText(listener, typeHeader, type, hint);
            return;
        }

        TextInputDialog.show(listener, context, getStage(), typeHeader, type, hint);
    }

    /**
     * Creates a dialog with the localized change-password title and shows it on the given stage;
     * the notifier receives the messages and the onAccept calls.
     */
    public static void open(final AppContext context, final Stage stage, final ResultCallback notifier) {
        PasswordDialog playlistDialog = new PasswordDialog(context,
            UiStrings.localize(context, UiStrings.changePasswordTitle), notifier);
        playlistDialog.show(stage);
    }
}
