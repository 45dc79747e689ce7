/*
 * A menu screen for two-player online custom games, offering to continue a saved custom game, host
 * a new one or join one by PIN, plus editing the player's name, avatar and rules. The constructor
 * configures the shared ServerClient with game type, version, save name and client info, and loads
 * stored credentials when the profile lacks them. The continue, host and join actions first open a
 * connect dialog whose ConnectCallback is handed a Runnable for the next step. Continuing restores
 * the saved session and sends it through HostCallback, hosting opens MultiplayerSetupDialog with a
 * roster from preferences, and joining prompts for a PIN and sends the player slot through
 * PinCallback. rebuildStage recreates the whole stage and raises a flag so that render adds the
 * button captions afterwards.
 */
package app.ui2;

import app.account.AnimatedTextDialog;
import app.account.MatchWaitDialog;
import app.account.MultiplayerSetupDialog;
import app.cipher.StringUtils;
import app.game.GameSettings;
import app.context.AppContext;
import app.context.ClientInfo;
import app.context.UiStrings;
import app.game.GameRules2;
import app.game.PlayerRoster;
import app.online.ErrorMessages;
import app.online.ServerClient;
import app.platform.PlatformInput;
import app.ui.BaseDialog;
import app.ui.ButtonStyler;
import app.ui.LabelFactory;
import app.ui.RectUtils;
import app.ui.MessageListener;
import app.ui.TextInputDialog;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ScreenUtils;

public class CustomTwoPlayerScreen extends BaseScreen {
    /**
     * Replaced with a new ToolBar on every buildMenuTable call.
     */
    ToolBar toolBar = null;
    FPSLogger fpsLogger;
    /**
     * Replaced with the theme color on each rebuildStage; light gray is only what render clears
     * with before the first rebuild.
     */
    Color backgroundColor = Color.LIGHT_GRAY;
    ServerClient gameClient;
    /**
     * Set by rebuildStage and consumed once by render after the stage has acted and drawn, so the
     * captions are added to buttons already laid out by the new stage.
     */
    boolean needsRefresh = false;
    int layoutStep;

    public CustomTwoPlayerScreen(CardGame app) {
        super(app, CardGame.SCREEN_SETTINGS, CardGame.SCREEN_MENU);

        // rebuildStage sets this again because it creates a fresh stage each time.
        Gdx.input.setInputProcessor(stage);

        // FPS Logger for diagnostic
        fpsLogger = new FPSLogger();

        // Get game client
        gameClient = ServerClient.getInstance();
        // The server learns the game type code, the VERSION_CODE setting, the save name and device
        // info read from preferences before any connection is made.
        gameClient.setClientInfo(
                getGame().getGameType().getCode(), app.settings.getString("VERSION_CODE"),
                app.settings.getSaveName(), ClientInfo.fromPrefs(app.settings.getPrefs()));
        gameClient.setSession(getGame().getGameType().createDialogHelper());

        // Get user profile
        if (gameClient.getProfile().lacksCredentials()) {
            gameClient.getProfile().load(app.getSettings().getPrefs());
        }

        this.layoutStep = this.layoutStep;
    }

    private void connectOnlineCustom() {
        GameContext game = getGame();

        // Retrieve save data
        String localMode = app.settings.getPrefs().getString("game_modeOnlineCustom");
        if (StringUtils.isEmpty(localMode)) {
            onResult(game.getString("custom2pl_no_game"));
            return;
        }

        // Restore game state
        final GameSession session = new GameSession();
        session.restoreState(game.getGameType(), localMode);
        // The user's slot is looked up in the restored roster; a negative result (not found) falls
        // back to slot 0.
        int index = session.match.indexOfId(gameClient.getUserId());
        if (index < 0) index = 0;
        // The roster is cleared only after the index was taken, so the user keeps the seat they
        // had in the saved game while every other seat is emptied.
        session.match.clearAll();
        PlayerRoster.PlayerSlot slot = session.match.getByIndex(index);
        slot.id = gameClient.getUserId();
        slot.name = game.getSettings().player0Name;
        slot.key = game.getSettings().player0Avatar;

        // Connect to server
        showConnectDialog(true, new Runnable() {
            @Override
            public void run() {
                // Runs only as the connect dialog's follow-up, so the session is sent once the
                // connection step has been handled.
                startCustomGame(session);
            }
        });
    }

