/*
 * Shows timed toast messages. A Style, built through its Builder, creates a SpriteBatch and a 1x1
 * white texture on its first show and hands out Ticker instances that draw with them. Each Ticker
 * counts its own time in update and draws a background box with the message centred near the
 * bottom, in stage units. It stops drawing once its duration has passed and fades during the last
 * half second. The font is rescaled only for the draw and restored afterwards, so other code can
 * share it.
 */
package app.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;

/**
 * A short message (toast) drawn over the screen near its bottom, which fades out when its time is up.
 * The screen calls update(delta) every frame after drawing its stage; it draws in stage units.
 */
public class Ticker {

	public enum Duration {
		LONG(3.5f);

		final float seconds;

		Duration(float seconds) {
			this.seconds = seconds;
		}
	}

	/** How toasts look; made by Style.Builder, and makes the toasts. */
	public static class Style {

		public static class Builder {
			BitmapFont font;
			Color background = new Color(0.1f, 0.1f, 0.1f, 1f);
			Color textColor = new Color(Color.WHITE);
			float scale = 1f;
			float alpha = 1f;
			float height = 60f;

			public Builder font(BitmapFont font) {
				this.font = font;
				return this;
			}

			public Builder background(Color background) {
				this.background = background;
				return this;
			}

			public Builder textColor(Color textColor) {
				this.textColor = textColor;
				return this;
			}

			public Builder scale(float scale) {
				this.scale = scale;
				return this;
			}

			public Builder alpha(float alpha) {
				this.alpha = alpha;
				return this;
			}

			// the least height of the box, in stage units
			public Builder height(float height) {
				this.height = height;
				return this;
			}

			public Style build() {
				return new Style(this);
			}
		}

		final BitmapFont font;
		final Color background;
		final Color textColor;
		final float scale;
		final float alpha;
		final float height;

		SpriteBatch batch;
		Texture white;

		Style(Builder builder) {
			font = builder.font;
			background = builder.background;
			textColor = builder.textColor;
			scale = builder.scale;
			alpha = builder.alpha;
			height = builder.height;
		}

		public Ticker show(String message, Duration duration) {
			// The batch and the white texture are made once per Style and reused by every Ticker
			// it shows.
			if (batch == null) {
				batch = new SpriteBatch();
				Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
				pixmap.setColor(Color.WHITE);
				pixmap.fill();
				white = new Texture(pixmap);
				pixmap.dispose();
			}
			return new Ticker(this, message, duration.seconds);
		}
	}

	static final float FADE_TIME = 0.5f;

	final Style style;
	final String message;
	final float duration;
	float time = 0;

	Ticker(Style style, String message, float duration) {
		this.style = style;
		this.message = message;
		this.duration = duration;
	}

	public void update(float delta) {
		time += delta;
		if (time >= duration)
			return;

		// The fade is linear over the last FADE_TIME seconds. With duration 3.5 and time 3.25,
		// fade is 0.25 / 0.5 = 0.5; before the last half second it stays at 1.
		float fade = Math.min(1f, (duration - time) / FADE_TIME);
		float screenW = LayoutUtils.screenWidth();
		float screenH = LayoutUtils.screenHeight();

		BitmapFont font = style.font;
		float oldScaleX = font.getData().scaleX;
		float oldScaleY = font.getData().scaleY;
		// The style scale is multiplied onto whatever scale the font already has and undone at the
		// end, so style.scale is relative.
		font.getData().setScale(oldScaleX * style.scale, oldScaleY * style.scale);

		Color textColor = new Color(style.textColor);
		textColor.a *= style.alpha * fade;
		// The text wraps at 80% of the screen width and is centred inside that span, which is why
		// it is drawn starting from x = 10% of the width.
		GlyphLayout layout = new GlyphLayout(font, message, textColor, screenW * 0.8f, Align.center, true);
		float pad = font.getLineHeight() * 0.6f;
		float boxW = layout.width + pad * 2;
		// The box is at least style.height tall, and its bottom sits 12% of the screen height
		// above the bottom of the screen.
		float boxH = Math.max(style.height, layout.height + pad * 2);
		float boxX = (screenW - boxW) / 2;
		float boxY = screenH * 0.12f;

		SpriteBatch batch = style.batch;
		batch.getProjectionMatrix().setToOrtho2D(0, 0, screenW, screenH);
		batch.begin();
		batch.setColor(style.background.r, style.background.g, style.background.b, style.alpha * fade);
		batch.draw(style.white, boxX, boxY, boxW, boxH);
		batch.setColor(Color.WHITE);
		font.draw(batch, layout, screenW * 0.1f, boxY + (boxH + layout.height) / 2);
		batch.end();

		font.getData().setScale(oldScaleX, oldScaleY);
	}
}
