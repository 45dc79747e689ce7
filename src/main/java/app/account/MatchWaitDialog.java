package app.account;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import app.cipher.StringUtils;
import app.context.AppContext;
import app.context.UiStrings;
import app.online.ServerClient;
import app.ui.BaseDialog;

/**
 * Wait dialog shown while the server looks for a match.
 *
 * Shows the title, a bouncing dot animation and, depending on the mode,
 * the online count and wait time or the custom game code with the number
 * of ready players. When shown, it asks the server to join a game; while the
 * game is not ready it asks again after the client's join timeout, no longer
 * ranked. Cancel leaves the game and closes the dialog.
 */
public class MatchWaitDialog extends BaseDialog
{

/*
============================================================
ENUMS AND LISTENER
============================================================
*/

    /** Match mode determines the game kind sent to the server and the labels shown. */
    public enum MatchMode
    {
        ONLINE_RANKED,    // online, ranked
        ONLINE_CUSTOM,    // online, not ranked
        CUSTOM_HOST,      // host a custom game with a code
        CUSTOM_CLIENT     // join a custom game by code
    }

    /**
     * Listener notified when the game starts or the search fails.
     */
    public interface MatchListener
    {
        /** Called when the search fails; the dialog is already hidden. */
        void onMatchFound(int errorCode, String errorReason);

        /**
         * Called when the game is ready to start.
         * At this point {@link #hide()} has already been called.
         */
        void onStarted(Stage savedStage);
    }

/*
============================================================
CONSTANTS
============================================================
*/

    private final int     cellCount      = 17;

    // Optional labels (null when hidden)
    private Label statusLabel    = null;
    private Label detailLabel  = null;

/*
============================================================
STATE
============================================================
*/

    final String     title;
    private final MatchMode  mode;
    private final String     hostCode;     // for CUSTOM_HOST / CUSTOM_CLIENT
    final MatchListener listener;

    private int    	animIndex      = 8;
    private int    	animStep       = 1;
    private boolean ranked        = false;

    private final String[] frames = new String[] {"[#000000].[]","[#404040].[]", "[#808080].[]","[#A0A0A0].[]", "[#FFFFFF].[]" };

    private Label  titleLabel;
    private Label  animLabel;

    final AppContext context;

/*
============================================================
CONSTRUCTOR
============================================================
*/

    /**
     * @param   context     global application facade
     * @param   title       dialog title text
     * @param   mode        what kind of match is being requested
     * @param   hostCode    custom code (only used by CUSTOM_HOST / CUSTOM_CLIENT)
     * @param   listener    callback notified when the game starts or the search fails
     */
    public MatchWaitDialog(AppContext context, String title, MatchMode mode, String hostCode, MatchListener listener)
    {
        super("", context.getSkin(), "dialog");
        this.context         = context;
        this.title           = title;
        this.mode            = mode;
        this.hostCode        = hostCode;
        this.listener        = listener;
        this.client        = ServerClient.getInstance();
        if (mode == MatchMode.ONLINE_RANKED)
        {
            this.ranked = true;
        }
        else
        {
            this.ranked = false;
        }
    }

/*
============================================================
MATCHING LOGIC
============================================================
*/

    private ServerClient client;

    private Stage stage;

    private volatile boolean  busy   = false; // true while a request is in progress

