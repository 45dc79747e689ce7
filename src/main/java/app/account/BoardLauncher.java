/*
 * Shows a dialog where the user picks one of three reasons and sends a block request, with a
 * progress dialog covering the request while it runs. build() lays out the prompt, the reason
 * buttons and the send and close buttons, and keeps the stage that sendBlock() later shows the
 * progress dialog on. The chosen reason lives in one field, written by selectReason() and read by
 * sendBlock(). Server replies go to the result callback, and a success also calls the
 * BoardCallback.
 */
package app.account;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.context.AppContext;
import app.context.ResultCallback;
import app.context.UiStrings;
import app.online.ErrorMessages;
import app.online.ServerClient;
import app.ui.BaseDialog;
import app.ui.LayoutUtils2;

/**
 * Blocks (and reports) a player, with a reason (b02): from the game's chat options, the leaderboard
 * or the blocked-users list.
 */
public class BoardLauncher extends BaseDialog
{
    // where the block comes from: in a game the user id and the game are sent, elsewhere the nick
    public enum BoardType { GAME, LEADER_BOARD, BLOCKS_LIST }

    /**
     * Called only after the server accepts the block, once the success message has gone to the
     * result callback.
     */
    public interface BoardCallback
    {
        void onDone();
    }

    /**
     * One button per entry, in this order; the reason sent is the entry's position plus one.
     */
    private static final UiStrings.LocalizedText[] REASONS = {
            UiStrings.reportInappropriateNick, UiStrings.reportOffensiveMessages, UiStrings.reportCheating };

    private final AppContext game;
    private final ResultCallback result;
    private final int userId;
    private final String nick;
    private final BoardType type;
    private final BoardCallback callback;
    private final ServerClient connection;
    private final TextButton[] reasonButtons = new TextButton[REASONS.length];
    /**
     * Stays 0 until a reason button is clicked, then runs from 1 to REASONS.length; it is sent as
     * is, so a block made without a click carries 0.
     */
    private int reason = 0;
    /**
     * Set by build(); sendBlock() shows its progress dialog here, which works because the send
     * button only exists once build() has run.
     */
    private Stage stage;

    public BoardLauncher(AppContext game, ResultCallback result, int userId, String nick, BoardType type, BoardCallback callback)
    {
        super(UiStrings.localize(game, UiStrings.userBlockTitle), game.getSkin(), "dialog");

        this.game = game;
        this.result = result;
        this.userId = userId;
        this.nick = nick;
        this.type = type;
        this.callback = callback;
        this.connection = ServerClient.getInstance();
    }

    public static void launch(AppContext game, Stage stage, ResultCallback result, int userId, String nick,
                              BoardType type, BoardCallback callback)
    {
        new BoardLauncher(game, result, userId, nick, type, callback).show(stage);
    }

    /**
     * Stores the one-based reason and tints the clicked button green and every other one white;
     * for example, index 2 gives reason 3 and only the third button turns green.
     */
    private void selectReason(int index)
    {
        reason = index + 1;
        for (int i = 0; i < reasonButtons.length; i++)
            reasonButtons[i].setColor(i == index ? Color.GREEN : Color.WHITE);
    }

    private void sendBlock()
    {
        // The request is made in onShow, so it starts only once the progress dialog is on screen;
        // both answer paths hide that dialog first.
        new AnimatedTextDialog(game, UiStrings.localize(game, UiStrings.sendingDataMessage), new AnimatedTextDialog.ShowListener() {
            @Override
            public void onShow(final AnimatedTextDialog dialog)
            {
                ServerClient.Callback answer = new ServerClient.Callback() {
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        dialog.hide();
                        ErrorMessages.showError(result, game, errorCode, errorMessage);

                        // For error code 21 the result's onAccept also runs, after the error has
                        // been shown.
                        if (errorCode == 21)
                            result.onAccept();
                    }

                    @Override
                    public void onSuccess(String response) {
                        dialog.hide();
                        // The prefix is a libGDX colour markup tag that tints the success text
                        // green.
                        result.onResult("[#40FF40]" + UiStrings.localize(game, UiStrings.blockDoneMessage));
                        callback.onDone();
                    }
                };

                // A game block with a known user id sends that id and the current game id; any
                // other case, including a game block with an id of 0 or less, sends only the nick.
                if (type == BoardType.GAME && userId > 0)
                    connection.reportPlayer(userId, connection.getGameId(), reason, null, answer);
                else
                    connection.reportNick(nick, reason, null, answer);
            }
        }).build().show(stage);
    }

    @Override
    public void build(Stage stage)
    {
        this.stage = stage;

        float swidth = stage.getWidth();
        float sheight = stage.getHeight();
        Skin skin = getSkin();
        float unit = LayoutUtils2.labelHeight(skin, "default");

        // The box takes 75% of the width in landscape and 92% otherwise; on 1280x720 that is 960,
        // and the inner width of 912 sizes the prompt, the reason buttons, the scroller and the
        // action buttons.
        float boxWidth = Math.round(swidth * (swidth > sheight ? 0.75f : 0.92f));
        float innerBoxWidth = boxWidth * 0.95f;
        // These are half and a quarter of a label height, truncated to whole pixels: a unit of 30
        // gives a padding of 15 and a margin of 7.
        float padding = (int)(unit / 2);
        float margin = (int)(unit / 4);

        pad(unit);
        padTop(3 * unit);

        Table listTable = new Table(skin);
        add(listTable).expand().fill();
        row();

        Table buttons = new Table(skin);
        add(buttons);

        Table scrollWrap = new Table(skin);

        Label promptLabel = new Label(UiStrings.localize(game, UiStrings.blockUserPrompt) + "\n[#80FF80]" + nick, skin, "default");
        promptLabel.setWrap(true);
        scrollWrap.add(promptLabel).width(innerBoxWidth).padLeft(margin).padTop(padding).padBottom(padding);
        scrollWrap.row();

        for (int i = 0; i < REASONS.length; i++)
        {
            final int index = i;
            TextButton reasonButton = new TextButton(UiStrings.localize(game, REASONS[i]), skin, "button_normal");
            reasonButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y)
                {
                    selectReason(index);
                }});
            reasonButtons[i] = reasonButton;
            scrollWrap.add(reasonButton).width(innerBoxWidth).padTop(margin);
            scrollWrap.row();
        }

        Label helpLabel = new Label(UiStrings.localize(game, UiStrings.blockUserHelp), skin, "label_small");
        helpLabel.setWrap(true);
        scrollWrap.add(helpLabel).width(innerBoxWidth).padLeft(margin).padTop(padding).padBottom(padding);
        scrollWrap.row();

        ScrollPane scroller = new ScrollPane(scrollWrap, skin, "scrollpane_transparent");
        listTable.add(scroller).width(innerBoxWidth);
        // Horizontal scrolling is switched off, so the content scrolls only up and down.
        scroller.setScrollingDisabled(true, false);

        TextButton blockButton = new TextButton(UiStrings.localize(game, UiStrings.blockUserButton), skin, "button_big");
        blockButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                sendBlock();
                hide();
            }});
        buttons.add(blockButton).size(innerBoxWidth, blockButton.getHeight() * 1.1f).padTop(margin).expand().padLeft(unit).padRight(unit);
        buttons.row();

        TextButton closeButton = new TextButton(UiStrings.localize(game, UiStrings.closeButton), skin, "button_big");
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                hide();
            }});
        buttons.add(closeButton).size(innerBoxWidth, closeButton.getHeight() * 1.1f).padTop(margin).expand().padLeft(unit).padRight(unit);
        buttons.row();
    }
}
