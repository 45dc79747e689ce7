/*
 * Shows a friend list in a dialog and lets the user send an invite by name, or remove a friend by
 * tapping that friend's row. build lays out a player table above two buttons, draws a loading
 * state with showPlayers(null), then calls loadPlayers. Each server request (fetch, invite,
 * remove) starts inside a busy dialog's onShow, and its success path redraws through showPlayers.
 * showPlayers stores the list in the shared players field and rebuilds playerTable from scratch.
 * Errors go to the ResultCallback, and build must run before any showPlayers call, because that
 * method uses stage and playerTable.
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
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import app.context.AppContext;
import app.context.ResultCallback;
import app.context.UiStrings;
import app.cipher.StringUtils;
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

public class PlayerListDialog2 extends BaseDialog {

    private Stage stage;
    private TextureRegion ledOff;
    private TextureRegion ledOn;
    /**
     * Placeholder width; build overwrites it from the stage size before any layout uses it.
     */
    private float dialogWidth = 600;
    private Table playerTable;

    private AppContext context;
    private ResultCallback callback;
    private AvatarCache avatars;
    private ColorPalette2 colors;
    private ServerClient client;

    /**
     * Null means the list has not arrived yet, and showPlayers then shows the loading message. An
     * empty list means the server returned no usable entries, and the no-data message is shown
     * instead.
     */
    private ArrayList<OnlineLogin> players = null;
    private ScrollPane playerScroll;


    /**
     * Only collaborators are set up here; no widgets exist until build is called with a stage.
     */
    public PlayerListDialog2(AppContext context, String title, ResultCallback callback) {
        super(title, context.getSkin(), "dialog");

        this.context = context;
        this.callback = callback;
        this.avatars = new AvatarCache(context.getAssets().getGameAtlas());
        this.colors = new ColorPalette2();

        client = ServerClient.getInstance();
    }

    /**
     * The invite request is sent only once the busy dialog is on screen, and both outcomes hide
     * that dialog again.
     */
    private void sendInvite(final String name) {
        new AnimatedTextDialog(context, UiStrings.localize(context, UiStrings.sendingDataMessage), new AnimatedTextDialog.ShowListener() {
            @Override
            public void onShow(final AnimatedTextDialog dialog) {
                client.inviteFriend(name, 0, new ServerClient.Callback() {
                    @Override
                    public void onError(int result, String message) {
                        dialog.hide();
                        ErrorMessages.showError(callback, context, result, message);
                        // After the error is reported, code 21 also fires callback.onAccept; every
                        // other code only shows the error.
                        if (result == 21) {
                            callback.onAccept();
                        }
                    }

                    @Override
                    public void onSuccess(String message) {
                        dialog.hide();
                        // A successful invite refetches the whole list from the server rather than
                        // patching the local copy.
                        loadPlayers();
                    }
                });
            }
        }).build().show(stage);
    }

    private void promptInvite() {
        String title = UiStrings.localize(context, UiStrings.addFriendLabel);
        String prefill = "";
        String prompt = UiStrings.localize(context, UiStrings.playerNameLabel);
        Input.TextInputListener listener = new Input.TextInputListener() {
            @Override
            public void input(String text) {
                // Input is sanitized with a limit of 32 and trimmed before validation, so
                // surrounding spaces do not count against the 4 and 24 bounds passed to
                // isAlphanumeric.
                String name = StringUtils.sanitize(text, 32).trim();
                if (StringUtils.isAlphanumeric(name, 4, 24)) {
                    sendInvite(name);
                } else {
                    callback.onResult(UiStrings.localize(context, UiStrings.usernameRulesError));
                }
            }

            @Override
            public void canceled() {
            }
        };

        // A cancelled prompt does nothing, because the canceled handler above is empty.
        promptText(listener, title, prefill, prompt);
    }

    /**
     * Fetches the friend list and hands the parsed entries to showPlayers. A failed fetch leaves
     * the previous list, or the loading state, on screen.
     */
    private void loadPlayers() {
        new AnimatedTextDialog(context, UiStrings.localize(context, UiStrings.sendingDataMessage), new AnimatedTextDialog.ShowListener() {
            @Override
            public void onShow(final AnimatedTextDialog dialog) {
                client.getFriends(new ServerClient.Callback() {
                    @Override
                    public void onError(int result, String message) {
                        dialog.hide();
                        ErrorMessages.showError(callback, context, result, message);
                        if (result == 21) {
                            callback.onAccept();
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        dialog.hide();

                        // entries are separated by '|', fields are ";I=", ";N=", ";A=" and ";O="
                        ArrayList<OnlineLogin> loginList = new ArrayList<>();
                        if (!StringUtils.isEmpty(response)) {
                            String[] values = StringUtils.splitOn(response, '|');
                            if (values != null && values.length > 0) {
                                for (String entry : values) {
                                    OnlineLogin login = new OnlineLogin();
                                    login.playerId = StringUtils.parseValueAfter(entry, ";I=");
                                    login.username = StringUtils.valueAfter(entry, ";N=");
                                    login.token = StringUtils.valueAfter(entry, ";A=");
                                    // A ;O= value of exactly 1 sets autoLogin, which the rest of
                                    // this dialog reads as the online flag for the counter, the
                                    // LED and the green name.
                                    login.autoLogin = StringUtils.parseValueAfter(entry, ";O=") == 1;

                                    // Entries with a non-positive id or an empty name are dropped,
                                    // so a malformed response can still produce an empty list and
                                    // the no-data message.
                                    if (login.playerId > 0 && !StringUtils.isEmpty(login.username)) {
                                        loginList.add(login);
                                    }
                                }
                            }
                        }

                        // An empty or unparsable response still passes a non-null list, so the
                        // loading message is replaced.
                        showPlayers(loginList);
                    }
                });
            }
        }).build().show(stage);
    }

    private void confirmRemove(String name, final int playerId) {
        String message = UiStrings.localize(context, UiStrings.confirmRemoveFriendPrompt);
        // The leading colour tag is meant for markup-enabled label rendering, which shows the name
        // in a distinct colour below the prompt.
        message += "\n\n[#80FF80]" + name;

        ConfirmDialog dialog = new ConfirmDialog(context.getSkin(),
                UiStrings.localize(context, UiStrings.removeFriendButton),
                message,
                UiStrings.localize(context, UiStrings.yesButton),
                UiStrings.localize(context, UiStrings.noButton),
                new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Removal runs only on confirmation; choosing no just closes the confirm
                        // dialog.
                        removePlayer(playerId);
                    }
                });
        dialog.show(stage);
    }

    private void removePlayer(final int playerId) {
        new AnimatedTextDialog(context, UiStrings.localize(context, UiStrings.sendingDataMessage), new AnimatedTextDialog.ShowListener() {
            @Override
            public void onShow(final AnimatedTextDialog dialog) {
                client.removeFriend(playerId, new ServerClient.Callback() {
                    @Override
                    public void onError(int result, String message) {
                        dialog.hide();
                        ErrorMessages.showError(callback, context, result, message);
                        if (result == 21) {
                            callback.onAccept();
                        }
                    }

                    @Override
                    public void onSuccess(String message) {
                        dialog.hide();

                        // On success the list is edited locally instead of refetched: the current
                        // list is copied, the first entry with the removed id is deleted, and the
                        // result is redrawn. If players was still null, this yields an empty list
                        // and the no-data message.
                        ArrayList<OnlineLogin> loginList = new ArrayList<>();
                        if (players != null && players.size() > 0) {
                            loginList.addAll(players);
                        }
                        for (int i = 0; i < loginList.size(); i++) {
                            if (loginList.get(i).playerId == playerId) {
                                loginList.remove(i);
                                break;
                            }
                        }

                        showPlayers(loginList);
                    }
                });
            }
        }).build().show(stage);
    }

    /**
     * Rebuilds the whole panel on every call: hint text, an optional count line, then a scroll
     * pane with one row per player or a single status label, padded with filler. The online count
     * is the number of entries whose autoLogin is true.
     */
    private void showPlayers(ArrayList<OnlineLogin> players) {
        this.players = players;

        int count = 0;
        int online = 0;
        if (players == null) {
            count = 0;
            online = 0;
        } else {
            count = players.size();
            if (this.players != null) {
                for (OnlineLogin login : this.players) {
                    if (login != null) {
                        if (login.autoLogin) {
                            online++;
                        }
                    }
                }
            }
        }

        // Clearing first keeps repeated calls from stacking old rows and labels under the new
        // ones.
        if (playerTable != null) {
            playerTable.clearChildren();
        }

        Skin skin = getSkin();
        float d = context.getAssets().getSkin().charWidth;

        float pad = d / 2;
        float padSmall = d / 4;

        SpriteDrawable background = colors.solidDrawable(0x202020A0);
        SpriteDrawable cell = colors.solidDrawable(0x60606060);
        SpriteDrawable cell2 = colors.solidDrawable(0xAAAAAA60);

        Table list = new Table(skin);
        playerTable.setBackground(background);

        float columnWidth = dialogWidth;
        float labelHeight = LayoutUtils2.labelHeight(skin, "default");

        // The hint switches on count, so both null and an empty list get the add-friends help.
        String prompt = UiStrings.localize(context, count == 0 ? UiStrings.addFriendsHelp : UiStrings.myFriendsHint);
        Label promptLabel = new Label(prompt, skin, "label_tiny");
        promptLabel.setWrap(true);
        promptLabel.setColor(Color.LIGHT_GRAY);
        playerTable.add(promptLabel).width(dialogWidth - d * 3).padLeft(padSmall).padRight(padSmall).padTop(pad).padBottom(pad);
        playerTable.row();

        // For example, 5 friends with 2 auto-login gives the title "Friends : 5  (2 online)",
        // using the localized words.
        if (count > 0) {
            String title0 = UiStrings.localize(context, UiStrings.friendsTitle);
            String title = title0 + " : " + count;
            title += "  (" + online + " " + UiStrings.localize(context, UiStrings.onlineLabel) + ")";

            Label label = new Label(title, skin, "label_tiny");
            label.setWrap(true);
            label.setColor(Color.GREEN);
            playerTable.add(label).width(dialogWidth - d * 3).padLeft(padSmall).padRight(padSmall).padBottom(pad);
            playerTable.row();
        }

        float panelHeight = 0;
        if (this.players == null || this.players.size() == 0) {
            UiStrings.LocalizedText msg = this.players == null ? UiStrings.loadingDataMessage : UiStrings.noDataMessage;
            Label label = new Label(UiStrings.localize(context, msg), skin, "label_small");
            label.setAlignment(Align.center);
            list.row();
            list.add(label).width(columnWidth).height(labelHeight * 10);
            list.row();
            panelHeight += labelHeight * 10;
        } else {
            for (int i = 0; i < this.players.size(); i++) {
                OnlineLogin player = this.players.get(i);

                PlayerRow row = new PlayerRow(skin);
                // Even-indexed rows use cell and odd-indexed rows use cell2, giving alternating
                // stripes.
                Drawable rowBackground = (i % 2 == 0) ? cell : cell2;
                row.setPlayer(columnWidth, player.autoLogin, avatars.getRegion(player.token), player.username, rowBackground);

                // Each row is named after its player id, for example "player.42", so it can be
                // found later by name.
                row.setName("player." + player.playerId);

                list.row();
                list.add(row).width(columnWidth);

                row.pack();
                // Tapping anywhere on a row asks to remove that friend; the anonymous class
                // captures the loop's player, so each row removes its own entry.
                row.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        confirmRemove(player.username, player.playerId);
                    }
                });
                // pack above gives the row its real height before it is added to panelHeight.
                panelHeight += row.getHeight();
            }
        }

        // empty filler so that the list reaches down to the buttons
        float windowHeight = stage.getHeight() - panelHeight;
        // Worked example: a 1920x1080 stage with labelHeight 20 gives buttonHeight 100. Three rows
        // of 60 give panelHeight 180, so the filler height is 1080 - 180 - 200 = 700.
        float buttonHeight = labelHeight * 5;

        windowHeight -= buttonHeight * 2;

        // In portrait, another two button heights are taken off; in the example above on a
        // 1080x1920 stage, this gives 1920 - 180 - 400 = 1340.
        if (stage.getHeight() > stage.getWidth()) {
            windowHeight -= buttonHeight * 2;
        }
        // If the rows already fill the space, no filler is added and the scroll pane simply
        // scrolls.
        if (windowHeight > 0) {
            list.row();
            list.add(new Table()).size(columnWidth, windowHeight);
        }

        ScrollPane scrollPane = new ScrollPane(list, skin, "scrollpane_transparent");
        playerTable.add(scrollPane).width(columnWidth);
        // Only vertical scrolling is allowed, since every row is sized to exactly columnWidth.
        scrollPane.setScrollingDisabled(true, false);
        playerScroll = scrollPane;
    }


    /**
     * Must run before the dialog is shown: it stores the stage, sizes the dialog, creates
     * playerTable, and only then starts the first fetch.
     */
    @Override
    public void build(Stage stage) {
        this.stage = stage;

        float sw = stage.getWidth();
        float sh = stage.getHeight();

        float d = context.getAssets().getSkin().charWidth;

        ledOff = context.getAssets().getUiAtlas().findRegion("led0");
        ledOn = context.getAssets().getUiAtlas().findRegion("led1");

        // The width is 75% of a landscape stage and 92% of a portrait one, rounded to whole
        // pixels. For example, 1920 wide landscape gives 1440, and 1080 wide portrait gives 993.6,
        // which rounds to 994.
        dialogWidth = sw > sh ? sw * 0.75f : sw * 0.92f;
        dialogWidth = Math.round(dialogWidth);

        float padSmall = d / 4;

        pad(d);
        padTop(d * 3);

        Skin skin = getSkin();
        playerTable = new Table(skin);
        // The player table expands to fill the dialog, so the button table sits below it at its
        // natural size.
        add(playerTable).expand().fill();
        row();

        Table buttonTable = new Table(skin);
        add(buttonTable);

        // The loading state is drawn immediately, so the dialog has content before the server
        // answers.
        showPlayers(null);

        String title = UiStrings.localize(context, UiStrings.addFriendLabel);
        TextButton button = new TextButton(title, skin, "button_big");
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                promptInvite();
            }
        });
        buttonTable.add(button).size(dialogWidth * 0.95f, button.getHeight() * 1.1f).padTop(padSmall).expand().padLeft(d).padRight(d);
        buttonTable.row();

        title = UiStrings.localize(context, UiStrings.closeButton);
        button = new TextButton(title, skin, "button_big");
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hide();
            }
        });
        buttonTable.add(button).size(dialogWidth * 0.95f, button.getHeight() * 1.1f).padTop(padSmall).expand().padLeft(d).padRight(d);
        buttonTable.row();

        // The fetch starts last, after stage and playerTable exist, because its result calls
        // showPlayers.
        loadPlayers();
    }

    /**
     * When prefill text is given, the hint is cleared, so the two never show together. Non-desktop
     * apps use the platform's native prompt when one is available; desktop, or a missing platform,
     * uses an in-stage TextInputDialog.
     */
    public void promptText(Input.TextInputListener listener, String title, String text, String hint) {
        if (!StringUtils.isEmpty(text)) {
            hint = "";
        }
        PlatformInput platformInput = context.getPlatform();
        if (platformInput != null && (Gdx.app.getType() != Application.ApplicationType.Desktop)) {
            platformInput.promptText(listener, title, text, hint);
        } else {
            TextInputDialog.show(listener, context, getStage(), title, text, hint);
        }
    }

    /**
     * Creates the dialog with the localized friends title and shows it on the given stage.
     */
    public static void show(AppContext context, final Stage stage, ResultCallback callback) {
        PlayerListDialog2 dialog = new PlayerListDialog2(context, UiStrings.localize(context, UiStrings.friendsTitle), callback);
        dialog.show(stage);
    }

    @Override
    public void hide() {
        super.hide();
    }


    /**
     * An inner, non-static class, so each row reads the outer dialog's players, ledOn, ledOff and
     * context.
     */
    public class PlayerRow extends Table {

        Skin skin;

        public PlayerRow(Skin skin) {
            super(skin);
            this.skin = skin;
        }

        /**
         * Lays out three columns taking 10%, 12% and 70% of width: an LED, the avatar and the
         * wrapped name. The LED is half the avatar's size of three label heights. Missing LED or
         * avatar regions just leave their column empty.
         */
        public void setPlayer(float width, boolean online, TextureRegion avatar, String username, Drawable background) {
            // If the outer list is null, nothing is added and the row stays empty; showPlayers
            // sets players before it creates any row.
            if (players == null) {
                return;
            }

            if (background != null) {
                this.setBackground(background);
            }

            float d = context.getAssets().getSkin().charWidth;

            float padSmall = d / 4;

            float labelHeight = LayoutUtils2.labelHeight(skin, "default");

            float dim0 = labelHeight * 3;

            float rightColumnWidth = width * 0.70f;

            Table colLed = new Table();
            Table colLeft = new Table();
            Table colNamePlay = new Table();

            this.add(colLed).width(width * 0.10f);
            this.add(colLeft).width(width * 0.12f);
            this.add(colNamePlay).width(rightColumnWidth);

            float dim = dim0;
            TextureRegion led = online ? ledOn : ledOff;
            if (led != null) {
                float dim2 = dim0 / 2;
                Image image2 = new Image(new TextureRegionDrawable(led));
                image2.setSize(dim2, dim2);
                image2.setScaling(Scaling.fill);

                colLed.add(image2).size(dim2, dim2);
            }

            if (avatar != null) {
                Image image = new Image(new TextureRegionDrawable(avatar));
                image.setSize(dim, dim);
                image.setScaling(Scaling.fill);

                colLeft.add(image).height(dim);
            }

            Label label = new Label(username, skin, "label_outline");
            label.setWidth(rightColumnWidth);
            label.setWrap(true);
            if (online) {
                label.setColor(Color.GREEN);
            }

            colNamePlay.add(label).width(rightColumnWidth * 0.95f).pad(d);

            // Rows must be touchable for the click listener in showPlayers to fire.
            setTouchable(Touchable.enabled);
            pad(padSmall);
        }
    }
}
