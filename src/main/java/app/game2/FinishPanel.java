/*
 * Builds the end-of-round or end-of-match overlay for a card game: a score table with one column
 * per player, a result summary, and buttons to view the scoreboard, continue, request a rematch or
 * close. setup reads the session's rules, scoring and round objects, lays out every actor once,
 * and names the online-score cells "Field_3_n" and the continue buttons "BUT_NEXT1"/"BUT_NEXT2".
 * setBoard, setSelection and disableNextButtons later find those actors by name to fill in or
 * restyle them. Clicks are forwarded to the Listener supplied to setup, so setup must run before
 * any other method.
 */
package app.game2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import app.cipher.StringUtils;
import app.context.UiStrings;
import app.game.PanelBase;
import app.online.ServerClient;
import app.ui.ButtonStyler;
import app.ui.ImageFactory;
import app.ui.LayoutUtils2;
import app.ui2.ConfettiEffect;
import app.ui2.GameContext;
import app.ui2.GameScreen;
import app.ui2.GameSession;
import app.ui2.ToolBar;

import java.util.ArrayList;

/**
 * Panel whose whole layout is built in setup; playerRows stays null until then, and the later
 * update methods depend on the actors setup names.
 */
public class FinishPanel extends PanelBase {
    /**
     * Column width fractions indexed by player count: element 0 is the label column and each later
     * element is one player column. Only indices 2 to 4 hold data, so setup needs two to four
     * players; with three players the fractions sum to 0.40 + 3 × 0.20 = 1.0 of the table width.
     */
    private static final float[][] widthRatios = {
            {},
            {},
            {0.5f, 0.22f, 0.22f},
            {0.40f, 0.20f, 0.20f, 0.20f},
            {0.40f, 0.15f, 0.15f, 0.15f, 0.15f},
    };

    /**
     * Header strip colours, indexed by display column minus one (not by seat), and also read by
     * pickColor. Each int is packed RGBA, so the last byte FF is full opacity.
     */
    public static final Color[] playerColors = {
            new Color(0x0026FFFF),
            new Color(0x7F0000FF),
            new Color(0xFFD7FFFF),
            new Color(0xB200FFFF),
    };

    /**
     * Fully transparent fill for the click-catching area behind the panel.
     */
    private static final Color transparentColor = Color.CLEAR;
    /**
     * Panel fill; the alpha byte D0 leaves it slightly see-through.
     */
    private static final Color backgroundColor = new Color(0x202020D0);

    /**
     * Fill for the left label column; other cells use cellColor.
     */
    private static final Color firstCellColor = new Color(0x808090D0);
    private static final Color cellColor = new Color(0x202020D0);
    private static final Color outlineColor = new Color(0x000000FF);
    private static final Color dimTextColor = new Color(0xEEEEEEFF);
    private static final Color highlightColor = new Color(0x4CFF00FF);

    /**
     * Normal button tint; highlightButtonColor marks the action that ends the match and the
     * rematch button.
     */
    private static final Color buttonColor = new Color(0x242F53FF);
    private static final Color highlightButtonColor = new Color(0x24532FFF);

    /**
     * Session objects cached by setup. The casts in setup pin the rules, scoring and round to
     * their Chinchon-specific types.
     */
    GameContext resources;
    GameScreen gameScreen;
    GameSession gameState;
    Listener listener;
    ChinchonRules scores;
    RoundState roundState;
    Match finishInfo;
    HintFinder scoreCalculator;

    /**
     * One entry per player in display order, starting from the seat given by state.getScore();
     * populateCell maps column n to playerRows[n - 1].
     */
    PlayerRow[] playerRows = null;
    TextButton showCardsButton = null;

    /**
     * Exactly one of these can be true, because each compares the same mode against a different
     * value. Only online adds the fourth table row and changes the finished-game caption; both
     * name the continue buttons for later updates.
     */
    boolean online = false;
    boolean onlineCustom = false;

