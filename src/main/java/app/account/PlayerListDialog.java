/*
 * Shows a scrollable list of blocked users fetched from the server, lets the user unblock one by
 * tapping its row and confirming, and accepts a nickname that is passed to BoardLauncher with the
 * BLOCKS_LIST board type. build stores the stage, lays out the list area and the two buttons,
 * draws a loading placeholder through showPlayers(null) and then calls loadPlayers. loadPlayers
 * and kickPlayer each end by handing a new list to showPlayers, which replaces the players field
 * and rebuilds the list table from scratch. build has to run first, because every later step uses
 * the stored stage and listTable. Server errors go to resultHandler, and error code 21 also calls
 * its onAccept.
 */
package app.account;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;

import app.cipher.StringUtils;
import app.context.AppContext;
import app.context.ResultCallback;
import app.context.UiStrings;
import app.online.ErrorMessages;
import app.online.OnlineLogin;
import app.online.ServerClient;
import app.platform.PlatformInput;
import app.ui.AvatarCache;
import app.ui.BaseDialog;
import app.ui.ColorPalette2;
import app.ui.ConfirmDialog;
import app.ui.LayoutUtils2;
import app.ui.TextInputDialog;

import java.util.ArrayList;

public class PlayerListDialog extends BaseDialog
{


    /**
     * One list row with three cells: an empty left spacer, an avatar image cell and a wrapped name
     * label.
     */
    public class PlayerRow extends Table
    {
        Skin skin;

        public PlayerRow(Skin skin)
        {
            super(skin);

            this.skin = skin;
        }

        /**
         * Column widths are 10%, 12% and 70% of tableWidth; for a width of 600 that gives 60, 72
         * and 420, and the label itself gets 399 plus usedUnit padding. Nothing is added while the
         * outer players field is null. The avatar is sized to three default label heights and
         * filled to that box. Making the row touchable lets the click listener attached in
         * showPlayers receive taps anywhere on the row.
         */
        public void setup(float tableWidth, float tableHeight, TextureRegion piece, String name, Drawable bgd)
        {
            if (players == null)
                return;

            if (bgd != null)
                setBackground(bgd);

            float usedUnit = game.getAssets().getSkin().charWidth;

            float margin = usedUnit / 4;

            float labelSize = tableWidth * 0.7f;

            float symbolSize = LayoutUtils2.labelHeight(skin, "default") * 3;

            Table leftSpace = new Table();
            Table symbolTable = new Table();
            Table labelTable = new Table();

            add(leftSpace).width(0.1f*tableWidth);
            add(symbolTable).width(0.12f*tableWidth);
            add(labelTable).width(labelSize);

            if (piece != null)
            {
                Image img = new Image(new TextureRegionDrawable(piece));
                img.setSize(symbolSize, symbolSize);
                img.setScaling(Scaling.fill);

                symbolTable.add(img).height(symbolSize);
            }

            Label label = new Label(name, skin, "label_outline");
            label.setWidth(labelSize);
            label.setWrap(true);

            labelTable.add(label).width(labelSize*0.95f).pad(usedUnit);

            setTouchable(Touchable.enabled);
            pad(margin);
        }

    }

    /**
     * Placeholder width only; build replaces it with a fraction of the stage width before any row
     * is laid out.
     */
    private float listWidth = 600;
    private Table listTable;
    private ScrollPane listPane;

    private Stage stage;

    /**
     * null means the list has not arrived yet, so the loading text is shown; an empty list means
     * the server returned no valid entries.
     */
    private ArrayList<OnlineLogin> players = null;
    private AppContext game;
    private ResultCallback resultHandler;
    private AvatarCache avatarCache;
    private ColorPalette2 palette;
    private ServerClient client;

    public PlayerListDialog(AppContext game, String title, ResultCallback result)
    {
        super(title, game.getSkin(), "dialog");

        this.game = game;
        this.resultHandler = result;

        avatarCache = new AvatarCache(game.getAssets().getGameAtlas());
        palette = new ColorPalette2();
        client = ServerClient.getInstance();
    }

