/*
 * Builds the end-of-round overlay. It shows a score table with a header row of player avatars,
 * rows of per-category and running totals, a victory or tie message, and buttons that report back
 * through PanelBase.Listener callbacks. setup builds everything in one pass, moving a vertical
 * cursor pv down the panel and then shrinking the background to fit. drawScoreCell fills each cell
 * from ScoreCalculator and ScopaPlay, using the seat stored in playerResults. The bonus row and
 * the next-round buttons are named actors, so setBoard, setSelection and disableNextButtons find
 * them with findActor; those calls work only after setup has run.
 */
package app.raltato;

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
import app.game.PanelBase;
import app.online.ServerClient;
import app.context.UiStrings;
import app.ui.ButtonStyler;
import app.ui.ButtonStyler.ButtonStyle;
import app.ui.ImageFactory;
import app.ui.LayoutUtils;
import app.ui.LayoutUtils2;
import app.ui2.GameContext;
import app.ui2.GameScreen;
import app.ui2.GameSession;
import app.ui2.GameSession.GameMode;
import app.ui2.ToolBar;

import java.util.ArrayList;

/**
 * End-of-round scoring panel with a per-category score table.
 */

public class RoundEndPanel extends PanelBase {
    // Indexed by player count (5 = teams): category column ratio, then player column ratios.
    private static final float[][] layoutRatios = {
            new float[0],            //  0
            new float[0],            //  1
            {0.50f, 0.24f, 0.24f},   //  2
            {0.39f, 0.20f, 0.20f, 0.20f},   //  3
            {0.39f, 0.15f, 0.15f, 0.15f, 0.15f},   //  4
            {0.43f, 0.14f, 0.14f, 0.14f, 0.14f},   //  5 teams
    };

    /**
     * Indexed by the header colour index computed in drawScoreCell. Without teams that index is
     * the column minus one, so the four entries cover up to four player columns.
     */
    public static final Color[] seatColors = {
            new Color(0x0026FFFF),
            new Color(0x7F0000FF),
            new Color(0xFFD800FF),
            new Color(0xB200FFFF),
    };

    /**
     * Fill and text colours shared by the table cells, labels and buttons.
     */
    private static final Color clearColor	= Color.CLEAR;
    private static final Color panelColor = new Color(0x202020D0);
    private static final Color cardColor = new Color(0x808090D0);
    private static final Color lineColor = new Color(0x202020D0);
    private static final Color whiteColor = new Color(0xFFFFFFFF);
    private static final Color highlightColor = new Color(0x4CFF00FF);
    private static final Color dimColor = new Color(0x808080FF);
    private static final Color redColor = new Color(0xFFFF23FF);
    private static final Color buttonColor = new Color(0x242F53FF);
    private static final Color greenColor = new Color(0x24532FFF);

    /** Seat and online bonus of each player column. */
    private static class PlayerResult {
        /**
         * Seat index passed to ScoreCalculator, scoring.teams and match.match.getByIndex when
         * drawing this column.
         */
        final int seat;
        /**
         * Stays 0 until setBoard supplies a value, which then shows in row 8.
         */
        int bonus;
        PlayerResult(int seat) {
            this.seat = seat;
        }
    }

    /**
     * Shared references kept from setup, because later calls such as setBoard, advance and
     * drawScoreCell need them.
     */
    GameContext context;
    GameScreen screen;
    GameSession match;
    PanelBase.Listener listener;

    /**
     * Typed views of the session's rules, scoring and round objects. setup casts them, so the
     * session must hold these concrete types or setup throws ClassCastException.
     */
    RaltatoRules ruleSet;
    ScopaPlay scoring;
    RaltatoGame settings;
    ScoreCalculator cardCounter;
    /**
     * One entry per table column in display order; it stays null until setup runs, and setBoard
     * returns early in that case.
     */
    RoundEndPanel.PlayerResult[] playerResults = null;

    /**
     * Kept so setInteractive can swap this button's text between show and hide.
     */
    TextButton keepCardsButton = null;
    /**
     * Exactly one of these is true for the two online modes; the rest of the class uses them to
     * decide bonus rows, button names and button text.
     */
    boolean online = false;
    boolean onlineCustom = false;

