/*
 * Shows a modal scoreboard for a match: a header with each seat's avatar, name and color bar, one
 * row of round and running points per round with a divider under each, an optional winner or tie
 * row, and a score chart, all inside a vertical scroll pane above a close button. Seats are
 * displayed starting from the seat returned by the session's getScore() and wrapping around.
 * build() stores that order in playerSlots, and the unit sizes in fields that the inner row
 * classes read through the enclosing instance. Column widths come from LAYOUT_RATIOS, indexed by
 * the number of seats.
 */
package app.raltato;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;

import app.ui.BaseDialog;
import app.ui.ImageFactory;
import app.ui.LayoutUtils2;
import app.ui2.GameContext;
import app.ui2.GameSession;

public class ScoreboardDialog extends BaseDialog {

    /**
     * Indexed by seat count: each pair is the left label cell's share and one player column's
     * share of columnWidth, so for 3 seats 0.14 + 3 × 0.25 = 0.89 of the width is used. Entries 0
     * and 1 are empty, while the row layouts read both values of the entry, so they work only for
     * two to four seats.
     */
    private static final float[][] LAYOUT_RATIOS = {new float[0], new float[0], {0.16f, 0.32f}, {0.14f, 0.25f}, {0.08f, 0.225f}};
    /**
     * Colors are built from packed RGBA8888 ints; the background one fills both the shared row
     * drawable and the chart backdrop.
     */
    private static final Color BACKGROUND_COLOR = new Color(538976464);
    private static final Color DIM_COLOR = new Color(1291780351);
    private static final Color TIE_COLOR = new Color(-304873217);

    /**
     * Display order of seats, filled by build(); the inner rows index it by column, so build()
     * must run before any of them is laid out.
     */
    SeatSlot[] playerSlots = null;
    boolean isTeamMode = false;
    GameContext prefs;
    GameSession model;
    RaltatoRules rules;
    ScopaPlay scoring;
    RaltatoGame gameState;
    ScoreCalculator presenter;
    Table scoreTable;
    /**
     * Width of the scoreboard column, fixed in build(); every row is given this width and splits
     * it with LAYOUT_RATIOS.
     */
    float columnWidth;
    float unit;
    float halfUnit;
    float quarterUnit;

    public ScoreboardDialog(GameContext prefs, GameSession model) {
        super(prefs.getString("window_scoreboard_title"), prefs.getSkin(), "dialog");
        this.prefs = prefs;
        this.model = model;
        this.rules = (RaltatoRules) model.rules;
        this.scoring = (ScopaPlay) model.scoring;
        this.gameState = (RaltatoGame) model.round;
        this.presenter = new ScoreCalculator(model);
        // Team mode makes the points and wins rows show two wide columns and pairs the header's
        // color bars.
        this.isTeamMode = presenter.rules.rules.isEnabled();
    }

