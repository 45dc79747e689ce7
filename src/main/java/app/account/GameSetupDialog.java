/*
 * Builds and runs a modal form for setting up an online game and posting it to the server. The
 * player picks who may join from three visibility options, with a name field tied to the private
 * one, picks a time per move from a fixed list, and sees a rules panel when a server session
 * exists. Settings are loaded from preferences at construction, and each change is written back by
 * the matching refresh method, which also redraws its widgets by looking them up by actor name.
 * build must run before any refresh, because it creates and names those actors. Creating the game
 * sends the settings through the shared ServerClient and routes success or errors to the two
 * callbacks.
 */
package app.account;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;

import app.cipher.StringUtils;
import app.context.AppContext;
import app.context.ResultCallback;
import app.context.UiStrings;
import app.game.GameSettings;
import app.online.DialogProvider;
import app.online.ErrorMessages;
import app.online.OnlinePanel;
import app.online.ServerClient;
import app.platform.PlatformInput;
import app.ui.BaseDialog;
import app.ui.ButtonStyler;
import app.ui.ImageFactory;
import app.ui.SolidDrawables;
import app.ui.LabelFactory;
import app.ui.LayoutUtils2;
import app.ui2.ChoiceDialog;
import app.ui2.GameContext;
import app.ui.OptionButton;
import app.ui.TextInputDialog;

public class GameSetupDialog extends BaseDialog {

    /**
     * The fixed list offered by pickTime; ChoiceDialog reports an index into this array, not a
     * number of seconds.
     */
    private static final int[] timeOptions = GameSettings.TIME_OPTIONS;

    private final AppContext context;
    /**
     * Set in build and used as the parent stage for every child dialog; it is null until build has
     * run.
     */
    private Stage stage;
    /**
     * Shared client instance; its getSession() may return null, and then no rules are attached to
     * the post and no rules panel is built.
     */
    private ServerClient session;
    private Preferences prefs;
    /**
     * Mutated in place by the click listeners; each refresh called with true persists only its own
     * field to prefs.
     */
    private GameSettings settings;
    private final ResultCallback listener;
    /**
     * Created in build and shared by the option buttons and panels, so refreshVisibility only has
     * to swap between these two drawables.
     */
    private SpriteDrawable normalBackground;
    private SpriteDrawable selectedBackground;
    /**
     * Holds the panel returned by the session's createPanel, or stays null when there is no
     * session or no panel; showRules refreshes it after a choice.
     */
    private OnlinePanel rulesListener = null; // panel showing the rules
    /**
     * May be null, and every use checks for that; hide calls onClose, while a successful post
     * calls onCancel and then hide, so onClose follows it.
     */
    private GameSetupListener closeListener;

    /**
     * Callback pair for the owner: onClose fires on every hide of this dialog, and onCancel fires
     * only after the server reports success, just before that hide.
     */
    public interface GameSetupListener {
        void onClose ();
        void onCancel ();
    }

    public GameSetupDialog(AppContext context, String title,
                           ResultCallback listener, GameSetupListener closeObject) {

        super(title, context.getSkin(), "dialog");
        this.context = context;
        this.listener = listener;
        this.closeListener = closeObject;

        prefs = context.getPrefs();

        // Rules and settings go through this shared client, so the dialog owns no connection of
        // its own.
        session = ServerClient.getInstance();

        // start with latest values
        this.settings = new GameSettings(prefs);
    }

    // methods

