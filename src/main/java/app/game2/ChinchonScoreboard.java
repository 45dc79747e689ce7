/*
 * Builds the Chinchón scoreboard dialog, a grid inside a vertical scroll pane with a close button
 * below it. The grid has a header with the player names and colour strips, then one row per round
 * showing that round's signed points and the running total. A totals row follows, plus a result
 * row once the match is over, and last a chart of the totals. The scores come from session.scoring
 * cast to RoundState, and the names come from session.match by player index. BaseDialog.show calls
 * build before it sizes and centres the dialog.
 */
package app.game2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;

import app.ui.BaseDialog;
import app.ui.ImageFactory;
import app.ui.LayoutUtils2;
import app.ui2.GameContext;
import app.ui2.GameSession;

// Chinchón scoreboard: the points of every round and player, the running totals, the winners and the chart
public class ChinchonScoreboard extends BaseDialog {

    /**
     * Colours are RGBA8888 ints; BACKGROUND_COLOR fills both the board and the chart's background.
     */
    private static final Color BACKGROUND_COLOR = new Color(0x202020D0);
    private static final Color TIE_COLOR = new Color(0xEDD400FF);
    private static final Color WIN_COLOR = new Color(0x4CFF00FF);
    private static final Color CLOSED_COLOR = new Color(0xFF4C20FF);

    final GameContext context;
    final GameSession session;
    final RoundState scores;

    public ChinchonScoreboard(GameContext context, GameSession session) {
        super(context.getString("window_scoreboard_title"), context.getSkin(), "dialog");
        this.context = context;
        this.session = session;
        // session.scoring must be a RoundState, or the cast throws here at construction.
        this.scores = (RoundState) session.scoring;
    }

