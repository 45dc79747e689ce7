/*
 * Shows a scene2d dialog that lists the online games the server reports, and lets the user join
 * another player's game or create or end their own. build lays out the dialog. It calls
 * updateView(null) to show a loading placeholder, then loadStatus(true). Each successful
 * loadStatus parses the reply into a PollStatus and passes it to updateView. updateView rebuilds
 * the rows and schedules the next loadStatus as a delayed action on statusLabel, which
 * clearStatusActions cancels. canSubmit is shared state that records whether the user is in a
 * game; the main button, the polling delay and hide all read it.
 */
package app.account;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import app.context.AppContext;
import app.context.ResultCallback;
import app.context.UiStrings;
import app.cipher.StringUtils;
import app.online.ErrorMessages;
import app.online.ServerClient;
import app.poll.PollStatus;
import app.ui.AvatarCache;
import app.ui.BaseDialog;
import app.ui.ColorPalette2;
import app.ui.LayoutUtils2;

public class RoomDialog extends BaseDialog {

    // --- Fields ---

    private final AppContext game;
    /**
     * Supplies the avatar regions from the game atlas that PlayerRow.populate draws.
     */
    private AvatarCache textureCache;
    /**
     * Supplies the solid-colour backgrounds for the content area and for each player row.
     */
    private ColorPalette2 drawableCache;
    /**
     * Assigned only in build; the dialogs opened from here and the filler height in updateView
     * both read it.
     */
    private Stage stage;

    /**
     * Placeholder only: build replaces it with 75% (landscape) or 92% (portrait) of the stage
     * width, rounded.
     */
    private float dialogWidth = 600;

    private static final Color highlightColor = new Color(0x8b4ac3ff);
    private static final Color subtitleColor = Color.LIGHT_GRAY;

    private Table contentTable;
    private PollScrollPane scrollPane;
    /**
     * Hosts the delayed polling action and also serves as the pull-to-refresh hint.
     * clearStatusActions dereferences it, so build must create it before any load or refresh runs.
     */
    private Label statusLabel = null;
    private TextButton actionButton = null;

    private final ResultCallback listener;
    private final Callback callback;

    /**
     * Set after each successful reply that is not closed; loadStatus compares it with
     * network.requestTimeout, converted from seconds to milliseconds.
     */
    private long lastPollTime = 0;
    /**
     * Mirrors pollStatus.inGame. When true, the main button and hide call submitPoll, and polling
     * uses the longer delay.
     */
    private boolean canSubmit = false;
    private ServerClient network;
    // Track layout orientation to adjust button sizing in buildLayout
    private boolean landscape = false;

    /**
     * English defaults that the constructor overwrites with localized text.
     */
    private String publicLabel = "PUBLIC";
    private String privateLabel = "PRIVATE";
    private String timeLabel = "Time";
    private String secondsSuffix = "s.";

    // --- Constructor ---

    public RoomDialog(AppContext game, String title, ResultCallback listener, Callback callback) {
        super(title, game.getSkin(), "dialog");
        this.game = game;
        this.listener = listener;
        this.callback = callback;

        // The avatar cache is built from the game atlas once, so every row rebuild reuses the same
        // instance.
        textureCache = new AvatarCache(game.getAssets().getGameAtlas());
        drawableCache = new ColorPalette2();
        network = ServerClient.getInstance();
        publicLabel = UiStrings.localize(game, UiStrings.publicLabel);
        privateLabel = UiStrings.localize(game, UiStrings.privateLabel);
        timeLabel = UiStrings.localize(game, UiStrings.timeLabel);
        secondsSuffix = UiStrings.localize(game, UiStrings.secondsShort);
    }

    // --- Event Handlers ---

    private void onConfirm() {
        // Disabled right away so repeated taps cannot start a second request; updateView enables
        // it again after the next server reply.
        actionButton.setDisabled(true);
        if (canSubmit) {
            submitPoll();
        } else {
            // No active game, so the setup dialog opens; closing or cancelling it reloads the list
            // so the new state shows.
            GameSetupDialog.show(
                game,
                stage, listener,
                new GameSetupDialog.GameSetupListener() {
                    @Override
                    public void onClose() {
                        refresh();
                    }

                    @Override
                    public void onCancel() {
                        refresh();
                    }
                }
            );
        }
    }

