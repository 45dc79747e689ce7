/*
 * Builds a scene2d table that draws the score history as a line chart. It draws background and
 * frame rectangles, a half-size pixmap with one polyline per team, axis lines, five score labels
 * on the left, a points-limit line, an optional zero line and one tick per round along the bottom.
 * All geometry comes from getWidth and getHeight, so the table must be sized before buildChart
 * runs. Scores map linearly between lowPointScale and highPointScale, and rounds spread evenly
 * over roundsLimit columns; plotLines uses the same mapping in pixmap pixels.
 */
package app.raltato;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import app.ui.ImageFactory;
import app.ui2.GameContext;

import java.util.ArrayList;

public class ScoreChart extends Table
{
	// chart
	private static final Color DIM_COLOR = new Color( 0x000000d0 );
	private static final Color FRAME_COLOR = new Color( 0x040f23ff );
	private static final Color FILL_COLOR = new Color( 0x101010ff );
	private static final Color LINE_COLOR = new Color( 0x043060ff );
	private static final Color LABEL_COLOR = new Color( 0x20a2f0ff );

	// color per team
	public Color[] colors;
	/**
	 * These share the RGB of colors with alpha 0.55. plotLines draws them one pixel above and
	 * below each line to thicken it.
	 */
	public Color[] fadedColors;		// translucent copies of 'colors'
	boolean compactMode = false;


	public void buildChart( GameContext context, ScoreCalculator engine, Color[] fgcolors, Color bgcolor )
	{
		colors = fgcolors;
		compactMode = engine.rules.rules.isEnabled();

		fadedColors = new Color[ colors.length ];

		for( int inx = 0; inx < fadedColors.length; inx++ )
		{
			final Color ck = colors[ inx ];

			fadedColors[ inx ] = new Color( ck.r, ck.g, ck.b, 0.55f );
		}

		final ScoreCalculator.ScoreBounds bounds = engine.createScoreBounds();
		final RaltatoRules rules = engine.rules.rules;
		final int pointsLimit = rules.pointsLimit;
		final int roundsLimit = rules.roundsLimit;
		final int numTeams = engine.rules.seats.length;
		final int lowPointScale = bounds.minValue();
		// The top of the scale is the largest score rounded up to the next multiple of ten, but no
		// lower than pointsLimit. For example, a largest score of 37 gives 40, 40 gives 50, and
		// with pointsLimit 21 and a largest score of 12 the top stays 21.
		final int highPointScale = Math.max( pointsLimit, ( bounds.maxValue() / 10 + 1 ) * 10 );
		final float rangePoints = highPointScale - lowPointScale;
		// For example, roundsLimit 30 labels every 5th round, 24 every 4th, 12 every 2nd, and
		// anything below 12 labels every round.
		final int roundsPerLabel = ( roundsLimit >= 30 ) ? 5 : ( ( roundsLimit >= 24 ) ? 4 : ( roundsLimit >= 12 ) ? 2 : 1 );

		addActor( ImageFactory.createRect( bgcolor, 0f, 0f, getWidth(), getHeight() ) );

		Actor grid = null;
		Actor chart = null;

		final float width = this.getWidth();
		final float height = this.getHeight();
		final float hgap = context.smallUnit / 2f;
		final float inset = hgap / 2f;
		grid = ImageFactory.createRect( FRAME_COLOR, inset, inset, width - 2 * inset, height - 2 * inset );

		addActor( grid );

		final float labelOffset = 2.5f * context.unitSize;
		final float chartWidth = ( grid.getWidth() - labelOffset - hgap );
		final float chartHeight = ( grid.getHeight() - ( 2 * context.unitSize ) - hgap );

		// drawn at half size, shown scaled up twice
		final Pixmap pixmap = new Pixmap( ( int )( chartWidth / 2 ), ( int )( chartHeight / 2 ), Pixmap.Format.RGBA8888 );

		pixmap.setFilter( Pixmap.Filter.BiLinear );
		pixmap.setColor( FILL_COLOR );
		pixmap.fill();

		plotLines( pixmap, bounds.rows, roundsLimit, lowPointScale, highPointScale );

		final Actor picture = ImageFactory.createImage( pixmap, grid.getX() + labelOffset, grid.getY() + ( 2 * context.unitSize ), pixmap.getWidth() * 2f, pixmap.getHeight() * 2f );

		addActor( picture );
		chart = picture;

		// grid
		final float unit = Math.max( 2, inset / 8f );
		final Color gridcolor = LINE_COLOR;

		addActor( ImageFactory.createLine( gridcolor, chart.getX() - ( unit / 2f ), chart.getY() - ( unit / 2f ), chart.getWidth() + unit, true, unit ) );
		addActor( ImageFactory.createLine( gridcolor, chart.getX() - ( unit / 2f ), chart.getY() - ( unit / 2f ), chart.getHeight() + unit, false, unit ) );

		final float markwidth = context.smallUnit * 0.5f;
		final Skin skin = context.getSkin();

		for( int inx = 0; inx < 5; inx++ )
		{
			// Labels sit at 0, 1/4, 1/2, 3/4 and the full chart height. For example, with low 0
			// and high 40 they read 0, 10, 20, 30 and 40.
			final int score = Math.round( rangePoints - ( rangePoints / 4f ) * ( 4 - inx ) ) + lowPointScale;
			final float markX = chart.getX() - ( markwidth / 2f );
			final float markY = chart.getY() + ( inx * ( chartHeight / 4f ) ) - unit;

			Actor s = ImageFactory.createLine( LINE_COLOR, markX, markY, markwidth, true, unit );

			addActor( s );

			Label t = new Label( score + "", skin, "label_tiny" );
			t.setFontScale( 0.85f );
			t.pack();
			t.setPosition( markX - markwidth / 2f, markY, Align.right );
			t.setColor( LABEL_COLOR );

			addActor( t );
		}

		// points limit line
		final float safeY = chart.getY() + chartHeight - ( ( highPointScale - pointsLimit ) * chartHeight ) / rangePoints - unit;

		addActor( ImageFactory.createLine( new Color( 0x20ff2080 ), chart.getX() - ( markwidth / 2f ), safeY, chart.getWidth() + markwidth / 2f, true, unit ) );

		// zero line, only when scores went negative
		if( lowPointScale < 0 )
		{
			// The result is the height of score 0, that is -low / range of the chart. For example,
			// low -10 and high 40 give a range of 50, so the line sits a fifth of the way up.
			final float belowSafe = chart.getY() + chartHeight - ( chartHeight * ( rangePoints + lowPointScale ) / rangePoints ) - unit;

			addActor( ImageFactory.createLine( new Color( 0x20a2f030 ), chart.getX() - ( markwidth / 2f ), belowSafe, chart.getWidth() + markwidth / 2f, true, unit ) );
		}

		// bottom points

		float colwidth = chartWidth / roundsLimit;

		for( int inx = 0; inx < roundsLimit; inx++ )
		{
			final float markX = chart.getX() + colwidth * ( 1 + inx ) - unit;
			final float markY = chart.getY() - ( markwidth / 2f );
			final Actor line = ImageFactory.createLine( LINE_COLOR, markX, markY, markwidth, false, unit );

			addActor( line );

			// The last round is always labeled. For example, roundsLimit 15 gives labels 2, 4,
			// ..., 14 and also 15.
			if( ( 1 + inx ) % roundsPerLabel == 0 || inx == ( roundsLimit - 1 ) )
			{
				final Label t = new Label( ( 1 + inx ) + "", skin, "label_tiny" );

				t.setFontScale( 0.85f );
				t.pack();
				t.setPosition( markX, markY - markwidth, Align.center );
				t.setColor( LABEL_COLOR );

				addActor( t );
			}
		}
	}

