/*
 * Builds a line chart of score progress inside a Table. populate takes the score rows from
 * HintFinder's stats and the limits from the match settings, then fixes the vertical range. It
 * draws one line per player into a half-resolution Pixmap through drawLines and shows that image
 * at double size. Around it, populate adds axes, five score ticks, a points-limit marker, an
 * optional zero line and round ticks, each placed with the same height and round spacing.
 */
package app.game2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import app.ui.ImageFactory;
import app.ui2.GameContext;

import java.util.ArrayList;

public class ScoreGraph extends Table
{
	/**
	 * Each row in deltas holds one value per player, and player p's segment for row t runs from
	 * row t-1's value (0 for the first row) to row t's. With maxX 199 and maxTurns 10, row 2 spans
	 * x 40 to 60. With scores from 0 to 100 and maxY 99, a score of 50 maps to y 50, which is
	 * drawn at pixel row 49 because Pixmap rows grow downward.
	 */
	private void drawLines(Pixmap pMap, ArrayList<int[]> deltas, int maxTurns, int minScore, int maxScore)
	{
		int maxX = pMap.getWidth() - 1;
		int maxY = pMap.getHeight() - 1;
		for (int t = 0; t < deltas.size(); t++)
		{
			for (int p = 0; p < deltas.get(t).length; p++)
			{
				int lastScore = (t > 0 ? deltas.get(t - 1)[p] : 0);
				int newScore = deltas.get(t)[p];

				int x1 = Math.round((float) t * ((float) maxX / (float) maxTurns));
				int x2 = Math.round((float) (t+1) * ((float) maxX / (float) maxTurns));

				int y1 = Math.round((float)(lastScore - minScore) / (float)(maxScore - minScore) * (float) maxY);
				int y2 = Math.round((float)(newScore - minScore) / (float)(maxScore - minScore) * (float) maxY);

				// The faded copies, one pixel above and below, thicken the solid line drawn last
				// on top of them.
				pMap.setColor(fadedLineColors[p]);
				pMap.drawLine(x1, maxY - y1 - 1, x2, maxY - y2 - 1);
				pMap.drawLine(x1, maxY - y1 + 1, x2, maxY - y2 + 1);

				pMap.setColor(lineColors[p]);
				pMap.drawLine(x1, maxY - y1, x2, maxY - y2);
			}
		}
	}
	
	private static final Color shadowColor = new Color(208);
	private static final Color panelColor = new Color(0x040F23FF);
	private static final Color chartFillColor = new Color(0x101010FF);
	private static final Color tickColor = new Color(0x043060FF);
	private static final Color labelColor = new Color(0x20A2F0FF);	

	/**
	 * Indexed by player, so each array needs an entry for every value in a stats row.
	 */
	public Color[] lineColors, fadedLineColors;
	
