package app.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * Images of a solid colour (rectangles, lines, frames) and images of pictures, placed and sized.
 */
public class ImageFactory {

	public static Image solidColor(Color color) {
		return new Image(SolidDrawables.solidDrawable(Color.rgba8888(color)));
	}

	public static Image createRect(Color color, float x, float y, float width, float height) {
		Image image = solidColor(color);
		image.setBounds(x, y, width, height);
		return image;
	}

	public static Image createImage(TextureRegion region, float x, float y, float width, float height) {
		Image image = new Image(region);
		image.setBounds(x, y, width, height);
		return image;
	}

	public static Image createImage(Pixmap pixmap, float x, float y, float width, float height) {
		Image image = new Image(new Texture(pixmap));
		image.setBounds(x, y, width, height);
		return image;
	}

	// a horizontal or vertical line whose bottom-left corner is (x, y)
	public static Image createLine(Color color, float x, float y, float length, boolean horizontal, float thickness) {
		if (horizontal)
			return createRect(color, x, y, length, thickness);
		return createRect(color, x, y, thickness, length);
	}

	// the four sides of the rectangle (x0, y0)-(x1, y1), drawn inside it
	public static Image[] createBorders(Color color, float x0, float y0, float x1, float y1, float thickness) {
		return new Image[] {
				createRect(color, x0, y0, x1 - x0, thickness),
				createRect(color, x0, y1 - thickness, x1 - x0, thickness),
				createRect(color, x0, y0, thickness, y1 - y0),
				createRect(color, x1 - thickness, y0, thickness, y1 - y0)
		};
	}
}