    @Override
    public void setup(GameContext res, GameScreen screen, GameSession state, ServerClient client, Listener callback) {
        resources = res;
        gameScreen = screen;
        gameState = state;
        listener = callback;
        // The result feeds online, which decides whether the fourth row is shown and what the
        // continue button is called.
        online = (state.mode == GameSession.GameMode.MODE_ONLINE);
        onlineCustom = (state.mode == GameSession.GameMode.MODE_ONLINE_CUS);
        scores = (ChinchonRules) state.rules;
        roundState = (RoundState) state.scoring;
        finishInfo = (Match) state.round;
        // Lock state 3 marks a round closed with a chinchon; it adds the note to the result text
        // and triggers confetti.
        boolean chinchon = (finishInfo.lockState == 3);
        scoreCalculator = new HintFinder(state);
        int numPlayers = state.match.size();

        playerRows = new PlayerRow[numPlayers];
        // Rotates the seats so the table starts at the index returned by getScore. With three
        // players and a start of 2, the rows hold players 2, 0, 1.
        for (int index = state.getScore(), n = 0; n < numPlayers; n++) {
            playerRows[n] = new PlayerRow(index);
            index++;
            if (index >= numPlayers) index = 0;
        }

        // Spacing units used throughout: xborder is half and yborder a quarter of res.smallUnit.
        float xborder = res.smallUnit / 2.0f;
        float yborder = res.smallUnit / 4.0f;
        Stage stage = screen.getStage();
        Rectangle bounds = ToolBar.computeBounds(res, stage);

        // The invisible layer reaches 500 units past the left edge and covers the stage down to
        // the toolbar height. It is added first, so every later actor sits above it and gets
        // hit-tested before it; only clicks on empty space reach it and deal again.
        Image background = ImageFactory.createRect(transparentColor, -500, 0, stage.getWidth() + 500, stage.getHeight() - bounds.height);
        addActor(background);
        background.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (listener != null) listener.onDeal();
            }
        });
        // Starts at full panel size; its height and y are shrunk near the end of setup once the
        // content's lowest point is known.
        Image backGround = ImageFactory.createRect(backgroundColor, 0, 0, getWidth(), getHeight());
        addActor(backGround);

        // Leaves res.largeUnit plus 12% of the panel height free at the top; the same 12% is taken
        // off again when the background is shrunk.
        float yTop = getHeight() - res.largeUnit - (getHeight() * 0.12f);

        String title = res.getString("finish_label_endmatch");
        // Tutorials always say tutorial ended. Otherwise an unfinished match shows the round
        // counter, for example "( 3 / 10 )", and a finished one keeps the end-of-match text.
        if (state.mode == GameSession.GameMode.MODE_TUTORIAL) title = res.getString("finish_label_endtutorial");
        else if (!state.scoring.isFinished(state))
            title = res.getString("finish_label_endround") + "  ( " + roundState.rounds + " / " + scores.roundsLimit + " )";
        Label label = new Label(title, res.getSkin(), "default");
        label.pack();
        label.setPosition(getWidth() / 2.0f, yTop, Align.left);
        addActor(label);

        // yTop now marks the table's top edge; each row moves it down by its height plus the
        // border.
        yTop -= (label.getHeight() * 0.75f);
        boolean landscape = (getWidth() > getHeight());
        // In landscape the table takes the left 55% so the buttons can sit in the remaining
        // column; in portrait it spans the full width.
        float totalWidth = (landscape ? 0.55f : 1.0f) * getWidth();
        // Player columns are capped at 7 × res.unitSize. For two players with totalWidth 1000 this
        // is min(7u, 220).
        float columnWidth = Math.min(7.0f * res.unitSize, widthRatios[numPlayers][1] * totalWidth);
        // The header row is the column width minus 0.4 × largeUnit, which leaves room for the
        // roughly square avatar drawn in it.
        float firstRowHeight = columnWidth - (0.4f * res.largeUnit);
        float mainColumnWidth = widthRatios[numPlayers][0] * totalWidth;

        float lineHeight = 1.75f * res.largeUnit;
        float tableWidth = mainColumnWidth + columnWidth * numPlayers;

        // Centres the table within totalWidth; a negative value means the table is wider than that
        // area.
        float xStart = (totalWidth - tableWidth) / 2.0f;
        int numRows = 3;
        // The fourth row for online points exists only in an online game that is over.
        if (online && state.scoring.isFinished(state)) numRows = 4;
        float border = yborder / 3.0f;
        // Gap between cells, at least one unit so that neighbouring cells never merge.
        border = Math.max(1.0f, border);

        for (int numRow = 0; numRow < numRows; numRow++) {
            float rowHeight = (numRow == 0) ? firstRowHeight : lineHeight;
            float xPosition = xStart;
            float nextYPosition = yTop - rowHeight;
            for (int numCol = 0; numCol < numPlayers + 1; numCol++) {
                float nextXPosition = xPosition + ((numCol == 0) ? mainColumnWidth : columnWidth);
                // The top-left cell is left undrawn; the result label is placed over that spot
                // later.
                if (numRow != 0 || numCol != 0) {
                    Color color = (numCol == 0) ? firstCellColor : cellColor;
                    Image rect = ImageFactory.createRect(color, xPosition + border, nextYPosition + border, nextXPosition - xPosition - 2 * border, yTop - nextYPosition - 2 * border);
                    addActor(rect);
                    // The name encodes row and column so setBoard can find online-score cells such
                    // as Field_3_2 after layout.
                    rect.setName("Field_" + numRow + "_" + numCol);
                    boolean showResult = true;
                    // Online-point cells start empty because their values arrive later through
                    // setBoard.
                    if (online && numRow == 3) showResult = false;
                    if (showResult) populateCell(rect, numRow, numCol);
                }
                xPosition = nextXPosition;
            }
            // The border is subtracted as well, so the next row starts below the inter-cell gap.
            yTop -= (rowHeight + border);
        }

        final Stage hostStage = stage;

        // The title is re-aligned now that xStart is known: it is centred over the label column if
        // it fits, otherwise left-aligned at the table start.
        if (label.getWidth() > mainColumnWidth) label.setX(xStart);
        else label.setX(xStart + mainColumnWidth / 2.0f, Align.center);

        // The result text uses bracketed colour markup, so the font must have markup enabled for
        // the colours to show rather than the raw tags.
        String roundResult;
        if (roundState.isFinished(state)) {
            ArrayList<String> hints = scoreCalculator.getHints();
            // A finished match with no hint lines is reported as a tie; otherwise each hint goes
            // on its own green line under the victory heading.
            if ((hints == null) || (hints.size() == 0)) {
                roundResult = "[#4CFF00]" + res.getString("finish_label_tie");
            } else {
                roundResult = res.getString("finish_label_victory") + "\n";
                roundResult += "[#4CFF00]";
                for (int numResult = 0; numResult < hints.size(); numResult++) {
                    if (numResult > 0) roundResult += "\n";
                    roundResult += hints.get(numResult);
                }
                if (chinchon) roundResult += "\n[#FF4C20](" + res.getString("finish_label_winChinchon") + ")";
                // lock state 4: the opponent resigned
                if (scoreCalculator.layout.lockState == 4)
                    roundResult += "\n[#FF4C20](" + res.getString("finish_label_winResignedOpp") + ")";
            }
        } else {
            // Round not yet finished: the text names who closed the round, or says nobody did when
            // deducePlayerName returns null.
            String closedHints = scoreCalculator.deducePlayerName();
            if (closedHints == null) {
                roundResult = "[#4CFF00]" + res.getString("finish_label_noclosed");
            } else {
                roundResult = res.getString("finish_label_closed") + "\n";
                roundResult += "[#4CFF00]" + closedHints;
            }
        }
        Label resultLabel = new Label(roundResult, res.getSkin(), "label_outline");
        resultLabel.setFontScale(0.7f);
        resultLabel.pack();
        // Shrunk to the label column minus a small margin, then centred in the empty top-left
        // cell, half a header height below the title.
        LayoutUtils2.shrinkLabelToWidth(resultLabel, mainColumnWidth - yborder);
        resultLabel.setPosition(xStart + mainColumnWidth / 2.0f, label.getY() - firstRowHeight / 2.0f, Align.center);
        resultLabel.setColor(dimTextColor);
        addActor(resultLabel);

        // Remembers the bottom of the table, less a gap. In landscape the buttons are stacked
        // upward from this line; in portrait it is replaced by the final yTop.
        float yInit = yTop - 2 * xborder;
        float width, height;
        if (landscape) {
            // buttons go into the column right of the table
            yTop = getHeight() - res.largeUnit - (label.getHeight() * 0.75f);
            width = getWidth() * 0.55f;
            tableWidth = getWidth() - (getWidth() * 0.55f + xStart);
            xStart = width;
        }

        // Default portrait button size; landscape branches replace the width with the side
        // column's width.
        width = 26 * res.unitSize;
        height = 2.75f * res.largeUnit;

        TextButton button = new TextButton(res.getString("but_label_but_scoreboard"), res.getSkin(), "button_big");
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                new ChinchonScoreboard(resources, gameState).show(hostStage);
            }
        });
        ButtonStyler.apply(button, ButtonStyler.ButtonStyle.STYLE_CUSTOM, res.getAssets().uiControlsAtlas, buttonColor);
        if (landscape) {
            width = tableWidth - 2 * xborder;
            // Height is at least 72 units so the button stays usable on small screens. In
            // landscape it sits two button heights above yInit, with nextButton one height above
            // and the rematch button at yInit.
            button.setSize(width, Math.max(72, height));
            button.setPosition(xStart + tableWidth / 2.0f, yInit + height + height + xborder, Align.center);
        } else {
            button.setSize(width, Math.max(72, height));
            button.setPosition(getWidth() / 2.0f, yTop - height / 2 - xborder / 2.0f, Align.center);
        }
        addActor(button);

        // Only the portrait layout uses yTop here to stack the buttons downward; the landscape
        // branches place theirs from yInit.
        yTop -= (height + yborder);

        boolean finishGame = state.scoring.isFinished(state);
        String caption = res.getString(finishGame ? "finish_button_nextgame" : "finish_button_nextround");
        if (online) caption = res.getString(finishGame ? "finish_button_closegame" : "finish_button_nextround");
        TextButton nextButton = new TextButton(caption, res.getSkin(), "button_big");
        // Online and custom-online rounds name this button so setSelection can show the waiting
        // count and disableNextButtons can grey it out.
        if ((online || onlineCustom) && !finishGame) nextButton.setName("BUT_NEXT1");
        nextButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // finishGame is captured when the panel is built, so a click acts on the match
                // state as it was then.
                if (listener != null) advance(finishGame);
            }
        });
        ButtonStyler.apply(nextButton, ButtonStyler.ButtonStyle.STYLE_CUSTOM, res.getAssets().uiControlsAtlas, (finishGame) ? highlightButtonColor : buttonColor);
        if (landscape) {
            width = tableWidth - 2 * xborder;
            nextButton.setSize(width, Math.max(72, height));
            nextButton.setPosition(tableWidth / 2.0f + xStart, yInit + height - xborder / 2.0f, Align.center);
        } else {
            nextButton.setSize(width, Math.max(72, height));
            nextButton.setPosition(getWidth() / 2.0f, yTop - height / 2 - xborder / 2.0f, Align.center);
        }
        addActor(nextButton);

        // The gap after the continue button is twice xborder, wider than between the other
        // buttons.
        yTop -= (height + 2 * xborder);

        if (online && finishGame) {
            if (finishInfo.lockState != 4) {
                // A rematch is offered only when a client exists and its settings have loaded, and
                // never when the opponent resigned (lock state 4).
                if ((client == null) || (!client.getSettings().loaded)) {
                    // do nothing
                } else {
                    caption = res.getString("finish_button_rematch");
                    button = new TextButton(caption, res.getSkin(), "button_big");
                    TextButton finalButton = button;
                    button.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            if (listener != null) listener.onStart();
                            // Disabled right after the request so repeated taps do not send
                            // several rematch starts.
                            finalButton.setDisabled(true);
                        }
                    });
                    ButtonStyler.apply(button, ButtonStyler.ButtonStyle.STYLE_CUSTOM, res.getAssets().uiControlsAtlas, (finishGame) ? highlightButtonColor : buttonColor);
                    if (landscape) {
                        button.setSize(tableWidth - 2 * xborder, height);
                        button.setPosition(xStart + tableWidth / 2.0f, yInit - xborder / 2.0f, Align.center);
                    } else {
                        button.setSize(width, height);
                        button.setPosition(getWidth() / 2.0f, yTop - 2 * xborder, Align.center);
                    }
                    addActor(button);
                    yTop -= (height);
                }
            }
        }

        // shrink the background panel down to the laid-out content
        if (!landscape) yInit = yTop;
        // Removes everything below yInit and the 12% top margin, so the dark background wraps only
        // the laid-out content.
        backGround.setHeight(backGround.getHeight() - yInit - (getHeight() * 0.12f));
        backGround.setY(yInit);

        float rectWidth = 16 * res.unitSize;
        float rectHeight = 2.0f * res.largeUnit;
        String caption2 = res.getString("finish_button_gameinfo");

        button = new TextButton(caption2, res.getSkin(), "button_normal");
        button.getLabel().setFontScale(0.85f);
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (listener != null) listener.onFinish();
            }
        });
        ButtonStyler.apply(button, ButtonStyler.ButtonStyle.STYLE_TRANSPARENT, res.getAssets().uiControlsAtlas);
        button.setSize(rectWidth, rectHeight);
        // Placed in the bottom-left corner, just above the panel edge.
        button.setPosition(0, xborder);
        addActor(button);

        // Confetti waits 1.5 s through the screen's task scheduler so the table appears first.
        if (chinchon) {
            screen.tasks.schedule(1.5f, new Runnable() {
                @Override
                public void run() {
                    ConfettiEffect.spawnConfetti(res, screen.getTopLayer(), hostStage);
                }
            });
        }

        button = new TextButton("X", res.getSkin(), "button_grey");
        rectWidth = 2.2f * res.largeUnit;
        rectHeight = 2.2f * res.largeUnit;
        // Anchored to the top-right corner of the shrunk background, so the background's final
        // size must be set before this.
        float rectX = backGround.getX() + backGround.getWidth() - rectWidth - yborder;
        float rectY = backGround.getY() + backGround.getHeight() - rectHeight - yborder;
        button.setSize(rectWidth, rectHeight);
        button.setPosition(rectX, rectY);
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (listener != null) listener.onDeal();
            }
        });
        addActor(button);

        button = new TextButton(">", res.getSkin(), "button_grey");
        rectWidth = 2.2f * res.largeUnit;
        rectHeight = 2.2f * res.largeUnit;
        rectX = backGround.getX() + backGround.getWidth();
        rectY = backGround.getY() + backGround.getHeight() / 2.0f;
        // This overrides the background-based x: the arrow sits at the stage's right edge, inset
        // by yborder.
        rectX = screen.getStage().getWidth() - yborder;
        // The button is two rectHeight tall, so moving it down one full rectHeight centres it on
        // the background's vertical midpoint.
        rectY = rectY - rectHeight / 2 - rectHeight / 2;
        button.setSize(0.8f * rectWidth, 2.0f * rectHeight);
        button.setPosition(rectX, rectY);
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (listener != null) listener.onPlay();
            }
        });
        addActor(button);
        // Hidden, then shown after a 2 s delay by the actor's own action queue.
        button.setVisible(false);
        button.addAction(Actions.sequence(Actions.delay(2.0f), Actions.show()));

        // Second continue button that copies the first one's caption, style and size; it shares
        // the advance behaviour and the BUT_NEXT naming.
        TextButton bottomButton = new TextButton(nextButton.getText().toString(), res.getSkin(), "button_big");
        bottomButton.getLabel().setFontScale(nextButton.getScaleX());
        bottomButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (listener != null) advance(finishGame);
            }
        });
        bottomButton.setStyle(nextButton.getStyle());
        bottomButton.setSize(nextButton.getWidth(), nextButton.getHeight());
        // Its left edge starts at the stage's right edge, and it appears after the same 2 s delay
        // as the arrow.
        bottomButton.setPosition(screen.getStage().getWidth(), xborder);
        if ((online || onlineCustom) && !finishGame) bottomButton.setName("BUT_NEXT2");
        addActor(bottomButton);
        bottomButton.setVisible(false);
        bottomButton.addAction(Actions.sequence(Actions.delay(2.0f), Actions.show()));
    }

    /**
     * Writes the next-round caption with a count into each named continue button that exists; in
     * panels where neither is named this has no effect.
     */
    @Override
    public void setSelection(int count) {
        // Negative counts show as 0, so the caption never displays "(-1)".
        if (count <= 0) count = 0;
        for (int buttonIndex = 1; buttonIndex <= 2; buttonIndex++) {
            TextButton button = (TextButton) findActor("BUT_NEXT" + buttonIndex);
            if (button != null)
                button.setText(resources.getString("finish_button_nextround") + " (" + count + ")");
        }
    }

    /**
     * Switches between the show-cards and hide-cards captions, but only when showCardsButton has
     * been set.
     */
    @Override
    public void setInteractive(boolean value) {
        if (showCardsButton != null) {
            showCardsButton.setText(resources.getString(value ? "finish_button_hidecards" : "finish_button_showcards"));
        }
    }

    /**
     * Shared by both continue buttons.
     */
    private void advance(boolean finishGame) {
        // In an online mode with the match still running, the panel does not notify the listener;
        // it marks a rematch, rebuilds the stage and greys out both continue buttons. In every
        // other case, including a finished online game, onToggle gets the finished flag.
        boolean disableNext = gameState.mode.isOnline() && !finishGame;
        if (!disableNext) listener.onToggle(finishGame);
        else {
            gameScreen.markRematch();
            gameScreen.rebuildStage();
            disableNextButtons();
        }
    }

    /**
     * Each board row is {player id, points}. The points are copied into the matching PlayerRow and
     * row 3 is redrawn; nothing happens if the sizes differ or setup has not run.
     */
    @Override
    public void setBoard(int[][] board) {
        if ((board == null) || (playerRows == null)) return;
        // Length mismatch is ignored rather than partly applied.
        if (board.length != playerRows.length) return;
        // The Field_3_ cells exist only in an online finished game, so elsewhere findActor returns
        // null and no labels are drawn.
        Image totalCell = (Image) findActor("Field_3_0");
        if (totalCell != null) populateCell(totalCell, 3, 0);
        for (int n = 0; n < board.length; n++) {
            // positionOfId is treated as 1-based, so subtracting one gives the seat index. A
            // result below zero means an unknown id, and that row is skipped.
            int playerIndex = gameState.match.positionOfId(board[n][0]) - 1;
            if (playerIndex < 0) continue;
            for (PlayerRow row : playerRows) {
                if (row.playerIndex == playerIndex) row.points = board[n][1];
            }
        }
        // Columns run from 1 to the player count because column 0 holds the row caption, which was
        // already redrawn above.
        for (int n = 1; n < board.length + 1; n++) {
            Image rect = (Image) findActor("Field_3_" + n);
            if (rect != null) populateCell(rect, 3, n);
        }
    }

    /**
     * Pairs a seat index with the online points received through setBoard; points stays 0 until
     * then.
     */
    private static class PlayerRow {
        final int playerIndex;
        int points;

        PlayerRow(int id) {
            playerIndex = id;
        }
    }

    /**
     * Adds the content for one table cell as separate actors placed over the rectangle. Row 0 is
     * the player header, column 0 the row caption, and the other cells hold round, total or online
     * scores.
     */
    private void populateCell(Image rect, int numRow, int numCol) {
        // Hidden rectangles get no content.
        if (!rect.isVisible()) return;
        float x = rect.getX();
        float y = rect.getY();
        float width = rect.getWidth();
        float height = rect.getHeight();
        float border = resources.smallUnit / 8.0f;
        // Header cell: a colour strip just under the cell, the avatar centred horizontally with
        // its centre half its size below the top edge, and the name at 20% of the cell height.
        if (numRow == 0) {
            PlayerRow playerRow = playerRows[numCol - 1];
            String avatar = gameState.match.getByIndex(playerRow.playerIndex).key;
            String name = gameState.match.getByIndex(playerRow.playerIndex).name;
            float rectHeight = 0.75f * resources.largeUnit;
            // The strip colour depends on the display column, not the seat, so the first column is
            // always playerColors[0].
            addActor(ImageFactory.createRect(playerColors[numCol - 1], x, y - rectHeight + border, width, rectHeight));
            float imageWidth = 0.6f * width;
            Actor image = new Image(resources.getAssets().getAvatarRegion(avatar));
            image.setSize(imageWidth, imageWidth);
            float itemX = x + width / 2.0f;
            // The avatar is a square of 60% of the column width.
            image.setPosition(itemX, y + height - imageWidth / 2, Align.center);
            addActor(image);
            Label label = new Label(name, resources.getSkin(), "label_outline");
            label.setFontScale(0.85f);
            label.pack();
            LayoutUtils2.shrinkLabelToWidth(label, width - 2 * border);
            label.setPosition(itemX, y + height * 0.20f, Align.center);
            addActor(label);
        } else if (numCol == 0) {
            float fontSize = 0.75f;
            String caption = "";
            // The total-points caption appends the rules' point limit in parentheses; any row past
            // 3 gets an empty caption.
            if (numRow == 1)
                caption = resources.getString("finish_label_roundpoints");
            else if (numRow == 2) caption = resources.getString("finish_label_matchpoints") + " (" + scores.pointsLimit + ")";
            else if (numRow == 3)
                caption = resources.getString("finish_label_onlinepoints");
            Label label = new Label(caption, resources.getSkin(), "label_outline");
            label.setFontScale(fontSize);
            label.pack();
            LayoutUtils2.shrinkLabelToWidth(label, width - 2 * border);
            label.setPosition(x + width / 2.0f, y + height / 2.0f, Align.center);
            addActor(label);
        } else {
            PlayerRow playerRow = playerRows[numCol - 1];
            // Round score: the player who made the last move is shown in green, and under lock
            // state 3 gets the chinchon text instead of a number.
            if (numRow == 1) {
                int score = scoreCalculator.computeScore(playerRow.playerIndex);
                Label label;
                // This flag also drives the highlight colour below, whichever label was chosen.
                boolean lastMove = scoreCalculator.isLastMove(playerRow.playerIndex);
                // lock state 3: the round was closed with a chinchon
                if (lastMove && (scoreCalculator.layout.lockState == 3))
                    label = new Label(resources.getString("finish_label_chinchonpoints"), resources.getSkin(), "label_tiny");
                else {
                    String text = StringUtils.intToString(score);
                    label = new Label(text, resources.getSkin(), "default");
                }
                label.pack();
                addActor(label);
                label.setPosition(x + width / 2.0f, y + height / 2.0f, Align.center);
                label.setColor(lastMove ? highlightColor : dimTextColor);
            } else if (numRow == 2) {
                // Match total for the seat, highlighted when canChoose holds for that player.
                int score = roundState.players[playerRow.playerIndex].total();
                boolean isWinner = roundState.canChoose(gameState, playerRow.playerIndex);
                Label label = new Label(StringUtils.intToString(score), resources.getSkin(), "label_small");
                label.pack();
                addActor(label);
                label.setPosition(x + width / 2.0f, y + height / 2.0f, Align.center);
                label.setColor(isWinner ? highlightColor : dimTextColor);
            } else if (numRow == 3) {
                int score = playerRow.points;
                // A zero score is shown as "+0" with the localized inactive label, in smaller grey
                // text; any other score is "+n" in green.
                String text = (score == 0) ? ("+0 (" + UiStrings.localize(resources, UiStrings.inactiveLabel) + ")") : ("+" + score);
                Label label = new Label(text, resources.getSkin(), "label_outline");
                label.setColor((score == 0) ? Color.LIGHT_GRAY : highlightColor);
                label.setFontScale((score == 0) ? 0.45f : 0.75f);
                label.pack();
                label.setPosition(x + width / 2.0f, y + height / 2.0f, Align.center);
                addActor(label);
            }
        }
    }

    /**
     * Picks a player colour for a cell. With noMapping set and a row other than 0, column 0 and
     * column 1 swap and any other column becomes 0. For example, noMapping in row 2 gives column 0
     * → colour 1 and column 3 → colour 0.
     */
    public static Color pickColor(boolean noMapping, int numRow, int numCol) {
        if (noMapping && (numRow != 0)) {
            numCol = (numCol == 0) ? 1 : 0;
        }
        // Out-of-range columns fall back to the first colour instead of throwing.
        return playerColors[(numCol < 0) || (numCol >= playerColors.length) ? 0 : numCol];
    }

    /**
     * Disables and greys both named continue buttons; buttons that were never named are left
     * untouched.
     */
    public void disableNextButtons() {
        for (int n = 1; n <= 2; n++) {
            TextButton button = (TextButton) findActor("BUT_NEXT" + n);
            if (button != null) {
                button.setDisabled(true);
                ButtonStyler.apply(button, ButtonStyler.ButtonStyle.STYLE_CUSTOM, resources.getAssets().uiControlsAtlas, Color.LIGHT_GRAY);
            }
        }
    }
}
