/*
 * Builds and runs the online menu: a scrollable column with a welcome caption, an online player
 * count, server notice text, and buttons for the account, ranked play, custom games and
 * leaderboards. The constructor sets up the shared ServerClient with game type, version, save name
 * and client info, and loads the stored profile when the client is not logged in. rebuildStage
 * recreates the whole stage and raises layoutPending. The next render then adds icons and captions
 * to the buttons and either opens the connecting dialog or schedules a retry. Clicks are
 * dispatched on actor names, so the names set in buildMenuTable must match the ones updateButtons
 * and the click listener look up.
 */
package app.ui2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ScreenUtils;

import app.account.AccountMenuDialog;
import app.account.AnimatedTextDialog;
import app.account.LeaderboardDialog;
import app.account.MatchWaitDialog;
import app.account.RoomDialog;
import app.cipher.StringUtils;
import app.context.AppContext;
import app.context.ClientInfo;
import app.context.UiStrings;
import app.online.ChatMessage;
import app.online.ErrorMessages;
import app.online.ServerClient;
import app.ui.ButtonStyler;
import app.ui.ColorUtils;
import app.ui.LabelFactory;
import app.ui.RectUtils;
import app.ui.MessageDialog;
import app.ui.MessageListener;

/**
 * Screen whose stage is thrown away and rebuilt on each resize, resume, accepted connection or
 * finished match search, rather than patched in place.
 */
public class OnlineMenuScreen extends BaseScreen {

    ToolBar panel = null;
    /**
     * Used only until the first rebuildStage, which replaces it with the theme color read from
     * settings.
     */
    Color backgroundColor = Color.LIGHT_GRAY;
    /**
     * Set by rebuildStage and cleared by render, so updateButtons runs once per rebuild, after the
     * new stage has been acted and drawn.
     */
    boolean layoutPending = false;
    /**
     * Chooses between opening the name dialog at once and polling for it in updateButtons; the
     * constructor and onAccept both set it to true.
     */
    boolean connected = false;

    FPSLogger fpsLogger;

    ServerClient client;

    public OnlineMenuScreen(final CardGame game) {
        super(game, CardGame.SCREEN_SHOP, CardGame.SCREEN_MENU);
        Gdx.input.setInputProcessor(stage);
        fpsLogger = new FPSLogger();
        // A single client is shared across screens, so the client info and session set below stay
        // on that instance after this screen is gone.
        client = ServerClient.getInstance();
        client.setClientInfo(getGame().getGameType().getCode(),
                game.settings.getString("VERSION_CODE"),
                game.settings.getSaveName(),
                ClientInfo.fromPrefs(game.settings.getPrefs()));
        client.setSession(getGame().getGameType().createDialogHelper());
        // A logged-in client keeps its current profile; only a logged-out one reloads it from the
        // stored preferences.
        if(!client.isLoggedIn()) {
            client.getProfile().load(game.getSettings().getPrefs());
        }
        connected = true;
    }

    private String getOnlineTitle() {
        return getGame().getString("online_title");
    }

    private void startRankedMatch() {
        final GameContext appContext = getGame();
        new MatchWaitDialog(appContext,
                UiStrings.localize(appContext, UiStrings.searchingGameMessage),
                MatchWaitDialog.MatchMode.ONLINE_RANKED,
                null, new MatchWaitDialog.MatchListener() {
            @Override
            public void onMatchFound(int code, String text) {
                ErrorMessages.showError(OnlineMenuScreen.this, getGame(), code, text);
                // Every result code is first passed to ErrorMessages; code 21 then marks the
                // screen connected and rebuilds it through onAccept, while any other code only
                // rebuilds.
                if(code == 21) {
                    onAccept();
                }
                else {
                    rebuildStage();
                }
            }

            @Override
            public void onStarted(Stage stage) {
                // Once the match has started, the screen leaves the online menu through
                // goToMainMenu2.
                goToMainMenu2();
            }
        }).build().show(stage);
    }


