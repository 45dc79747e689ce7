/*
 * Shows a consent dialog with a message, an info line, a checkbox for relevant ads, a policy
 * notice and a tappable policy link, and reports the outcome as an integer to a ChoiceListener.
 * The main button reports 1 when the box is checked and 2 when it is not. In required mode the
 * checkbox starts hidden until the info label is tapped, the texts change, and a cancel label
 * appears whose first tap shows a reminder and whose next tap closes the dialog with choice 3. The
 * confirming flag is shared between the dialog and that listener and tells the two taps apart.
 * onShown adjusts the checkbox image after layout.
 */
package app.account;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;

import app.context.AppContext;
import app.context.UiStrings;
import app.ui.BaseDialog;
import app.ui.ButtonStyler;
import app.ui.MessageDialog;

public class PrivacyDialog extends BaseDialog {

    AppContext context;
    TextureAtlas atlas;
    boolean required;
    /**
     * Starts true, so the box is ticked at first; it is read back from the box when the main
     * button is clicked.
     */
    boolean checked;
    /**
     * Created in build; onShown and the click listeners use it, so build must run first.
     */
    CheckBox checkBox;

    ChoiceListener callback = null;

    /**
     * Set on the first cancel tap and never reset, so every later cancel tap closes the dialog.
     */
    boolean confirming = false;

    /**
     * Receives 1 for checked, 2 for unchecked, or 3 for a confirmed cancel.
     */
    public interface ChoiceListener {
        void onChoice(int choice);
    }

    public PrivacyDialog (AppContext context, boolean required, ChoiceListener callback) {
        super(UiStrings.localize(context, UiStrings.consentTitle), context.getSkin(), "dialog");

        this.context = context;
        this.required = required;
        this.atlas = context.getAssets().getUiAtlas();
        this.callback = callback;

        // start checked
        this.checked = true;
    }

