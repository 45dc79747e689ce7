/*
 * Builds the settings menu as a scrolling column inside a dialog, with a close button underneath.
 * The sound and notification checkboxes and the volume slider write straight to Settings2. The
 * named entry buttons share one click listener that either opens the language, font size or
 * orientation dialog on top of this one, or hides this dialog and passes the entry's name to the
 * MessageListener. The premium and privacy entries appear only when conditions checked during
 * build hold.
 */
package app.ui2;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.account.FontSizeDialog;
import app.context.UiStrings;
import app.game.AchievementManager;
import app.ui.BaseDialog;
import app.ui.MessageListener;
import app.ui.SliderRow;

/**
 * The settings menu: sound, volume and notifications here; language, font size, orientation in their own
 * dialogs; deck, help, premium, privacy and change log are asked of the screen through the listener.
 */
public class SettingsDialog extends BaseDialog {

    final CardGame app;
    final GameContext game;
    final MessageListener listener;

    public SettingsDialog(CardGame app, MessageListener listener) {
        super(app.settings.getString("optionsmenu_but4"), app.settings.getSkin(), "dialog");
        this.app = app;
        this.game = app.settings;
        this.listener = listener;
    }

    @Override
    public void build(Stage stage) {
        pad(game.smallUnit);
        padTop(game.smallUnit * 3);

        Skin skin = getSkin();
        final Settings2 settings = game.getSettings();
        // Entry sizes come from the context's units, rounded: width is 25 unit sizes and each
        // entry is 2.2 large units tall. The volume slider row uses half that height.
        float width = Math.round(game.unitSize * 25);
        float height = Math.round(game.largeUnit * 2.2f);

        Table table = new Table(skin);
        add(table).expand().fill();
        row();

        Table below = new Table(skin);
        add(below);

        Table options = new Table(skin);

        final CheckBox soundBox = new CheckBox(game.getString("window_settings_sounds"), skin);
        soundBox.setChecked(settings.soundsEnabled);
        // toggleSounds flips the setting rather than reading the box. This works because the box
        // starts at the current soundsEnabled value and each change flips both together.
        soundBox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                settings.toggleSounds();
                game.playSound("button.wav");
            }
        });
        options.add(soundBox).left().pad(game.smallUnit / 4);
        options.row();

        options.add(new Label(game.getString("window_settings_volume"), skin, "label_small")).left().pad(game.smallUnit / 4);
        options.row();
        final SliderRow volumeRow = new SliderRow(skin);
        Slider volume = volumeRow.addSliderRow(width, height / 2, null, height / 2);
        // The slider works in percent: a stored volume of 0.4 shows as 40, and moving the slider
        // to 40 stores 0.4 again.
        volumeRow.setProgress(settings.soundVolume * 100f);
        volume.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                float value = ((Slider) actor).getValue();
                settings.setSoundVolume(value / 100f);
                // The label beside the slider is updated with the raw percent value.
                volumeRow.setLabelText(value);
            }
        });
        options.add(volumeRow).width(width);
        options.row();

        CheckBox notifyBox = new CheckBox(game.getString("window_settings_notifications"), skin);
        notifyBox.setChecked(settings.notificationsEnabled);
        notifyBox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                settings.toggleNotifications(game);
            }
        });
        options.add(notifyBox).left().pad(game.smallUnit / 4);
        options.row();

        ClickListener entryListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // getListenerActor is the entry button that carries the listener, so its name is
                // read even when the click lands on the button's label.
                String name = event.getListenerActor().getName();
                game.playSound("button.wav");
                // Language, font size and orientation open a second dialog on the same stage and
                // leave this one shown. Every other name hides this dialog and is sent to the
                // listener as a message, such as "deck" or "SHOW_HELP".
                if (name.equals("language")) {
                    new LanguageDialog(game, listener).show(getStage());
                } else if (name.equals("fontsize")) {
                    new FontSizeDialog(game, new FontSizeDialog.FontSizeListener() {
                        @Override
                        public void onSizeSelected(int size) {
                            settings.setFontSize(size);
                            AchievementManager.complete(game, "cnffontsize");
                            // After the size is saved and the achievement recorded, the
                            // "*REBUILDSTAGE*" message asks the listener to rebuild the stage.
                            listener.onMessage("*REBUILDSTAGE*");
                        }
                    }).show(getStage());
                } else if (name.equals("orientation")) {
                    new OrientationDialog(game, listener).show(getStage());
                } else {
                    hide();
                    listener.onMessage(name);
                }
            }
        };

        addEntry(options, "language", game.getString("window_language_title"), width, height, entryListener);
        addEntry(options, "fontsize", UiStrings.localize(game, UiStrings.fontSizeLabel), width, height, entryListener);
        addEntry(options, "orientation", game.getString("window_orientation_title"), width, height, entryListener);
        addEntry(options, "deck", game.getString("window_decktype_title"), width, height, entryListener);
        addEntry(options, "SHOW_HELP", game.getString("optionsmenu_but3"), width, height, entryListener);
        // Premium is offered only when game.enabled is true and isConnected is false. Privacy is
        // offered only when the platform handler enables it.
        if (game.enabled && !game.isConnected()) {
            addEntry(options, "SHOW_PREMIUM", game.getString("buy_premium_title"), width, height, entryListener);
        }
        if (app.platformHandler.privacyEnabled) {
            addEntry(options, "SHOW_PRIVACY", UiStrings.localize(game, UiStrings.consentTitle), width, height, entryListener);
        }
        addEntry(options, "SHOW_LOG", UiStrings.localize(game, UiStrings.showChangeLog), width, height, entryListener);

        ScrollPane pane = new ScrollPane(options, skin, "scrollpane_transparent");
        pane.setScrollingDisabled(true, false);
        table.add(pane);

        TextButton closeButton = new TextButton(game.getString("but_label_close"), skin, "button_big");
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hide();
            }
        });
        // The close button is 1.5 times its initial width and 1.3 times its initial height.
        below.add(closeButton).size(closeButton.getWidth() * 1.5f, closeButton.getHeight() * 1.3f).padTop(game.smallUnit);
    }

    /**
     * Adds one full-size entry button on its own row. The name is what the shared listener
     * switches on and what it forwards, so it must match the checks there.
     */
    private void addEntry(Table options, String name, String text, float width, float height, ClickListener clickListener) {
        TextButton button = new TextButton(text, getSkin(), "button_normal");
        button.setName(name);
        button.addListener(clickListener);
        options.add(button).size(width, height).padTop(game.smallUnit / 4);
        options.row();
    }
}
