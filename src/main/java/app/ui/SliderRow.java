/*
 * Table row that pairs a slider from 0 to 100 with step 1 and a percentage label. addSliderRow
 * builds both and names them "slider1" and "label1". setProgress and setLabelText find them by
 * those names, so they do nothing until addSliderRow has run.
 */
package app.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

public class SliderRow extends Table {

	Skin skin;

	public SliderRow(Skin skin) {
		super(skin);
		this.skin = skin;
	}

	
	public Slider addSliderRow(float w, float sliderHeight, Drawable backDrawable, float knob_height) {
		
		if (backDrawable != null)
			this.setBackground(backDrawable);

		float pad = w / 50;

		Slider slider = new Slider(0, 100, 1, false, getSkin());
		slider.setName("slider1");

		// Changes the knob drawable itself, so any other style sharing that drawable also gets the
		// new minimum size.
		slider.getStyle().knob.setMinHeight(knob_height);
		slider.getStyle().knob.setMinWidth(knob_height * 0.7f);
		
		this.add(slider).align(Align.left).padLeft(pad).width(w * 0.6f).height(sliderHeight).expandX();

		Label label1 = new Label("10%", skin, "label_small");
		label1.setColor(Color.WHITE);
		label1.setName("label1");
		label1.setAlignment(Align.center);
		this.add(label1).pad(pad / 2).padRight(pad).width(w * 0.2f);
		row();

		return slider;
	}



	public void setProgress(float progress) {
		Slider slider = this.findActor("slider1");
		if (slider != null)
			slider.setValue(progress);

		setLabelText(progress);
	}


	public void setLabelText(float value) {
		Label label = this.findActor("label1");
		// Math.round gives an int, so 42.6 is shown as "43%".
		if (label != null)
			label.setText(Math.round(value) + "%");

	}

}
