/*
 * Converts between libGDX colors and hue, saturation and value triples, and derives adjusted
 * colors and brightness tests. The scaling helpers read a color into a three-element HSV array,
 * change one channel, and rebuild the color from a packed RGBA8888 int, so their results are
 * always opaque. The brightness tests use a weighted RGB norm instead of HSV.
 */
package app.ui;

import com.badlogic.gdx.graphics.Color;

public class ColorUtils {

	public static Color scaleBrightness(Color color, float scale) {
		float[] hsv = new float[3];
		toHsv(color, hsv);

		// The clamps keep value inside 0..1, so a scale of 2 on value 0.7 gives 1.
		hsv[2] *= scale;

		if (hsv[2] <= 0)
			hsv[2] = 0;
		if (hsv[2] >= 1)
			hsv[2] = 1;

		return hsvArrayToColor(hsv);
	}

	public static Color scaleSaturation(Color color, float scale) {
		float[] hsv = new float[3];
		toHsv(color, hsv);
		hsv[1] *= scale;

		if (hsv[1] <= 0)
			hsv[1] = 0;
		if (hsv[1] >= 1)
			hsv[1] = 1;

		return hsvArrayToColor(hsv);
	}

	public static Color withAlpha(Color c, float a) {
		// Copies the color, so the caller's own alpha is left unchanged.
		Color foo = new Color(c);
		foo.a = a;
		return foo;
	}

	// hue in degrees (-1 for black), saturation and value in 0..1
	public static void rgbToHsv(float r, float g, float b, float hsv[]) {
		float h, s, v;

		float min = Math.min(Math.min(r, g), b);
		float max = Math.max(Math.max(r, g), b);

		float delta = max - min;

		h = -1;
		s = 0;

		// A max of 0 means black, so hue stays -1 and saturation stays 0.
		if (max != 0) {
			s = delta / max;

			if (delta == 0) {
				h = 0;
			} else if (r >= max) {
				h = (g - b) / delta;
			} else if (g >= max) {
				h = 2 + (b - r) / delta;
			} else {
				h = 4 + (r - g) / delta;
			}

			// The offsets 0, 2 and 4 mark the red, green and blue sectors, and multiplying by 60
			// turns them into degrees.
			h *= 60;
			if (h < 0) {
				h += 360;
			}

		}

		v = max;

		hsv[0] = h;
		hsv[1] = s;
		hsv[2] = v;
	}



	public static double perceivedBrightness(Color c) {
		if (c==null)
			return 0;


		double red = c.r * 255;
		double green = c.g * 255;
		double blue = c.b * 255;

		// The weights add up to 1, so white gives 255, pure green about 212 and pure blue about
		// 66.
		return Math.sqrt(red * red * .241 + green * green * .691 + blue * blue
				* .068);

	}


	public static Color hsvToColor(float h, float s, float v) {
		int argb = hsvToRgba(h, s, v, 1f);
		return new Color(argb);
	}


	// packs the color as RGBA8888
	public static int hsvToRgba(float h, float s, float v, float alpha) {
		h = (float) Math.max(0f, Math.min(360f, h));
		s = (float) Math.max(0f, Math.min(1f, s));
		v = (float) Math.max(0f, Math.min(1f, v));

		float f = h / 60f;
		// For h 90, s 1 and v 1, the sector is 1 and frac is 0.5, giving r 128, g 255 and b 0.
		int i = (int) Math.floor(f);
		float frac = f - i;

		float p = v * (1f - s);
		float q = v * (1f - s * frac);
		float t = v * (1f - s * (1f - frac));

		float rf, gf, bf;
		switch (i) {
			case 0: {
				rf = v;
				gf = t;
				bf = p;
				break;
			}
			case 1: {
				rf = q;
				gf = v;
				bf = p;
				break;
			}
			case 2: {
				rf = p;
				gf = v;
				bf = t;
				break;
			}
			case 3: {
				rf = p;
				gf = q;
				bf = v;
				break;
			}
			case 4: {
				rf = t;
				gf = p;
				bf = v;
				break;
			}
			default: {
				rf = v;
				gf = p;
				bf = q;
				break;
			}
		}

		int r = Math.round(rf * 255f);
		int g = Math.round(gf * 255f);
		int b = Math.round(bf * 255f);
		if (r < 0) {
			r = 0;
		}
		if (r > 255)  {
			r = 255;
		}
		if (g < 0)  {
			g = 0;
		}
		if (g > 255) {
			g = 255;
		}
		if (b < 0) {
			b = 0;
		}
		if (b > 255) {
			b = 255;
		}

		int a = Math.round(alpha * 255f);
		if (a < 0) {
			a = 0;
		}
		if (a > 255) {
			a = 255;
		}

		// Red sits in the top byte, so any red above 127 makes the int negative.
		return (r << 24) | (g << 16) | (b << 8) | a;
	}

	public static void toHsv(Color c, float[] hsv) {
		rgbToHsv(c.r, c.g, c.b, hsv);
	}

	public static Color hsvArrayToColor(float[] hsv) {
		Color c = hsvToColor(hsv[0], hsv[1], hsv[2]);
		return c;
	}

	public static boolean isLight(Color color) {
		if (color == null) {
			return false;
		}
		// 130 is near the middle of perceivedBrightness's 0 to 255 range.
		boolean isLight = ColorUtils.perceivedBrightness(color) > 130;
		return isLight;

	}


}