    private void hostOnline() {
        GameContext game = getGame();
        showConnectDialog(true, new Runnable() {
            @Override
            public void run() {
                // The roster is built inside the follow-up, so it is read from preferences for the
                // online custom mode only after connecting; getRoomId supplies the player's avatar
                // key.
                PlayerRoster config = PlayerRoster.load(
                        game.getPrefs(), GameSession.GameMode.MODE_ONLINE_CUS, getRoomId(), getPlayerName());
                MultiplayerSetupDialog.show(game, stage, CustomTwoPlayerScreen.this, config, new MultiplayerSetupDialog.SetupCallback() {
                    // Hiding the setup dialog rebuilds this menu, while onShow leaves for the
                    // lobby through returnToMenu.
                    @Override
                    public void onHide() {
                        rebuildStage();
                    }

                    @Override
                    public void onShow() {
                        returnToMenu();
                    }
                });
            }
        });
    }

    private void startCustomGame(final GameSession session) {
        // Get parameters
        final GameContext game = getGame();
        // Settings start from preferences and are marked CUSTOM2PL; the encoded local session
        // state is attached only when the client holds a server session.
        final GameSettings settings = new GameSettings(game.getPrefs());
        settings.visibility = GameSettings.Visibility.CUSTOM2PL;
        if (gameClient.getSession() != null) {
            settings.setData(StringUtils.encodeText(session.encodeStateLocal()));
        }

        // Send to server
        AnimatedTextDialog dialog = new AnimatedTextDialog(game,
                UiStrings.localize(game, UiStrings.sendingDataMessage),
                new HostCallback(this, settings, game));
        dialog.build().show(stage);
    }

    final void connectCustom(boolean isHost, String pin) {
        final AppContext game = getGame();

        BaseDialog dialog;
        // The wait dialog runs in host or client mode with the given PIN. Every result is first
        // passed to ErrorMessages.showError, and codes 21 and 311 also call onAccept; onStarted
        // leaves for the lobby.
        dialog = new MatchWaitDialog(game,
                UiStrings.localize(game, UiStrings.waitingForPlayerMessage),
                (isHost ? MatchWaitDialog.MatchMode.CUSTOM_HOST :
                        MatchWaitDialog.MatchMode.CUSTOM_CLIENT), pin,
                new MatchWaitDialog.MatchListener() {
                    @Override
                    public void onMatchFound(int errorCode, String errorMessage) {
                        ErrorMessages.showError(CustomTwoPlayerScreen.this, game, errorCode, errorMessage);
                        if (errorCode == 21) {
                            onAccept();
                        } else if (errorCode == 311) {
                            onAccept();
                        }
                    }

                    @Override
                    public void onStarted(Stage stage) {
                        returnToMenu();
                    }
                });
        dialog.build().show(stage);
    }

    private void showConnectDialog(final boolean showProgress, final Runnable runnable) {
        final GameContext game = getGame();
        // Credentials are read from the profile when the dialog opens and handed to
        // ConnectCallback together with the follow-up Runnable.
        final String user = gameClient.getProfile().username;
        final String password = gameClient.getProfile().password;
        AnimatedTextDialog dialog = new AnimatedTextDialog(game,
                UiStrings.localize(game, UiStrings.connectingToServer),
                new ConnectCallback(this, user, password, runnable, game));
        dialog.build().show(stage);
    }

    private String getSetOnlineTitle() {
        return getGame().getString("setOnlineCus_title");
    }

