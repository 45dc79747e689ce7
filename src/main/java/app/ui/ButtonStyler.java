/*
 * Restyles a TextButton with a nine-patch from an atlas region, tinted once for each state. The
 * shorter overloads fill in the tints: pressed defaults to main at 70% brightness and shadow
 * defaults to gray. Each call copies the button's current style and sets the copy on the button,
 * so the style object it started from is left as it was.
 */
package app.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

/**
 * Gives a TextButton the backgrounds of a style, taken from the ui-controls atlas and tinted.
 */
public class ButtonStyler {

	public enum ButtonStyle {
		STYLE_TRANSPARENT("trans_button00"),
		STYLE_CUSTOM("grey_button00"),
		STYLE_GREEN("green_button00");

		final String region;

		ButtonStyle(String region) {
			this.region = region;
		}
	}

	public static void apply(TextButton button, ButtonStyle style, TextureAtlas atlas) {
		apply(button, style, atlas, Color.WHITE);
	}

	public static void apply(TextButton button, ButtonStyle style, TextureAtlas atlas, Color main) {
		apply(button, style, atlas, main, ColorUtils.scaleBrightness(main, 0.7f), Color.GRAY);
	}

	// pressed tints the down state, shadow the disabled state
	public static void apply(TextButton button, ButtonStyle style, TextureAtlas atlas, Color main, Color pressed, Color shadow) {
		// The region named by the style must exist in the atlas; the patch keeps 10 pixels fixed
		// on every side.
		NinePatchDrawable patch = new NinePatchDrawable(new NinePatch(atlas.findRegion(style.region), 10, 10, 10, 10));

		TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle(button.getStyle());
		buttonStyle.up = patch.tint(main);
		// Hover reuses the up drawable, so the pointer passing over the button changes nothing.
		buttonStyle.over = buttonStyle.up;
		buttonStyle.down = patch.tint(pressed);
		buttonStyle.disabled = patch.tint(shadow);
		button.setStyle(buttonStyle);
	}

	public static void setScale(TextButton button, float scale) {
		button.getLabel().setFontScale(scale);
	}

	public static void setFont(TextButton button, String fontName) {
		TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle(button.getStyle());
		// The font must be registered under fontName in the button's own skin.
		buttonStyle.font = button.getSkin().getFont(fontName);
		button.setStyle(buttonStyle);
	}
}
