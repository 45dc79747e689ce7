package app.ui;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

/**
 * Puts an extra label or icon on top of a button, placed by fractions of the button's size.
 * They do not take touches, so the button still gets the clicks.
 */
public class LabelFactory {

	// y is a fraction of the button's height; x is a left padding for left-aligned labels,
	// else the fraction of the button's width where the label's anchor goes
	public static Label addLabel(Group button, String text, Skin skin, String labelStyle, float x, float y, int align) {
		Label label = new Label(text, skin, labelStyle);
		label.setAlignment(align);
		label.pack();
		label.setTouchable(Touchable.disabled);

		float px = Align.isLeft(align) ? x : button.getWidth() * x;
		label.setPosition(px, button.getHeight() * y, align);
		button.addActor(label);
		return label;
	}

	// the icon fits a square whose side is size times the button's height; (x, y) is its centre in fractions of the button
	public static Image setIcon(Group button, TextureRegion region, float size, float x, float y) {
		Image image = new Image(region);
		image.setScaling(Scaling.fit);
		image.setTouchable(Touchable.disabled);

		float side = button.getHeight() * size;
		image.setSize(side, side);
		image.setPosition(button.getWidth() * x, button.getHeight() * y, Align.center);
		button.addActor(image);
		return image;
	}
}