    /**
     * Builds the scoreboard overlay dialog contents.
     */
    @Override
    public void build(Stage stage) {
        int numPlayers;
        float stageWidth = stage.getWidth();
        float stageHeight = stage.getHeight();
        // These fields are set first because the header, points and wins rows read halfUnit and
        // quarterUnit from the dialog while they are laid out.
        this.unit = prefs.smallUnit;
        this.halfUnit = unit / 2.0f;
        this.quarterUnit = unit / 4.0f;
        pad(halfUnit);
        padTop(unit * 3.0f);
        Skin skin = getSkin();

        // Content area above the button row
        Table content = new Table(skin);
        add(content).expand().fill();
        row();
        Table buttons = new Table(skin);
        add(buttons);

        // Prepare theme
        Pixmap pmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        // A 1×1 texture filled with the background color, wrapped as one drawable that every row
        // uses as its background.
        pmap.setColor(BACKGROUND_COLOR);
        pmap.fill();
        Sprite bgSprite = new Sprite(new Texture(pmap));
        SpriteDrawable bgDrawable = new SpriteDrawable(bgSprite);

        // Prepare scoreboard content
        scoreTable = new Table(skin);
        // Capped at 85% of the stage width or 50 units, whichever is smaller, and rounded: a
        // 1000-wide stage with unitSize 10 gives min(850, 500) = 500.
        columnWidth = Math.round(Math.min(stage.getWidth() * 0.85f, prefs.unitSize * 50));
        numPlayers = model.match.size();
        this.playerSlots = new SeatSlot[numPlayers];
        // Slots rotate from this seat and wrap at numPlayers, so with 4 seats and a first seat of
        // 2 the display order is 2, 3, 0, 1.
        int firstPlayer = model.getScore();
        for (int seat = 0; seat < numPlayers; seat++) {
            playerSlots[seat] = new SeatSlot(firstPlayer);
            if (++firstPlayer >= numPlayers) {
                firstPlayer = 0;
            }
        }
        // These locals shadow the fields set above and hold the same values.
        float smallUnit = prefs.smallUnit;
        float halfUnit = smallUnit / 2.0f;
        float quarterUnit = smallUnit / 4.0f;
        // Sized from the dialog's width and height at the moment build() runs.
        Image backgroundImage = ImageFactory.createRect(BACKGROUND_COLOR, 0, 0, getWidth(), getHeight());
        scoreTable.add(backgroundImage);

        // Player info
        scoreTable.row();
        HeaderRow playerInfoRow = new HeaderRow(skin);
        playerInfoRow.layoutHeader(this.columnWidth, bgDrawable);
        scoreTable.row();
        scoreTable.add(playerInfoRow).width(this.columnWidth).padLeft(quarterUnit).padRight(quarterUnit);

        // Score table body
        scoreTable.row();
        // Team 0's entry count sets how many rounds are listed; each round adds a points row
        // followed by a divider row.
        int totalRounds = scoring.teams[0].cards.size();
        for (int seat = 0; seat < totalRounds; seat++) {
            PointsRow pointsRow = new PointsRow(skin);
            pointsRow.layoutPoints(columnWidth, seat, bgDrawable);
            scoreTable.add(pointsRow).width(this.columnWidth).padLeft(quarterUnit).padRight(quarterUnit);
            scoreTable.row();
            // Only the last divider gets extra bottom padding, and only when no tie-break wins row
            // follows it.
            float dividerPadding = seat == totalRounds - 1 && !presenter.isTieBreakRound() ? smallUnit : 0.0f;
            DividerRow dividerRow = new DividerRow(skin);
            dividerRow.layoutDivider(columnWidth, bgDrawable, dividerPadding);
            scoreTable.add(dividerRow).width(this.columnWidth).padLeft(quarterUnit).padRight(quarterUnit);
            scoreTable.row();
        }

        // Score table footer
        if (presenter.isTieBreakRound()) {
            WinsRow gamesRow = new WinsRow(skin);
            gamesRow.layoutWins(columnWidth, bgDrawable);
            scoreTable.add(gamesRow).width(this.columnWidth).padLeft(quarterUnit).padRight(quarterUnit);
            scoreTable.row();
        }

        // Creates and adds the score chart
        float chartWidth = this.columnWidth;
        // The chart is skipped when no round has been recorded.
        if (totalRounds >= 1) {
            int totalPlayers = this.playerSlots.length;
            Color[] seatColorIndex = new Color[totalPlayers];
            // Each seat gets the color of its display column
            for (int j = 0; j < this.playerSlots.length; j++) {
                // Maps each seat to the color of its display column: with display order 2, 3, 0,
                // 1, seat 2 gets seatColors[0] and seat 0 gets seatColors[2], so outside team mode
                // the chart colors match the header bars.
                seatColorIndex[playerSlots[j].seatIndex] = RoundEndPanel.seatColors[j];
            }
            float chartHeight = prefs.largeUnit * 9;
            ScoreChart scoreChart = new ScoreChart();
            scoreChart.setSize(chartWidth, chartHeight);
            scoreChart.buildChart(prefs, presenter, seatColorIndex, BACKGROUND_COLOR);
            scoreTable.add(scoreChart).width(scoreChart.getWidth()).height(scoreChart.getHeight()).padLeft(quarterUnit).padRight(quarterUnit);
            scoreTable.row();
        }

        // Add scoreboard widget
        final ScrollPane tableWrapper = new ScrollPane(scoreTable, skin, "scrollpane_transparent");
        // Horizontal scrolling is disabled and vertical scrolling stays on, so a long list of
        // rounds scrolls while the width stays fixed.
        tableWrapper.setScrollingDisabled(true, false);
        content.add(tableWrapper);

        // Close button
        Actor quitButton = new TextButton(prefs.getString("but_label_close"), skin, "button_big");
        quitButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hide();
            }
        });
        buttons.add(quitButton).size(quitButton.getWidth() * 1.5f, quitButton.getHeight() * 1.2f).padTop(halfUnit);
    }

    /**
     * Returns the dialog area, covering 99% of the stage.
     */
    @Override
    public DialogArea getArea(Stage parent) {
        DialogArea dialogSize = new DialogArea(160, 160, parent.getWidth() * 0.99f, parent.getHeight() * 0.99f);
        return dialogSize;
    }

    private static class SeatSlot {

        /**
         * Seat index into the match and into the scoring teams array.
         */
        final int seatIndex;

        SeatSlot(int seatIndex) {
            this.seatIndex = seatIndex;
        }
    }

    public class HeaderRow extends Table {

        Skin skin;

        /**
         * Creates an empty row using the given skin.
         */
        public HeaderRow(Skin skin) {
            super(skin);
            this.skin = skin;
        }

        /**
         * Adds player info header to the scoreboard
         */
        public void layoutHeader(float columnWidth, Drawable bkg) {
            if (bkg != null) {
                setBackground(bkg);
            }
            // Builds three rows that each start with the same empty left cell: avatars, then
            // names, then color bars.
            float smallUnit = ScoreboardDialog.this.halfUnit;
            float leftCellWidth = ScoreboardDialog.LAYOUT_RATIOS[ScoreboardDialog.this.playerSlots.length][0] * columnWidth;
            float playerColumnWidth = ScoreboardDialog.LAYOUT_RATIOS[ScoreboardDialog.this.playerSlots.length][1] * columnWidth;
            Actor leftCorner = new Actor();
            add(leftCorner).width(leftCellWidth);
            int numPlayers2 = ScoreboardDialog.this.playerSlots.length;
            for (int index = 0; index < numPlayers2; index++) {
                int indexByTeam;
                if (ScoreboardDialog.this.isTeamMode) {
                    // Team mode swaps display columns 1 and 2, so with four slots the columns show
                    // slots 0, 2, 1, 3.
                    indexByTeam = index == 1 ? 2 : index == 2 ? 1 : index;
                } else {
                    indexByTeam = index;
                }
                SeatSlot gamePlayer = ScoreboardDialog.this.playerSlots[indexByTeam];
                // The player's key picks the avatar region from the assets.
                String userHint = ScoreboardDialog.this.model.match.getByIndex(gamePlayer.seatIndex).key;
                float playerIconSize = ScoreboardDialog.this.prefs.largeUnit * 2.0f;
                Image playerIcon = new Image(ScoreboardDialog.this.prefs.getAssets().getAvatarRegion(userHint));
                playerIcon.setSize(playerIconSize, playerIconSize);
                add(playerIcon).width(playerIconSize).height(playerIconSize).padTop(ScoreboardDialog.this.halfUnit);
            }
            row();
            add(leftCorner).width(leftCellWidth);
            int numPlayers3 = ScoreboardDialog.this.playerSlots.length;
            for (int index2 = 0; index2 < numPlayers3; index2++) {
                int indexByTeam2;
                if (ScoreboardDialog.this.isTeamMode) {
                    indexByTeam2 = index2 == 1 ? 2 : index2 == 2 ? 1 : index2;
                } else {
                    indexByTeam2 = index2;
                }
                SeatSlot gamePlayer2 = ScoreboardDialog.this.playerSlots[indexByTeam2];
                String playerName = ScoreboardDialog.this.model.match.getByIndex(gamePlayer2.seatIndex).name;
                Label playerLabel = new Label(playerName, ScoreboardDialog.this.prefs.getSkin(), "label_outline");
                playerLabel.setFontScale(0.85f);
                // Alignment 1 is libGDX's center alignment.
                playerLabel.setAlignment(1);
                // The local named smallUnit holds the dialog's halfUnit, so each name is shrunk to
                // the column width minus one full unit: a 100-wide column with halfUnit 5 leaves
                // 90.
                float maxNameWidth = playerColumnWidth - (smallUnit * 2.0f);
                LayoutUtils2.shrinkLabelToWidth(playerLabel, maxNameWidth);
                playerLabel.pack();
                add(playerLabel).width(playerColumnWidth).align(1);
            }
            row();
            add(leftCorner).width(leftCellWidth);
            float barHeight = ScoreboardDialog.this.prefs.largeUnit * 0.5f;
            int numPlayers4 = ScoreboardDialog.this.playerSlots.length;
            for (int index3 = 0; index3 < numPlayers4; index3++) {
                int indexByTeam3;
                if (ScoreboardDialog.this.isTeamMode) {
                    // In team mode the first two columns share color 0 and the rest take color 1;
                    // otherwise each column takes the color of its own index.
                    indexByTeam3 = (index3 == 0 || index3 == 1) ? 0 : 1;
                } else {
                    indexByTeam3 = index3;
                }
                Image playerColor = ImageFactory.solidColor(RoundEndPanel.seatColors[indexByTeam3]);
                add(playerColor).width(playerColumnWidth).height(barHeight - ScoreboardDialog.this.quarterUnit);
            }
            row();
        }
    }

    public class PointsRow extends Table {

        Skin skin;

        /**
         * Creates an empty row using the given skin.
         */
        public PointsRow(Skin skin) {
            super(skin);
            this.skin = skin;
        }

        /**
         * Adds entries with amount of points won per player per game
         */
        public void layoutPoints(float columnWidth, int round, Drawable bkg) {
            if (bkg != null) {
                setBackground(bkg);
            }
            // Rounds are labeled from 1, and scoreUpTo receives that same count, round + 1, for
            // the running total.
            int numRounds2 = round + 1;
            // Separator lines are at most 1 unit thick and thinner for small units: unitSize 5
            // gives 0.5. The left cell and the half-columns subtract this thickness to leave room
            // for the vertical lines.
            float lineSizeY = Math.min(1.0f, ScoreboardDialog.this.prefs.unitSize / 10.0f);
            float leftCellWidth = (ScoreboardDialog.LAYOUT_RATIOS[ScoreboardDialog.this.playerSlots.length][0] * columnWidth) - lineSizeY;
            // Each player column is split into two halves: the round's change and the running
            // total.
            float playerColumnHalfWidth = ((ScoreboardDialog.LAYOUT_RATIOS[ScoreboardDialog.this.playerSlots.length][1] * columnWidth) - lineSizeY) * 0.5f;
            Label gameCountLabel = new Label("" + numRounds2, this.skin, "label_tiny");
            gameCountLabel.setColor(Color.GRAY);
            gameCountLabel.setAlignment(1);
            add(gameCountLabel).width(leftCellWidth);
            Image sepLineVertical = ImageFactory.solidColor(Color.LIGHT_GRAY);
            add(sepLineVertical).width(lineSizeY).fill();
            // In team mode only two columns are shown, each twice as wide
            int numPlayers = ScoreboardDialog.this.isTeamMode ? 2 : ScoreboardDialog.this.playerSlots.length;
            if (ScoreboardDialog.this.isTeamMode) {
                playerColumnHalfWidth *= 2.0f;
            }
            for (int seat = 0; seat < numPlayers; seat++) {
                // In team mode the two columns read playerSlots 0 and 1, the first two seats in
                // display order.
                int roundScore = ScoreboardDialog.this.scoring.teams[ScoreboardDialog.this.playerSlots[seat].seatIndex].cards.get(round).total;
                int playerScore = ScoreboardDialog.this.scoring.teams[ScoreboardDialog.this.playerSlots[seat].seatIndex].scoreUpTo(numRounds2);
                // Non-negative round scores get a plus sign: 3 shows as (+3), 0 as (+0), and -2 as
                // (-2).
                String amountWonStr = "(" + (roundScore >= 0 ? "+" : "") + roundScore + ")";
                Label amountWonLabel = new Label(amountWonStr, this.skin, "label_tiny");
                amountWonLabel.setFontScale(0.75f);
                amountWonLabel.setColor(Color.WHITE);
                amountWonLabel.setAlignment(1);
                add(amountWonLabel).width(playerColumnHalfWidth);
                Label gamePointsLabel = new Label("" + playerScore, this.skin);
                // Totals are drawn smaller when four seats share the width.
                if (ScoreboardDialog.this.playerSlots.length == 4) {
                    gamePointsLabel.setFontScale(0.8f);
                }
                gamePointsLabel.setColor(Color.WHITE);
                gamePointsLabel.setAlignment(1);
                add(gamePointsLabel).width(playerColumnHalfWidth).padTop(ScoreboardDialog.this.quarterUnit).padBottom(ScoreboardDialog.this.quarterUnit);
                Image sepLineVertical2 = ImageFactory.solidColor(Color.LIGHT_GRAY);
                add(sepLineVertical2).width(lineSizeY).fill();
            }
        }
    }

    public class DividerRow extends Table {

        Skin skin;

        /**
         * Creates an empty row using the given skin.
         */
        public DividerRow(Skin skin) {
            super(skin);
            this.skin = skin;
        }

        /**
         * Adds line separators at the end of each row
         */
        public void layoutDivider(float columnWidth, Drawable bkg, float layoutPadY) {
            if (bkg != null) {
                setBackground(bkg);
            }
            float lineSizeY = Math.min(1.0f, ScoreboardDialog.this.prefs.unitSize / 10.0f);
            float leftCellWidth = ScoreboardDialog.LAYOUT_RATIOS[ScoreboardDialog.this.playerSlots.length][0] * columnWidth;
            // The horizontal line spans all player columns: with 4 seats, 0.225 × 4 = 0.9 of
            // columnWidth, next to the 0.08 left cell.
            float playerColumnWidth = ScoreboardDialog.LAYOUT_RATIOS[ScoreboardDialog.this.playerSlots.length][1] * columnWidth * ScoreboardDialog.this.playerSlots.length;
            Actor leftCorner = new Actor();
            add(leftCorner).width(leftCellWidth);
            Image sepLineHorizontal = ImageFactory.solidColor(Color.LIGHT_GRAY);
            add(sepLineHorizontal).width(playerColumnWidth).height(lineSizeY).fill().padBottom(layoutPadY);
        }
    }

    public class WinsRow extends Table {

        Skin skin;

        /**
         * Creates an empty row using the given skin.
         */
        public WinsRow(Skin skin) {
            super(skin);
            this.skin = skin;
        }

        /**
         * Adds entries for winning games
         */
        public void layoutWins(float columnWidth, Drawable bkg) {
            if (bkg != null) {
                setBackground(bkg);
            }
            float leftCellWidth = ScoreboardDialog.LAYOUT_RATIOS[ScoreboardDialog.this.playerSlots.length][0] * columnWidth;
            float playerColumnWidth = ScoreboardDialog.LAYOUT_RATIOS[ScoreboardDialog.this.playerSlots.length][1] * columnWidth;
            // Team mode shows two double-width cells, matching the points rows.
            int tableSize = ScoreboardDialog.this.isTeamMode ? 2 : ScoreboardDialog.this.playerSlots.length;
            float playerColumnWidth2 = ScoreboardDialog.this.isTeamMode ? playerColumnWidth * 2.0f : playerColumnWidth;
            Label descLabel = new Label("", this.skin, "label_tiny");
            descLabel.setColor(Color.GRAY);
            descLabel.setAlignment(1);
            add(descLabel).width(leftCellWidth);
            for (int seat = 0; seat < tableSize; seat++) {
                int seat2 = ScoreboardDialog.this.playerSlots[seat].seatIndex;
                String gamesWonStr = "";
                // Cells for seats that are not on top stay empty in the dim color; a top seat
                // shows the wins text when topTeams() is non-null, and the tie text in the tie
                // color when it is null.
                Color color = ScoreboardDialog.DIM_COLOR;
                if (ScoreboardDialog.this.scoring.isTopTeam(ScoreboardDialog.this.model, seat2)) {
                    if (ScoreboardDialog.this.scoring.topTeams() != null) {
                        gamesWonStr = ScoreboardDialog.this.prefs.getString("window_scoreboard_wins");
                    } else {
                        gamesWonStr = ScoreboardDialog.this.prefs.getString("window_scoreboard_tie");
                        color = ScoreboardDialog.TIE_COLOR;
                    }
                }
                Label gameWinLabel = new Label(gamesWonStr, this.skin, "label_tiny");
                gameWinLabel.setColor(color);
                gameWinLabel.setAlignment(1);
                add(gameWinLabel).width(playerColumnWidth2).padTop(ScoreboardDialog.this.quarterUnit).padBottom(ScoreboardDialog.this.quarterUnit);
            }
        }
    }
}
