/*
 * Shows a scrollable score leaderboard inside a dialog, fetched from the server and rebuilt each
 * time the sort period, ranking order or country filter changes. build sets up the outer layout,
 * draws a loading view through buildBoard(null), and starts reloadScores. When the request
 * succeeds, the response is parsed and buildBoard redraws everything. The inner ArrowRow, TabRow,
 * SortHeader and PlayerRow tables read and change the shared sortState, then call reloadScores, so
 * each click runs another fetch-and-rebuild cycle. Holding a player row opens a confirmation;
 * confirming passes the row's nick to BoardLauncher and reloads the board when it is done.
 */
package app.account;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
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
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import app.cipher.StringUtils;
import app.context.AppContext;
import app.context.CountryList;
import app.context.ResultCallback;
import app.context.UiStrings;
import app.online.ErrorMessages;
import app.online.ServerClient;
import app.scoring.HistoryQuery;
import app.scoring.ScoreBoard;
import app.ui.AvatarCache;
import app.ui.BaseDialog;
import app.ui.ColorPalette2;
import app.ui.ConfirmDialog;
import app.ui.LayoutUtils2;

public class LeaderboardDialog extends BaseDialog {
    /**
     * Background colours for rows ranked 1 to 3 on a finished board, read at index rank-1 in
     * PlayerRow.
     */
    private static final int[] MEDAL_COLORS = { 0xFF980060, 0xFFC10760, 0xFFDB3B60 };
    private static final Color HIGHLIGHT_COLOR = new Color(0x8BC34AFF);
    private static final Color SECONDARY_COLOR = Color.LIGHT_GRAY;
    private static final Color ACCENT_COLOR = new Color(0xB8D400FF);

    private Table boardTable;
    private ScrollPane scrollPane;
    private Stage stage;
    /**
     * Placeholder width. build replaces it with a value based on the stage size before any board
     * is drawn.
     */
    private float contentWidth = 600;
    /**
     * Shared query state for the period, ranking order and country filter. Every header control
     * changes it, and reloadScores reads it.
     */
    private HistoryQuery sortState = new HistoryQuery();

    private String pointsLabel = "points";
    private String gamesLabel = "games";
    private String winsLabel = "wins";
    /**
     * lastTouchTime and pressedId are set by touchDown on a row and checked by clicked, so a row
     * must be both pressed and released to trigger an action.
     */
    private long lastTouchTime = 0;
    private int pressedId = 0;