    @Override
    public void build(Stage stage) {
        // All spacing derives from smallUnit: for 8 this gives halfUnit 4, quarterUnit 2 and a top
        // pad of 24 that leaves room for the title.
        float unit = context.smallUnit;
        float halfUnit = unit / 2f;
        float quarterUnit = unit / 4f;
        pad(halfUnit);
        padTop(unit * 3f);
        Skin skin = getSkin();

        Table content = new Table(skin);
        add(content).expand().fill();
        row();
        Table buttons = new Table(skin);
        add(buttons);

        // A 1x1 pixmap filled with one colour becomes a texture that the drawable stretches over
        // the whole board.
        Pixmap pmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pmap.setColor(BACKGROUND_COLOR);
        pmap.fill();
        SpriteDrawable background = new SpriteDrawable(new Sprite(new Texture(pmap)));

        int numPlayers = scores.players.length;
        // The round count is taken from player 0, so there must be at least one player and every
        // player must hold that many entries.
        int numRounds = scores.players[0].entries.size();
        // Board width is the smaller of 85% of the stage and 50 units. For a stage 800 wide and
        // unitSize 12 that is min(680, 600) = 600, giving a first column of 96 and, with 4
        // players, player columns of 126.
        float width = Math.round(Math.min(stage.getWidth() * 0.85f, context.unitSize * 50));
        float firstWidth = width * 0.16f;
        float playerWidth = (width - firstWidth) / numPlayers;
        // Separator thickness is capped at 1 and is thinner when unitSize is under 10.
        float lineSize = Math.min(1f, context.unitSize / 10f);

        Table board = new Table(skin);
        board.setBackground(background);

        // names and colours of the players
        board.add(new Actor()).width(firstWidth);
        for (int p = 0; p < numPlayers; p++) {
            Label name = new Label(session.match.getByIndex(p).name, skin, "label_outline");
            name.setFontScale(0.85f);
            name.setAlignment(1);
            LayoutUtils2.shrinkLabelToWidth(name, playerWidth - unit);
            name.pack();
            board.add(name).width(playerWidth).padTop(halfUnit);
        }
        board.row();
        // The empty actor fills the round-number column so the colour strips sit under the names.
        board.add(new Actor()).width(firstWidth);
        for (int p = 0; p < numPlayers; p++) {
            // playerColors is indexed by player, so it needs at least numPlayers entries.
            board.add(ImageFactory.solidColor(FinishPanel.playerColors[p])).width(playerWidth).height(context.largeUnit * 0.5f - quarterUnit);
        }
        board.row();

        // one row per round: the round's points (closes marked) and the total up to that round
        for (int r = 0; r < numRounds; r++) {
            Label roundLabel = new Label("" + (r + 1), skin, "label_tiny");
            roundLabel.setColor(Color.GRAY);
            roundLabel.setAlignment(1);
            board.add(roundLabel).width(firstWidth);
            for (int p = 0; p < numPlayers; p++) {
                RoundState.PlayerScores.ScoreEntry entry = scores.players[p].entries.get(r);
                Table cell = new Table(skin);
                // Points are shown with an explicit sign: 5 becomes "(+5)", 0 becomes "(+0)" and
                // -10 becomes "(-10)"; closed rounds get CLOSED_COLOR.
                Label points = new Label("(" + (entry.score >= 0 ? "+" : "") + entry.score + ")", skin, "label_tiny");
                points.setFontScale(0.75f);
                points.setColor(entry.closed ? CLOSED_COLOR : Color.WHITE);
                cell.add(points).width(playerWidth / 2f);
                // partialTotal is passed the number of rounds so far (r + 1), so the first row
                // asks for 1.
                Label total = new Label("" + scores.players[p].partialTotal(r + 1), skin);
                // Four players make the columns narrower, so the total gets a smaller font.
                if (numPlayers == 4) total.setFontScale(0.8f);
                cell.add(total).width(playerWidth / 2f).padTop(quarterUnit).padBottom(quarterUnit);
                board.add(cell).width(playerWidth);
            }
            board.row();
            board.add(new Actor()).width(firstWidth);
            // The separator spans every player column but not the round-number column.
            board.add(ImageFactory.solidColor(Color.LIGHT_GRAY)).colspan(numPlayers).width(playerWidth * numPlayers).height(lineSize).fill();
            board.row();
        }

        // totals, with the winners highlighted once the match is over
        Label totalLabel = new Label(context.getString("window_gameinfo_totalpoints"), skin, "label_tiny");
        totalLabel.setColor(Color.GRAY);
        totalLabel.setAlignment(1);
        LayoutUtils2.shrinkLabelToWidth(totalLabel, firstWidth);
        board.add(totalLabel).width(firstWidth);
        for (int p = 0; p < numPlayers; p++) {
            Label total = new Label("" + scores.players[p].total(), skin);
            total.setAlignment(1);
            // Players for whom canChoose is true are drawn in WIN_COLOR; everyone else stays
            // white.
            total.setColor(scores.canChoose(session, p) ? WIN_COLOR : Color.WHITE);
            board.add(total).width(playerWidth).padTop(quarterUnit);
        }
        board.row();
        if (scores.isFinished(session)) {
            board.add(new Actor()).width(firstWidth);
            // A null from minScoreIndices is taken as a tie, which switches both the text and the
            // colour for every highlighted player.
            boolean tie = scores.minScoreIndices() == null;
            for (int p = 0; p < numPlayers; p++) {
                // Players not highlighted get an empty label so each column keeps its cell.
                String text = "";
                if (scores.canChoose(session, p)) {
                    text = context.getString(tie ? "window_scoreboard_tie" : "window_scoreboard_wins");
                }
                Label result = new Label(text, skin, "label_tiny");
                result.setColor(tie ? TIE_COLOR : WIN_COLOR);
                result.setAlignment(1);
                board.add(result).width(playerWidth).padBottom(quarterUnit);
            }
            board.row();
        }

        // chart of the totals round by round
        if (numRounds >= 1) {
            ScoreGraph graph = new ScoreGraph();
            graph.setSize(width, context.largeUnit * 9);
            graph.populate(context, new HintFinder(session), FinishPanel.playerColors, BACKGROUND_COLOR);
            // The chart spans the round column and all player columns and keeps the size set just
            // above.
            board.add(graph).colspan(numPlayers + 1).width(graph.getWidth()).height(graph.getHeight()).padTop(halfUnit);
            board.row();
        }

        ScrollPane scroll = new ScrollPane(board, skin, "scrollpane_transparent");
        // Only horizontal scrolling is disabled, so long matches scroll vertically.
        scroll.setScrollingDisabled(true, false);
        content.add(scroll);

        Actor close = new TextButton(context.getString("but_label_close"), skin, "button_big");
        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hide();
            }
        });
        // The close button is enlarged from its own preferred size, 1.5 times wider and 1.2 times
        // taller.
        buttons.add(close).size(close.getWidth() * 1.5f, close.getHeight() * 1.2f).padTop(halfUnit);
    }

    @Override
    public DialogArea getArea(Stage stage) {
        // The limits allow 99% of the stage, more than BaseDialog's default 95%, with a floor of
        // 160 by 160.
        return new DialogArea(160, 160, stage.getWidth() * 0.99f, stage.getHeight() * 0.99f);
    }
}
