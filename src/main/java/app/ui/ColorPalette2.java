package app.ui;

import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.IntMap;

/**
 * The solid-colour drawables of one dialog: each colour is made once and then shared.
 */
public class ColorPalette2 {

	final IntMap<SpriteDrawable> drawables = new IntMap<SpriteDrawable>();

	public SpriteDrawable solidDrawable(int rgba) {
		SpriteDrawable drawable = drawables.get(rgba);
		if (drawable == null) {
			drawable = SolidDrawables.solidDrawable(rgba);
			drawables.put(rgba, drawable);
		}
		return drawable;
	}
}
