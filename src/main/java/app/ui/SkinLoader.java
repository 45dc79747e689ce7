package app.ui;

import app.context.AppContext;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

/**
 * Creates the fonts of a UiSkin: libGDX's own 15 pixel font, scaled for each use and for the font size setting.
 */
public class SkinLoader {

	// font size setting 1..5 (3 is normal; AppContext.getPlayers() returns it)
	static final float[] SIZE_FACTORS = { 0.8f, 0.9f, 1f, 1.15f, 1.3f };

	public static void load(AppContext context, UiSkin skin) {
		float factor = SIZE_FACTORS[context.getPlayers() - 1];

		skin.defaultFont = createFont(factor);
		skin.titleFont = createFont(factor * 1.3f);
		skin.smallFont = createFont(factor * 0.85f);
		skin.tinyFont = createFont(factor * 0.7f);
		skin.outlineFont = createFont(factor * 1.1f);
		skin.largeFont = createFont(factor * 1.6f);
	}

	static BitmapFont createFont(float scale) {
		BitmapFont font = new BitmapFont();
		font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		font.setUseIntegerPositions(false);
		font.getData().setScale(scale);
		return font;
	}
}