    /**
     * Asks the server to join a game and processes the result.
     * Called when the dialog is shown and again after each retry delay.
     */
    private void startSearch()
    {
        busy = true;
        int gameKind = 0;

        if      ( mode == MatchMode.ONLINE_CUSTOM ) {
            gameKind = 1;
        }
        else if (mode == MatchMode.CUSTOM_HOST   || mode == MatchMode.CUSTOM_CLIENT) {
            gameKind = 2;
        }

        client.joinGame(ranked, gameKind, new ServerClient.Callback() {
            @Override public void onSuccess(String data) {
                // Parse server response fields
                int gameId      = StringUtils.parseValueAfter (data, ";GAMEID=");
                int gameType    = StringUtils.parseValueAfter (data, ";GAME_TYPE=");
                int bonusTime   = StringUtils.parseValueAfter (data, ";TIME_TO_MOVE=");
                int hasBonus    = (StringUtils.parseValueAfter (data, ";ISREADY=") == 1) ? 1 : 0;
                int waitTime    = StringUtils.parseValueAfter (data, ";WAITING_TIME=");
                int onlineCount = StringUtils.parseValueAfter (data, ";COUNT_ONLINE=");
                int chatMode    = StringUtils.parseValueAfter (data, ";CHAT_MODE=");
                String blockWords = (StringUtils.valueAfter(data, ";CHAT_BLOCKS="));
                int draw_times  = StringUtils.parseValueAfter (data, ";RESIGN_MOVES=");
                boolean canRematch = (StringUtils.parseValueAfter(data, ";CAN_REMATCH=") == 1);

                int chat_mode = (  mode == MatchMode.CUSTOM_HOST
                                        || mode == MatchMode.CUSTOM_CLIENT)
                        ? 2 : chatMode;

                // Apply server params to client model if ready
                if (gameId > 0) {
                    if (hasBonus != 0) {
                        client.applySettings(gameId, gameType, bonusTime, chat_mode, blockWords, draw_times, canRematch);
                        // Hide first, then notify the listener
                        hide();
                        listener.onStarted(stage);
                        return;
                    }

                    if (     mode == MatchMode.ONLINE_CUSTOM
                            || mode == MatchMode.ONLINE_RANKED) {
                        titleLabel.setText(UiStrings.localize(context, UiStrings.preparingGameMessage));
                        updateWaitText(onlineCount, 0);
                    }
                    else if (mode == MatchMode.CUSTOM_HOST || mode == MatchMode.CUSTOM_CLIENT) {
                        // In custom mode, update player count while waiting for opponent
                        int totalPl = StringUtils.parseValueAfter(data, ";NUMPLATOT=");
                        int readyPl = StringUtils.parseValueAfter(data, ";NUMPLAREADY=");
                        updatePlayerCount(totalPl, readyPl);
                    }

                    busy = false;
                }

                // Still waiting: update labels
                if (hasBonus == 0) {
                    if (mode == MatchMode.ONLINE_CUSTOM || mode == MatchMode.ONLINE_RANKED) {
                        updateWaitText(onlineCount, waitTime);
                    }
                    if (gameId == 0) {
                        busy = false;
                    }

                    // -- Setup an auto-retry (after gameJoinTimeout seconds)
                    animLabel.addAction(Actions.sequence(
                            Actions.delay(client.gameJoinTimeout),
                            Actions.run(new Runnable() {
                                @Override public void run() {
                                    ranked = false; // downgrade to non-ranked
                                    startSearch();
                                }
                            })
                    ));
                }
            }

            @Override public void onError(int code, String message) {
                // -- Error: close the dialog and report it
                hide();
                listener.onMatchFound(code, message);
            }
        });
    }

    /**
     * Updates the custom-mode player count label with the ready/total ratio.
     *
     * @param total     total players expected in the match
     * @param ready     players with status ready
     */
    private void updatePlayerCount(int total, int ready)
    {
        if (detailLabel != null)
            detailLabel.setText(UiStrings.localize(context, UiStrings.playersReadyLabel) + " : " + ("" + ready) + " / " + ("" + total));
    }

    /**
     * Updates the online count and wait time labels.
     *
     * @param onlineCount   number of players online (0 or less clears the label)
     * @param waitTime      estimated wait time in seconds (0 or less clears the label)
     */
    private void updateWaitText(int onlineCount, int waitTime)
    {
        if (statusLabel != null && detailLabel != null) {
            statusLabel.setText(onlineCount <= 0 ? "" : UiStrings.localize(context, UiStrings.playersOnlineLabel) + " : " + onlineCount);
            detailLabel.setText(waitTime > 0
                    ? UiStrings.localize(context, UiStrings.averageWaitTime) + " : " + waitTime + " s."
                    : "");
        }
    }

/*
============================================================
LIFECYCLE
============================================================
*/