    @Override
    public void build (final Stage stage) {

        float sW = stage.getWidth();
        float sH = stage.getHeight();

        float pad = context.getAssets().getSkin().charWidth;

        // main content
        final float contentWidth = Math.round(sW * ((sW > sH) ? 0.65f : 0.85f));

        pad(pad);
        padTop(2*pad);

        Skin skin = getSkin();

        Table mainTable = new Table(skin);
        add(mainTable).expand().fill();

        row();

        Table butTable = new Table(skin);
        add(butTable);

        // main message

        Table contentLayout = new Table(skin);

        String textTitle = UiStrings.localize(context, UiStrings.privacyMessage);

        Label textLabel = new Label(textTitle, skin, "default");
        textLabel.setWrap(true);
        contentLayout.add(textLabel).pad(pad/4).width(contentWidth);

        contentLayout.row();

        // info and checkbox

        String infoTitle = UiStrings.localize(context, required ? UiStrings.relevantAdsInfo : UiStrings.adsInfo);

        // The info text depends on the required flag.
        Label infoLabel = new Label(infoTitle, skin, "label_small");
        infoLabel.setWrap(true);
        contentLayout.add(infoLabel).padLeft(pad/4).padRight(pad/4).padTop(pad/4).width(contentWidth);

        contentLayout.row();

        if (required) {
            // In required mode, tapping the info text reveals the hidden checkbox; once it is
            // visible, further taps do nothing.
            infoLabel.setTouchable(Touchable.enabled);
            infoLabel.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (!checkBox.isVisible()) {
                        checkBox.setVisible(true);
                    }
                }
            });
        }

        String showTitle = UiStrings.localize(context, UiStrings.showRelevantAds);

        CheckBox tempbox = new CheckBox(showTitle, skin);
        // The default style is copied so the checkbox can use the info label's font without
        // changing the skin's shared style; tempbox only serves as the source.
        CheckBox.CheckBoxStyle style = new CheckBox.CheckBoxStyle(tempbox.getStyle());
        style.font = infoLabel.getStyle().font;
        checkBox = new CheckBox(showTitle, style);
        checkBox.setChecked(checked);
        if (required) {
            checkBox.setVisible(false);
        }
        contentLayout.add(checkBox).left().padLeft(pad/4).padRight(pad/4);

        contentLayout.row();

        // warning

        String warnTitle = UiStrings.localize(context, UiStrings.acceptPolicyNotice);

        Label warnLabel = new Label(warnTitle, skin, "label_small");
        warnLabel.setWrap(true);
        contentLayout.add(warnLabel).pad(pad/4).width(contentWidth);

        contentLayout.row();

        // privacy policy

        String linkTitle = UiStrings.localize(context, UiStrings.readPolicyLink);

        Label linkLabel = new Label(linkTitle, skin, "label_small");
        linkLabel.setWrap(true);
        contentLayout.add(linkLabel).pad(pad/4).width(contentWidth);
        contentLayout.row();

        // The policy address comes from the localized strings, so it can differ by language.
        final String policyUrl = UiStrings.localize(context, UiStrings.privacyPolicyUrl);

        linkLabel.setTouchable(Touchable.enabled);
        linkLabel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI(policyUrl);
            }
        });

        // scroll pane

        final ScrollPane infoScroll = new ScrollPane(contentLayout, skin, "scrollpane_transparent");
        infoScroll.setScrollbarsOnTop(true);
        mainTable.add(infoScroll);
        // Only vertical scrolling is allowed, so the wrapped labels keep their fixed width.
        infoScroll.setScrollingDisabled(true, false);

        // buttons

        float butHeight = Math.max(context.getAssets().getSkin().lineHeight * 4, 72);

        // main button

        String butTitle = UiStrings.localize(context, required ? UiStrings.iAcceptButton : UiStrings.backButton);

        // In required mode this is the accept button; otherwise it is a back button.
        TextButton textButton = new TextButton(butTitle, skin, "button_normal");
        textButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                // A checkbox kept hidden in required mode still holds its initial true, so
                // accepting without revealing it reports 1.
                checked = checkBox.isChecked();

                // callback with choice (1 if checked, 2 if not)
                if (callback != null) {
                    callback.onChoice(checked ? 1 : 2);
                }

                hide();
            }
        });
        butTable.add(textButton).size(contentWidth, butHeight).padTop(pad/4).expand().padLeft(pad/2).padRight(pad/2);

        butTable.row();

        Color mainColor = new Color(0xBA42DF);
        Color hiColor = new Color(0xFF59DF);

        ButtonStyler.setFont(textButton, "fontoutline");
        ButtonStyler.apply(textButton, ButtonStyler.ButtonStyle.STYLE_CUSTOM, atlas, mainColor, hiColor, hiColor);

        // cancel button

        if (required) {

            // The cancel label exists only in required mode.
            String cancelTitle = UiStrings.localize(context, UiStrings.cancelButton);

            Label cancelLabel = new Label(cancelTitle, skin, "label_small");
            cancelLabel.setColor(Color.LIGHT_GRAY);

            butTable.add(cancelLabel).center().height(butHeight/3)
                    .padTop(pad/2)
                    .padLeft(pad/2)
                    .padRight(pad/2);

            butTable.row();

            // listener

            cancelLabel.setTouchable(Touchable.enabled);
            // The listener gets this dialog and the label so it can flip the confirming flag and
            // relabel the cancel text.
            cancelLabel.addListener(new PrivacyDialog.ConfirmClickListener(this, cancelLabel));
        }
    }

    @Override
    public void onShown(Stage stage) {

        // Example: with a line height of 30, the icon becomes 30x30 and moves down by 30/2 - 6 =
        // 9, and the label moves right by 30 to clear the resized icon.
        float iconSize = context.getAssets().getSkin().lineHeight;
        checkBox.getImage().setSize(iconSize, iconSize);
        // shift the box down
        checkBox.getImage().setY(checkBox.getImage().getY() - iconSize/2 + 6);
        checkBox.getImage().setScaling(Scaling.fill);
        checkBox.getLabel().setX(checkBox.getLabel().getX() + iconSize);
    }

    // click listener

    class ConfirmClickListener extends ClickListener {

        final PrivacyDialog dialog;
        final Label label;

        ConfirmClickListener(PrivacyDialog dialog, Label label) {
            this.dialog = dialog;
            this.label = label;
        }

        @Override
        public void clicked(InputEvent event, float x, float y) {
            // The second tap hides the dialog first and then reports 3.
            if (dialog.confirming) {
                // confirm pressed again
                dialog.hide();
                if (dialog.callback != null) {
                    dialog.callback.onChoice(3);
                }
            } else {
                // confirm page for cancel
                dialog.confirming = true;
                // Closing the reminder runs LabelTextUpdater, which changes the cancel label to
                // the exit text before the second tap.
                MessageDialog confirmDialog = new MessageDialog(dialog.getSkin(),
                        UiStrings.localize(dialog.context, UiStrings.consentTitle),
                        UiStrings.localize(dialog.context, UiStrings.acceptPolicyReminder),
                        UiStrings.localize(dialog.context, UiStrings.closeButton), new LabelTextUpdater(this));

                // Shown on the consent dialog's own stage, on top of it.
                confirmDialog.show(dialog.getStage());
            }
        }

        // cancel confirmation callback
        class LabelTextUpdater implements MessageDialog.ClickCallback {

            public final PrivacyDialog.ConfirmClickListener confirm;

            public LabelTextUpdater (PrivacyDialog.ConfirmClickListener confirm) {
                this.confirm = confirm;
            }

            @Override
            public void onClick () {
                // Only the label text changes here; the confirming flag was already set when the
                // reminder opened.
                confirm.label.setText(UiStrings.localize(confirm.dialog.context, UiStrings.exitAppButton));
            }
        }
    }
}