    private void showInviteDialog () {
        // Copies the session's rules hint into the settings just before posting; without a session
        // the rules field is left as loaded.
        if (session.getSession() != null) {
            settings.setRules(session.getSession().getHint(context));
        }
        // The post is sent from onShow, so the request starts only once the progress dialog is on
        // screen; both outcomes close that dialog first.
        AnimatedTextDialog dialog = new AnimatedTextDialog(context, UiStrings.localize(context, UiStrings.sendingDataMessage),
                new AnimatedTextDialog.ShowListener() {
            @Override
            public void onShow(final AnimatedTextDialog dialog) {
                session.sendPost(settings, new ServerClient.Callback() {

                    @Override
                    public void onError(int code, String message) {
                        dialog.hide();
                        // The error is always shown; for codes 21 and 311 the result callback's
                        // onAccept is also invoked, and for any other code this setup dialog stays
                        // open for another try.
                        ErrorMessages.showError(listener, context, code, message);

                        if (code == 21) {
                            listener.onAccept();
                        } else if (code == 311) {
                            listener.onAccept();
                        }
                    }

                    @Override
                    public void onSuccess(String message) {
                        // On success the flow is: close the progress dialog, notify onCancel, then
                        // hide this dialog, which in turn fires onClose.
                        dialog.hide();
                        if (closeListener != null) {
                            closeListener.onCancel();
                        }
                        hide();
                    }
                });
            }
        });
        dialog.build().show(stage);
    }

    private void promptOpponentName() {
        Input.TextInputListener inputListener = new Input.TextInputListener() {
            @Override
            public void input(String text) {
                // The raw text goes through sanitize with a limit of 32 and is trimmed, and it is
                // accepted only if isAlphanumeric holds with bounds 4 and 24.
                text = StringUtils.sanitize(text, 32);
                text = text.trim();
                if (StringUtils.isAlphanumeric(text, 4, 24)) {
                    // An accepted name is stored and saved at once; a rejected one leaves the
                    // previous opponent in place.
                    settings.opponent = text;
                    refreshOpponent(true);
                } else {
                    // invalid characters
                    listener.onResult(UiStrings.localize(context, UiStrings.usernameRulesError));
                }
            }

            @Override
            public void canceled() {
            }
        };
        String title = UiStrings.localize(context, UiStrings.addFriendLabel);
        String text = "";
        String hint = UiStrings.localize(context, UiStrings.playerNameLabel);

        // The initial text is empty, so showTextInput keeps the hint visible.
        showTextInput(inputListener, title, text, hint);
    }

    private void refreshOpponent(boolean save) {
        if (save)
            settings.saveOpponent(prefs);

        // A null or empty opponent shows as a blank button. This replaces the "..." placeholder
        // set in build.
        String playerText = StringUtils.isEmpty(settings.opponent) ? "" : settings.opponent;
        // findActor returns null before build has added the button, so this must only run after
        // build.
        TextButton button = (TextButton) findActor("opponentButton");
        button.setText(playerText);
    }

    private void refreshTime(boolean save) {
        if (save)
            settings.saveTime(prefs);

        String timeLabel = UiStrings.localize(context, UiStrings.timePerMoveLabel);
        String secLabel = UiStrings.localize(context, UiStrings.secondsShort);

        // refresh the time-per-go label.

        TextButton button = (TextButton) findActor("butTime");
        // With the localized labels this reads, for example, "label : 30 sec" when moveTime is 30.
        button.setText(timeLabel + " : " + settings.moveTime + " " + secLabel);
    }

    private void refreshVisibility(boolean save) {
        if (save)
            settings.saveVisibility(prefs);

        TextureAtlas.AtlasRegion dot = context.getAssets().getUiAtlas().findRegion("grey_circle");
        TextureAtlas.AtlasRegion tick = context.getAssets().getUiAtlas().findRegion("blue_boxTick");
        // Option numbers 1 to 3 match the names given in build; only the button whose number
        // equals the visibility index gets the tick and the selected background, and the rest get
        // the dot and the normal background.
        for (int i = 1; i<=3; i++) {
            OptionButton button = (OptionButton) findActor("option" + i);
            boolean selected = settings.visibility.getIndex() == i;
            button.setIcon(selected ? tick : dot);
            button.setBackground(selected ? selectedBackground : normalBackground);
            // the opponent panel follows the private option's background
            if (i == 3) {
                // The opponent panel copies the background of option 3, so the name field looks
                // selected exactly when the private option is.
                Table opponentTable = (Table) findActor("option3opp");
                opponentTable.setBackground(button.getBackground());
            }
        }
    }