    /**
     * Fills the panel with all its actors in one pass; every button callback goes through the
     * stored listener, which may be null.
     */
    @Override
    public void setup(GameContext context, GameScreen screen, GameSession games,
                      ServerClient client, PanelBase.Listener listener) {

        // Assigned before any drawing, because drawScoreCell reads these fields while setup is
        // still running.
        this.context    = context;
        this.screen     = screen;
        this.match      = games;
        this.listener   = listener;
        online          = games.mode == GameMode.MODE_ONLINE;
        onlineCustom    = games.mode == GameMode.MODE_ONLINE_CUS;
        this.ruleSet    = (RaltatoRules) games.rules;
        this.scoring    = (ScopaPlay) games.scoring;
        this.settings   = (RaltatoGame) games.round;

        /* Compute scoring card counts. */
        cardCounter = new ScoreCalculator(games);

        /* Player columns start at the session's starting seat
           and continue in seat order. */
        int pstart = games.getScore();
        // Column i holds seat (start + i) wrapped at the player count. For example, with 3 players
        // and a starting seat of 2 the columns hold seats 2, 0, 1.
        int ntd = games.match.size();
        playerResults = new RoundEndPanel.PlayerResult[ntd];
        for (int ih = 0; ih < ntd; ih++) {
            playerResults[ih] = new RoundEndPanel.PlayerResult(pstart);
            if (++pstart >= ntd) pstart = 0;
        }

        // Every margin and size below is derived from the context's unit sizes, so the panel
        // scales with them.
        final float littleUnit = context.smallUnit;
        final float halfUnit = littleUnit / 2f;
        final float margin = littleUnit / 4f;

        /* Background obscuration. */
        final Stage stage = screen.getStage();
        // The click-catching layer stops at the toolbar's height and reaches 500 units past the
        // left edge. A click on it acts like the close button, calling onDeal.
        Rectangle rectBar = ToolBar.computeBounds(context, stage);
        Actor imgObscure = ImageFactory.createRect(clearColor,
                        -500f, 0, stage.getWidth() + 500f, stage.getHeight() - rectBar.height);
        addActor(imgObscure);
        imgObscure.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (listener != null) listener.onDeal();
            }
        });

        /* Main panel. */
        Actor imgPanel = ImageFactory.createRect(panelColor, 0, 0, getWidth(), getHeight());
        // Drawn at full size first; its height and Y are cut down once the table and buttons have
        // fixed the bottom edge.
        addActor(imgPanel);

        /* Portrait or landscape layout. */
        final boolean benchPortrait = getWidth() > getHeight();

        /* Title message with the end of round or end of match. */
        float fpos = getHeight() * 0.12f;
        // pv is the vertical cursor for laying out rows from the top downward. It starts below the
        // 12% top margin fpos and one large unit, and a second large unit is subtracted when the
        // panel is wider than tall.
        float pv = getHeight() - context.largeUnit
                                        - fpos - (benchPortrait ? context.largeUnit : 0f);
        // The title has three cases: tutorial, finished match, or a round still in progress. In
        // the last case it shows the round number out of the round limit, on a new line when the
        // panel is wider than tall.
        String msg = "";
        if (games.mode == GameMode.MODE_TUTORIAL)
            msg = context.getString("finish_label_endtutorial");
        else if (games.scoring.isFinished(games))
            msg = context.getString("finish_label_endmatch");
        else
            msg = context.getString("finish_label_endround")
                        + (benchPortrait ? "\n" : "") + "  ( " + scoring.roundNumber
                            + " / " + ruleSet.roundsLimit + " )";
        Label label = new Label(msg, context.getSkin(), "default");
        label.pack();
        // Only a provisional X; the title is realigned over the category column once the table
        // width is known.
        label.setPosition(getWidth() / 2f, pv, Align.left);
        addActor(label);


        final Label topLabel = label;
        // When the panel is wider than tall this adds back one large unit, cancelling the extra
        // subtraction above. For example, with height H the cursor becomes H - largeUnit - fpos.
        // Otherwise it moves down by three quarters of the title height.
        pv -= benchPortrait ? (-context.largeUnit)
                    : label.getHeight() * 0.75f;

        /*
        * If it's in portrait mode, the summary score table will use the entire
        * panel. Otherwise, it will take only the left side.
        *
        * In both cases, we calculate a first estimate of the layout.
        * */

        /* Summary layout. */
        float cx = getWidth();
        // When wider than tall, the table gets the left 60% and the buttons use the remaining
        // right part.
        if (benchPortrait) cx = getWidth() * 0.60f;
        final float MAX_CELL_WIDTH = context.unitSize * 8f;

        /* The card summary layout depends on the game mode. */
        boolean bTeams = ruleSet.isEnabled() && ntd == 4;
        // Row 5 of layoutRatios is the team layout. The player count must be 2 to 4, because rows
        // 0 and 1 are empty and indexing element 1 of them would throw.
        int itmode = bTeams ? 5 : ntd;

        /* These are maximum (1st estimate) cell sizes. */
        float cellW = Math.min(MAX_CELL_WIDTH, cx * layoutRatios[itmode][1]);
        // The header row is shorter than a cell is wide by 0.4 large units; all other rows use
        // cellH2.
        float cellH = cellW - context.largeUnit * 0.4f;
        float cellH2 = context.largeUnit * 1.6f;

        /* These are the starting positions. */
        float cellL = cx * layoutRatios[itmode][0];
        // Centres the category column plus all player columns within cx. For example, with cx
        // 1000, 3 players and cellW 200, cellL is 390 and cpx is (1000 - 990) / 2 = 5.
        float cpx = (cx - (cellL + (float) ntd * cellW)) / 2f;

        /* Gap between cells. */
        final float gap = Math.max(1f, margin / 3f);

        /* Displayed lines. */
        int nrowlines = 1 + 7;
        // The header row plus seven category rows; a ninth row for the online bonus is added only
        // for an online match that has finished.
        if (online && games.scoring.isFinished(games)) nrowlines++;

        /* Restricted range in portrait mode. */
        if (!benchPortrait && !context.hasSession)
            cellH2 = context.largeUnit * (LayoutUtils.getDisplayHeight()
                                            / LayoutUtils.getDisplayWidth() <= 1.8f ? 2.1f : 2.5f);

        /* Summary board. */
        float ch = cellH;
        // Each row spans from cpy0 up to pv, and each cell is inset by gap on every side. The
        // cursor drops by the row height plus one gap after each row.
        for (int i = 0; i < nrowlines; i++) {
            cellH = (i == 0) ? ch : cellH2;
            float cpy0 = pv - cellH;

            /* Column coordinates. */
            float cellR = cpx;
            float cellR2;
            // Column 0 is the category column, which is cellL wide; the player columns are cellW
            // wide.
            for (int j = 0; j < ntd + 1; j++) {
                // Team rows below the header stop after two team columns. Each of these is twice
                // cellW wide, so it lines up under two header avatars.
                if (bTeams && i > 0 && j >= 3)
                    break;
                cellR2 = cellR + (j == 0 ? cellL : cellW);
                if (bTeams && j >= 1 && i >= 1)
                    cellR2 = cellR + ((j == 0 ? cellL : cellW) * 2f);

                // The top-left cell is left empty, because the victory message is drawn there
                // later.
                if (i != 0 || j != 0) {
                    Image backField;

                    /* Split card markers: 1st half. */
                    if (i >= 2 && i <= 5 && j >= 1) {
                        // The cell is split into two halves with one gap between them. For
                        // example, with a cell width of 200 and gap 2, w is 196 and hw is 97, so
                        // the halves span cellR+2 to cellR+99 and cellR+101 to cellR+198.
                        float w = (cellR2 - cellR - gap * 2f);
                        float hw = w / 2f - gap / 2f;

                            /* 1st half. */
                            backField = ImageFactory.createRect(lineColor,
                                        cellR + gap, cpy0 + gap, hw, (pv - cpy0) - gap * 2f);
                            addActor(backField);

                            /* 2nd half. */
                            Image backField2 = ImageFactory.createRect(lineColor,
                                    cellR + hw + gap * 1f + gap,
                                        cpy0 + gap, hw, (pv - cpy0) - gap * 2f
                            );
                            addActor(backField2);

                            // Rows 2 to 5 show a count in the first half and an optional "+n"
                            // extra in the second half.
                            drawScoreCell(backField, backField2, i, j);
                    } else {
                        Color vc = j == 0 ? cardColor : lineColor;

                            backField = ImageFactory.createRect(vc,
                                        cellR + gap, cpy0 + gap,
                                                (cellR2 - cellR) - gap * 2f,
                                                (pv - cpy0) - gap * 2f
                            );
                            addActor(backField);
                            // The name lets setBoard find the row 8 cells later with findActor.
                            backField.setName("Field_" + i + "_" + j);

                            // Row 8 exists only in online mode, so its cells are never drawn here.
                            // setBoard fills them once the bonus table arrives.
                            if (!(online && i == 8))
                                drawField(backField, i, j);
                    }
                }
                cellR = cellR2;
            }
            pv -= cellH + gap;
        }

        /* Align the title over the category column. */
        if (topLabel.getWidth() > cellL) topLabel.setX(cpx);
        else topLabel.setX(cellL / 2f + cpx, Align.center);

        /* Victory message. */
        String wmsg = "";
        // The message stays empty until the match is finished. Then it names the winners, or shows
        // a tie when the winner list is null or empty.
        float vscale = 0.70f;
        if (!scoring.isFinished(games))
            wmsg = "";
        else {
            ArrayList<String> winners = cardCounter.getWinnerNames();
            if (winners != null && winners.size() != 0) {

           /* Show the winners in different lines. */
            wmsg = context.getString("finish_label_victory") + "\n";

            // libGDX colour markup applies to the winner names that follow; the label must be
            // drawn with a font that has markup enabled.
            wmsg += "[#4CFF00]";
            for (int ich = 0; ich < winners.size(); ich++) {
                if (ich > 0) wmsg += "\n";
                wmsg += winners.get(ich);
            }
            // Two or more names take more lines, so the font is scaled down from 0.70 to 0.5.
            if (winners.size() >= 2) vscale = 0.5f;

                /* Resigned by the rival. */
            if (cardCounter.rules.phase == 10)
                wmsg += "\n[#FF4C20](" +
                            context.getString("finish_label_winResignedOpp") + ")";
        }
        else {
            wmsg = "[#4CFF00]" + context.getString("finish_label_tie");
        }
        }
        Label label4 = new Label(wmsg, context.getSkin(), "label_outline");
        label4.setFontScale(vscale);
        label4.pack();
        // Shrunk to fit the empty top-left cell over the category column.
        LayoutUtils2.shrinkLabelToWidth(label4, cellL - margin);
        // Centred half a header-row height below the title baseline, which is in the empty corner
        // cell. It is raised one large unit when wider than tall, matching the shift of the title.
        float winBase = topLabel.getY() - ch / 2f;
        float winHeight = winBase + ((benchPortrait) ? context.largeUnit : 0f);
        label4.setPosition(cpx + cellL / 2f, winHeight, Align.center);
        label4.setColor(whiteColor);
        addActor(label4);

        /* Bottom edge of the summary table. */
        float bottom = pv - littleUnit;

        /* Try to use the right side in landscape mode. */
        float cx3 = cx;
        // When wider than tall, the buttons move to the right part of the panel. cx3 becomes its
        // width and cpx its left edge, and pv restarts near the top.
        if (benchPortrait) {
            pv = getHeight() - context.largeUnit
                            - topLabel.getHeight() * 0.75f;
            cx3 = getWidth()
                        - (getWidth() * 0.60f + cpx);
            cpx = getWidth() * 0.60f;
        }

        /* Row of buttons. */
        final float w2 = context.unitSize * 26f;
        // Both button layouts use a height of at least 72 units.
        final float h2 = context.largeUnit * 2.75f;

        /* Scoreboard button. */
        TextButton but1 = new TextButton(context.getString("but_label_but_scoreboard"), context.getSkin(), "button_big");
        but1.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Opens the scoreboard dialog on the same stage.
                new ScoreboardDialog(context, games).show(stage);
            }
        });
        final ButtonStyle buttonStyle = ButtonStyle.STYLE_CUSTOM;
        ButtonStyler.apply(but1, buttonStyle, context.getAssets().uiControlsAtlas, buttonColor);

        // In the side layout the buttons stack upward from bottom: the scoreboard button is
        // highest, then the next button, then the rematch button. In the other layout they stack
        // downward from pv.
        if (benchPortrait) {
            but1.setSize(cx3 - littleUnit, Math.max(72, h2));
            but1.setPosition(cpx + cx3 / 2f, bottom + (h2 * 2f)  + halfUnit, Align.center);

        } else {
            but1.setSize(w2, Math.max(72, h2));
            but1.setPosition(getWidth() / 2f,
                    pv - h2 / 2f - halfUnit / 2f, Align.center);
        }
        addActor(but1);

        /* Next match button. */
        pv = pv - (h2 + margin);
        final boolean isGameOver = games.scoring.isFinished(games);
        // Offline, the text depends only on whether the match is over. Online, a finished match
        // shows a close label instead of a next-game label.
        final String sNextButton = context.getString((isGameOver
                                ? "finish_button_nextgame" : "finish_button_nextround"));
        String sOnlineButton = online
                ? context.getString((isGameOver ? "finish_button_closegame"
                                     : "finish_button_nextround")) : sNextButton;
        TextButton nextButton = new TextButton(sOnlineButton, context.getSkin(), "button_big");

        // The name makes this button reachable by setSelection and disableNextButtons; it is given
        // only when an online round is still running.
        if ((online || onlineCustom) && !isGameOver)
                nextButton.setName("BUT_NEXT1");
        nextButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (listener != null) {
                    advance(isGameOver);
                }
            }
        });
        /* Override button aspect. */
        ButtonStyler.apply(nextButton, buttonStyle, context.getAssets().uiControlsAtlas,
                isGameOver ? greenColor : buttonColor);

        if (benchPortrait) {
            nextButton.setSize(cx3 - littleUnit, Math.max(72, h2));
            nextButton.setPosition(cx3 / 2f + cpx,
                    bottom + h2 - halfUnit / 2f, Align.center);

        } else {
            nextButton.setSize(w2, Math.max(72, h2));
                nextButton.setPosition(getWidth() / 2f,
                        pv - h2 / 2f - halfUnit / 2f, Align.center);
        }
        addActor(nextButton);

        /* Optional: rematch button. */
        pv = pv - (h2 + littleUnit);
        // The rematch button appears only online after the match ends, when settings.phase is not
        // 10 and the client's settings are loaded.
        boolean flag4 = online && isGameOver && settings.phase != 10;
        if (flag4 && client != null && client.getSettings().loaded) {
            String sButton3 = context.getString("finish_button_rematch");
            final TextButton but3 = new TextButton(sButton3, context.getSkin(), "button_big");
            but3.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Calls onStart and then disables this button.
                    if (listener != null) listener.onStart();
                    but3.setDisabled(true);
                }
            });
            ButtonStyler.apply(but3, buttonStyle, context.getAssets().uiControlsAtlas,
                    isGameOver ? greenColor : buttonColor);
            if (benchPortrait) {
                but3.setSize(cx3 - littleUnit, h2);
                but3.setPosition(cpx + cx3 / 2f, bottom - halfUnit / 2f, Align.center);
            } else {
                but3.setSize(w2, h2);
                but3.setPosition(getWidth() / 2f, pv - littleUnit, Align.center);
            }
            addActor(but3);
            pv = pv - h2;
        }

        /* In portrait mode the panel reaches down to the last button. */
        if (!benchPortrait) bottom = pv;

        /* Adjust the panel again. */
        imgPanel.setHeight(imgPanel.getHeight() - bottom - fpos);
        imgPanel.setY(bottom);

        /* Buttons in the corner of the panel. */
        float buttonWidth = context.unitSize * 16f;
        float buttonHeight = context.largeUnit * 2f;

        /* Show cards button. */
        TextButton but4 = new TextButton(context.getString("finish_button_showcards"),
                                            context.getSkin(), "button_normal");
        but4.getLabel().setFontScale(0.85f);
        but4.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (listener != null) listener.onEnd();
            }
        });
        ButtonStyler.apply(but4, ButtonStyle.STYLE_TRANSPARENT,
                context.getAssets().uiControlsAtlas);
        but4.setSize(buttonWidth, buttonHeight);
        // When wider than tall this button sits beside the game info button; otherwise it is
        // stacked above it.
        if (benchPortrait) but4.setPosition(buttonWidth + littleUnit, halfUnit);
        else but4.setPosition(0, buttonHeight + littleUnit);
        addActor(but4);
        // Kept so setInteractive can relabel it when card selection is turned on or off.
        keepCardsButton = but4;

        /* Game info button. */
        TextButton but5 = new TextButton(context.getString("finish_button_gameinfo"),
                                             context.getSkin(), "button_normal");
        but5.getLabel().setFontScale(0.85f);
        but5.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (listener != null) listener.onFinish();
            }
        });
        ButtonStyler.apply(but5, ButtonStyle.STYLE_TRANSPARENT,
                context.getAssets().uiControlsAtlas);
        but5.setSize(buttonWidth, buttonHeight);
        but5.setPosition(0, halfUnit);
        addActor(but5);

        /* Close. */
        TextButton but2 = new TextButton("X", context.getSkin(), "button_grey");
        final float xv = context.largeUnit * 2.2f;
        // Placed in the top-right corner of the trimmed panel, so this must run after the panel
        // resize above.
        float x = imgPanel.getX() + imgPanel.getWidth() - xv - littleUnit / 4f;
        float y = imgPanel.getY() + imgPanel.getHeight() - xv - littleUnit / 4f;
        but2.setSize(xv, xv);
        but2.setPosition(x, y);
        but2.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (listener != null) listener.onDeal();
            }
        });
        addActor(but2);

        /* Let's go to play button. */
        TextButton but10 = new TextButton(">", context.getSkin(), "button_grey");
        final float arrV = context.largeUnit * 2.2f;
        final float xRight = imgPanel.getX() + imgPanel.getWidth();
        // The arrow is 2 arrV tall, and its Y is yMove - arrV. This centres it vertically on the
        // panel's midpoint.
        float yMove = imgPanel.getY() + imgPanel.getHeight() / 2f;
        but10.setSize(arrV * 0.8f, arrV * 2f);
        but10.setPosition(screen.getStage().getWidth() - margin, yMove - arrV / 2f - arrV / 2f);
        but10.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (listener != null) listener.onPlay();
            }
        });
        addActor(but10);
        but10.setVisible(false);
        // Hidden at first and shown after a two-second delay.
        but10.addAction(Actions.sequence(Actions.delay(2f), Actions.show()));

            // A second next button copies the first one's text, style, size and click behaviour.
            // It sits at the stage's right edge and appears after two seconds. The text copy is
            // taken now, so later setSelection calls relabel this button only through its
            // BUT_NEXT2 name.
            TextButton butNext2 = new TextButton(nextButton.getText().toString(), context.getSkin(), "button_big");
            butNext2.getLabel().setFontScale(nextButton.getScaleX());
            butNext2.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (listener != null)  advance(isGameOver);
                }
            });
            butNext2.setStyle(nextButton.getStyle());
            butNext2.setSize(nextButton.getWidth(), nextButton.getHeight());
            butNext2.setPosition(screen.getStage().getWidth(), halfUnit);
            if ((online || onlineCustom) && !isGameOver)
                butNext2.setName("BUT_NEXT2");
            addActor(butNext2);
            butNext2.setVisible(false);
            butNext2.addAction(Actions.sequence(Actions.delay(2f), Actions.show()));
    }

    /**
     * Switches the show-cards button text between its show and hide strings; nothing happens
     * before setup has created that button.
     */
    @Override
    public void setInteractive(boolean selecting) {
        if (keepCardsButton != null)
            keepCardsButton.setText(context.getString(selecting
                    ? "finish_button_hidecards" : "finish_button_showcards"));
    }

    /** Stores the online bonus of each player and redraws the bonus row. */
    @Override
    public void setBoard(int[][] table) {
        // Each table row is {player id, bonus}. The table is ignored unless it has exactly one row
        // per column.
        if (table == null || playerResults == null
                                || table.length != playerResults.length)
            return;

        /* Row header. */
        Image imgField = (Image) findActor("Field_8_0");
        if (imgField != null) {
            drawField(imgField, 8, 0);
        }

        for (int ich = 0; ich < table.length; ich++) {
            // Subtracting 1 turns the position into the seat index stored in playerResults. A
            // result below zero skips that entry, and every column with that seat takes the bonus.
            // For example, an id at position 2 writes its bonus into the column holding seat 1.
            int iseat = match.match.positionOfId(table[ich][0]) - 1;
            if (iseat < 0) continue;

            for (RoundEndPanel.PlayerResult bh : playerResults)
                if (bh.seat == iseat) {
                    bh.bonus = table[ich][1];
                }
        }

        // Redraws bonus cells Field_8_1 to Field_8_n. These exist only when setup built the ninth
        // row, so in other cases findActor returns null and nothing is drawn.
        for (int ich = 1; ich < table.length + 1; ich++) {
            imgField = (Image) findActor("Field_8_" + ich);
            if (imgField != null)  drawField(imgField, 8, ich);
        }
    }

    /** Shows the given number on the next round buttons. */
    @Override
    public void setSelection(int nt) {
        /* This is an integer positive number. */
        if (nt <= 0) nt = 0;
        // Only buttons named BUT_NEXT1 or BUT_NEXT2 are found, so this has an effect only in an
        // online round that is not over. For example, nt = -3 shows as "(0)".
        for (int i = 1; i <= 2; i++) {
            TextButton but1 = (TextButton) findActor("BUT_NEXT" + i);
            if (but1 != null)
                but1.setText(context.getString("finish_button_nextround")
                        + " (" + nt + ")");
        }
    }

    /** Disable all next buttons. */
    public void disableNextButtons() {
        // Greys out both named next buttons with the same custom style; buttons without those
        // names are left untouched.
        for (int i = 1; i <= 2; i++) {
            TextButton but1 = (TextButton) findActor("BUT_NEXT" + i);
            if (but1 != null) {
                but1.setDisabled(true);
                ButtonStyler.apply(but1, ButtonStyle.STYLE_CUSTOM,
                        context.getAssets().uiControlsAtlas, Color.LIGHT_GRAY);
            }
        }
    }

    /**
     * Draws a cell that is not split, passing null for the second half.
     */
    private void drawField(Image imgField, int nrow, int ncol) {
        drawScoreCell(imgField, null, nrow, ncol);
    }

    /** Next round or match handler. */
    private void advance(boolean isGameOver) {
        // In an online round still in progress, this marks the rematch on the screen and locks the
        // next buttons instead of calling the listener. In every other case onToggle receives
        // whether the match is over.
        if (match.mode.isOnline() && !isGameOver) {
            screen.markRematch();
            disableNextButtons();

        } else listener.onToggle(isGameOver);
    }


    /**
     * Draw a cell in the scoring table.
     *
     * @param imgField primary field, or first half of a split cell
     * @param imgField2 second half of a split cell, can be {@code null}
     * @param nrow number of row
     * @param ncol number of column
     */
    private void drawScoreCell(Image imgField, Image imgField2, int nrow, int ncol) {
        /* Do not write in invisible cells. */
        if (!imgField.isVisible()) return;

        /* Team mode is reflected in the extra space. */
        boolean teamMode = ruleSet.isEnabled() && playerResults.length == 4;

        /* Update field. */
        float cellX = imgField.getX();
        float cellY = imgField.getY();
        float cw = imgField.getWidth();
        float ch = imgField.getHeight();

        /* Inner padding. */
        final float pad = context.smallUnit / 8f;
        // The label fit box is the cell size minus three paddings on each axis; despite its name,
        // ch2 is derived from the width.
        final float ch2 = cw - pad * 3f;
        final float ph = ch - pad * 3f;

        String text = "";
        Label label1;
        if (nrow == 0) {
            /* Team color index; team mode swaps the 2nd and 3rd columns. */
            int ic = ncol - 1;
            if (teamMode) {
                switch (ncol) {
                    case 2: ncol = 3; break;
                    case 3: ncol = 2; break;
                }
                ic = ((ncol == 1 || ncol == 3)) ? 0 : 1;
            }

            /* Player name and avatar. */
            RoundEndPanel.PlayerResult ph0 = playerResults[ncol - 1];
            String s0 = match.match.getByIndex(ph0.seat).key;
            String s1 = match.match.getByIndex(ph0.seat).name;

            /* 1st: a flat band. */
            float ih0 = context.largeUnit * 0.5f;
            // The band's top sits one pad above the cell's bottom edge, so it hangs just below the
            // header cell.
            Image image = ImageFactory.createRect(seatColors[ic],
                            cellX, cellY - ih0 + pad, cw, ih0);
            addActor(image);

            /* 2nd: the player avatar. */
            final float xy = cw * 0.60f;
            image = new Image(context.getAssets().getAvatarRegion(s0));
            image.setSize(xy, xy);
            // Centred half its size below the cell top, so the avatar's top edge meets the cell
            // top.
            image.setPosition(cellX + cw / 2f, cellY + ch - xy / 2f, Align.center);
            addActor(image);

            /* 3rd: the label with player name. */
            Label label2 = new Label(s1, context.getSkin(), "label_outline");
            label2.setFontScale(0.85f);
            label2.pack();
            LayoutUtils2.shrinkLabelToWidth(label2, cw - pad * 2f);
            label2.setPosition(cellX + cw / 2f, cellY + ch * 0.20f, Align.center);
            addActor(label2);

        } else {
            if (ncol == 0) {
                /* Categories text. */
                if (nrow == 1) {
                    text = context.getString("finish_label_escobas");
                }
                else if (nrow == 2) {
                    text = context.getString("finish_label_sevenoros");
                }
                else if (nrow == 3) {
                    text = context.getString("finish_label_sevens");
                }
                else if (nrow == 4) {
                    text = context.getString("finish_label_oros");

                }
                else if (nrow == 5) {
                    text = context.getString("finish_label_cards");
                }
                else if (nrow == 6) {
                    text = context.getString("finish_label_roundpoints");
                }
                else if (nrow == 7) {
                    text = context.getString("finish_label_matchpoints") + " (" + ruleSet.pointsLimit + ")";
                }
                else if (nrow == 8) {
                    text = context.getString("finish_label_onlinepoints");
                }

                String s = text;
                // In team mode, row 6 shows the team label instead of the round-points label.
                if (teamMode && nrow == 6)
                    s = context.getString("finish_label_teampoints");
                label1 = new Label(s, context.getSkin(), "label_outline");
                label1.setFontScale(0.75f);
                label1.pack();
                LayoutUtils2.shrinkLabelToWidth(label1, cw - pad * 2f);
                label1.setPosition(cellX + cw / 2f, cellY + ch / 2f, Align.center);
                addActor(label1);
            }
            /* Numbers. */
            else {
                // In team rows only columns 1 and 2 are drawn, so they read the seats of
                // playerResults 0 and 1.
                RoundEndPanel.PlayerResult ph0 = playerResults[ncol - 1];
                if (nrow == 1) {
                    int isc = cardCounter.getScore(ph0.seat, ScoreCalculator.ScoreCategory.ESCOBAS, 1);
                    text = StringUtils.intToString(isc);
                    Label label = new Label(text, context.getSkin(), "label_outline");
                    LayoutUtils2.fitLabelScale(label, ch2, ph);
                    label.pack();
                    label.setPosition(cellX + cw / 2f, cellY + ch / 2f, Align.center);
                    label.setColor(isc == 0 ? dimColor : whiteColor);
                    addActor(label);

                } else if (nrow >= 2 && nrow <= 5) {
                    ScoreCalculator.ScoreCategory sc = null;
                    switch(nrow) {
                        case 2: sc = ScoreCalculator.ScoreCategory.SEVEN_OROS; break;
                        case 3: sc = ScoreCalculator.ScoreCategory.SEVENS; break;
                        case 4: sc = ScoreCalculator.ScoreCategory.OROS; break;
                        case 5: sc = ScoreCalculator.ScoreCategory.CARDS; break;
                    }

                    /* Two cell needed. */
                    int isc = cardCounter.getScore(ph0.seat, sc, 1);
                    int jsc = cardCounter.getScore(ph0.seat, sc, 2);
                    for (int i = 1; i <= 2; i++) {
                        Color vc = whiteColor;
                        text = "";
                        if (i == 1) {
                            text = StringUtils.intToString(isc);
                            if (isc == 0) vc = dimColor;
                            else if (jsc >= 1) vc = highlightColor;
                        }
                         else {
                            if (jsc > 0) text = "+" + StringUtils.intToString(jsc);
                        }

                        // For rows 3 and 4, a second value of exactly 2 overrides both halves with
                        // redColor. For example, 3 and 2 on row 3 draws both "3" and "+2" in that
                        // colour.
                        if (jsc == 2) {
                            if (nrow == 3 || nrow == 4) vc = redColor;
                        }
                        Actor f;
                        if (i == 1) f = imgField;
                        else f = imgField2;

                        final float fw = f.getX();
                        final float fv = f.getY();
                        float wf = f.getWidth();
                        float hf = f.getHeight();

                        /* Label centered correctly. */
                        Label labeli = new Label(text, context.getSkin(),
                                (i == 1) ? "label_outline" : "default");
                        LayoutUtils2.fitLabelScale(labeli, ch2, ph);
                        labeli.pack();
                        labeli.setPosition(fw + wf / 2f, fv + hf / 2f, Align.center);
                        labeli.setColor(vc);
                        addActor(labeli);
                    }
                } else {
                    String s = "-";
                    if (nrow == 6) {
                        int np = cardCounter.getTotal(ph0.seat);
                        text = StringUtils.intToString(np);
                        // Online, when settings.phase is 10, the round total is replaced by "-";
                        // row 7 applies the same rule.
                        if (online && settings.phase == 10) text = s;
                        label1 = new Label(text, context.getSkin(), "label_outline");
                        LayoutUtils2.fitLabelScale(label1, ch2, ph);
                        label1.pack();
                        label1.setPosition(cellX + cw / 2f,
                                                        cellY + ch / 2f, Align.center);
                        label1.setColor(whiteColor);
                        addActor(label1);
                    }
                    else if (nrow == 7) {
                        int ph1 = scoring.teams[ph0.seat].totalScore();
                        // The running total is highlighted when isTopTeam reports this seat's
                        // team.
                        boolean bPromo = scoring.isTopTeam(match, ph0.seat);
                        text = StringUtils.intToString(ph1);
                        if (online && settings.phase == 10) text = s;
                        label1 = new Label(text, context.getSkin(), "label_outline");
                        LayoutUtils2.fitLabelScale(label1, ch2, ph);
                        label1.pack();
                        label1.setPosition(cellX + cw / 2f,
                                                        cellY + ch / 2f, Align.center);
                        label1.setColor((bPromo) ? highlightColor : whiteColor);
                        addActor(label1);
                    }
                    else if (nrow == 8) {
                        int nb = ph0.bonus;
                        Color vc;
                        // A zero bonus shows "+0" with the localized inactive label in grey at a
                        // smaller scale. Any other value shows "+" and the number, highlighted.
                        if (nb == 0) {
                            text = "+0" + " (" + UiStrings.localize(context, UiStrings.inactiveLabel) + ")";
                            vc = Color.LIGHT_GRAY;
                        } else {
                            text = "+" + nb;
                            vc = highlightColor;
                        }

                        label1 = new Label(text, context.getSkin(), "label_outline");
                        label1.setColor(vc);
                        label1.setFontScale((nb == 0) ? 0.45f : 0.75f);
                        label1.pack();
                        label1.setPosition(cellX + cw / 2f,
                                cellY + ch / 2f, Align.center);
                        addActor(label1);
                    }
                }
            }
        }
    }
}
