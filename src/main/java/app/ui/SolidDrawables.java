/*
 * Makes a one-colour drawable by filling a 1x1 pixmap, uploading it as a texture and wrapping it
 * in a sprite; when stretched it paints a flat colour over any area.
 */
package app.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;

public class SolidDrawables {
	public static SpriteDrawable solidDrawable(int argb) {
		Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
		pixmap.setColor(new Color(argb));
		pixmap.fill();
		Sprite sprite = new Sprite(new Texture(pixmap));
		SpriteDrawable solidDrawable = new SpriteDrawable(sprite);
		return solidDrawable;
	}


}