    // Request to join the selected player's game
    private void openPlayerMenu(final int playerId) {
        // Cancels the pending poll so the list is not rebuilt while the join request is in flight.
        clearStatusActions();

        AnimatedTextDialog prompt = new AnimatedTextDialog(
            game,
            UiStrings.localize(game, UiStrings.joiningGameMessage),
            new AnimatedTextDialog.ShowListener() {
                @Override
                public void onShow(final AnimatedTextDialog dialog) {
                    // The request is sent only once the prompt is on screen, and the prompt is
                    // hidden before either outcome is handled.
                    network.requestGame(playerId, new ServerClient.Callback() {
                        @Override
                        public void onError(int error, String message) {
                            dialog.hide();
                            ErrorMessages.showError(listener, game, error, message);
                            // Codes 21 and 311 both hand control to listener.onAccept after the
                            // error is shown; any other code reloads the list. The same split
                            // appears in each server callback here.
                            if (error == 21) {
                                listener.onAccept();
                            } else if (error == 311) {
                                listener.onAccept();
                            } else {
                                refresh();
                            }
                        }

                        @Override
                        public void onSuccess(String body) {
                            dialog.hide();
                            // On success the join prompt is swapped for the waiting dialog.
                            openOnlineSetup();
                        }
                    });
                }
            }
        );
        prompt.build().show(stage);
    }

    /**
     * Opens the waiting dialog in ONLINE_CUSTOM mode. Match errors follow the same 21/311 split,
     * and once it starts the owner is told through callback.onOnlineRequest.
     */
    private void openOnlineSetup() {
        MatchWaitDialog waitDialog = new MatchWaitDialog(
            game,
            UiStrings.localize(game, UiStrings.searchingGameMessage),
            MatchWaitDialog.MatchMode.ONLINE_CUSTOM,
            null,
            new MatchWaitDialog.MatchListener() {
                @Override
                public void onMatchFound(int error, String message) {
                    ErrorMessages.showError(listener, game, error, message);
                    if (error == 21) {
                        listener.onAccept();
                    } else if (error == 311) {
                        listener.onAccept();
                    } else {
                        refresh();
                    }
                }

                @Override
                public void onStarted(Stage s) {
                    callback.onOnlineRequest();
                }
            }
        );
        waitDialog.build().show(stage);
    }

    private void submitPoll() {
        // Cleared before the request so that a hide during the request does not call submitPoll a
        // second time.
        canSubmit = false;
        final AnimatedTextDialog prompt = new AnimatedTextDialog(
            game,
            UiStrings.localize(game, UiStrings.cancellingGameMessage),
            new AnimatedTextDialog.ShowListener() {
                @Override
                public void onShow(final AnimatedTextDialog dialog) {
                    // Calls requestStats. Success and ordinary errors both reload the list, which
                    // updates the button and canSubmit from the new state.
                    network.requestStats(new ServerClient.Callback() {
                        @Override
                        public void onError(int error, String message) {
                            dialog.hide();
                            ErrorMessages.showError(listener, game, error, message);
                            if (error == 21) {
                                listener.onAccept();
                            } else if (error == 311) {
                                listener.onAccept();
                            } else {
                                refresh();
                            }
                        }

                        @Override
                        public void onSuccess(String body) {
                            dialog.hide();
                            refresh();
                        }
                    });
                }
            }
        );
        prompt.build().show(stage);
    }

    /**
     * A forced load sends an empty flag. An unforced load sends ";ISPOLL=1;" only within
     * requestTimeout seconds of the last poll. Example: with requestTimeout 10, a poll 4 s ago
     * sends the flag and one 12 s ago does not.
     */
    private void loadStatus(boolean force) {
        clearStatusActions();

        String withPoll = "";
        if (!force && System.currentTimeMillis() - lastPollTime < network.requestTimeout * 1000) {
            withPoll = ";ISPOLL=1;";
        }

        // A final copy, because the anonymous callback captures it and PollStatus.parse receives
        // the same flag.
        final String requestFlag = withPoll;

        // onError schedules no new poll, so after a failure the list updates only when the user
        // presses refresh or pulls the pane down.
        network.requestGames(requestFlag, new ServerClient.Callback() {
            @Override
            public void onError(int error, String message) {
                ErrorMessages.showError(listener, game, error, message);
                if (error == 21) {
                    listener.onAccept();
                } else if (error == 311) {
                    listener.onAccept();
                }
            }

            @Override
            public void onSuccess(String body) {
                PollStatus status = PollStatus.parse(requestFlag, body, network.getUserId());
                updateView(status);
                // A closed status does not move lastPollTime, so the next unforced load measures
                // from the last open reply.
                if (!status.closed) {
                    lastPollTime = System.currentTimeMillis();
                }
            }
        });
    }