    /**
     * The entered text is cut by StringUtils.sanitize with a limit of 32, then trimmed, and
     * checked with StringUtils.isAlphanumeric using bounds 4 and 24. A passing name goes to
     * joinGame; otherwise the username rules message is sent to resultHandler. Cancelling does
     * nothing.
     */
    private void openNameInput()
    {
        showTextInput(new Input.TextInputListener() {
            @Override
            public void input(String name)
            {
                name = StringUtils.sanitize(name, 32).trim();

                if (StringUtils.isAlphanumeric(name, 4, 24))
                    joinGame(name);
                else
                    resultHandler.onResult(UiStrings.localize(game, UiStrings.usernameRulesError));
            }

            @Override
            public void canceled() {}}, UiStrings.localize(game, UiStrings.blockByNicknameButton), "", UiStrings.localize(game, UiStrings.playerNameLabel));
    }

    /**
     * The request is sent only from onShow, so the sending dialog is already on the stage before
     * the server call starts, and both callbacks hide it first. Requires the stage stored by
     * build.
     */
    private void loadPlayers()
    {
        new AnimatedTextDialog(game, UiStrings.localize(game, UiStrings.sendingDataMessage), new AnimatedTextDialog.ShowListener() {
            @Override
            public void onShow(final AnimatedTextDialog dialog)
            {
                client.getBlockList( new ServerClient.Callback()
                {
                    @Override
                    public void onError(int errorCode, String errorMessage)
                    {
                        dialog.hide();
                        ErrorMessages.showError(resultHandler, game, errorCode, errorMessage);

                        if (errorCode == 21)
                        {
                            resultHandler.onAccept();
                        }
                    }

                    @Override
                    public void onSuccess(String data)
                    {
                        dialog.hide();

                        ArrayList<OnlineLogin> newlist = new ArrayList<>();

                        if (!StringUtils.isEmpty(data))
                        {
                            // Entries are separated by '|' and each carries ";I=" (player id),
                            // ";N=" (username) and ";A=" (token, used for the avatar); for example
                            // an entry containing ";I=7;N=bob;A=x" yields id 7, name bob and token
                            // x.
                            String[] vals = StringUtils.splitOn(data, '|');

                            if (vals!= null && vals.length > 0)
                            {
                                for (String val : vals)
                                {
                                    OnlineLogin lg = new OnlineLogin();
                                    lg.playerId = StringUtils.parseValueAfter(val, ";I=");
                                    lg.username = StringUtils.valueAfter(val, ";N=");
                                    lg.token = StringUtils.valueAfter(val, ";A=");

                                    // add to list
                                    if (lg.playerId > 0 && !StringUtils.isEmpty(lg.username))
                                        newlist.add(lg);
                                }
                            }
                        }

                        // An empty or missing response still produces an empty list, so the
                        // placeholder changes from loading to the no-data text.
                        showPlayers(newlist);
                    }});

            }}).build().show(stage);
    }

    /**
     * Sends the unblock request for one id and, on success, updates the list locally instead of
     * fetching it again.
     */
    private void kickPlayer(final int playerId)
    {
        // show loading dialog first
        new AnimatedTextDialog(game, UiStrings.localize(game, UiStrings.sendingDataMessage), new AnimatedTextDialog.ShowListener() {
            @Override
            public void onShow(final AnimatedTextDialog dialog)
            {
                client.unblockUser( playerId, new ServerClient.Callback()
                {
                    @Override
                    public void onError(int errorCode, String errorMessage)
                    {
                        dialog.hide();
                        ErrorMessages.showError(resultHandler, game, errorCode, errorMessage);

                        if (errorCode == 21)
                        {
                            resultHandler.onAccept();
                        }
                    }

                    @Override
                    public void onSuccess(String data)
                    {
                        dialog.hide();

                        ArrayList<OnlineLogin> newlist = new ArrayList<>();

                        // remove from list
                        if (players != null && players.size() > 0)
                        {
                            // Working on a copy leaves the players field untouched until
                            // showPlayers swaps in the new list.
                            newlist.addAll(players);
                        }

                        // Only the first entry with a matching id is removed, and the loop stops
                        // there.
                        for (int i = 0; i < newlist.size(); i++)
                        {
                            if (newlist.get(i).playerId == playerId)
                            {
                                newlist.remove(i);
                                break;
                            }
                        }

                        showPlayers(newlist);
                    }});

            }}).build().show(stage);
    }

