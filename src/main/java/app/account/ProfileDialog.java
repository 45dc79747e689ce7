/*
 * Shows a dialog where the current player edits their online profile: nickname, avatar, email,
 * country and, when the session profile hides its password, a password. The constructor copies the
 * session profile into a local OnlineLogin. build lays out named buttons inside a scroll pane, and
 * onShown, which must follow build, attaches caption and status labels found by those names. Each
 * edit goes through editField, pickCountry or the avatar picker into the local profile, sets
 * modified and calls refreshValidation, which makes the save button usable only when every checked
 * field passes. submitProfile sends the local profile to the server and, on success, reloads it,
 * saves it and reports acceptance through the navigator.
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
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import app.cipher.StringUtils;
import app.context.AppContext;
import app.context.CountryList;
import app.context.ResultCallback;
import app.context.UiStrings;
import app.online.ErrorMessages;
import app.online.OnlineLogin;
import app.online.ServerClient;
import app.platform.PlatformInput;
import app.ui.BaseDialog;
import app.ui.ButtonStyler;
import app.ui.LabelFactory;
import app.ui.LayoutUtils2;
import app.ui.TextInputDialog;

public class ProfileDialog extends BaseDialog {

    private AppContext app;
    private ResultCallback navigator;
    private ServerClient session;
    /**
     * Working copy of the session profile. Edits land here and reach the session only when
     * submitProfile reloads the server's reply.
     */
    private OnlineLogin profile = new OnlineLogin();
    /**
     * Indexed by field type: 0 avatar, 1 name, 2 password, 3 email. onShown fills it, and an entry
     * is null when its button was not built, as the password one is for registered accounts.
     */
    private Label[] statusLabels = new Label[4];
    /**
     * Set only in onShown for registered accounts with remember on. It is hidden once the email is
     * edited, because the new address no longer matches the verified one.
     */
    private Label emailHintLabel = null;
    /**
     * Colour of the status labels that refreshValidation fills with error text.
     */
    private static final Color labelColor = new Color(0xff5722ff);
    /**
     * Holds 100 until build derives it from the stage size. pickCountry reuses it to cap the
     * country label width at 60 percent.
     */
    private float contentWidth = 100;
    private Stage stage;
    private Button submitButton;

    /**
     * Stays false until the first edit. While it is false, refreshValidation keeps the save button
     * disabled even if every field is valid.
     */
    private boolean modified = false;
    /**
     * Set in the constructor from isPasswordHidden. It decides whether the password row, the
     * mandatory-fields note or the email verification prompts, and the change-password button are
     * built.
     */
    private boolean guestMode = true;
    private CountryList countries = new CountryList();

    /**
     * Icons currently drawn over the avatar and country buttons. They are kept so the refresh
     * methods can remove the old icon before adding a new one.
     */
    Image avatarImage = null;
    Image countryImage = null;

    public ProfileDialog(AppContext context, String title, ResultCallback navigator) {
        super(title, context.getSkin(), "dialog");
        this.app = context;
        this.navigator = navigator;
        this.session = ServerClient.getInstance();
        this.countries.load(context, true);
        OnlineLogin currentProfile = session.getProfile();
        // A hidden password starts the profile from empty password, email and country, and sets
        // the avatar token to "0". In guest mode refreshValidation therefore flags password and
        // email as errors until the player fills them in.
        if (currentProfile.isPasswordHidden()) {
            // Cliente sin reg
            profile.token = "0";
            profile.username = currentProfile.username;
            profile.password = "";
            profile.email = "";
            profile.country = "";
            guestMode = true;
        } else {
            // Cliente registrado
            profile.token = currentProfile.token;
            profile.username = currentProfile.username;
            profile.password = currentProfile.password;
            profile.email = currentProfile.email;
            profile.country = currentProfile.country;
            profile.remember = currentProfile.remember;
            guestMode = false;
        }
    }

    /**
     * Looks up the button by its name and returns null when no such button is on the stage. It
     * adds a caption at 85 percent of the button's width and a second, empty label at 15 percent,
     * and returns the second one.
     */
    private Label addFieldLabel(String id, String message) {
        Skin skin = getSkin();
        float spacing = app.getAssets().getSkin().charWidth;
        TextButton button = stage.getRoot().findActor(id);
        if (button == null) {
            return null;
        }
        Label label = LabelFactory.addLabel(button, message, skin, "label_tiny", spacing, 0.85f,
                Align.left);
        label = LabelFactory.addLabel(button, "", skin, "label_tiny", spacing, 0.15f,
                Align.left);
        // Only the returned status label gets the error colour. The caption label is not kept
        // anywhere.
        label.setColor(labelColor);
        return label;
    }

    /**
     * Runs after every edit and expects onShown to have filled statusLabels for each field type it
     * checks. Each failing field gets its inline error text, each passing field gets an empty
     * label, and errc counts the failures. For example, a guest with name "ab", which is shorter
     * than 4, has errc 1, so once modified the save button turns red and ignores touches.
     */
    private void refreshValidation() {
        int errc = 0;
        String text;
        boolean hasError;
        for (int type = 1; type <= 3; type++) {
            // Registered accounts have no password button, so statusLabels[2] is null for them and
            // their password is not checked here.
            if (!guestMode && type == 2) {
                continue;
            }

            String t = "";
            if (type == 1) {
                t = profile.username;
            } else if (type == 2) {
                t = profile.password;
            } else if (type == 3) {
                t = profile.email;
            }
            hasError = !isValidField(type, t);
            Label label = statusLabels[type];
            text = "";
            if (hasError) {
                text = getFieldMessage(type, 3);
            }
            label.setText(text);
            if (hasError) {
                errc++;
            }
        }

        // Three states: untouched is disabled and white, edited with errors is red and
        // untouchable, and edited with no errors is white and clickable.
        if (modified) {
            if (errc == 0) {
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
     * Maps a field type (1 name, 2 password, 3 email) and a message kind to localized text. Kind 1
     * is the prompt title, 2 the allowed-characters hint, 3 the inline error and 4 the rules
     * message. Any other pair returns an empty string.
     */
    private String getFieldMessage(int type, int kind) {
        String text = "";

        if (type == 1) {// name
            if (kind == 1) {
                text = UiStrings.localize(app, UiStrings.playerNameLabel);
            } else if (kind == 2) {
                text = UiStrings.localize(app, UiStrings.allowedCharsHintNick);
            } else if (kind == 3) {
                text = UiStrings.localize(app, UiStrings.invalidUsernameError);
            } else if (kind == 4) {
                text = UiStrings.localize(app, UiStrings.usernameRulesError);
            }
        } else if (type == 2) {// password
            if (kind == 1) {
                text = UiStrings.localize(app, UiStrings.registerPasswordLabel);
            } else if (kind == 2) {
                text = UiStrings.localize(app, UiStrings.allowedCharsHintPassword);
            } else if (kind == 3) {
                text = UiStrings.localize(app, UiStrings.invalidPasswordError);
            } else if (kind == 4) {
                text = UiStrings.localize(app, UiStrings.passwordRulesError);
            }
        } else if (type == 3) {// email
            if (kind == 1) {
                text = UiStrings.localize(app, UiStrings.validEmailMessage);
            } else if (kind == 2) {
                text = UiStrings.localize(app, UiStrings.emailRequiredMessage);
            } else if (kind == 3) {
                text = UiStrings.localize(app, UiStrings.invalidEmailError);
            } else if (kind == 4) {
                text = UiStrings.localize(app, UiStrings.emailRulesError);
            }
        }
        return text;
    }

    /**
     * Opens a text prompt for the clicked button. The listener writes the trimmed result into the
     * profile, updates the button text and re-runs validation.
     */
    private void editField(Actor actor, int fieldType) {
        final TextButton b = (TextButton) actor;
        Input.TextInputListener textInputListener = new Input.TextInputListener() {
            @Override
            public void input(String value) {
                // modified is set before the empty check, so even an empty entry marks the dialog
                // as changed while keeping the stored value.
                modified = true;
                String val = value.trim();
                if (StringUtils.isEmpty(val)) {
                    return;
                }
                boolean ok = isValidField(fieldType, val);
                // An invalid value is reported through the navigator but still stored and shown.
                // refreshValidation then puts the error text back on the field's status label.
                if (!ok) {
                    navigator.onResult(getFieldMessage(fieldType, 4));
                }
                if (fieldType == 1) {
                    profile.username = val;
                } else if (fieldType == 2) {
                    profile.password = val;
                } else if (fieldType == 3) {
                    profile.email = val;
                }
                statusLabels[fieldType].setText("");
                String s = "";
                if (fieldType == 1) {
                    s = " " + val;
                } else if (fieldType == 2) {
                    s = maskPassword(val);
                } else if (fieldType == 3) {
                    s = val;
                }
                b.setText(s);
                refreshValidation();
                // A new email hides the verified-email hint.
                if (fieldType == 3 && emailHintLabel != null) {
                    emailHintLabel.setVisible(false);
                }
            }

            @Override
            public void canceled() {
            }
        };

        String value = b.getText().toString().trim();
        // The password prompt starts empty instead of showing the asterisks on the button.
        String text = fieldType == 2 ? "" : value;
        String hint = getFieldMessage(fieldType, 1);
        String msg = getFieldMessage(fieldType, 2);
        showTextInput(textInputListener, hint, text, msg);
    }

    /**
     * Empty or null values always fail. The length limits are 4 to 24 for names, 4 to 16 for
     * passwords and 4 to 64 for emails, and any other type fails.
     */
    private boolean isValidField(int type, String val) {
        if (StringUtils.isEmpty(val)) {
            return false;
        }
        if (type == 1) {
            return StringUtils.isAlphanumeric(val, 4, 24);
        } else if (type == 2) {
            return StringUtils.isValidCode(val, 4, 16);
        } else if (type == 3) {
            return StringUtils.isEmail(val, 4, 64);
        }
        return false;
    }

    /**
     * Returns one asterisk per character, so "abcd" becomes "****". An empty or null input gives
     * an empty string.
     */
    private String maskPassword(String text) {
        if (StringUtils.isEmpty(text)) {
            return "";
        }
        return StringUtils.repeatChar(text.length(), '*');
    }

    /**
     * The profile token is used as a region name in the game atlas. If no region matches, the old
     * icon is still removed and no new one is added.
     */
    private void refreshAvatar() {
        if (avatarImage != null) {
            avatarImage.remove();
        }
        TextureAtlas.AtlasRegion region = app.getAssets().getGameAtlas().findRegion(profile.token);
        TextButton button = stage.getRoot().findActor("avatar");
        if (button != null && region != null) {
            avatarImage = LabelFactory.setIcon(button, region, 0.70f, 0.5f, 0.45f);
        }
    }

    /**
     * An empty country or one with no icon-atlas region leaves the country button without a flag
     * once the old one is removed.
     */
    private void refreshCountryFlag() {
        if (countryImage != null) {
            countryImage.remove();
        }
        if (!StringUtils.isEmpty(profile.country)) {
            TextureAtlas.AtlasRegion region = app.getAssets().getIconAtlas().findRegion(profile.country);
            if (region != null) {
                TextButton button = stage.getRoot().findActor("country");
                if (button != null) {
                    countryImage = LabelFactory.setIcon(button, region, 0.36f, 0.10f, 0.50f);
                }
            }
        }
    }

    /**
     * Shows a loading dialog and waits for it to appear before sending the update. Both callbacks
     * hide that dialog first.
     */
    private void submitProfile() {
        AnimatedTextDialog loader = new AnimatedTextDialog(app, UiStrings.localize(app, UiStrings.sendingDataMessage),
                new AnimatedTextDialog.ShowListener() {
            @Override
            public void onShow(final AnimatedTextDialog dialog) {
                // The whole local profile is sent, including unchanged fields.
                session.updateProfile(profile, new ServerClient.Callback() {
                    @Override
                    public void onSuccess(String answer) {
                        dialog.hide();
                        // perfil actualizado, recargamos y guardamos la info del usuario.
                        session.loadUserInfo(answer);
                        OnlineLogin p = session.getProfile();
                        p.save(app.getPrefs());
                        navigator.onAccept();
                    }

                    @Override
                    public void onError(int code, String answer) {
                        dialog.hide();
                        ErrorMessages.showError(navigator, app, code, answer);
                        // After the error message, code 21 still closes the flow through onAccept,
                        // the same way a success does.
                        if (code == 21) {
                            navigator.onAccept();
                        }
                    }
                });
            }
        });
        loader.show(stage);
    }

    /**
     * Opens the country list. A selection stores the code, relabels the country button and
     * refreshes the flag and validation.
     */
    private void pickCountry() {
        EntryListDialog.EntrySelectionCallback onSelection = new EntryListDialog.EntrySelectionCallback() {
            @Override
            public void onSelected(String code) {
                profile.country = code;
                TextButton button = stage.getRoot().findActor("country");
                if (button != null) {
                    button.setText(countries.getCountryName(code));
                    // The font scale is reset before shrinking so that scales from earlier shrinks
                    // do not pile up.
                    button.getLabel().setFontScale(1.0f);
                    LayoutUtils2.shrinkLabelToWidth(button.getLabel(), contentWidth * 0.60f);
                }
                refreshCountryFlag();
                modified = true;
                refreshValidation();
            }
        };
        EntryListDialog picker = new EntryListDialog(app, onSelection);
        picker.show(stage);
    }

    /**
     * Builds the layout once, against the parent stage. Every size derives from the skin's
     * charWidth and the stage size, and the named buttons are the keys later used by findActor.
     */
    @Override
    public void build(final Stage parent) {
        stage = parent;
        TextureAtlas uiAtlas = app.getAssets().getUiAtlas();
        float width = parent.getWidth();
        float height = parent.getHeight();

        float ui = app.getAssets().getSkin().charWidth;
        // Landscape uses 75 percent of the width, and portrait uses 92 percent. A 1280x720 stage
        // gives 960, and a 720x1280 stage gives 662.4, rounded to 662.
        contentWidth = width > height ? width * 0.75f : width * 0.92f;
        contentWidth = Math.round(contentWidth);
        // The paddings are truncated to whole pixels, so with a charWidth of 13 the padding is 6
        // and the compact padding is 3.
        float padding = (int) (ui / 2);
        float compactPadding = (int) (ui / 4);
        float topPadding = ui * 3.0f;
        this.pad(ui);
        this.padTop(topPadding);

        Skin skin = getSkin();
        Table tContent = new Table(skin);
        this.add(tContent).expand().fill();
        this.row();

        Table tButtons = new Table(skin);
        this.add(tButtons);
        Table tScroll = new Table(skin);

        float labelHeight = LayoutUtils2.labelHeight(skin, "default");
        float buttonWidth = contentWidth * 0.95f;
        float buttonHeight = labelHeight * 5f;


        // One listener serves every field button and dispatches on the actor's name. The avatar
        // case opens an image picker whose selection replaces the token.
        ClickListener clickListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Actor actor = event.getListenerActor();
                String label = actor.getName();
                if (label.equals("name")) {
                    editField(actor, 1);
                } else if (label.equals("password")) {
                    editField(actor, 2);
                } else if (label.equals("email")) {
                    editField(actor, 3);
                } else if (label.equals("country")) {
                    pickCountry();
                } else if (label.equals("avatar")) {
                    ImagePickerDialog.SelectionCallback iconCallback = new ImagePickerDialog.SelectionCallback() {
                        @Override
                        public void onSelected(String code) {
                            profile.token = code;
                            modified = true;
                            refreshAvatar();
                            refreshValidation();
                        }
                    };
                    ImagePickerDialog picker = new ImagePickerDialog(app, iconCallback);
                    picker.show(parent);
                }
            }
        };
        // Shared by the verification prompts so that tapping any of them opens the PIN dialog.
        ClickListener infoListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                PinDialog.open(app, parent, navigator);
            }
        };

        // Anchuras columnas de nombres
        float avatarWidth = buttonWidth * 0.22f;
        // Name and avatar share one row. With a buttonWidth of 912 the avatar gets 200.64, and the
        // name gets the rest minus the padding.
        float nameWidth = buttonWidth - avatarWidth - padding;
        // Avatar
        Table tRow = new Table();
        TextButton button = new TextButton("", skin,"button_normal" );
        // These names are also the lookup keys for addFieldLabel, refreshAvatar,
        // refreshCountryFlag and pickCountry, so renaming one breaks those lookups.
        button.setName("avatar");
        button.addListener(clickListener);
        ButtonStyler.apply(button, ButtonStyler.ButtonStyle.STYLE_TRANSPARENT, uiAtlas);
        Cell cell = tRow.add(button);
        cell.size(avatarWidth, buttonHeight*1.0f).padTop(padding);

        // The space keeps the name off the button edge and matches the text that editField writes
        // back.
        TextButton b = new TextButton( " " + profile.username , skin, "button_big");
        b.getLabel().setAlignment(Align.left);
        b.setName("name");
        b.addListener(clickListener);
        ButtonStyler.apply(b, ButtonStyler.ButtonStyle.STYLE_TRANSPARENT, uiAtlas);
        tRow.add(b).size(nameWidth, buttonHeight * 1.0f).padLeft(padding).padTop(padding);
        tScroll.add(tRow);
        tScroll.row();

        // Only guest mode gets a password row. In that mode its status label exists, so
        // refreshValidation can check it.
        if (guestMode) {// ---------------------------------------------------------------------
            // Password
            TextButton dName = new TextButton(maskPassword(profile.password), skin, "button_normal");
            dName.setName("password");
            dName.addListener(clickListener);
            ButtonStyler.apply(dName, ButtonStyler.ButtonStyle.STYLE_TRANSPARENT, uiAtlas);
            tScroll.add(dName).size(buttonWidth, buttonHeight * 1.0f).padTop(ui);
            tScroll.row();
        }
        // Email
        TextButton dEmail = new TextButton(profile.email, skin, "button_normal");


        dEmail.setName("email");
        dEmail.addListener(clickListener);
        dEmail.getLabel().setWrap(true);
        ButtonStyler.apply(dEmail, ButtonStyler.ButtonStyle.STYLE_TRANSPARENT, uiAtlas);
        tScroll.add(dEmail).size(buttonWidth, buttonHeight * 1.0f).padTop(ui);
        tScroll.row();

        // Country
          String nick = countries.getCountryName(profile.country);
        TextButton dCountry = new TextButton(nick, skin,"button_normal");
        dCountry.setName("country");
        dCountry.addListener(clickListener);
        dCountry.getLabel().setWrap(false);
        LayoutUtils2.shrinkLabelToWidth(dCountry.getLabel(), contentWidth * 0.60f);
        ButtonStyler.apply(dCountry, ButtonStyler.ButtonStyle.STYLE_TRANSPARENT, uiAtlas);
        tScroll.add(dCountry).size(buttonWidth, buttonHeight * 1.0f).padTop(ui);
        tScroll.row();
        // Registered accounts see either the verify-email button and help texts, when remember is
        // off, or an empty spacer row.
        if (!guestMode) {
//      Mensaje necesidad de autentificacion
            if (!profile.remember) {
                String v = UiStrings.localize(app, UiStrings.verifyEmailNow);

                b = new TextButton(v, skin, "button_big");
                b.addListener(infoListener);
                b.getLabel().setWrap(true);
                ButtonStyler.apply(b, ButtonStyler.ButtonStyle.STYLE_GREEN, uiAtlas);
                tScroll.add(b).size(buttonWidth, buttonHeight * 0.75f).padTop(ui);
                tScroll.row();


                v = UiStrings.localize(app, UiStrings.accountPendingMessage);

                Label lab = new Label(v, skin, "label_small");
                lab.setAlignment(Align.left);
                lab.setColor(Color.GOLD);
                lab.addListener(infoListener);
                tScroll.add(lab).left().padLeft(compactPadding).padTop(padding);
                tScroll.row();

                v = UiStrings.localize(app, UiStrings.verifyEmailHelp);

                lab = new Label(v, skin, "label_small");
                lab.setAlignment(Align.left);
                lab.setColor(Color.WHITE);
                lab.setWrap(true);
                lab.addListener(infoListener);
                tScroll.add(lab).width(buttonWidth).padLeft(compactPadding).padTop(padding).padBottom(padding);
                tScroll.row();
            } else {
                tScroll.add(new Label("", skin, "label_small")).left().padLeft(compactPadding);
                tScroll.row();
            }
        } else {
            // Guests instead see a note about the mandatory fields.
            String mandatory = UiStrings.localize(app, UiStrings.mandatoryFieldsNote);

            Label lab = new Label(mandatory, skin, "label_tiny");
            lab.setColor(Color.LIGHT_GRAY);
            lab.setWrap(true);
            tScroll.add(lab).width(buttonWidth).padLeft(compactPadding).padTop(padding).padBottom(padding);
            tScroll.row();
        }


        ScrollPane scroll = new ScrollPane(tScroll, skin, "scrollpane_transparent");
        tContent.add(scroll).width(buttonWidth);
        // Horizontal scrolling is disabled, so long content only scrolls vertically.
        scroll.setScrollingDisabled(true, false);
        String submitText = UiStrings.localize(app, UiStrings.saveChanges);

        b = new TextButton(submitText, skin, "button_big");
        b.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                submitProfile();
            }
        });
        tButtons.add(b).size(contentWidth * 0.95f, b.getHeight() * 1.1f).padTop(compactPadding).expand().padLeft(ui)
                .padRight(ui);
        tButtons.row();
        // The save button starts disabled and untouchable, and only refreshValidation changes that
        // after the first edit.
        b.setDisabled(true);
        b.setTouchable(Touchable.disabled);
        submitButton = b;

        // Registered users only --------------------------------------------------
        if (!guestMode) {
            // Password changes for registered accounts go through a separate dialog rather than
            // through this profile update.
            String passwordMessage = UiStrings.localize(app, UiStrings.changePasswordTitle) + "...";

            b = new TextButton(passwordMessage, skin, "button_big");
            b.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    PasswordDialog.open(app, parent, navigator);
                }
            });
            tButtons.add(b).size(contentWidth * 0.95f, b.getHeight() * 1.1f).padTop(compactPadding).expand()
                    .padLeft(ui).padRight(ui);
            tButtons.row();
        }

        String closeText = UiStrings.localize(app, UiStrings.closeButton);
        b = new TextButton(closeText, skin, "button_big");
        b.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hide();
            }
        });
        tButtons.add(b).size(contentWidth * 0.95f, b.getHeight() * 1.1f).padTop(compactPadding).expand().padLeft(ui)
                .padRight(ui);
        tButtons.row();

    }

    /**
     * Must follow build, because every lookup here finds the actors by the names set there. It
     * draws the avatar and flag icons and attaches the caption and status labels.
     */
    @Override
    public void onShown(Stage parent) {
        refreshAvatar();
        // field captions and status labels
        statusLabels[0] = addFieldLabel("avatar", UiStrings.localize(app, UiStrings.avatarLabel));
        statusLabels[1] = addFieldLabel("name", UiStrings.localize(app, UiStrings.nickLabel));
        statusLabels[2] = addFieldLabel("password", UiStrings.localize(app, UiStrings.passwordLabel));
        statusLabels[3] = addFieldLabel("email", UiStrings.localize(app, UiStrings.emailLabel));
        // The country field has no status label, because refreshValidation never checks it.
        addFieldLabel("country", UiStrings.localize(app, UiStrings.countryOptionalLabel));
        refreshCountryFlag();
        // The verified marker shows only for registered accounts with remember on, the same
        // condition that skips the verification prompts in build.
        if (!guestMode && profile.remember) {
            TextButton button = parent.getRoot().findActor("email");
            if (button != null) {
                emailHintLabel = LabelFactory.addLabel(button,
                        "( " + UiStrings.localize(app, UiStrings.verifiedEmailTitle) + " )",
                        getSkin(), "label_tiny", 0.5f, 0.12f, Align.center);
                emailHintLabel.setColor(Color.GREEN);

            }
        }
    }

    /**
     * editField passes the prompt title as message and the allowed-characters text as hint. The
     * hint is cleared when the prompt already has text.
     */
    public void showTextInput(final Input.TextInputListener textInputListener, String message, String text, String hint) {
        // the hint is only shown when there is no current text
        hint = StringUtils.isEmpty(text) ? hint : "";
        PlatformInput pi = app.getPlatform();
        // Non-desktop platforms with a platform input use the native prompt, and every other case
        // shows the in-stage TextInputDialog on this dialog's stage.
        if (pi != null && Gdx.app.getType() != Application.ApplicationType.Desktop) {
            pi.promptText(textInputListener, message, text, hint);
        } else {
            TextInputDialog.show(
                    textInputListener, app, getStage(), message, text, hint);
        }
    }

    // Utils ------------------------------------------------------------------------
    public static void show(AppContext app, Stage stage, ResultCallback navigator) {
        // Builds the dialog with the localized edit title and shows it on the given stage, which
        // runs build and then onShown.
        String title = UiStrings.localize(app, UiStrings.playerEditTitle);
        ProfileDialog d = new ProfileDialog(app, title, navigator);
        d.show(stage);
    }

    @Override
    public void hide() {
        super.hide();
    }

}
