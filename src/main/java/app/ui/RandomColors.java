/*
 * Picks a uniformly random colour from the shared palette using the caller's Random; the palette's
 * ARGB ints are exposed alongside it.
 */
package app.ui;

import com.badlogic.gdx.graphics.Color;

import java.util.Random;

public class RandomColors {


	private static final Color[] palette = ColorPalette.PALETTE_COLORS;
	
	
	public static final int[] paletteArgb = ColorPalette.PALETTE_ARGB;

	public static Color randomColor(Random random) {
		int index = random.nextInt(palette.length);
		return palette[index];
	}

}