    private void joinByPin(final String pin) {
        final GameContext game = getGame();
        final Settings2 settings = game.getSettings();

        // A fresh slot carrying only the user id, player 0's name and avatar is serialized and
        // text-encoded, then sent with the PIN through PinCallback.
        PlayerRoster.PlayerSlot me = new PlayerRoster.PlayerSlot();
        me.id = gameClient.getUserId();
        me.name = settings.player0Name;
        me.key = settings.player0Avatar;
        final String json = StringUtils.encodeText(me.serialize());
        AnimatedTextDialog dialog = new AnimatedTextDialog(game,
                UiStrings.localize(game, UiStrings.joiningGameMessage),
                new PinCallback(this, pin, json, game));
        dialog.build().show(stage);
    }

    /**
     * Buttons are found by the actor names set in buildMenuTable; a missing one is skipped, e.g.
     * "continue" exists only when a saved game exists.
     */
    private void refreshButtonLabels() {
        GameContext game = getGame();

        // Get avatar
        TextureAtlas.AtlasRegion region = game.getAssets().avatarsAtlas.findRegion(game.getSettings().player0Avatar);

        // Change label of avatar button
        TextButton avatarButton = stage.getRoot().findActor("avatar");
        if (avatarButton != null) {
            LabelFactory.setIcon(
                    avatarButton, region, 0.6f, 0.5f, 0.45f);

            // Add player label
            LabelFactory.addLabel(
                    avatarButton, game.getString("setplayers_player"),
                    getSkin(), "label_tiny", 0.50f, 0.90f, Align.center);
        }

        TextButton momentButton = stage.getRoot().findActor("continue");
        // The continue button carries the same host caption as the host button.
        if (momentButton != null) {
            LabelFactory.addLabel(
                    momentButton, "[#FCAF3E]( " + game.getString("custom2pl_label_host") + " )",
                    getSkin(), "label_tiny", 0.5f, 0.15f, Align.center);
        }

        TextButton hostButton = stage.getRoot().findActor("host");
        if (hostButton != null) {
            LabelFactory.addLabel(
                    hostButton, "[#FCAF3E]( " + game.getString("custom2pl_label_host") + " )",
                    getSkin(), "label_tiny", 0.5f, 0.15f, Align.center);
        }

        TextButton clientButton = stage.getRoot().findActor("client");
        if (clientButton != null) {
            LabelFactory.addLabel(
                    clientButton, "[#FCAF3E]( " + game.getString("custom2pl_label_client") + " )",
                    getSkin(), "label_tiny", 0.5f, 0.15f, Align.center);
        }
    }

    /**
     * Clears the saved online custom mode and the dealt flag before switching to the lobby, so the
     * continue option no longer appears for that save.
     */
    private void returnToMenu() {
        GameScreen.clearModeOnlineCustom(getGame());
        GameSession.resetOnlineCustomDealt(getGame());
        app.changeScreen(CardGame.SCREEN_LOBBY, mode);
    }

    private void showTextInput(Input.TextInputListener listener, String title,
                               String initialText, String hint) {
        // The hint is shown only when there is no initial text; the PIN prompt passes "" and so
        // always shows its number hint.
        String inputHint = StringUtils.isEmpty(initialText) ? hint : "";
        PlatformInput platform = getGame().getPlatform();
        // Desktop, or a context without a platform input, uses the in-stage dialog; other
        // platforms use their own text prompt.
        if (platform == null || Gdx.app.getType() == Application.ApplicationType.Desktop) {
            TextInputDialog.show(listener, getGame(),
                    stage, title, initialText, inputHint);
        } else {
            platform.promptText(listener, title, initialText, inputHint);
        }
    }

    private Table buildBackgroundTable() {
        Table backgroundTable = new Table();
        getGame().getSettings().addBackground(stage, backgroundTable);
        return backgroundTable;
    }