    /**
     * The name is appended after a libGDX color markup tag so it shows in light green. Only the
     * confirm button triggers kickPlayer.
     */
    private void confirmKick(final String name, final int playerId)
    {
        final ConfirmDialog dialog = new ConfirmDialog(game.getSkin(), UiStrings.localize(game, UiStrings.unblockPlayerButton), UiStrings.localize(game, UiStrings.confirmUnblockPrompt)+"\n\n[#80FF80]"+name, UiStrings.localize(game, UiStrings.yesButton), UiStrings.localize(game, UiStrings.noButton), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm()
            {
                kickPlayer(playerId);
            }
        });

        dialog.show(stage);
    }

    /**
     * Rebuilds the whole list area: clears listTable, adds the info label row, then a vertically
     * scrolling table of rows or a single status label, padded by a filler cell.
     */
    private void showPlayers(ArrayList<OnlineLogin> list)
    {
        players = list;

        if (listTable != null)
            listTable.clearChildren();

        Skin skin = getSkin();

        float usedUnit = game.getAssets().getSkin().charWidth;
        float innerHeight = usedUnit / 2;
        float margin = usedUnit / 4;

        Table embedTable = new Table(skin);
        Drawable listColour = palette.solidDrawable(0x202020A0);
        // Even and odd rows get different translucent backgrounds, chosen by i % 2 below.
        SpriteDrawable evenColour = palette.solidDrawable(0x60606060);
        SpriteDrawable oddColour = palette.solidDrawable(0xAAAAAA60);

        listTable.setBackground(listColour);

        final float tableWidth = listWidth;

        int rowCount = 5;
        // boxHeight is five default label heights; it sizes the status label and the filler
        // arithmetic, and each row also receives it.
        float boxHeight = LayoutUtils2.labelHeight(skin, "default") * rowCount;
        float boxWidth = tableWidth * 1f;

        String infoSt;
        // The blocking help text appears only for a loaded but empty list; for null or a non-empty
        // list the hint text is used.
        if (players!= null && players.size() == 0)
        {
            infoSt = UiStrings.localize(game, UiStrings.blockPlayerHelp);
        }
        else
        {
            infoSt = UiStrings.localize(game, UiStrings.myBlockedUsersHint);
        }

        Label infoLabel = new Label(infoSt, skin, "label_tiny");
        infoLabel.setWrap(true);
        infoLabel.setColor(Color.LIGHT_GRAY);
        listTable.add(infoLabel).width(boxWidth-(usedUnit * 3)).padLeft(margin).padRight(margin).padTop(innerHeight).padBottom(innerHeight);

        listTable.row();

        float fullHeight = 0f;

        if (players != null && players.size() != 0)
        {
            for (int i = 0; i < players.size(); i++)
            {
                final OnlineLogin player = players.get(i);

                PlayerRow row = new PlayerRow(skin);
                TextureRegion region = avatarCache.getRegion(player.token);
                String name = player.username;
                Drawable colour = (i % 2 == 0? evenColour : oddColour);
                row.setup(boxWidth, boxHeight, region, name, colour);
                // Each row gets the actor name "player.<id>", so it can be looked up by id.
                row.setName("player."+player.playerId);

                embedTable.row();
                embedTable.add(row).width(boxWidth);

                // The row is packed before its height is read, so fullHeight adds its laid-out
                // height.
                row.pack();
                row.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y)
                    {
                        confirmKick(player.username, player.playerId);
                    }});

                fullHeight+= row.getHeight();
            }
        }
        else
        {
            String loadData;

            if (players == null)
            {
                loadData = UiStrings.localize(game, UiStrings.loadingDataMessage);
            }
            else
            {
                loadData = UiStrings.localize(game, UiStrings.noDataMessage);
            }

            Label loadLabel = new Label(loadData, skin, "label_tiny");
            loadLabel.setAlignment(1);

            embedTable.row();
            embedTable.add(loadLabel).width(boxWidth).height(boxHeight * 2);

            embedTable.row();

            fullHeight+= (boxHeight * 2);
        }

        // Filler height is the stage height minus the content height minus 2 * boxHeight, and
        // minus another 2 * boxHeight in portrait. With a stage height of 1000, boxHeight 100 and
        // rows totalling 300, that gives 500 in landscape and 300 in portrait; zero or negative
        // values add no filler.
        float fillerHeight = stage.getHeight() - fullHeight;
        int heightMultiplier = 2;
        fillerHeight = fillerHeight - (boxHeight * heightMultiplier);

        if (stage.getHeight() > stage.getWidth()) // portrait orientation
            fillerHeight = fillerHeight - (boxHeight * heightMultiplier);

        if (fillerHeight > 0)
        {
            embedTable.row();
            embedTable.add(new Table()).size(boxWidth, fillerHeight);
        }

        final ScrollPane scrollPane = new ScrollPane(embedTable, skin, "scrollpane_transparent");
        listTable.add(scrollPane).width(tableWidth);
        // Horizontal scrolling is turned off and vertical scrolling is left on, so long lists
        // scroll only up and down.
        scrollPane.setScrollingDisabled(true, false);
        listPane = scrollPane;
    }

    /**
     * The list width is 92% of the stage width when the stage is taller than or as wide as it is
     * tall, and 75% when it is wider; a 1280x720 stage gives 960. The value is rounded to a whole
     * number.
     */
    @Override
    public void build(Stage stage)
    {
        this.stage = stage;
        float swidth = stage.getWidth();
        float sheight = stage.getHeight();
        float usedUnit = game.getAssets().getSkin().charWidth;

        float fscale = 0.92f;
        if (swidth > sheight)
            fscale = 0.75f;

        listWidth = swidth * fscale;

        listWidth = Math.round(listWidth);

        float margin = usedUnit / 4;

        // The extra top padding of three units keeps the content below the dialog title.
        pad(usedUnit);
        padTop(3 * usedUnit);

        Skin skin = getSkin();

        listTable = new Table(skin);
        add(listTable).expand().fill();

        row();

        Table buttons = new Table(skin);
        add(buttons);

        // Shows the loading placeholder right away, since players is still null until the server
        // answers.
        showPlayers(null);


        TextButton nameButton = new TextButton(UiStrings.localize(game, UiStrings.blockByNicknameButton), skin, "button_big");
        nameButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                openNameInput();
            }});

        buttons.add(nameButton).size(listWidth*0.95f, nameButton.getHeight() * 1.1f).padTop(margin).expand().padLeft(usedUnit).padRight(usedUnit);
        buttons.row();

        // Close button
        TextButton closeButton = new TextButton(UiStrings.localize(game, UiStrings.closeButton), skin, "button_big");
        closeButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                hide();
            }});

        buttons.add(closeButton).size(listWidth*0.95f, closeButton.getHeight() * 1.1f).padTop(margin).expand().padLeft(usedUnit).padRight(usedUnit);
        buttons.row();

        // Called last, after listTable and the buttons exist, because its success path rebuilds
        // listTable.
        loadPlayers();
    }

    /**
     * A non-empty initial value clears the hint text. On desktop, or when no platform input is
     * available, the in-stage TextInputDialog is used; otherwise the platform's own text prompt is
     * shown.
     */
    public void showTextInput(final Input.TextInputListener listener, String title, String value,  String hintText)
    {
        if (!StringUtils.isEmpty(value))
            hintText = "";

        PlatformInput inputPlatform = game.getPlatform();

        if (inputPlatform == null || Gdx.app.getType() == Application.ApplicationType.Desktop)
        {
            TextInputDialog.show(listener, game, getStage(), title, value, hintText);
        }
        else
        {
            inputPlatform.promptText(listener, title, value, hintText);
        }
    }

    /**
     * When the launched board reports onDone, the list is fetched from the server again so that it
     * matches the server state.
     */
    private void joinGame(String name)
    {
        BoardLauncher.launch(game, stage, resultHandler, 0, name, BoardLauncher.BoardType.BLOCKS_LIST, new BoardLauncher.BoardCallback()
        {
            @Override
            public void onDone()
            {
                // reload blocked list
                loadPlayers();
            }
        });
    }

    /**
     * Creates the dialog with the localized blocked-users title and shows it on the given stage;
     * showing it calls build, which starts the first load.
     */
    public static void show(AppContext game, Stage stage, ResultCallback result)
    {
        new PlayerListDialog(game, UiStrings.localize(game, UiStrings.blockedUsersTitle), result).show(stage);
    }

    @Override
    public void hide()
    {
        super.hide();
    }
}