    private void updateButtons() {
        final GameContext game = getGame();
        final float smallUnit = game.smallUnit;
        // An empty profile token selects the avatar region named "0"; otherwise the token itself
        // is the region name in the avatars atlas.
        final String avatarName = StringUtils.isEmpty(client.getProfile().token) ? "0" : client.getProfile().token;
        TextureAtlas.AtlasRegion avatar = game.getAssets().avatarsAtlas.findRegion(avatarName);
        // The buttons are found by the names buildMenuTable gave them; a button that is not found
        // is skipped, so no icon or caption is added for it.
        final TextButton accountButton = (TextButton) stage.getRoot().findActor("user");
        if(accountButton != null) {
            LabelFactory.setIcon(accountButton,
                    avatar, 0.65f, 0.10f, 0.5f);
            LabelFactory.addLabel(accountButton, "( " + UiStrings.localize(game,
                            UiStrings.accountOptionsTitle) + " )",
                    getSkin(), "label_tiny", 0.5f, 0.15f, Align.center);
        }

        TextureRegion frontRegion = game.getAssets().getUiControlsRegion("menu_online1");
        TextButton playRankedButton = (TextButton) stage.getRoot().findActor("playranked");
        if(playRankedButton != null) {
            LabelFactory.setIcon(playRankedButton,
                    frontRegion, 0.65f, 0.10f, 0.5f);
            // When the profile's encrypted flag is set, a gold caption built from
            // gameInProgressLabel goes under the ranked button's icon.
            if(client.getProfile().encrypted) {
                Label caption = LabelFactory.addLabel(playRankedButton,
                        UiStrings.localize(game,
                                UiStrings.gameInProgressLabel),
                        getSkin(), "label_tiny", 0.5f, 0.15f, Align.center);
                caption.setColor(Color.GOLD);
            }
        }

        frontRegion = game.getAssets().getUiControlsRegion("menu_online2");
        TextButton playCustomButton = (TextButton) stage.getRoot().findActor("playcustom");
        if(playCustomButton != null) {
            LabelFactory.setIcon(playCustomButton,
                    frontRegion, 0.65f, 0.10f, 0.5f);
            // A positive retries count appears as a gold caption such as "( 3 )" placed at 0.9 of
            // the button's width, to the right of the icon; a count of zero or less adds nothing.
            if(client.getProfile().retries > 0) {
                Label caption = LabelFactory.addLabel(playCustomButton,"( "
                                + client.getProfile().retries + " )",
                        getSkin(), "label_tiny", 0.9f, 0.5f, Align.center);
                caption.setColor(Color.GOLD);
            }
        }

        frontRegion = game.getAssets().getUiControlsRegion("menu_leaderboards");
        TextButton leaderboardsButton = (TextButton) stage.getRoot().findActor("leaderboards");
        if(leaderboardsButton != null) {
            LabelFactory.setIcon(leaderboardsButton,
                    frontRegion, 0.65f, 0.10f, 0.5f);
        }

        // After each rebuild, a connected screen opens the name dialog straight away; otherwise
        // the dialog waits for schedulePoll.
        if(connected) {
            showNameDialog();
        }
        else {
            schedulePoll();
        }
    }

    private void goToMainMenu2() {
        // Online mode is cleared before the lobby screen is opened with the current mode.
        GameScreen.clearModeOnline(getGame());
        app.changeScreen(CardGame.SCREEN_LOBBY, mode);
    }

