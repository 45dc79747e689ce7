/*
 * Draws a line chart of each player's values from a RoundStats projection, one row per x-axis
 * column, as a libGDX Table. buildChart picks the vertical scale and column count, lays out a
 * background and a panel, renders the lines into a Pixmap at half size shown at twice that size,
 * and adds axes, tick marks and labels as child actors. The table must already be sized, since
 * every position derives from getWidth and getHeight.
 */
package ai;

import app.ui.ImageFactory;
import app.ui2.GameContext;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;

public class ScoreChart extends Table {

    private static final Color BACKGROUND = new Color(0x000000D0);
    private static final Color PANEL = new Color(0x040F23FF);
    private static final Color PLOT_FILL = new Color(0x101010FF);
    private static final Color LINE = new Color(0x043060FF);
    private static final Color LABEL = new Color(0x20A2F0FF);

    /**
     * Indexed by player; must hold at least as many colors as each projection row has values.
     */
    public Color[] lineColors;

//    ===============================================================================================================
//    CHART
//    ===============================================================================================================

    private void drawLines(Pixmap map, ArrayList<int[]> series, final int maxColumns, final int maxValue) {
        // Row c, player q becomes a segment from the previous row's value (0 before the first row)
        // to this row's value, spanning x from step*c to step*(c+1).
        final int left = 0;
        final int right = map.getWidth() - 1;
        final int bottom = 0;
        final int top = map.getHeight() - 1;

        final float tall = (float)(top - bottom);
        final float wide = right - left;

        final float step = wide / maxColumns;
        for (int c = 0; c < series.size(); c++) {
            for (int q = 0; q < series.get(c).length; q++) {
                final int qv0 = (c > 0) ? series.get(c - 1)[q] : 0;
                final int qv1 = series.get(c)[q];

                map.setColor(lineColors[q]);

                final int x0 = left + Math.round(step * c);
                final int x1 = left + Math.round(step * (c + 1));
                // Values scale linearly to the height and are flipped because Pixmap's y grows
                // downward; e.g. maxValue 80 and height 100 put 40 at y 50, drawn at pixel row 49.
                final int y0 = bottom + Math.round((qv0 / (float)maxValue) * tall);
                final int y1 = bottom + Math.round((qv1 / (float)maxValue) * tall);

                map.drawLine(x0, top - y0, x1, top - y1);
            }
        }
    }

    public void buildChart(GameContext src, RoundStats states, Color[] lineColors) {
        this.lineColors = lineColors;

        final RoundStats.Projection projection = states.createProjection();
        final Solitaire first = states.state;

        int turnLimit = 40;
        if (first.options.use89deck == 1) {
            turnLimit = 48;
        }

        final int playerCount = first.columns.length;
        final int maxValue = projection.max();
        // The x axis spans at least turnLimit / players columns, e.g. 40 / 2 = 20, so a short
        // match still shows the full axis; more rows widen it.
        final int maxColumns = Math.max(projection.rows.size(), turnLimit / playerCount);

        // Scale is 60 for a maximum up to 60, 80 up to 80, and 120 above; e.g. a maximum of 70
        // gives 80.
        int chartValue = 80;
        if (maxValue > 80) {
            chartValue = 120;
        } else if (maxValue <= 60) {
            chartValue = 60;
        }

        Actor image;
        addActor(image = ImageFactory.createRect(BACKGROUND, 0, 0, getWidth(), getHeight()));
        final float margin = src.smallUnit;
        final float halfMargin = margin / 2;
        final float quarterMargin = halfMargin / 2;

        // image now holds the panel, and the plot and its reserves below are measured from it.
        addActor(image = ImageFactory.createRect(PANEL, quarterMargin, quarterMargin, getWidth() - 2 * quarterMargin, getHeight() - 2 * quarterMargin));

        float heightReserve = 2 * src.unitSize;
        float widthReserve = 2.5f * src.unitSize;

        // The reserves leave room on the left and bottom for the tick labels.
        float plotWidth = image.getWidth() - widthReserve - halfMargin;
        float plotHeight = image.getHeight() - heightReserve - halfMargin;

        final int mapWidth = (int)(plotWidth / 2f);
        final int mapHeight = (int)(plotHeight / 2f);

        Pixmap map = new Pixmap(mapWidth, mapHeight, Pixmap.Format.RGBA8888);
        map.setFilter(Pixmap.Filter.BiLinear);
        map.setColor(PLOT_FILL);
        map.fill();

        // Passes chartValue, not the data maximum, so lines share the scale printed on the axis.
        drawLines(map, projection.rows, maxColumns, chartValue);

        Actor plot = ImageFactory.createImage(map, image.getX() + widthReserve, image.getY() + heightReserve, map.getWidth() * 2f, map.getHeight() * 2f);
        addActor(plot);

        final float boldLine = Math.max(2, quarterMargin / 8f);

        addActor(ImageFactory.createLine(LINE, plot.getX() - boldLine / 2f, plot.getY() - boldLine / 2f,
                                      plot.getWidth() + boldLine, true, boldLine));

        addActor(ImageFactory.createLine(LINE, plot.getX() - boldLine / 2f, plot.getY() - boldLine / 2f,
                                      plot.getHeight() + boldLine, false, boldLine));

        final float sideLineLength = margin * 0.5f;
        final int sideLineCount = 4;
        for (int q = 0; q < sideLineCount; q++) {
            // Tick values are quarters of the scale, e.g. 80 gives 20, 40, 60 and 80 from bottom
            // to top.
            final int value = chartValue - chartValue / sideLineCount * ((sideLineCount - q) - 1);
            final float vStep = plotHeight / sideLineCount;

            final float sideLineY = plot.getY() + vStep * (1 + q) - boldLine;
            final float sideLineX = plot.getX() - sideLineLength / 2f;

            // A faint full-width guide marks the 60 level, which is a tick on each of the three
            // possible scales.
            if (value == 60) {
                addActor(ImageFactory.createLine(new Color(0x20A2F030), sideLineX, sideLineY, plot.getWidth() + sideLineLength / 2f, true, boldLine));
            }
            addActor(ImageFactory.createLine(LINE, sideLineX, sideLineY, sideLineLength, true, boldLine));

            String text = "" + value;

            Label label;
            addActor(label = new Label(text, src.getSkin(), "label_tiny"));
            label.setFontScale(0.85f);
            label.pack();

            label.setPosition(sideLineX - sideLineLength / 2f, sideLineY, Align.right);
            label.setColor(LABEL);
        }

        // One tick per column; only the first, every fifth and the last get a number, e.g. 20
        // columns label 1, 5, 10, 15 and 20.
        for (int t = 0; t < maxColumns; t++) {
            final float vStep = plotWidth / maxColumns;

            final float sideLineY = plot.getY() - sideLineLength / 2f;
            final float sideLineX = plot.getX() + vStep * (1 + t) - boldLine;

            addActor(ImageFactory.createLine(LINE, sideLineX, sideLineY, sideLineLength, false, boldLine));

            final int count = 5;
            if ((t == 0) || ((t + 1) % count == 0) || ((t == maxColumns - 1))) {
                String text = "" + (t + 1);

                Label label;
                addActor(label = new Label(text, src.getSkin(), "label_tiny"));
                label.setFontScale(0.85f);
                label.pack();

                label.setPosition(sideLineX, sideLineY - sideLineLength, Align.center);
                label.setColor(LABEL);
            }
        }
    }
}