	/**
	 * Each row of lines is one round and holds one value per team. Row inx is drawn as a segment
	 * from the previous row's value, or 0 for the first row, at column inx to its own value at
	 * column inx + 1. Pixmap y grows downward, so heights are subtracted from mheight.
	 */
	private void plotLines( Pixmap pixmap, ArrayList<int [ ]> lines, int pointsPerLine, int lowScore, int highScore )
	{
		final int mwidth = pixmap.getWidth() - 1;
		final int mheight = pixmap.getHeight() - 1;

		final float bitheight = mheight;
		final float range = highScore - lowScore;

		float binwidth = ( float )mwidth / pointsPerLine;

		for( int inx = 0; inx < lines.size(); inx++ )
		{
			final int grnd = inx;

			// in compact mode only the first two lines are drawn
			for( int jnx = 0; jnx < ( compactMode ? 2 : lines.get( inx ).length ); jnx++ )
			{
				final int mark = jnx;
				final int y1 = ( grnd > 0 ) ? lines.get( grnd - 1 )[ mark ] : 0;
				final int y2 = lines.get( grnd )[ mark ];

				final int x1 = Math.round( grnd * binwidth );
				final int x2 = Math.round( ( 1 + grnd ) * binwidth );
				// For example, with low 0, high 40 and mheight 199, a score of 20 gives round( 0.5
				// * 199 ) = 100, which is drawn at pixel row 99.
				final int beta1 = Math.round( ( ( y1 - lowScore ) / range ) * bitheight );
				final int beta2 = Math.round( ( ( y2 - lowScore ) / range ) * bitheight );

				pixmap.setColor( fadedColors[ mark ] );
				pixmap.drawLine( x1, mheight - beta1 - 1, x2, mheight - beta2 - 1 );
				pixmap.drawLine( x1, mheight - beta1 + 1, x2, mheight - beta2 + 1 );

				// The full-color centre line is drawn last, over the two faded lines, giving a
				// stroke three pixels thick.
				pixmap.setColor( colors[ mark ] );
				pixmap.drawLine( x1, mheight - beta1, x2, mheight - beta2 );
			}
		}
	}
}