    /**
     * Checks every 30 seconds and opens the name dialog only when isKeyboardFree allows it.
     * Otherwise it schedules itself again, so the wait repeats with no limit until the check
     * passes. The action lives on the current stage.
     */
    private void schedulePoll() {
        stage.addAction(Actions.sequence(Actions.delay(30.0f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        if(isKeyboardFree()) {
                            showNameDialog();
                        }
                        else {
                            schedulePoll();
                        }
                    }
                })));
    }

    private Table buildProfileTable() {
        Table profileTable = new Table();

        // The settings helper fills the empty table with the background, and rebuildStage stacks
        // this table under the menu content.
        getGame().getSettings().addBackground(stage, profileTable);

        return profileTable;
    }

    private Table buildMenuTable() {

        final GameContext ctx = getGame();
        float scrWidth = stage.getWidth();
        float scrHeight = stage.getHeight();


        // The units are cut to whole pixels. For example, smallUnit 13.7 gives unit 13, pad
        // (int)6.85 = 6 and pad2 (int)3.425 = 3.
        final float unit = (int)ctx.smallUnit;
        float pad = (int)(ctx.smallUnit/2.0f);
        float pad2 = (int)(ctx.smallUnit/4.0f);

        final Table content = new Table();
        panel = new ToolBar(this);
        Rectangle toolBounds = ToolBar.computeBounds(getGame(), stage);
        // The tool bar is built into content first, and the scroll pane is added after it.
        panel.build(ctx, content, toolBounds, getOnlineTitle(), false, false);

        Rectangle menuBounds = createMenuArea(0, 1, 0.005f, 0.92500f);

        final Skin skin = getSkin();
        final Table table = new Table(skin);
        // Rows take 66% of the width on a landscape stage and 90% otherwise. On a 1280x720 stage
        // itemWidth is round(0.66 * 1280) = 845 and itemHeight is round(3 * largeUnit); a portrait
        // stage uses 4 * largeUnit.
        final float portrait = scrWidth>scrHeight ? 0.66f: 0.90f;
        final float itemWidth = Math.round(portrait * scrWidth);
        final float itemHeight = Math.round((scrWidth>scrHeight ? 3.0f: 4.0f) * ctx.largeUnit);
        MessageListener accountListener = new MessageListener() {
            @Override
            public void onMessage(final String text) {
                rebuildStage();
            }
        };
        final ClickListener buttonListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // One listener serves all four buttons and branches on the name of the actor it is
                // attached to; a name with no matching branch does nothing.
                final String name = event.getListenerActor().getName();
                if(name.equals("user")) {
                    AccountMenuDialog.show(ctx, stage,
                            OnlineMenuScreen.this);
                }
                else {
                    if (name.equals("playranked")) {
                        startRankedMatch();
                    } else if (name.equals("playcustom")) {
                        RoomDialog.show(ctx, stage,
                                UiStrings.localize(ctx, UiStrings.availableGamesTitle),
                                OnlineMenuScreen.this, new RoomDialog.Callback() {
                            @Override
                            public void onOnlineRequest() {
                                goToMainMenu2();
                            }
                        });
                    } else if (name.equals("leaderboards")) {
                        LeaderboardDialog.show(ctx, stage,
                                UiStrings.localize(ctx, UiStrings.leaderboardTitle),
                                OnlineMenuScreen.this);
                    }
                }
            }
        };

        final Assets assets = ctx.getAssets();
        final Color labelColor = app.settings.getSettings().getThemeTextColor();
        Color captionsColor = ColorUtils.withAlpha(labelColor, 0.5f);

        // The server stats provide the player count in code and three text parts; line1 is always
        // shown, line2 only when it is not empty, and rest only in the dialog opened by clicking
        // either of them.
        ChatMessage msg = client.getStats();
        String labelStats = UiStrings.localize(ctx, UiStrings.welcomeOnlineTitle);
        String labelCount = "( " + msg.code + " " + UiStrings.localize(ctx, UiStrings.playersOnlineLower) + " )";
        String text = msg.line1;
        String textSmall = msg.line2;
        String textBig = msg.rest;

        // A count of 0 leaves the count label empty but keeps its row, so the layout below does
        // not move.
        labelCount = msg.code == 0 ? "" : labelCount;

        Label welcomeLabel = new Label(labelStats, skin, "default");
        welcomeLabel.setColor(labelColor);
        welcomeLabel.setAlignment(Align.center);
        welcomeLabel.setWrap(true);
        table.add(welcomeLabel).center()
                .padLeft(pad2).padRight(pad2)
                .width(itemWidth);
        table.row();
        Label countLabel = new Label(labelCount, skin, "label_tiny");
        countLabel.setColor(captionsColor);
        countLabel.setAlignment(Align.center);
        countLabel.setWrap(true);
        table.add(countLabel).center()
                .padLeft(pad2).padRight(pad2)
                .padTop(pad2)
                .width(itemWidth);
        table.row();

        // Opens a dialog with the full notice text (msg.rest) when either notice label is clicked.
        final ClickListener infoListener2 = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                new MessageDialog(ctx.getSkin(),
                        UiStrings.localize(ctx, UiStrings.noticeTitle), textBig,
                        UiStrings.localize(ctx, UiStrings.closeButton))
                        .show(stage);
            }
        };
        Label textLabel = new Label(text, skin, "label_small");
        textLabel.setColor(labelColor);
        textLabel.setAlignment(Align.center);
        textLabel.setWrap(true);
        table.add(textLabel).center()
                .padLeft(pad2).padRight(pad2)
                .padTop(pad)
                .width(itemWidth);
        table.row();
        // Labels do not take touches by default, so each notice label is made touchable before the
        // click listener is added to it.
        textLabel.setTouchable(Touchable.enabled);
        textLabel.addListener(infoListener2);
        if(!StringUtils.isEmpty(textSmall)) {
            Label textSmallLabel = new Label(textSmall, skin, "label_tiny");
            textSmallLabel.setColor(labelColor);
            textSmallLabel.setAlignment(Align.center);
            textSmallLabel.setWrap(true);
            table.add(textSmallLabel).center()
                    .padLeft(pad2).padRight(pad2)
                    .padTop(pad2)
                    .width(itemWidth);
            textSmallLabel.setTouchable(Touchable.enabled);
            textSmallLabel.addListener(infoListener2);
        }

        // The account button's text is the profile username, and the same button later gets the
        // avatar icon in updateButtons.
        TextButton userButton = new TextButton(client.getProfile().username, skin,
                "button_big");
        userButton.setName("user");
        userButton.addListener(buttonListener);
        ButtonStyler.ButtonStyle blankButtonStyle = ButtonStyler.ButtonStyle.STYLE_TRANSPARENT;
        ButtonStyler.apply(userButton, blankButtonStyle, assets.uiControlsAtlas);
        table.row();
        // The account button is 1.5 times as tall as the other rows, which are 1.2 times
        // itemHeight.
        table.add(userButton).size(itemWidth, itemHeight * 1.5f)
                .padLeft(pad2).padRight(pad2).padTop(pad2);




        TextButton.TextButtonStyle textStyle = new TextButton.TextButtonStyle();

        TextButton playRankedButton = new TextButton(UiStrings.localize(ctx, UiStrings.playRankedButton),
                skin, "button_big");
        ButtonStyler.setScale(playRankedButton, 0.75f);
        playRankedButton.setName("playranked");
        playRankedButton.addListener(buttonListener);
        ButtonStyler.apply(playRankedButton, blankButtonStyle, assets.uiControlsAtlas);
        table.row();
        table.add(playRankedButton).size(itemWidth, itemHeight * 1.2f)
                .padLeft(pad2).padRight(pad2).padTop(unit);


        TextButton playCustomButton = new TextButton(UiStrings.localize(ctx, UiStrings.customGamesButton),
                skin, "button_big");
        ButtonStyler.setScale(playCustomButton, 0.75f);
        playCustomButton.setName("playcustom");
        playCustomButton.addListener(buttonListener);
        ButtonStyler.apply(playCustomButton, blankButtonStyle, assets.uiControlsAtlas);
        table.row();
        table.add(playCustomButton).size(itemWidth, itemHeight * 1.2f)
                .padLeft(pad2).padRight(pad2).padTop(unit);

        TextButton leaderboardButton = new TextButton(UiStrings.localize(ctx, UiStrings.leaderboardsButton),
                skin, "button_big");
        leaderboardButton.setName("leaderboards");
        leaderboardButton.addListener(buttonListener);
        ButtonStyler.apply(leaderboardButton, blankButtonStyle, assets.uiControlsAtlas);
        table.row();
        // The bottom padding of three units leaves room below the last button when the column is
        // scrolled to its end.
        table.add(leaderboardButton).size(itemWidth, itemHeight * 1.2f)
                .padLeft(pad2).padRight(pad2).padTop(unit).padBottom(3 * unit);

        // The scroll pane is placed by absolute size and position inside content, not through
        // table layout, so it has to be placed again whenever the stage size changes; resize does
        // this by rebuilding.
        Actor scrollPane = new ScrollPane(table, skin, "scrollpane_transparent");
        scrollPane.setSize(menuBounds.width, menuBounds.height);
        scrollPane.setPosition(menuBounds.x, menuBounds.y);

        content.addActor(scrollPane);

        return content;
    }

    private void showNameDialog() {
        final AppContext game = getGame();
        String nick = client.getProfile().username;
        String email = client.getProfile().password;
        // check if load is needed
        if((StringUtils.isEmpty(nick) && !StringUtils.isEmpty(email))
                || (!StringUtils.isEmpty(nick) && StringUtils.isEmpty(email))) {
            client.getProfile().load(game.getPrefs());
            nick = client.getProfile().username;
            email = client.getProfile().password;
        }
        AnimatedTextDialog dialog = new AnimatedTextDialog(game,
                UiStrings.localize(game, UiStrings.connectingToServer),
                new NameCallback(this, nick, email, game));
        dialog.build().show(stage);
    }


    @Override
    public void onAccept() {
        // A connection accepted from the name dialog or the match search leads to a full rebuild,
        // and that rebuild's updateButtons opens the name dialog again.
        connected = true;
        rebuildStage();
    }

    @Override
    public void rebuildStage() {

        backgroundColor = getGame().getSettings().getThemeColor();
        // createStage runs before the stack is built, because every builder below adds to or looks
        // up the field stage.
        createStage();

        Stack stack = new Stack();
        stack.add(buildProfileTable());
        stack.add(buildMenuTable());
        stage.addActor(stack);
        // The input processor is set again because the stage object may have been replaced by
        // createStage.
        Gdx.input.setInputProcessor(stage);
        addBackKeyListener(stage);
        layoutPending = true;

    }

    @Override
    public void render(float delta) {
        ScreenUtils.clear(backgroundColor.r, backgroundColor.g, backgroundColor.b, 1f);

        float fpsDelta = Gdx.graphics.getDeltaTime();
        // The stage is advanced by the frame time from Gdx.graphics, not by the delta parameter.
        stage.act(fpsDelta);
        stage.draw();
        if(toast != null) {
            toast.update(Gdx.graphics.getDeltaTime());
        }
        // Running updateButtons after draw means the rebuilt tables have been validated, so the
        // buttons already have their final sizes when icons and captions are placed on them.
        if(layoutPending) {
            layoutPending = false;
            updateButtons();
        }
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        // The menu is laid out from absolute stage sizes, so a resize rebuilds the whole stage.
        rebuildStage();
    }

    @Override
    public void resume() {
        super.resume();
        // The stage is also rebuilt on resume, which runs updateButtons again and with it the
        // connection dialog or poll.
        rebuildStage();
    }

    private Rectangle createMenuArea(float x, float y, float width, float height) {
        // The four fractions are handed straight to RectUtils.stageRect, which turns them into a
        // rectangle on the current stage.
        return RectUtils.stageRect(stage, x, y, width, height);
    }

    @Override
    public void pause() {
        super.pause();
    }


    public Skin getSkin() {
        // The skin comes from the app's settings; buildMenuTable uses it for all labels, buttons
        // and the scroll pane.
        return app.settings.getSkin();
    }


}