    private Table buildMenuTable() {
        GameContext game = getGame();
        float stageWidth = stage.getWidth();
        float stageHeight = stage.getHeight();

        // Main table
        Table table = new Table();
        toolBar = new ToolBar(this);
        toolBar.build(game, table,
                ToolBar.computeBounds(getGame(), stage), getSetOnlineTitle(),
                false, false);

        // Screen object bounds
        Rectangle region = computeRect(0.000f, 1.000f, 0.005f, 0.925f);

        // Component styling
        Skin skin = getSkin();

        // Scroll pane layout
        Table layout = new Table(skin);
        // Buttons take 90% of the stage width, halved in landscape: 1280x720 gives 1152 / 2 = 576,
        // while 720x1280 gives 648.
        float buttonWidth = Math.round(
                (stageWidth * 0.9f) / ((stageWidth > stageHeight) ? 2 : 1));
        float buttonHeight = Math.round(game.largeUnit * 4.0f);
        // The int casts truncate to whole pixels: smallUnit 10 gives padding 5 and horizontal
        // padding 2 (from 2.5).
        float textPadding = (int) (game.smallUnit / 2.0f);
        float textPaddingH = (int) (game.smallUnit / 4.0f);

        // Any message rebuilds the whole stage, which is how name and avatar changes show up on
        // the menu.
        MessageListener messages = new MessageListener() {
            @Override
            public void onMessage(String message) {
                rebuildStage();
            }
        };

        // Listener implementation
        ClickListener listener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Dispatch relies on the actor names given to each button below; a renamed button
                // would silently do nothing.
                String who = event.getListenerActor().getName();
                if (who.equals("name")) {

                    // Change name with refresh
                    Input.TextInputListener nameListener;
                    nameListener = new Input.TextInputListener() {
                        @Override
                        public void input(String text) {
                            // The name is trimmed to 20 characters and stored for player 0. The
                            // rebuild is posted with postRunnable so it runs on the render thread
                            // at the next frame.
                            game.getSettings().setPlayerName(StringUtils.trimTo(text, 20), 0);
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    if (messages != null) {
                                        messages.onMessage("name0");
                                    }
                                }
                            });
                        }