    @Override
    public void build(Stage _stage)
    {
        stage = _stage;
        float  sw      =  stage.getWidth();
        float sh      =  stage.getHeight();

        float objW    = Math.round(sw * ((sw > sh) ? 0.65f : 0.85f));
        float objH_50 = (int)context.getAssets().getSkin().charWidth;
        this.pad (objH_50);
        this.padTop (objH_50);

        Skin skin = getSkin();
        Table table = new Table(skin);
        add(table).expand().fill();

        titleLabel = new Label(this.title, skin, "label_outline");
        titleLabel.setFontScale(0.75f);
        titleLabel.pack();
        table.add(titleLabel).align(Align.center).padLeft(objH_50 * 2f).padRight(objH_50*2f);
        table.row();

        // NOTE: Animation label (pulsing dots)
        animLabel = new Label(buildAnimFrame(), skin, "label_outline");
        table.add(animLabel).align(Align.center);
        table.row();

        animLabel.addAction(Actions.repeat(99999, Actions.sequence( Actions.delay(0.05f), Actions.run(new Runnable() {
            @Override public void run() {
                advanceAnim();
            }
        }))));

        // Optional hint labels
        if      (mode == MatchMode.ONLINE_CUSTOM || mode == MatchMode.ONLINE_RANKED) {
            statusLabel = new Label("", skin, "label_tiny");
            statusLabel.setColor(Color.LIGHT_GRAY);
            table.add(statusLabel).align(Align.center).padLeft(objH_50).padRight(objH_50).padTop(objH_50);
            table.row();
            detailLabel = new Label("", skin, "label_tiny");
            detailLabel.setColor(Color.LIGHT_GRAY);
            table.add(detailLabel).align(Align.center).padLeft(objH_50).padRight(objH_50).padTop(objH_50/2f);
            table.row();
        }
        else if (mode == MatchMode.CUSTOM_HOST) {
            String waitingFor = UiStrings.localize(context, UiStrings.pinToPlayLabel);
            statusLabel  = new Label(waitingFor + " : [#EDD400]" + hostCode, skin, "label_outline");
            table.add(statusLabel).align(Align.center).padLeft(objH_50).padRight(objH_50).padTop(objH_50);
            table.row();
            detailLabel = new Label("", skin, "default");
            detailLabel.setColor(Color.LIGHT_GRAY);
            table.add(detailLabel).align(Align.center).padLeft(objH_50).padRight(objH_50).padTop(objH_50/2f);
            table.row();

        }
        else if (mode == MatchMode.CUSTOM_CLIENT) {
            String connecting = UiStrings.localize(context, UiStrings.connectingToLabel);
            statusLabel  = new Label(connecting + " : [#EDD400]" + hostCode + "[] ...", skin, "label_outline");
            table.add(statusLabel).align(Align.center).padLeft(objH_50).padRight(objH_50).padTop(objH_50);
            table.row();
            detailLabel = new Label("", skin, "default");
            detailLabel.setColor(Color.LIGHT_GRAY);
            table.add(detailLabel).align(Align.center).padLeft(objH_50).padRight(objH_50).padTop(objH_50/2f);
            table.row();
        }

        TextButton button = new TextButton(UiStrings.localize(context, UiStrings.cancelAction), skin, "button_big");
        button.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                // Ignored while a request is in progress
                if (busy) return;
                client.leaveGame();
                hide();
            }
        });
        table.add(button).size(objW * 0.95f, button.getHeight() * 1.1f).padTop(objH_50).expand().padLeft(objH_50).padRight(objH_50);
        table.row();
    }

    public String buildAnimFrame()
    {
        int n = cellCount;

        // Frame index per cell
        int[] cellVal = new int[n];

        // Active cell gets the brightest frame
        cellVal[animIndex] = frames.length-1;

        // Fading trail: cells to the left of active
        for (int k = 1; k < frames.length-1; k++) {
            if (animIndex - k > 0) cellVal[animIndex - k] = frames.length-1 - k-1;
        }
        // Fading trail: cells to the right of active
        for (int k = 1; k < frames.length-1; k++) {
            if (animIndex + k < n) cellVal[animIndex + k] = frames.length-1 - k-1;
        }

        com.badlogic.gdx.utils.StringBuilder sb = new com.badlogic.gdx.utils.StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(frames[cellVal[i]]);
        }
        return sb.toString()
                ;
    }

    @Override
    public void hide()
    {
        super.hide();
        animLabel.remove();
    }

    public void advanceAnim()
    {
        animIndex += animStep;
        if      (animIndex >= cellCount) { animIndex = cellCount-2;  animStep = -1; }
        else    if (animIndex < 0)       { animIndex = 1;            animStep = 1;  }

        animLabel.setText(buildAnimFrame());
    }

    @Override
    public DialogArea getArea(Stage stage)
    {
        return new DialogArea(160.0f, 160.0f,
                stage.getWidth() * 0.99f, stage.getHeight() * 0.99f);
    }

    @Override
    public void onShown(Stage stage)
    {
        startSearch();
    }
}
