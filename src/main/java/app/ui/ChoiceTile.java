/*
 * A table row that shows a selection mark followed by a wrapping, left-aligned label filling the
 * remaining width. It is built in two steps: construct it, then call setup once with its size,
 * text, mark and optional background. Setup also makes the row touchable so listeners added to it
 * receive input.
 */
package app.ui;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

/**
 * A selectable list row: selection mark and text.
 */
public class ChoiceTile extends Table {

	Skin skin;

	public ChoiceTile(Skin skin) {
		super(skin);
		this.skin = skin;
	}

	public void setup(float width, float height, String text, TextureRegion selMark, Drawable background, float markSize) {
		if (background != null)
			setBackground(background);

		Image mark = new Image(selMark);
		mark.setScaling(Scaling.fit);
		// The gap after the mark is a quarter of its size, so a mark of 40 leaves 10.
		add(mark).size(markSize).padRight(markSize / 4);

		Label label = new Label(text, skin, "default");
		label.setAlignment(Align.left);
		label.setWrap(true);
		add(label).expandX().fillX();

		setSize(width, height);
		setTouchable(Touchable.enabled);
	}
}
