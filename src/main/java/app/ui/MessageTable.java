/*
 * Table that shows one word-wrapped white label, optionally over a background, with its width and
 * padding derived from a given width; the "label_small" style it uses is added by
 * UiSkin.buildSkin.
 */
package app.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

public class MessageTable extends Table {
	Skin skin;

	public MessageTable(Skin skin) {
		super(skin);
		this.skin = skin;
	}

	public void setMessage(float w, float h, String message, Drawable backDrawable) {
		if (message == null)
			return;
		
		if (backDrawable != null)
			this.setBackground(backDrawable);

		// With w=500 the pad is 10, the label is 450 wide and the table padding is 2.5. Each call
		// appends one more label to the current row instead of replacing the earlier one.
		float pad = w / 50;

		Label label1 = new Label(message, skin, "label_small");
		label1.setColor(Color.WHITE);
		label1.setName("label1");
		label1.setAlignment(Align.left);

		label1.setWrap(true);

		this.add(label1).width(w * 0.9f).padLeft(pad).padRight(pad);
		this.pad(pad / 4);

	}
}