	public void populate(GameContext ui, HintFinder hintFinder, Color[] lineColors_, Color bkCol)
	{
		lineColors = lineColors_;
		fadedLineColors = new Color[lineColors.length];
		for (int p = 0; p < fadedLineColors.length; p++)
		{
			fadedLineColors[p] = new Color(lineColors[p].r, lineColors[p].g, lineColors[p].b, 0.55f);
		}

		HintFinder.SolutionStats stats = hintFinder.createStats();
		Match m = hintFinder.layout;
		ChinchonRules g = m.settings;
		int pointsLimit = g.pointsLimit;
		int maxTurns = g.roundsLimit;
		int use89deck = g.use89deck;
		
		int players = m.columns.length;

		int minScore = stats.getMin();
		// The top is the next multiple of 10 strictly above the highest score, but never below
		// pointsLimit: with limit 100, a max of 87 gives 100, and a max of 120 gives 130.
		int maxScore = Math.max(pointsLimit, ((stats.getMax() / 10) + 1) * 10);
	
		int scoreRange = (maxScore - minScore);

		addActor(ImageFactory.createRect(bkCol, 0, 0, getWidth(), getHeight()));		
		float margin = ui.smallUnit / 2f;
		// The panel is inset by half a margin on every side. The chart sits 2.5 units from its
		// left edge and 2 units from its bottom, leaving room for the labels.
		Actor wrapper = ImageFactory.createRect(panelColor, margin / 2, margin / 2, getWidth() - margin, getHeight() - margin);
		addActor(wrapper);

		float pX = 2.5f * ui.unitSize;
		float pY = 2 * ui.unitSize;
		float pWidth = wrapper.getWidth() - 2.5f * ui.unitSize - margin;
		float pHeight = wrapper.getHeight() - 2 * ui.unitSize - margin;

		// The pixmap is drawn at half resolution and scaled up twice.
		Pixmap pMap = new Pixmap((int)(pWidth / 2), (int)(pHeight / 2), Pixmap.Format.RGBA8888);
		pMap.setFilter(Pixmap.Filter.BiLinear);
		pMap.setColor(chartFillColor);
		pMap.fill();		

		drawLines(pMap, stats.rows, maxTurns, minScore, maxScore);
		
		Actor chart =  ImageFactory.createImage(pMap, wrapper.getX() + pX, wrapper.getY() + pY, pMap.getWidth() * 2f, pMap.getHeight() * 2f);
		
		addActor(chart);
		// Axis and tick thickness, at least 2.
		float C = Math.max(2f, margin / 2f / 8f);
		addActor(ImageFactory.createLine(tickColor, chart.getX() - C / 2, chart.getY() - C / 2, chart.getWidth() + C, true, C));
		addActor(ImageFactory.createLine(tickColor, chart.getX() - C / 2, chart.getY() - C / 2, chart.getHeight() + C, false, C));
		
		
		float THIN_TICK = ui.smallUnit * 0.5f;						
		
		for (int i = 0; i < 5; i++)
		{
			addActor(ImageFactory.createLine(tickColor, chart.getX() - THIN_TICK / 2, chart.getY() + i * (pHeight / 4f) - C, THIN_TICK, true, C));
			// Equals minScore + scoreRange * i / 4, e.g. range -20 to 100 gives labels -20, 10,
			// 40, 70, 100.
			String lS = "" + (Math.round((float)scoreRange - ((float)scoreRange / 4f) * (4 - i)) + minScore);
			Label xLabel = new Label(lS, ui.getSkin(), "label_tiny");
			xLabel.setFontScale(0.85f);
			xLabel.pack();
			xLabel.setPosition(chart.getX() - THIN_TICK / 2 - THIN_TICK / 2, chart.getY() + i * (pHeight / 4f) - C, Align.right);
			xLabel.setColor(labelColor);
			addActor(xLabel);
		}

		// Simplifies to a height of pHeight * (pointsLimit - minScore) / scoreRange, which marks
		// the points limit.
		addActor(ImageFactory.createLine(new Color(0x20FF2080), chart.getX() - THIN_TICK / 2, chart.getY() + pHeight - (scoreRange - pointsLimit + minScore) * pHeight / (float)scoreRange - C, chart.getWidth() + THIN_TICK / 2, true, C));

		if (minScore < 0)
		{
			// Drawn at pHeight * (-minScore) / scoreRange, the height of score 0, which lies
			// inside the chart only when minScore is negative.
			addActor(ImageFactory.createLine(new Color(0x20A2F030), chart.getX() - THIN_TICK / 2, chart.getY() + pHeight - pHeight * (float)(scoreRange + minScore) / (float)scoreRange - C, chart.getWidth() + THIN_TICK / 2, true, C));
		}

		// The label step grows with the round limit: 5 for 30 or more rounds, 4 for 24 to 29, 2
		// for 12 to 23, and 1 below that. For 25 rounds, labels appear at 4, 8, …, 24 and 25,
		// since the last round is always labelled.
		int mod = 5;
		if (maxTurns < 30)
		{
			mod = 1;
			if (maxTurns >= 24) mod = 4;
			else if (maxTurns >= 12) mod = 2;
		}
		for (int i = 0; i < maxTurns; i++)
		{
			addActor(ImageFactory.createLine(tickColor, chart.getX() + (pWidth / (float)maxTurns) * (i + 1) - C, chart.getY() - THIN_TICK / 2, THIN_TICK, false, C));
			if ((i + 1) % mod == 0 || i == maxTurns - 1)
			{
				String lS = "" + (i + 1);
				Label xLabel = new Label(lS, ui.getSkin(), "label_tiny");
				xLabel.setFontScale(0.85f);
				xLabel.pack();
				xLabel.setPosition(chart.getX() + (pWidth / (float)maxTurns) * (i + 1) - C, chart.getY() - THIN_TICK / 2 - THIN_TICK, Align.center);
				xLabel.setColor(labelColor);
				addActor(xLabel);
			}
		}

	}
}