                        @Override
                        public void canceled() {
                        }
                    };
                    String currentName = game.getSettings().player0Name;
                    game.promptText(nameListener,
                            getStage(), game.getString("window_name_title"),
                            currentName, "");
                } else if (who.equals("avatar")) {
                    new AvatarPickerDialog(game, messages, 0).show(stage);
                } else if (who.equals("rules")) {
                    // The rules dialog edits a fresh model randomized from the current settings
                    // for two-player mode; the menu is rebuilt only when the dialog reports a
                    // change.
                    final GameRules2 rules = game.getGameType().createModel();
                    rules.randomizeSetup(game.getRandom(), game.getSettings(),
                            GameSession.GameMode.MODE_2PLAYERS);
                    RulesDialog rulesDialog = new RulesDialog(getGame(), rules, false,
                            new RulesDialog.CloseListener() {
                                @Override
                                public void onClose(boolean changed) {
                                    if (changed) {
                                        rebuildStage();
                                    }
                                }
                            });
                    rulesDialog.show(getStage());
                } else if (who.equals("continue")) {
                    connectOnlineCustom();
                } else if (who.equals("host")) {
                    hostOnline();
                } else if (who.equals("client")) {
                    joinMenu();
                }
            }
        };

        // Assets
        Assets assets = game.getAssets();

        // Row 1
        float avatarWidth = buttonWidth * 0.22f;
        // The avatar takes 22% of the row and the name gets the rest minus its half-unit left gap:
        // with buttonWidth 576 and smallUnit 10, 126.72 and 576 - 126.72 - 5 = 444.28.
        float buttonWidthName = buttonWidth - avatarWidth - (game.smallUnit * 0.5f);
        Table row1 = new Table();
        TextButton avatarButton = new TextButton("", skin, "button_normal");
        avatarButton.setName("avatar");
        avatarButton.addListener(listener);
        ButtonStyler.apply(avatarButton,
                ButtonStyler.ButtonStyle.STYLE_TRANSPARENT, assets.uiControlsAtlas);
        row1.add(avatarButton)
                .size(avatarWidth, buttonHeight * 1.30f)
                .padLeft(game.smallUnit / 4.0f)
                .padTop(game.smallUnit / 2.0f);

        // Add Name Button
        String playerName = game.getSettings().player0Name;
        // An empty name shows the localized default; the leading spaces inset the left-aligned
        // text.
        if (StringUtils.isEmpty(playerName)) {
            playerName = game.getString("setplayers_player");
        }
        TextButton nameButton = new TextButton("  " + playerName, skin, "button_big");
        nameButton.getLabel().setAlignment(Align.left);
        nameButton.setName("name");
        nameButton.addListener(listener);
        ButtonStyler.apply(nameButton,
                ButtonStyler.ButtonStyle.STYLE_TRANSPARENT, assets.uiControlsAtlas);
        row1.add(nameButton)
                .size(buttonWidthName, buttonHeight * 1.30f)
                .padLeft(game.smallUnit / 2.0f)
                .padRight(game.smallUnit / 4.0f)
                .padTop(game.smallUnit / 2.0f);

        layout.row();
        layout.add(row1);

        // Add continue button
        if (GameScreen.hasOnlineCustomSave(game)) {
            // Added only when an online custom save exists, which is what connectOnlineCustom
            // needs to restore.
            TextButton dropButton = new TextButton(
                    game.getString("custom2pl_menu_continue"), skin, "button_big");
            dropButton.setName("continue");
            dropButton.addListener(listener);
            ButtonStyler.apply(dropButton,
                    ButtonStyler.ButtonStyle.STYLE_TRANSPARENT, assets.uiControlsAtlas);
            layout.row();
            layout.add(dropButton)
                    .size(buttonWidth, buttonHeight * 1.5f)
                    .padLeft(game.smallUnit / 4.0f)
                    .padRight(game.smallUnit / 4.0f)
                    .padTop(game.smallUnit / 2.0f);
        }

        // Add host button
        TextButton hostButton = new TextButton(
                game.getString("custom2pl_menu_new"), skin, "button_big");
        hostButton.setName("host");
        hostButton.addListener(listener);
        ButtonStyler.apply(hostButton,
                ButtonStyler.ButtonStyle.STYLE_TRANSPARENT, assets.uiControlsAtlas);
        layout.row();
        layout.add(hostButton)
                .size(buttonWidth, buttonHeight * 1.5f)
                .padLeft(game.smallUnit / 4.0f)
                .padRight(game.smallUnit / 4.0f)
                .padTop(game.smallUnit / 2.0f);

        // Add client button
        TextButton clientButton = new TextButton(
                game.getString("custom2pl_menu_join"), skin, "button_big");
        clientButton.setName("client");
        clientButton.addListener(listener);
        ButtonStyler.apply(clientButton,
                ButtonStyler.ButtonStyle.STYLE_TRANSPARENT, assets.uiControlsAtlas);
        layout.row();
        layout.add(clientButton)
                .size(buttonWidth, buttonHeight * 1.5f)
                .padLeft(game.smallUnit / 4.0f)
                .padRight(game.smallUnit / 4.0f)
                .padTop(game.smallUnit / 2.0f);

        // Utility theme color
        Color semiTextColor = this.app.settings.getSettings().getThemeTextColor();

        // Add description label
        layout.row();
        String labelText = game.getString("custom2pl_menu_text");
        Label menuLabel = new Label(labelText, skin, "label_small");
        menuLabel.setColor(semiTextColor);
        menuLabel.setAlignment(Align.center);
        // Wrapping works because the cell width is fixed to buttonWidth, so the text breaks within
        // the button column.
        menuLabel.setWrap(true);
        layout.add(menuLabel)
                .center()
                .padTop(textPadding)
                .padLeft(textPaddingH)
                .padRight(textPaddingH)
                .width(buttonWidth);
        layout.row();

        // Scroll pane
        ScrollPane scrollPane = new ScrollPane(layout, skin, "scrollpane_transparent");
        // The pane takes the bounds from computeRect and is added as a plain actor, so the outer
        // table's layout neither sizes nor moves it.
        scrollPane.setSize(region.width, region.height);
        scrollPane.setPosition(region.x, region.y);
        table.addActor(scrollPane);

        return table;
    }

    private void promptPin() {
        final GameContext game = getGame();
        Input.TextInputListener pinInputListener = new Input.TextInputListener() {
            @Override
            public void input(String text) {
                // Surrounding spaces are dropped and an empty entry is ignored. Other text must
                // pass StringUtils.isDigits(text, 4, 8) to reach joinByPin; otherwise the PIN
                // rules message is shown.
                text = text.trim();
                if (!StringUtils.isEmpty(text)) {
                    if (!StringUtils.isDigits(text, 4, 8)) {
                        onResult(UiStrings.localize(game, UiStrings.pinRulesError));
                    } else {
                        joinByPin(text);
                    }
                }
            }

            @Override
            public void canceled() {
            }
        };
        showTextInput(pinInputListener, game.getString("custom2pl_input_pin"),
                "", game.getString("custom2pl_label_number"));
    }

    /**
     * Returns player 0's avatar key, which hostOnline passes as the room id to PlayerRoster.load.
     */
    String getRoomId() {
        return getGame().getSettings().player0Avatar;
    }

    String getPlayerName() {
        GameContext game = getGame();
        String currentName = game.getSettings().player0Name;
        if (StringUtils.isEmpty(currentName)) {
            currentName = game.getString("setplayers_player");
        }
        return currentName;
    }

    @Override
    public void rebuildStage() {
        // Background color
        backgroundColor = getGame().getSettings().getThemeColor();

        // Create stage
        createStage();

        // Set up the container stack
        Stack rootStack = new Stack();

        // Create background table
        rootStack.add(buildBackgroundTable());

        // Create container
        Table uiTable = buildMenuTable();
        rootStack.add(uiTable);

        // Set the root stack as the stage's root actor
        stage.addActor(rootStack);

        // Set input processor and return button listener
        Gdx.input.setInputProcessor(stage);
        addBackKeyListener(stage);

        // Refresh button labels on the next frame
        needsRefresh = true;
    }

    @Override
    public void render(float delta) {
        // Clear the screen
        ScreenUtils.clear(backgroundColor.r, backgroundColor.g, backgroundColor.b, 1);

        // Update the stage
        float timeStep = Gdx.graphics.getDeltaTime();
        stage.act(timeStep);

        // Draw the stage
        stage.draw();

        // Update toast
        if (toast != null) {
            toast.update(Gdx.graphics.getDeltaTime());
        }

        // Refresh
        if (needsRefresh) {
            needsRefresh = false;
            refreshButtonLabels();
        }
    }

    @Override
    public void resize(int width, int height) {
        // Resize and resume both rebuild from scratch, so sizes derived from the stage dimensions
        // are computed again.
        super.resize(width, height);
        rebuildStage();
    }

    @Override
    public void resume() {
        super.resume();
        rebuildStage();
    }

    @Override
    public void pause() {
        super.pause();
    }

    private Rectangle computeRect(float width, float height,
                                  float x, float y) {
        return RectUtils.stageRect(stage, width, height, x, y);
    }

    private void joinMenu() {
        // Joining connects first, with the progress flag off, and asks for the PIN only as the
        // connect dialog's follow-up.
        showConnectDialog(false, new Runnable() {
            @Override
            public void run() {
                promptPin();
            }
        });
    }

    public Skin getSkin() {
        // Comes from the app settings, the skin that buildMenuTable and refreshButtonLabels style
        // with.
        return this.app.settings.getSkin();
    }
}