    private void refresh() {
        clearStatusActions();
        // Always forced, so no poll flag is sent.
        loadStatus(true);
    }

    /**
     * A null status means the data is still loading: the button stays as is and the loading text
     * shows.
     */
    private void updateView(PollStatus pollStatus) {
        boolean hasActiveGame = pollStatus != null && pollStatus.inGame;
        canSubmit = hasActiveGame;

        if (actionButton != null) {
            actionButton.setText(UiStrings.localize(game, hasActiveGame ? UiStrings.cancelGameButton : UiStrings.createGameButton));
            actionButton.setDisabled(false);
            actionButton.setColor(canSubmit ? Color.GREEN : Color.WHITE);
        }

        // The list is rebuilt only for a null or open status. A closed status keeps the previous
        // rows but still updates the button and schedules the next load.
        if (pollStatus == null || !pollStatus.closed) {
            if (contentTable != null) {
                contentTable.clearChildren();
            }

            Skin skin = getSkin();
            // Every size in this layout is a multiple of the skin's character width.
            float unit = game.getAssets().getSkin().charWidth;
            float half = unit / 2;
            float quarter = unit / 4;

            SpriteDrawable bgDrawable = drawableCache.solidDrawable(0x202020A0);

            Table scrollTable = new Table(skin);
            contentTable.setBackground(bgDrawable);

            float gameW = dialogWidth;
            float size = game.getAssets().getSkin().charWidth;

            Label desc = new Label(
                UiStrings.localize(game, UiStrings.selectGameHelp), skin, "label_small");
            desc.setName("labelDesc");
            desc.setWrap(true);
            contentTable
                .add(desc)
                .width(gameW - unit * 2)
                .padLeft(quarter)
                .padTop(quarter)
                .padBottom(quarter);

            contentTable.row();

            // Adds up the heights of rows and padding so the filler row can take up the rest of
            // the stage height.
            float usedH = 0;

            if (pollStatus != null && !pollStatus.isEmpty()) {
                // Each entry becomes one PlayerRow. The row is packed before its height is read,
                // because the height is only known after layout.
                for (int i = 0; i < pollStatus.players.size(); i++) {
                    PollStatus.PlayerEntry confirm = pollStatus.players.get(i);
                    PlayerRow row = new PlayerRow(skin);
                    row.populate(gameW, size * 5, pollStatus, i);
                    // Named after the player, so findActor can locate the row.
                    row.setName("player." + confirm.name);
                    scrollTable.row();
                    scrollTable.add(row).width(gameW).padBottom(half);
                    row.pack();
                    usedH += row.getHeight() + half;
                    row.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            // Tapping your own game reports a message through the listener instead
                            // of sending a join request.
                            if (confirm.isOwn) {
                                listener.onResult("[#FFCCCC]" + UiStrings.localize(game, UiStrings.cannotJoinOwnGame));
                                return;
                            }
                            openPlayerMenu(confirm.id);
                        }
                    });
                }
            } else {
                // A null status shows the loading text and an empty one shows the no-data text,
                // each in a fixed cell eight character widths tall.
                String text = UiStrings.localize(game, pollStatus == null
                    ? UiStrings.loadingDataMessage
                    : UiStrings.noDataMessage);
                Label empty = new Label(text, skin, "label_tiny");
                empty.setAlignment(Align.center);
                scrollTable.row();
                Cell<?> cell = scrollTable.add(empty).width(gameW);
                float h = size * 8;
                cell.height(h);
                scrollTable.row();
                usedH += h;
            }

            // Example (portrait): stage height 1000, size 20 and usedH 400 give padding 310 and
            // filler 290. If the result is zero or negative, no filler row is added.
            float orientationPadding = landscape ? size * 12 : size * 15.5f;
            float fillerH = stage.getHeight() - usedH - orientationPadding;
            if (fillerH > 0) {
                scrollTable.row();
                scrollTable.add(new Table()).size(gameW, fillerH);
            }

            // The pull distance is four character widths. It sets both the overscroll distance and
            // the trigger point of the pull-to-refresh.
            float threshold = game.getAssets().getSkin().charWidth * 4;
            PollScrollPane pane = new PollScrollPane(scrollTable, skin, "scrollpane_transparent");
            // Reuses statusLabel as the pane's hint; a completed pull calls refresh.
            pane.attach(statusLabel, threshold, () -> refresh());
            contentTable.add(pane).width(gameW);
            // Only vertical scrolling is allowed, because rows are laid out at the full content
            // width.
            pane.setScrollingDisabled(true, false);
            scrollPane = pane;
        }

        // When setup is required, the waiting dialog opens instead of another poll being
        // scheduled.
        if (pollStatus != null && pollStatus.setupRequired) {
            openOnlineSetup();
        } else {
            // Delay in seconds: gameJoinTimeout × 2 while in a game, requestTimeout otherwise.
            // When it fires, the load is forced only if canSubmit is false at that moment, so
            // in-game polls can carry the poll flag.
            float delay = canSubmit ? network.gameJoinTimeout * 2 : network.requestTimeout;
            statusLabel.addAction(Actions.sequence(
                Actions.delay(delay),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        loadStatus(!canSubmit);
                    }
                })
            ));
        }
    }

    // Compute an actor's absolute Y by walking up the parent chain (for overlays outside group hierarchy)
    float getAbsoluteY(Actor actor) {
        // Sums the Y offsets of the actor and each of its ancestors; scale and rotation are
        // ignored.
        float y = 0;
        while (actor != null) {
            y += actor.getY();
            actor = actor.getParent();
        }
        return y;
    }

    @Override
    public void build(Stage stage) {
        this.stage = stage;

        float stageW = stage.getWidth();
        float stageH = stage.getHeight();
        float unit = game.getAssets().getSkin().charWidth;

        // Wider than tall counts as landscape; this picks both the width ratio and the button
        // arrangement.
        landscape = stageW > stageH;
        if (stageW > stageH) {
            dialogWidth = stageW * 0.75f;
        } else {
            dialogWidth = stageW * 0.92f;
        }

        // Rounded to whole pixels, so the column widths derived from it start from an integer.
        dialogWidth = Math.round(dialogWidth);

        float half = unit / 2f;
        float quarter = unit / 4f;

        pad(unit);
        // The top pad is three units, leaving room for the title above the content.
        padTop(unit * 3);

        Skin skin = getSkin();

        contentTable = new Table(skin);
        // The content table expands to fill the dialog, and the button table sits in the row below
        // it.
        add(contentTable).expand().fill();

        row();

        Table buttonTable = new Table(skin);
        add(buttonTable);

        statusLabel = new Label("... " +
            UiStrings.localize(game, UiStrings.releaseToUpdateHint) + " ...", skin, "label_small");

        // Runs before any button exists, so only the loading placeholder is built. The poll it
        // schedules is cancelled by the loadStatus call at the end of build.
        updateView(null);

        TextButton selectButton = new TextButton(
            UiStrings.localize(game, UiStrings.createGameButton),
            skin, "button_big");
        selectButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onConfirm();
            }
        });
        // Stays disabled until the first reply reaches updateView.
        selectButton.setDisabled(true);
        actionButton = selectButton;
        canSubmit = false;

        TextButton refreshButton = new TextButton(
            UiStrings.localize(game, UiStrings.updateButton),
            skin, "button_big");
        refreshButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                refresh();
            }
        });

        TextButton cancelButton = new TextButton(
            UiStrings.localize(game, UiStrings.closeButton),
            skin, "button_big");
        cancelButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hide();
            }
        });

        // Landscape puts the three buttons in one row at 40%, 26% and 26% of the dialog width.
        // Portrait puts a full-width create button above a row that splits refresh and close.
        if (landscape) {
            buttonTable
                .add(selectButton)
                .size(dialogWidth * 0.40f, selectButton.getHeight() * 1.10f)
                .padTop(quarter)
                .padLeft(unit)
                .padRight(half)
                .expand();
            buttonTable
                .add(refreshButton)
                .size(dialogWidth * 0.26f, refreshButton.getHeight() * 1.10f)
                .padTop(quarter)
                .padRight(half)
                .expand();
            buttonTable
                .add(cancelButton)
                .size(dialogWidth * 0.26f, cancelButton.getHeight() * 1.10f)
                .padTop(quarter)
                .padRight(unit)
                .expand();
            buttonTable.row();
        } else {
            buttonTable
                .add(selectButton)
                .size(dialogWidth * 0.95f, selectButton.getHeight() * 1.10f)
                .padTop(quarter)
                .padLeft(unit)
                .padRight(unit)
                .expand();
            buttonTable.row();

            ButtonRow pairRow = new ButtonRow(skin);
            pairRow.layoutPair(refreshButton, cancelButton, dialogWidth * 0.95f, half);
            buttonTable
                .add(pairRow)
                .size(dialogWidth * 0.95f, refreshButton.getHeight() * 1.10f)
                .padTop(quarter)
                .expand();
            buttonTable.row();
        }

        // The first load is forced, and its clearStatusActions removes the poll queued by
        // updateView(null).
        loadStatus(true);
    }

    @Override
    public void onShown(Stage stage) {
        // Finds the description label by the name updateView gave it. The hint is placed centred
        // just below it, using the summed parent offsets, and is added directly to the dialog so
        // it overlays the scrolling content.
        Label desc = findActor("labelDesc");

        if (desc != null) {
            float descAbsY = getAbsoluteY(desc);
            statusLabel.setTouchable(Touchable.disabled);
            statusLabel.setColor(Color.LIME);
            statusLabel.setPosition(getWidth() / 2f, descAbsY - desc.getHeight(), Align.center);
            statusLabel.setVisible(false);
            addActor(statusLabel);
        }
    }

    @Override
    public void hide() {
        super.hide();
        // Cancels the pending poll so no load runs after the dialog is gone. If the user still has
        // a game, submitPoll then shows its prompt on the stored stage.
        clearStatusActions();
        if (canSubmit) {
            submitPoll();
        }
    }

    // --- Helpers ---

    private void clearStatusActions() {
        statusLabel.clearActions();
    }

    // --- Static Builder ---

    public static void show(
            AppContext game,
            Stage stage,
            String title,
            ResultCallback listener,
            Callback callback) {
        // Convenience entry point: builds the dialog and shows it on the given stage.
        RoomDialog dialog =
            new RoomDialog(game, title, listener, callback);
        dialog.show(stage);
    }

    // --- Callback Interface ---

    public interface Callback {
        /**
         * Called when the custom online match starts, so the owner can switch screens.
         */
        void onOnlineRequest();
    }

    // --- Inner Classes ---

    public class ButtonRow extends Table {
        Skin skin;

        public ButtonRow(Skin skin) {
            super(skin);
            this.skin = skin;
        }

        /**
         * Splits the width into two equal columns separated by the spacing. Example: total 570 and
         * spacing 10 give 280 each. If either button is null, nothing is added.
         */
        public void layoutPair(TextButton first, TextButton second, float totalWidth, float spacing) {
            if (first == null || second == null) {
                return;
            }

            float colWidth = (totalWidth - spacing) / 2f;
            add(first).width(colWidth).padRight(spacing);
            add(second).width(colWidth);
            row();
        }
    }

    public class PlayerRow extends Table {
        Skin skin;

        public PlayerRow(Skin skin) {
            super(skin);
            this.skin = skin;
        }

        /**
         * Builds one row with four columns at 8%, 12%, 48% and 28% of the parent width; for
         * example, 500 gives 40, 60, 240 and 140. A null status leaves the row empty.
         */
        public void populate(float parentWidth, float spacing, PollStatus pollStatus, int index) {
            if (pollStatus == null) return;

            PollStatus.PlayerEntry confirm = pollStatus.players.get(index);
            boolean isSelf = confirm.isOwn;
            boolean hasNote = !StringUtils.isEmpty(confirm.note);

            TextureRegion avatarRegion = textureCache.getRegion(confirm.avatarId);
            // The background colour depends on the entry: your own entry gets one colour, a
            // private one another, and any other a third.
            int bgColor = isSelf ? 0x5694FF50 : (confirm.isPrivate ? 0x80FF8060 : 0xAAAAAA60);

            SpriteDrawable bg = drawableCache.solidDrawable(bgColor);
            if (bg != null) {
                setBackground(bg);
            }

            float unit = game.getAssets().getSkin().charWidth;
            float indexW = parentWidth * 0.08f;
            float avatarW = parentWidth * 0.12f;
            float textW = parentWidth * 0.48f;
            float statusW = parentWidth * 0.28f;

            // The avatar square is three "default" label heights on each side.
            float avatarSize = LayoutUtils2.labelHeight(skin, "default") * 3;

            Table idxR = new Table();
            Table avr = new Table();
            float padding = unit / 2;
            Table conr = new Table();
            float quarter = unit / 4;
            Table staR = new Table();

            add(idxR).width(indexW);
            add(avr).width(avatarW);
            add(conr).width(textW);
            add(staR).width(statusW);

            idxR.add(new Label(StringUtils.intToString(index + 1), skin, "label_tiny"));

            if (avatarRegion != null) {
                Image av = new Image(new TextureRegionDrawable(avatarRegion));
                av.setSize(avatarSize, avatarSize);
                av.setScaling(Scaling.fill);
                avr.add(av).height(avatarSize);
            }

            Label nameTxt = new Label(confirm.name, skin, "label_outline");
            // The name is shrunk to fit 90% of the text column before it is packed and set to
            // wrap.
            LayoutUtils2.shrinkLabelToWidth(nameTxt, textW * 0.9f);
            nameTxt.pack();
            nameTxt.setWidth(textW);
            nameTxt.setWrap(true);
            if (isSelf) {
                nameTxt.setColor(highlightColor);
            }

            conr
                .add(nameTxt)
                .width(textW * 0.95f)
                .pad(hasNote ? padding : unit);

            String privacy = confirm.isPrivate ? privateLabel : publicLabel;
            // With the default strings this reads, for example, "Time : 42 s.".
            String ageText = timeLabel + " : " + confirm.waitTime + " " + secondsSuffix;
            TextureAtlas.AtlasRegion icon =
                game.getAssets().getUiAtlas().findRegion(confirm.iconName);

            // The status icon is optional; if the UI atlas has no region with that name, the
            // column starts with the privacy label.
            if (icon != null) {
                float isize = unit * 1.5f;
                Image iconImage = new Image(icon);
                staR.add(iconImage).size(isize, isize).padBottom(quarter / 2);
                staR.row();
            }

            Label privLabel = new Label(privacy, skin, "label_tiny");
            privLabel.setWidth(statusW);
            privLabel.setWrap(true);
            privLabel.setAlignment(Align.center);
            staR.add(privLabel).width(statusW * 0.95f).pad(quarter / 2);

            Label label = new Label(ageText, skin, "label_tiny");
            label.setWidth(statusW);
            label.setWrap(true);
            label.setAlignment(Align.center);
            label.setColor(subtitleColor);
            staR.row();
            staR.add(label).width(statusW * 0.95f).pad(quarter / 2);

            // Made touchable so the ClickListener added in updateView receives taps on the whole
            // row.
            setTouchable(Touchable.enabled);
            // A note is shown only when a session exists, and the session formats its text.
            if (hasNote && network.getSession() != null) {
                conr.row();
                String noteDesc = network.getSession().formatText(game, confirm.note);
                Label note = new Label(noteDesc, skin, "label_tiny");
                note.setWidth(textW);
                note.setWrap(true);
                note.setAlignment(Align.left);
                note.pack();
                conr.add(note).width(textW * 0.95f);
            }

            pad(quarter);
        }
    }

    /**
     * Scroll pane with pull-to-refresh: pulling past the threshold shows the hint, and releasing
     * after holding fires the listener.
     */
    static class PollScrollPane extends ScrollPane {

        public interface OverscrollListener {
            void onTriggered();
        }

        Label hintLabel;
        float threshold;
        OverscrollListener listener;
        /**
         * The hint appears once the pull passes 90% of the threshold.
         */
        private final float pullFactor = 0.9f;
        private final long holdMillis = 250;
        long pullStart = 0;

        public PollScrollPane(Actor widget, Skin skin, String style) {
            super(widget, skin, style);
        }

        public void attach(Label label, float threshold, OverscrollListener listener) {
            this.hintLabel = label;
            this.threshold = threshold;
            this.listener = listener;
            label.setVisible(false);
            // Passes the threshold as the overscroll distance, with minimum and maximum spring
            // speeds of 0.6× and 4× it; for example, 80 gives 80, 48 and 320.
            setupOverscroll(threshold, threshold * 0.6f, threshold * 4f);
        }

        @Override
        public void act(float delta) {
            super.act(delta);
            // Example with threshold 80: once scrollY drops below -72, the hint appears and the
            // time is recorded. When the user releases at least 250 ms later, the hint hides and
            // the listener fires. If the pane is still past the line on the next frame, the hint
            // reappears and the wait starts again.
            if (getScrollY() < -threshold * pullFactor) {
                if (!hintLabel.isVisible()) {
                    hintLabel.setVisible(true);
                    pullStart = System.currentTimeMillis();
                }
                if (!isPanning() && System.currentTimeMillis() - pullStart >= holdMillis) {
                    hintLabel.setVisible(false);
                    listener.onTriggered();
                }
            } else {
                hintLabel.setVisible(false);
            }
        }
    }
}