    private void showRules() {
        // Does nothing without a session; otherwise the session's own dialog opens on this stage,
        // and only a positive result redraws the rules panel.
        if (session.getSession() != null)
            session.getSession().dismiss(context, stage, false, new DialogProvider.Callback() {
            @Override
            public void onResult(boolean selected) {
                // refresh the rules panel after a choice
                if (selected && rulesListener != null) {
                    rulesListener.refresh();
                }
            }
        });
    }

    private void pickTime() {

        // show a dialog to choose the time per move
        String timeLabel = UiStrings.localize(context, UiStrings.timePerMoveLabel);
        String secLabel = UiStrings.localize(context, UiStrings.secondsLabel);

        int numOptions = timeOptions.length;
        String[] choices = new String[numOptions];
        // Stays -1 when the current moveTime is not in the list; for example, if moveTime equals
        // the third entry, it becomes 2.
        int defaultChoice = -1;
        for (int i = 0; i < numOptions; i++) {
            choices[i] = timeOptions[i] + " " + secLabel;
            if (timeOptions[i] == settings.moveTime) {
                defaultChoice = i;
            }
        }

        // The context must also be a GameContext, or this cast throws.
        new ChoiceDialog((GameContext) context, new ChoiceDialog.OnChoiceSelected() {
            @Override
            public void select(int choice) {
                // Out-of-range results such as -1 are ignored, so the stored time and its label
                // stay unchanged.
                if (choice >= 0 && choice < timeOptions.length) {
                    settings.moveTime = timeOptions[choice];
                    refreshTime(true);
                }
            }
        }, timeLabel + " :", choices, defaultChoice).show(stage);
    }

    // static

    public static void show (AppContext context, Stage stage, ResultCallback resultCallback,
                             GameSetupListener closeObject) {
        // Convenience entry point that supplies the localized create-game title.
        GameSetupDialog dialog = new GameSetupDialog(context, UiStrings.localize(context, UiStrings.createGameTitle), resultCallback, closeObject);
        dialog.show(stage);
    }

    // from BaseDialog