    /**
     * Shared by every PlayerRow. Each row's user object is its ScoreEntry, so the listener can
     * find the entry behind the touched row.
     */
    ClickListener rowClickListener = new ClickListener() {
        @Override public void clicked(InputEvent event, float x, float y) {
            if(event != null && event.getListenerActor() != null) {
                ScoreBoard.ScoreEntry se = (ScoreBoard.ScoreEntry) event.getListenerActor().getUserObject();
                // The entry must match the one recorded at touchDown, and at least 1200 ms must
                // have passed since then. A quick tap does nothing; a hold of 1200 ms or more
                // opens the confirmation.
                if (se != null && se.playerId == pressedId) {
                    if (System.currentTimeMillis() - lastTouchTime >= 1200) {
                        confirmSubmit(se.nick);
                    }
                }
            }
        }

        @Override public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // Both values are reset first, so a touch on an actor without an entry leaves nothing
            // for a later click to match.
            super.touchDown(event, x, y, pointer, button);
            lastTouchTime = 0;
            pressedId = 0;
            if (event != null && event.getListenerActor() != null) {
                ScoreBoard.ScoreEntry se = (ScoreBoard.ScoreEntry) event.getListenerActor().getUserObject();
                if (se != null) {
                    pressedId = se.playerId;
                    lastTouchTime = System.currentTimeMillis();
                }
            }
            // Returning true keeps this listener receiving the rest of the touch, so clicked can
            // fire.
            return true;
        }
    };
    private AppContext game;
    private ResultCallback listener;
    private AvatarCache avatarRegions;
    private AvatarCache flagRegions;
    private ColorPalette2 drawables;
    private ServerClient gameServices;
    private CountryList filterList;

    /**
     * Sets up the avatar and flag caches and the localized unit words, then builds the country
     * filter list used by openSearch.
     */
    public LeaderboardDialog(AppContext game, String title, ResultCallback listener) {
        super(title, game.getSkin(), "dialog");
        this.game = game;
        this.listener = listener;
        avatarRegions = new AvatarCache(game.getAssets().getGameAtlas());
        flagRegions = new AvatarCache(game.getAssets().getIconAtlas());
        drawables = new ColorPalette2();
        gameServices = ServerClient.getInstance();
        // Starts from a reset query, so the first fetch uses the default order and has no filter.
        sortState.reset();
        pointsLabel = UiStrings.localize(game, UiStrings.pointsUnit);
        gamesLabel = UiStrings.localize(game, UiStrings.gamesUnit);
        winsLabel = UiStrings.localize(game, UiStrings.winsUnit);
        filterList = new CountryList();
        filterList.load(game, false);
        String globalString = "- "+ UiStrings.localize(game, UiStrings.globalLabel).toUpperCase() + " -";
        // The global option goes first with an empty code. Choosing it sets an empty filter, and
        // SortHeader shows an empty filter as the global label.
        filterList.items.add(0, new CountryList.OptionItem(globalString, ""));
        String ownFlag = gameServices.getProfile().country;
        // Only when the profile has a country: that country is added at index 1 with colour
        // markup, and an item with an empty label and code is added at index 2. Later entries
        // shift down by two.
        if(!StringUtils.isEmpty(ownFlag)) {
            String ownStr = "[#80FF80]" + filterList.getCountryName(ownFlag);
            filterList.items.add(1, new CountryList.OptionItem(ownStr, ownFlag));
            filterList.items.add(2, new CountryList.OptionItem("", ""));
        }
    }

    /**
     * Builds a colour-marked caption around the given nick. If the user confirms, it calls
     * BoardLauncher for the leaderboard with this dialog's stage and listener, and reloads the
     * scores when the launcher reports it is done.
     */
    private void confirmSubmit(final String nick) {
        String caption = UiStrings.localize(game, UiStrings.blockUserButton)+":";
        caption += "[#80FF80] "+nick+"[]\n";
        caption += "[#FFA0A0]"+UiStrings.localize(game, UiStrings.blockUserHelp)+"[]\n";
        caption += UiStrings.localize(game, UiStrings.confirmBlockPrompt);
        ConfirmDialog dialog = new ConfirmDialog(game.getSkin(), UiStrings.localize(game, UiStrings.userBlockTitle),
                caption,
                UiStrings.localize(game, UiStrings.yesButton),
                UiStrings.localize(game, UiStrings.noButton),
                new ConfirmDialog.ConfirmListener() {
                    @Override public  void onConfirm() {
                        BoardLauncher.launch(game, stage, listener, 0, nick, BoardLauncher.BoardType.LEADER_BOARD, new BoardLauncher.BoardCallback() {
                            @Override public void onDone() {
                                reloadScores();
                            }
                        });
                    }
                });
        dialog.show(stage);
    }

    /**
     * Needs build to have run, because the success path ends in buildBoard, which uses stage and
     * boardTable.
     */
    private synchronized void reloadScores() {
        // One separate HistoryQuery instance is passed to both the request and ScoreBoard.parse,
        // so the parsed board matches the query that was sent.
        final HistoryQuery copy = new HistoryQuery(sortState);
        gameServices.requestHistory(copy, "", new ServerClient.Callback() {
            @Override public void onError(int code, String message) {
                ErrorMessages.showError(listener, game, code, message);
                // Error code 21 also calls the listener's onAccept, after the error has been
                // shown.
                if(code == 21) {
                    listener.onAccept();
                }
            }

            @Override public void onSuccess(String data) {
                ScoreBoard board = ScoreBoard.parse(copy, data, gameServices.getUserId());
                buildBoard(board);
            }
        });
    }

    /**
     * Rows are named "player.<id>" in buildBoard, so findActor finds the local player's row if it
     * is loaded. The scroll target is a rectangle at that row's y, as wide as the content and half
     * that tall.
     */
    private void scrollToLocalPlayer() {
        if(scrollPane != null) {
            String name = "player." + ServerClient.getInstance().getUserId();
            Actor a = scrollPane.findActor(name);
            if (a != null) {
                scrollPane.scrollTo(0, a.getY(), contentWidth, contentWidth / 2);
            }
        }
    }

    /**
     * Called with null to show a loading view, and with a parsed board after a fetch. The whole
     * contents of boardTable are rebuilt each time: header, period tabs, arrow row and then the
     * scrollable rows.
     */
    private void buildBoard(ScoreBoard board) {
        if(board != null) {
            // Board metadata is stored in sortState, so later queries carry the metadata from the
            // last response.
            sortState.setMeta(board.meta);
        }
        if(boardTable != null) {
            boardTable.clearChildren();
        }
        Skin skin = getSkin();
        float spacing = game.getAssets().getSkin().charWidth / 4;
        SpriteDrawable bg = drawables.solidDrawable(0x202020A0);
        Table contentTable = new Table(skin);
        boardTable.setBackground(bg);
        float width = contentWidth;
        float baseHeight = LayoutUtils2.labelHeight(skin, "default") * 5;

        // Adds up the height of each section. The sum decides how much filler goes below the rows.
        float totalHeight = 0; // height used by the board
        // With no board yet, or when meta.mode is 0, the points title is used. Any other mode uses
        // the games title.
        String titleText = UiStrings.localize(game, (board == null || board.meta.mode == 0) ? UiStrings.pointsLeaderboardTitle : UiStrings.gamesLeaderboardTitle)+":";
        SortHeader header = new SortHeader(skin);
        header.setup(width, baseHeight * 0.25f, titleText);
        header.setBackground(bg);
        header.align(Align.top);
        boardTable.add(header).padBottom(spacing).align(Align.top);
        boardTable.row();
        header.pack();
        totalHeight += header.getHeight();

        String[] cats = {
                UiStrings.localize(game, UiStrings.dayLabel), UiStrings.localize(game, UiStrings.weekLabel),
                UiStrings.localize(game, UiStrings.monthLabel), UiStrings.localize(game, UiStrings.yearLabel)
        };
        TabRow tabHeader = new TabRow(skin);
        tabHeader.setup(width, baseHeight * 0.33f, cats);
        tabHeader.setBackground(bg);
        boardTable.add(tabHeader).padBottom(spacing);
        boardTable.row();
        tabHeader.pack();
        totalHeight += tabHeader.getHeight();

        // position of the local player
        String bottomText = "-";
        // Only a board with a positive total gets a position line. Otherwise the arrow row shows
        // "-".
        if(board != null && board.total > 0) {
            String finishedStr = board.finished ? "( "+UiStrings.localize(game, UiStrings.finishedLabel).toUpperCase()+" )\n" : "";

            int rank = board.rank;
            // A rank of 0 shows "not available". A ranked player shows the exact rank. An unranked
            // player shows ">" plus bestRank, for example ">100" when bestRank is 100.
            String rankStr = (rank == 0) ? UiStrings.localize(game, UiStrings.notAvailableLabel)
                    : board.ranked ? StringUtils.intToString(rank) : ">"+StringUtils.intToString(board.bestRank);
            bottomText = finishedStr+UiStrings.localize(game, UiStrings.yourPositionLabel)+": " +
                    rankStr+" "+
                    UiStrings.localize(game, UiStrings.ofLabel)+" "+
                    (board.gained ? "+" : "")+StringUtils.intToString(board.total);
        }
        ArrowRow arrows = new ArrowRow(skin);
        arrows.setup(width, baseHeight * 0.66f, game.getAssets().getUiAtlas().findRegion("arrow_left"), game.getAssets().getUiAtlas().findRegion("arrow_right"), UiStrings.localize(game, UiStrings.rankingTitle)+": "+sortState.order.label(), bottomText);
        arrows.setBackground(bg);
        boardTable.add(arrows);
        boardTable.row();
        arrows.pack();
        totalHeight += arrows.getHeight();

        // Main scrollable table
        if(board == null || board.isEmpty()) {
            // A null board means the request is still pending, so the loading text is shown. A
            // loaded but empty board shows the no-data text instead.
            Label loadingLabel = new Label(UiStrings.localize(game, board == null ? UiStrings.loadingDataMessage : UiStrings.noDataMessage), skin, "label_tiny");
            loadingLabel.setAlignment(Align.center);
            contentTable.row();
            contentTable.add(loadingLabel).width(width).height(baseHeight * 2);
            contentTable.row();
            totalHeight += baseHeight * 2;
        } else {
            for(int i=0; i<board.entries.size(); i++) {
                ScoreBoard.ScoreEntry item = board.entries.get(i);
                PlayerRow row = new PlayerRow(skin);
                row.setup(width, baseHeight, board, i);
                // The name is what scrollToLocalPlayer searches for, and the user object is what
                // rowClickListener reads, so both must be set on every row.
                row.setName("player." + item.playerId);
                contentTable.row();
                contentTable.add(row).width(width);
                row.pack();
                row.setUserObject(item);
                totalHeight += row.getHeight();
                row.addListener(rowClickListener);
            }
        }
        // Filler height is the stage height minus the stacked sections and two baseHeights. For
        // example, with stage 720, totalHeight 500 and baseHeight 50 it is 120. A zero or negative
        // result adds no filler.
        float void_height = stage.getHeight() - totalHeight - baseHeight * 2;
        if(void_height > 0) {
            contentTable.row();
            contentTable.add(new Table()).size(width, void_height);
        }
        ScrollPane scrollPane = new ScrollPane(contentTable, skin, "scrollpane_transparent");
        boardTable.add(scrollPane).width(width);
        // Only vertical scrolling is enabled. Rows are given the full content width, so horizontal
        // scrolling is not needed.
        scrollPane.setScrollingDisabled(true, false);
        this.scrollPane = scrollPane;
    }

    /**
     * Must run before buildBoard, because it sets stage and creates boardTable.
     */
    @Override public void build(Stage stage) {
        this.stage = stage;
        float sw = stage.getWidth();
        float sh = stage.getHeight();
        float margin = game.getAssets().getSkin().charWidth;
        // A landscape stage uses 75% of its width and a portrait stage uses 92%. For example,
        // 1280x720 gives 960 and 720x1280 gives 662.4, rounded to 662.
        if(sw > sh) {
            contentWidth = sw * 0.75f;
        } else {
            contentWidth = sw * 0.92f;
        }
        contentWidth = Math.round(contentWidth);
        pad(margin);
        padTop(margin * 3);
        Skin skin = getSkin();

        boardTable = new Table(skin);
        add(boardTable).expand().fill();
        row();

        Table controls = new Table(skin);
        add(controls);
        // Draws the loading view right away. The real board replaces it when the fetch started
        // below succeeds.
        buildBoard(null);

        TextButton close = new TextButton(UiStrings.localize(game, UiStrings.closeButton), skin, "button_big");
        close.addListener(new ClickListener() {
            @Override public void clicked(InputEvent e, float x, float y) {
                hide();
            }
        });
        controls.add(close).size(contentWidth * 0.95f, close.getHeight() * 1.1f).padTop(margin / 4).expand().padLeft(margin).padRight(margin);
        controls.row();
        reloadScores();
    }

    /**
     * The selected country code becomes the filter and the board is fetched again. Choosing the
     * global item sets an empty filter.
     */
    public void openSearch() {
        EntryListDialog searchDialog = new EntryListDialog(game, filterList, new EntryListDialog.EntrySelectionCallback() {
            @Override public void onSelected(String country) {
                sortState.filter = country;
                reloadScores();
            }
        });
        searchDialog.show(stage);
    }

    public static void show(AppContext game, Stage stage, String title, ResultCallback callback) {
        LeaderboardDialog board = new LeaderboardDialog(game, title, callback);
        board.show(stage);
    }

    @Override public void hide() {
        super.hide();
    }

    /**
     * The rank line is split into three click zones. The left quarter steps the ranking order
     * back, the right quarter steps it forward, and the middle scrolls to the local player.
     */
    public class ArrowRow extends Table {
        Skin skin;
        public ArrowRow(Skin skin) {
            super(skin);
            this.skin = skin;
        }

        public void setup(float width, float height, TextureRegion leftIcon, TextureRegion rightIcon, String l1, String l2) {
            // If either text is missing, the row stays empty and gets no click listener.
            if(l1 == null || l2 == null) {
                return;
            }
            float scaledDensity = game.getAssets().getSkin().charWidth;
            float padding = scaledDensity / 4;
            // The columns split the width 15% / 70% / 15%.
            float iconWidth = width * 0.15f;
            float textWidth = width * 0.7f;
            float maxRowSize = Math.min(iconWidth * 0.95f, height * 0.95f);
            float iconSize = LayoutUtils2.labelHeight(skin, "default") * 2;

            Table leftCell = new Table();
            Table textCell = new Table();
            Table rightCell = new Table();
            add(leftCell).width(iconWidth);
            add(textCell).width(textWidth);
            add(rightCell).width(iconWidth);

            Image iconImage = new Image(new TextureRegionDrawable(leftIcon));
            iconImage.setSize(iconSize, iconSize);
            iconImage.setScaling(Scaling.fill);
            leftCell.add(iconImage).height(iconSize).pad(scaledDensity);;

            Label l1Label = new Label(l1, skin, "label_small");
            l1Label.setWidth(iconWidth);
            l1Label.setWrap(true);
            l1Label.setAlignment(Align.center);
            textCell.add(l1Label).width(textWidth * 0.95f).pad(padding);
            textCell.row();

            Label l2Label = new Label(l2, skin, "label_small");
            l2Label.setColor(HIGHLIGHT_COLOR);
            l2Label.setWidth(iconWidth);
            l2Label.setWrap(true);
            l2Label.setAlignment(Align.center);
            textCell.add(l2Label).width(textWidth * 0.95f).pad(padding);

            Image rightImage = new Image(new TextureRegionDrawable(rightIcon));
            rightImage.setSize(iconSize, iconSize);
            rightImage.setScaling(Scaling.fill);
            rightCell.add(rightImage).height(iconSize).pad(scaledDensity);;

            setTouchable(Touchable.enabled);
            addListener(new ClickListener() {
                @Override public void clicked(InputEvent event, float x, float y) {
                    float width = getWidth();
                    int relPos;
                    // The split uses the row's actual width when clicked. On a 600-wide row, x=100
                    // gives -1, x=300 gives 0 and x=500 gives 1.
                    if(x <= width * 0.25) {
                        relPos = -1;
                    } else if(x >= width * 0.75) {
                        relPos = 1;
                    } else {
                        relPos = 0;
                    }
                    if(relPos == 0) {
                        scrollToLocalPlayer();
                    } else {
                        sortState.order.step(relPos);
                        reloadScores();
                    }
                }
            });
            pad(padding);
        }
    }

    /**
     * One tab per label, each width/length wide. Clicking a tab selects its sort key and fetches
     * again.
     */
    public class TabRow extends Table {
        Skin skin;
        public TabRow(Skin skin) {
            super(skin);
            this.skin = skin;
        }

        public void setup(float width, float height, String[] text) {
            if(text == null) {
                return;
            }
            SpriteDrawable tabBg = drawables.solidDrawable(0xFFFFFFDD);
            float spacing = game.getAssets().getSkin().charWidth / 4;
            float tab_width = width / text.length;
            for(int i=0; i<text.length; i++) {
                // Keys count down from 4, so the first label (day) maps to 4 and the fourth (year)
                // to 1.
                final int sortKey = 4-i;
                Table cell = new Table();
                add(cell).width(tab_width);

                Label l1 = new Label(text[i], skin, "label_small");
                l1.setAlignment(Align.center);
                cell.add(l1).width(tab_width);
                cell.row();

                Table trailer = new Table();
                // Only the tab whose key equals the current order index gets the filled underline,
                // which marks the active period.
                if(sortKey == sortState.order.index) {
                    trailer.setBackground(tabBg);
                }
                cell.add(trailer).width(tab_width).height(spacing).pad(spacing);;
                cell.setTouchable(Touchable.enabled);
                cell.addListener(new ClickListener() {
                    @Override public void clicked(InputEvent event, float x, float y) {
                        sortState.order.select(sortKey);
                        reloadScores();
                    }
                });
            }
            pad(spacing);
        }
    }

    /**
     * The left 70% shows the board title, and clicking it clears the country filter. The right 30%
     * shows the current filter, and clicking it opens the country search.
     */
    public class SortHeader extends Table {
        Skin skin;
        public SortHeader(Skin skin) {
            super(skin);
            this.skin = skin;
        }

        public void setup(float width, float height, String title) {
            float unitSize = game.getAssets().getSkin().charWidth;
            float margin = unitSize / 2;
            float spacing = unitSize / 4;
            String textStyle = "default";
            float symbolSize = LayoutUtils2.labelHeight(skin, "default") * 1;

            Table sortCell = new Table();
            Table gCell = new Table();
            add(sortCell).width(width * 0.7f);
            add(gCell).width(width * 0.3f);

            Label l1 = new Label(title, skin, "label_small");
            l1.setAlignment(Align.center);
            sortCell.add(l1);

            Image image = new Image(new TextureRegionDrawable(game.getAssets().getUiAtlas().findRegion("triangledown")));
            image.setScaling(Scaling.fill);
            sortCell.add(image).size(symbolSize, symbolSize).pad(margin);;
            sortCell.setTouchable(Touchable.enabled);
            sortCell.addListener(new ClickListener() {
                @Override public void clicked(InputEvent event, float x, float y) {
                    sortState.clearFilter();
                    reloadScores();
                }
            });

            String country = UiStrings.localize(game, UiStrings.globalLabel).toUpperCase();
            boolean filterString = false;
            // An empty filter shows the global label in the tiny style. A set filter shows the
            // stored filter value itself, with colour markup, in the default style.
            if(!StringUtils.isEmpty(sortState.filter)) {
                country = "[#80FF80]" + sortState.filter;
                filterString = true;
            }
            Label l2 = new Label(country, skin, filterString ? textStyle : "label_tiny");
            l2.setAlignment(Align.center);
            gCell.add(l2);

            Image gImage = new Image(new TextureRegionDrawable(game.getAssets().getUiAtlas().findRegion("triangledown")));
            gImage.setScaling(Scaling.fill);
            gCell.add(gImage).size(symbolSize, symbolSize).pad(margin);
            gCell.setTouchable(Touchable.enabled);
            gCell.addListener(new ClickListener() {
                @Override public void clicked(InputEvent event, float x, float y) {
                    openSearch();
                }
            });
            pad(spacing);
        }
    }

    /**
     * One board entry, laid out as rank, avatar, nick with an optional flag, and stats. The
     * columns take 10% / 12% / 48% / 26% of the width, 96% in total.
     */
    public class PlayerRow extends Table {
        Skin skin;
        public PlayerRow(Skin skin) {
            super(skin);
            this.skin = skin;
        }

        public void setup(float width, float height, ScoreBoard board, int row) {
            if(board == null) {
                return;
            }
            ScoreBoard.ScoreEntry item = board.entries.get(row);
            boolean playerRow = gameServices.getUserId() == item.playerId;

            TextureRegion avatarRegion = avatarRegions.getRegion(item.avatarId);
            TextureRegion flagRegion = flagRegions.getRegion(item.flag);

            // Background priority goes from lowest to highest: alternating by row parity, then the
            // local player's colour, then the medal colour for ranks 1 to 3 on a finished board.
            SpriteDrawable bg = drawables.solidDrawable(row % 2 == 0 ? 0x60606060 : 0xAAAAAA60);
            if(playerRow) {
                bg = drawables.solidDrawable(0x259B2460);
            }
            if(board.finished && item.rank >= 1 && item.rank <= 3) {
                bg = drawables.solidDrawable(MEDAL_COLORS[item.rank-1]);
            }
            if(bg != null) {
                setBackground(bg);
            }
            float unitSize = game.getAssets().getSkin().charWidth;
            float nickWidth = width * 0.48f;
            float statWidth = width * 0.26f;
            float iconSize = LayoutUtils2.labelHeight(skin, "default") * 3;

            Table positionCell = new Table();
            Table avatarCell = new Table();
            float gap = unitSize / 4;
            Table nickCell = new Table();
            Table statCell = new Table();
            float margin = unitSize / 2;
            add(positionCell).width(width * 0.1f);
            add(avatarCell).width(width * 0.12f);
            add(nickCell).width(nickWidth);
            add(statCell).width(statWidth);

            if(board.finished && item.rank >= 1 && item.rank <= 3) {
                // Medal ranks use an atlas region named "medal" plus the rank, for example
                // "medal2".
                Image image = new Image(new TextureRegionDrawable(game.getAssets().getUiAtlas().findRegion("medal" + item.rank)));
                image.setSize(iconSize, iconSize);
                image.setScaling(Scaling.fill);
                positionCell.add(image).height(iconSize);
            } else {
                // Ranks above 100 use the tiny style, so longer numbers fit in the 10% column.
                Label posLabel = new Label(StringUtils.intToString(item.rank), skin, item.rank > 100 ? "label_tiny" : "default");
                positionCell.add(posLabel);
            }
            if(avatarRegion != null) {
                Image image = new Image(new TextureRegionDrawable(avatarRegion));
                image.setSize(iconSize, iconSize);
                image.setScaling(Scaling.fill);
                avatarCell.add(image).height(iconSize);
            }
            Label nickLabel = new Label(item.nick, skin, "label_outline");
            // The font is shrunk to fit 90% of the nick column before the label is packed and
            // given wrap width.
            LayoutUtils2.shrinkLabelToWidth(nickLabel, nickWidth * 0.9f);
            nickLabel.pack();
            nickLabel.setWidth(nickWidth);
            nickLabel.setWrap(true);
            if(playerRow) {
                nickLabel.setColor(HIGHLIGHT_COLOR);
            }
            // When there is no flag, extra bottom padding takes the place of the flag line.
            nickCell.add(nickLabel).width(nickWidth * 0.95f).padLeft(unitSize).padRight(margin).padTop(margin).padBottom(flagRegion == null ? unitSize : 0);

            if(flagRegion != null) {
                float flagSize = iconSize * 0.45f;
                Image image = new Image(new TextureRegionDrawable(flagRegion));
                image.setSize(flagSize, flagSize);
                image.setScaling(Scaling.fill);
                nickCell.row();
                nickCell.add(image).size(flagSize).left().padLeft(unitSize).padBottom(gap);
            }
            String bestScore = StringUtils.intToString(item.points) + " " + pointsLabel;
            String gamesScore = StringUtils.intToString(item.games) + " " + gamesLabel;
            String subLabel = "( "+item.subtitle()+" )";

            // When meta.mode is not 0, the points and games strings swap places, so the first and
            // more prominent line shows games.
            if(board.meta.mode != 0) {
                String swap = gamesScore;
                gamesScore = bestScore;
                bestScore = swap;
            }
            Label pointsLabel = new Label(bestScore, skin, "label_tiny");
            pointsLabel.setWidth(statWidth);
            pointsLabel.setWrap(true);
            pointsLabel.setAlignment(Align.center);
            statCell.add(pointsLabel).width(statWidth * 0.95f).padLeft(gap).padRight(gap);
            Label l2 = new Label(gamesScore, skin, "label_tiny");
            l2.setWidth(statWidth);
            l2.setWrap(true);
            l2.setAlignment(Align.center);
            l2.setColor(SECONDARY_COLOR);
            statCell.row();
            statCell.add(l2).width(statWidth * 0.95f).padLeft(gap).padRight(gap);
            // The third line, with the entry's subtitle in brackets, appears only when hasSubtitle
            // is set.
            if(item.hasSubtitle) {
                Label l3 = new Label(subLabel, skin, "label_tiny");
                l3.setWidth(statWidth);
                l3.setWrap(true);
                l3.setAlignment(Align.center);
                l3.setColor(ACCENT_COLOR);
                statCell.row();
                statCell.add(l3).width(statWidth * 0.95f).padLeft(gap).padRight(gap);
            }
            setTouchable(Touchable.enabled);
            pad(gap);
        }
    }
}
