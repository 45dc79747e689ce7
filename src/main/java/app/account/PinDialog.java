/*
 * Builds a libGDX scene2d dialog for confirming an account with a numeric PIN. build shows a hint
 * naming the email address the server client reports, a field button for the PIN, a tappable
 * resend label, and a verify button that starts disabled. onShown then attaches the field's
 * caption and status labels and at once calls sendEmail(1), which sends confirmPinCode with an
 * empty PIN and reports the address taken from the reply. Typing into the field stores the trimmed
 * PIN, shows it unmasked, and refreshSubmit decides whether verifying is allowed. The verify
 * button sends the PIN through requestReset, the resend label calls sendEmail(2), and each request
 * runs behind a progress card.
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

public class PinDialog extends BaseDialog {
    /**
     * Color built from an RGBA8888 int, given to the status label that createFieldLabel attaches
     * to the PIN field.
     */
    private static final Color LABEL_COLOR = new Color(0xFF5722FF);
    /**
     * The resend label from build; sendEmail makes it untouchable and grey after an error or a
     * reported send.
     */
    private Label emailLabel = null;
    /**
     * Trimmed PIN as last typed, kept even when it failed validation; requestReset sends this
     * value.
     */
    private String pin = "";
    /**
     * Set true by the first accepted prompt input and never reset; while it is false,
     * refreshSubmit keeps the verify button disabled.
     */
    private boolean edited = false;
    private ServerClient server;
    private AppContext context;
    private ResultCallback notifier;
    private Stage stage;
    /**
     * One status label, at index 0 to match addonIndex; it is set in onShown and stays null if
     * createFieldLabel finds no button named "pin".
     */
    private Label[] statusLabels = new Label[1];
    private Button submitButton;
    /**
     * Kept so requestReset can color the field red on error code 320.
     */
    private TextButton pinButton;

    public PinDialog(AppContext context, String title, ResultCallback notifier) {
        super(title, context.getSkin(), "dialog");
        this.context = context;
        this.notifier = notifier;
        this.server = ServerClient.getInstance();
    }

    /**
     * Finds the field button by actor name under the stage root and adds two tiny left-aligned
     * labels with factors 0.85 and 0.15: the caption and an empty one in LABEL_COLOR. The empty
     * one is returned for status text, and null is returned when no actor has the name. Needs the
     * stage stored by build.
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
     * Makes one pass for the single PIN field, writes the invalid-PIN error or clears it, and
     * counts failures. Example: when the stored PIN fails isValidPin, errors is 1 and, with edited
     * true, the button is left not disabled but untouchable and red.
     */
    private void refreshSubmit() {
        int errors = 0;

        for (int i = 0; i <= 0; i++) {
            String inputValue = "";

            switch (i) {
                case 0:
                    inputValue = pin;
                    break;
            }

            boolean noError = isValidPin(i, inputValue);
            statusLabels[i].setText(noError ? "" : getMessage(i, 3));
            if (!noError) {
                errors++;
            }
        }

        // Three outcomes: before any input the button is disabled, untouchable and white; a valid
        // PIN makes it enabled, touchable and white; an invalid one leaves it not disabled but
        // untouchable and red. These states also replace the red, untouchable button left by error
        // code 320 in requestReset.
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
     * Picks the string by stringType alone: 1 the PIN label, 2 the numbers-only hint, 3 the
     * invalid-PIN error written under the field, 4 the PIN rules error sent to the notifier, and
     * any other type an empty string.
     */
    private String getMessage(int addonIndex, int stringType) {
        switch (stringType) {
            case 1:
                return UiStrings.localize(context, UiStrings.pinNumberLabel);
            case 2:
                return UiStrings.localize(context, UiStrings.onlyNumbersError);
            case 3:
                return UiStrings.localize(context, UiStrings.invalidPinError);
            case 4:
                return UiStrings.localize(context, UiStrings.pinRulesError);
        }

        return "";
    }

    /**
     * Prompts for the PIN with an empty preset, using getMessage types 1 and 2 as header and hint.
     * Canceling leaves the stored PIN and labels unchanged.
     */
    private void editPin(Actor button, final int addonIndex) {
        final TextButton inputButton = (TextButton) button;
        Input.TextInputListener listener = new Input.TextInputListener() {
            @Override
            public void input(String text) {
                edited = true;
                // Trimmed before validation, storage and display, so surrounding spaces are never
                // sent.
                text = text.trim();

                if (!StringUtils.isEmpty(text)) {
                    // An invalid PIN is reported through the notifier but is still stored and
                    // shown; refreshSubmit then marks the field and blocks verifying.
                    if (!isValidPin(addonIndex, text)) {
                        notifier.onResult(getMessage(addonIndex, 4));
                    }

                    switch (addonIndex) {
                        case 0:
                            pin = text;
                            break;
                    }

                    // clear error
                    statusLabels[addonIndex].setText("");

                    // pin field
                    String userText = "";
                    // The PIN is shown as typed rather than masked.
                    switch (addonIndex) {
                        case 0:
                            userText = text.trim();
                            break;
                    }

                    inputButton.setText(userText);
                    // Runs after the value is stored, so the check sees the new PIN and may refill
                    // the status label cleared above.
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
        // The type argument is passed empty, so requestInput uses the numbers-only hint as the
        // prompt hint.
        requestInput(listener, label, "", hint);
    }

    /**
     * Empty text fails at once. Index 0 passes only if StringUtils.isDigits accepts the text with
     * bounds 4 and 8, and any other index fails.
     */
    private boolean isValidPin(int addonIndex, String text) {
        if (StringUtils.isEmpty(text)) {
            return false;
        }

        switch (addonIndex) {
            case 0:
                return StringUtils.isDigits(text, 4, 8);
        }
        return false;
    }

    /**
     * Sends the stored PIN with confirmPinCode and a second argument of 0 once the progress card
     * is shown. It is reached only from the verify button, which refreshSubmit makes untouchable
     * while the PIN fails.
     */
    private void requestReset() {
        // server response card
        AnimatedTextDialog card =
            new AnimatedTextDialog(context, UiStrings.localize(context, UiStrings.sendingDataMessage),
                new AnimatedTextDialog.ShowListener() {
                    @Override
                    public void onShow(final AnimatedTextDialog card) {
                        server.confirmPinCode(pin, 0, new ServerClient.Callback() {
                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                card.hide();
                                ErrorMessages.showError(notifier, context, errorCode, errorMessage);

                                // Error code 21 additionally calls onAccept on the notifier. Error
                                // code 320 keeps the dialog open, turns the field red, shows the
                                // mismatch message under it, and makes the verify button
                                // untouchable and red until the next input runs refreshSubmit.
                                // refreshSubmit does not reset the field's red color.
                                if (errorCode == 21) {
                                    notifier.onAccept();
                                } else if (errorCode == 320) {
                                    pinButton.setColor(Color.RED);
                                    statusLabels[0]
                                        .setText(UiStrings.localize(context, UiStrings.pinMismatchError));
                                    submitButton.setTouchable(Touchable.disabled);
                                    submitButton.setColor(Color.RED);
                                }
                            }

                            @Override
                            public void onSuccess(String response) {
                                card.hide();
                                // The success text is prefixed with a color markup tag before
                                // going to the notifier, and onAccept follows.
                                notifier.onResult("[#CCFFCC]"
                                    + UiStrings.localize(context, UiStrings.pinOkMessage));
                                notifier.onAccept();
                            }
                        });
                    }
                }); // end of listener

        card.build().show(stage);
    }

    /**
     * Sends confirmPinCode with an empty PIN and the given protocol number behind a progress card:
     * 1 from onShown and 2 from the resend label. Error code 21 also calls onAccept on the
     * notifier.
     */
    private void sendEmail(final int protocol) {
        // server response card
        AnimatedTextDialog card =
            new AnimatedTextDialog(context, UiStrings.localize(context, UiStrings.sendingDataMessage),
                new AnimatedTextDialog.ShowListener() {
                    @Override
                    public void onShow(final AnimatedTextDialog card) {
                        server.confirmPinCode("", protocol, new ServerClient.Callback() {
                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                card.hide();
                                // After an error, the resend label is left untouchable and
                                // darkened, so the send cannot be retried through that label.
                                emailLabel.setTouchable(Touchable.disabled);
                                emailLabel.setColor(Color.DARK_GRAY);
                                ErrorMessages.showError(notifier, context, errorCode, errorMessage);

                                if (errorCode == 21) {
                                    notifier.onAccept();
                                }
                            }

                            @Override
                            public void onSuccess(String response) {
                                card.hide();

                                // The reply is searched for this marker, and the text after it is
                                // shown in parentheses after the sent message. When that text is
                                // empty, no message appears and the resend label keeps its state,
                                // so after the automatic send from onShown it stays tappable.
                                String query = ";SENT_EMAIL=";
                                String newValue = StringUtils.valueAfter(response, query);
                                if (!StringUtils.isEmpty(newValue)) {
                                    emailLabel.setTouchable(Touchable.disabled);
                                    emailLabel.setColor(Color.LIGHT_GRAY);
                                    notifier.onResult("[#CCFFCC]"
                                        + UiStrings.localize(context, UiStrings.pinSentMessage) + " (" + newValue
                                        + ")");
                                }
                            }
                        });
                    }
                }); // end of listener

        card.build().show(stage);
    }

    /**
     * Lays out the hint, field, resend label and footer. Width is 75% of the stage in landscape
     * and 92% in portrait or square, rounded, and each element is 95% of that. Example: a 480 by
     * 800 stage gives 442 (441.6 rounded), and 419.9 for each element.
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
        // Half and quarter of the line height, cut to whole numbers: a line height of 18 gives 9
        // and 4.
        final float separator = (int) (baseLabelHeight / 2);
        final float separator2 = (int) (baseLabelHeight / 4);

        pad(baseLabelHeight);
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

        ClickListener clickListener = new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                final Actor actor = event.getListenerActor();
                String actorName = actor.getName();
                if (actorName.equals("pin")) {
                    editPin(actor, 0);
                }
            }
        };

        // The address comes from the server client and is wrapped in color markup inside the help
        // text.
        String email = server.getEmail();
        String pinHint =
            UiStrings.localize(context, UiStrings.pinInputHelp) + " ([#AAFFAA]" + email + "[])";
        Label labelAlert = new Label(pinHint, skin, "label_tiny");
        labelAlert.setWrap(true);
        labelAlert.setColor(Color.LIGHT_GRAY);

        core.add(labelAlert).width(textPass).padLeft(separator2).padTop(separator).padBottom(separator);
        core.row();

        // The field starts with the current PIN text, an empty string when the dialog is first
        // built.
        TextButton pinButtonObj = new TextButton(pin, skin, "button_normal");
        pinButtonObj.setName("pin");
        pinButtonObj.addListener(clickListener);
        pinButtonObj.getLabel().setWrap(true);
        ButtonStyler.apply(pinButtonObj, ButtonStyler.ButtonStyle.STYLE_TRANSPARENT, atlas);
        Cell cell = core.add(pinButtonObj);
        cell.size(textPass, optionHeight * 1.0f).padTop(baseLabelHeight);
        core.row();
        this.pinButton = pinButtonObj;

        Label alert = new Label(UiStrings.localize(context, UiStrings.resendPinHelp),
            skin, "label_small");
        alert.setWrap(true);
        alert.setTouchable(Touchable.enabled);
        // The label calls sendEmail(2) and disables itself at once, so a second tap cannot start
        // another request while the first is pending.
        alert.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                sendEmail(2);
                alert.setTouchable(Touchable.disabled);
                alert.setColor(Color.DARK_GRAY);
            }
        });
        core.add(alert).width(textPass).padLeft(separator2).padTop(baseLabelHeight).padBottom(baseLabelHeight);
        core.row();
        // Stored so the sendEmail callbacks can change this same label.
        this.emailLabel = alert;

        final ScrollPane scroller = new ScrollPane(core, skin, "scrollpane_transparent");
        table.add(scroller).width(textPass);
        scroller.setScrollingDisabled(true, false);

        TextButton submitButtonObj = new TextButton(UiStrings.localize(context, UiStrings.verifyPinButton),
            skin, "button_big");
        submitButtonObj.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                requestReset();
            }
        });
        tableButtons.add(submitButtonObj).size(textPass, submitButtonObj.getHeight() * 1.1f)
            .padTop(separator2).expand().padLeft(baseLabelHeight).padRight(baseLabelHeight);
        tableButtons.row();
        // Verifying stays impossible until the first input reaches refreshSubmit.
        submitButtonObj.setDisabled(true);
        submitButtonObj.setTouchable(Touchable.disabled);
        this.submitButton = submitButtonObj;

        Button closeButton = new TextButton(UiStrings.localize(context, UiStrings.closeButton), skin,
            "button_big");
        closeButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // Closes the dialog without contacting the server.
                hide();
            }
        });
        tableButtons.add(closeButton).size(textPass, closeButton.getHeight() * 1.1f).padTop(separator2)
            .expand().padLeft(baseLabelHeight).padRight(baseLabelHeight);
        tableButtons.row();
    }

    /**
     * Creates the status label before the automatic send. sendEmail(1) runs every time onShown
     * runs, so showing the dialog starts a request at once.
     */
    @Override
    public void onShown(Stage stage) {
        statusLabels[0] =
            createFieldLabel("pin", UiStrings.localize(context, UiStrings.pinInputLabel));

        sendEmail(1);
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
     * Creates a dialog with the localized verify-account title and shows it on the given stage;
     * the notifier receives the messages and the onAccept calls.
     */
    public static void open(final AppContext context, final Stage stage, final ResultCallback notifier) {
        PinDialog playlistDialog = new PinDialog(context,
            UiStrings.localize(context, UiStrings.verifyAccountTitle), notifier);
        playlistDialog.show(stage);
    }
}