    @Override
    public void build(Stage stage) {

        // Kept so that dialogs opened later from click handlers have a stage to show on.
        this.stage = stage;

        // size dimensions

        float sW = stage.getWidth();
        float sH = stage.getHeight();

        // The skin's character width is the base unit for all padding in this layout.
        float pad = context.getAssets().getSkin().charWidth;

        // main table

        float contentW = Math.round(sW * ((sW > sH) ? 0.75f : 0.92f));

        // main padding

        float horizPad = (int) (pad/2);
        // Padding is cut to whole units: with pad 14, horizPad is 7 and vertPad is 3.
        float vertPad = (int) (pad/4);

        pad(pad);
        padTop(3*pad);

        TextureAtlas.AtlasRegion dot = context.getAssets().getUiAtlas().findRegion("grey_circle");
        context.getAssets().getUiAtlas().findRegion("blue_boxTick");

        // atlas

        TextureAtlas atlas = context.getAssets().getUiAtlas();

        // styles

        Skin skin = getSkin();

        // main table

        Table mainTable = new Table(skin);
        // The main table takes all spare space; the button table sits in the row below it.
        add(mainTable).expand().fill();
        row();

        // buttons table

        Table buttonsTable = new Table(skin);
        add(buttonsTable);

        // make image to display as a line to separate groups
        Image imageLine = ImageFactory.createRect(Color.CLEAR, 0, 0, 1, 1);

        // backgrounds for unselected and selected options

        normalBackground = SolidDrawables.solidDrawable(0x20202040);

        // selected status

        selectedBackground = SolidDrawables.solidDrawable(0x5694FF50);

        // scrollable properties

        Table scrollableTable = new Table(skin);

        // Each option is 95% of the content width and four default-label heights tall; the spacing
        // of two line heights is passed to every OptionButton.
        float scrollW = contentW * 0.95f;
        float scrollH = LayoutUtils2.labelHeight(skin, "default") * 4;
        float scrollSpacing = 2 * context.getAssets().getSkin().lineHeight;

        // add the three options

        ClickListener optionListener = new ClickListener() {
            // One listener is shared by all three options and tells them apart by actor name; any
            // other name leaves visibility as it is but still saves and redraws.
            @Override
            public void clicked (InputEvent event, float x, float y) {
                Actor button = event.getListenerActor();
                if (button.getName().equals("option1")) {
                    settings.visibility = GameSettings.Visibility.PUBLIC;
                } else if (button.getName().equals("option2")) {
                    settings.visibility = GameSettings.Visibility.FRIENDS;
                } else if (button.getName().equals("option3")) {
                    settings.visibility = GameSettings.Visibility.PRIVATE;
                }
                refreshVisibility(true);
            }
        };

        for (int n=1; n<=3; n++) {

            String title = "";
            String subTitle = "";
            switch (n) {
                case 1: {
                    title = UiStrings.localize(context, UiStrings.publicGameLabel);
                    subTitle = UiStrings.localize(context, UiStrings.publicGameHelp);
                    break;
                }
                case 2: {
                    title = UiStrings.localize(context, UiStrings.friendsGameLabel);
                    subTitle = UiStrings.localize(context, UiStrings.friendsGameHelp);
                    break;
                }
                case 3: {
                    title = UiStrings.localize(context, UiStrings.privateGameLabel);
                    subTitle = UiStrings.localize(context, UiStrings.privateGameHelp);
                    break;
                }
            }

            OptionButton button = new OptionButton(skin);
            button.init(scrollW, scrollH, dot, title, subTitle, normalBackground, scrollSpacing);
            button.setName("option" + n);
            button.addListener(optionListener);

            scrollableTable.row();
            // The separator height is scrollH/100 but never less than 1, so it stays visible on
            // small screens.
            scrollableTable.add(imageLine).size(scrollW, Math.max(1, scrollH/100)).pad(vertPad);

            scrollableTable.row();
            scrollableTable.add(button).width(scrollW).padLeft(vertPad).padRight(vertPad);
        }

        // player name button, for private game

        scrollableTable.row();

        Table opponentPanel = new Table();
        opponentPanel.setBackground(normalBackground);
        opponentPanel.setName("option3opp");

        // The "..." text is temporary; the refreshOpponent call at the end of build replaces it.
        TextButton opponentButton = new TextButton("...", skin, "button_normal");
        opponentButton.setName("opponentButton");
        // Tapping the name field forces the private mode and saves it before prompting, so an
        // entered name always goes with a private game.
        opponentButton.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent ev, float x, float y) {
                // ensure matches with game mode
                settings.visibility = GameSettings.Visibility.PRIVATE;
                refreshVisibility(true);
                promptOpponentName();
            }
        });
        ButtonStyler.apply(opponentButton, ButtonStyler.ButtonStyle.STYLE_TRANSPARENT, atlas);
        // The width removes the spacing and two pads, and the left pad adds pad plus spacing, so
        // the button is indented like the option text.
        opponentPanel.add(opponentButton).size(scrollW - scrollSpacing - pad - pad, scrollH * 1).
                padBottom(pad).padLeft(pad + scrollSpacing).padTop(horizPad);

        opponentPanel.row();

        // The extra pad in height leaves room for the button's bottom padding.
        scrollableTable.add(opponentPanel).size(scrollW, scrollH + pad).padBottom(vertPad);

        // time taken per move

        scrollableTable.row();

        Table timePanel = new Table();
        // The time panel always uses the selected background, since it has no off state.
        timePanel.setBackground(selectedBackground);

        TextButton timeButton = new TextButton(UiStrings.localize(context, UiStrings.timePerMoveLabel), skin, "button_normal");
        timeButton.setName("butTime");
        timeButton.addListener(new ClickListener() {
            public void clicked (InputEvent ev, float x, float y) {
                pickTime();
            }
        });
        ButtonStyler.apply(timeButton, ButtonStyler.ButtonStyle.STYLE_TRANSPARENT, atlas);
        timePanel.add(timeButton).size(scrollW, scrollH).pad(vertPad);

        timePanel.row();

        scrollableTable.row();

        scrollableTable.add(timePanel).size(scrollW, scrollH).pad(vertPad);

        // rules for game

        if ((session.getSession() != null) &&
                ((rulesListener = session.getSession().createPanel(context, scrollW, false)) != null)) {

            // Reached only when a session exists and createPanel returned a panel, which the
            // condition also stored in rulesListener for later refreshes.
            Table rulesPanel = new Table();
            rulesPanel.setBackground(selectedBackground);

            // The row height comes from the panel itself, so the cell fits whatever content the
            // session built.
            float optionHeight = rulesListener.getHeight();

            rulesListener.setName("rules");
            // Enabled so that taps on the panel reach the click listener that opens the rules
            // choice.
            rulesListener.setTouchable(Touchable.enabled);

            rulesListener.addListener(new ClickListener() {
                @Override
                public void clicked (InputEvent event, float x, float y) {
                    showRules();
                }
            });

            rulesPanel.add(rulesListener).size(scrollW, optionHeight).pad(vertPad);

            rulesPanel.row();

            scrollableTable.row();
            scrollableTable.add(rulesPanel).size(scrollW, optionHeight).pad(vertPad);
        }

        // scroll table

        ScrollPane ruleScroll = new ScrollPane(scrollableTable, skin, "scrollpane_transparent");
        mainTable.add(ruleScroll).width(scrollW);
        // Horizontal scrolling is off, so the content only scrolls vertically within the fixed
        // width.
        ruleScroll.setScrollingDisabled(true, false);

        // the main button

        float butWidth = scrollW;

        String createText = UiStrings.localize(context, UiStrings.createGameButton);
        TextButton createButton = new TextButton(createText, skin, "button_big");
        createButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showInviteDialog();
            }
        });

        // Both big buttons share the options' width and are 1.1 times their preferred height.
        buttonsTable.add(createButton).size(butWidth, createButton.getHeight() * 1.1f).
                padTop(vertPad).expand().padLeft(pad).padRight(pad);
        buttonsTable.row();

        // cancel button

        String cancelText = UiStrings.localize(context, UiStrings.cancelAction);
        TextButton cancelButton = new TextButton(cancelText, skin, "button_big");
        cancelButton.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                // Cancel sends nothing; hide still fires onClose for the owner.
                hide();
            }
        });

        buttonsTable.add(cancelButton).size(butWidth, cancelButton.getHeight() * 1.1f).
                padTop(vertPad).expand().padLeft(pad).padRight(pad);
        buttonsTable.row();

        // refresh

        refreshVisibility(false);
        // These initial refreshes, like the visibility one above, pass false, so they only display
        // the loaded settings without writing them back.
        refreshOpponent(false);
        refreshTime(false);
    }

    @Override
    public void onShown(Stage stage) {

        // helper text

        float pad = context.getAssets().getSkin().charWidth;
        float scale = 0.85f;

        String helpText = UiStrings.localize(context, UiStrings.playerNameHint);

        // Added in onShown rather than in build, so the label is attached to the opponent button
        // after the dialog is on screen; it uses the tiny style at 0.85 scale in grey.
        LabelFactory.addLabel(findActor("opponentButton"), helpText, getSkin(), "label_tiny", pad, scale, 8).setColor(Color.GRAY);
    }

    @Override
    public void hide() {
        // The owner is notified after the dialog has started hiding, on every path that closes it.
        super.hide();
        if (closeListener != null) {
            this.closeListener.onClose();
        }
    }

    // support functions

    public void showTextInput(Input.TextInputListener inputListener, String title, String text, String hint) {

        // no hint when there is already text
        if (!StringUtils.isEmpty(text))
            hint = "";

        // Uses the platform's native prompt when one exists and the app is not running on desktop;
        // otherwise it falls back to the in-app TextInputDialog on this dialog's stage.
        PlatformInput mp = context.getPlatform();

        if ((mp != null) && (Gdx.app.getType() != Application.ApplicationType.Desktop)) {
            mp.promptText(inputListener, title, text, hint);
            return;
        }

        TextInputDialog.show(inputListener, context, getStage(), title, text, hint);
    }
}
