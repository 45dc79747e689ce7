/*
 * Static scene2d layout helpers that center actors, fit an actor into a rectangle without changing
 * its aspect ratio, measure text with GlyphLayout, shrink or wrap labels to fit, and build
 * vertices for a quad that narrows as it turns. The label helpers use the measuring methods:
 * fitLabelScale and shrinkLabelToWidth call textWidth, and wrapLabel calls labelTextWidth.
 */
package app.ui;

import app.cipher.StringUtils;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.NumberUtils;

public class LayoutUtils2 {
	
	/**
	 * Packed opaque white, written into the color slot of each vertex fillRotatedQuad writes, so
	 * the texture draws untinted.
	 */
	public static final float whiteFloatBits = NumberUtils.intToFloatColor(Color.WHITE.toIntBits());
	
	/**
	 * Moves only source so its center matches target's. Example: target at (100, 50) sized 200x100
	 * and a 40x20 source gives (180, 90).
	 */
	public static void centerOn(Actor source, Actor target){
		float sourceWidth = source.getWidth();
		float targetWidth = target.getWidth();
		
		float sourceHeight = source.getHeight();
		float targetHeight = target.getHeight();
		
		source.setPosition(target.getX() + targetWidth / 2 - sourceWidth / 2, target.getY() + targetHeight / 2 - sourceHeight / 2);
	}
	
	public static void centerVertically(Actor source, Actor target){
		float sourceHeight = source.getHeight();
		float targetHeight = target.getHeight();
		
		source.setY(target.getY() + targetHeight / 2 - sourceHeight / 2);
	}
	
	
	/**
	 * Position actor centered and such that it touches the bounding rectangle on
	 * at least two sides while keeping the actor's width/height ratio.
	 */
	private static void fitActorTo(boolean fixedImageSize, Actor actor, Rectangle background, float boundDistanceX, float boundDistanceY){
		
		// A null actor or rectangle leaves everything unchanged.
		if (actor == null || background == null) return;
		
		// shrink the bounds by the given fractions
		float backgroundWidthBounded = background.getWidth() * (1f - boundDistanceX);
		float backgroundHeightBounded = background.getHeight() * (1f - boundDistanceY);
		
		// find width/height ratio of the actor
		float imageWidth = actor.getWidth();
		float imageHeight = actor.getHeight();
		float imageRatio = imageWidth / imageHeight;
		
		float actorWidth;
		float actorHeight;
		
		// first check if bounded space has lower width/height ratio than image
		if (backgroundWidthBounded / backgroundHeightBounded < imageRatio){
			actorWidth = backgroundWidthBounded;
			actorHeight = actorWidth / imageRatio;
		}
		// otherwise, image height will match bounded space height
		else{
			actorHeight = backgroundHeightBounded;
			actorWidth = actorHeight * imageRatio;
		}
		
		// When true the actor must be an ImageButton or the cast throws; it is placed by its
		// center, which lands where the other branch puts it.
		if (fixedImageSize){
			((ImageButton)actor).getImage().setFillParent(true);
			actor.setSize(actorWidth, actorHeight);
			actor.setOrigin(actorWidth/2, actorHeight/2);
			actor.setPosition(background.x + background.width / 2, background.y + background.height / 2, Align.center);
		}
		else{
			actor.setSize(actorWidth, actorHeight);
			actor.setPosition(background.x + background.width / 2 - actorWidth / 2, background.y + background.height / 2 - actorHeight / 2);
		}
	}
	
	
	/**
	 * The exact height of the given String. If the font is null or the String is empty then 0 is returned.
	 */
	public static float textHeight(BitmapFont testFont, String text){
		if (testFont == null || StringUtils.isEmpty(text)) return 0;
		GlyphLayout textLayout = new GlyphLayout(testFont, text);
		return textLayout.height;
	}
	
	/**
	 * A labelWidth of 0 measures one unwrapped layout; any other width wraps lines at that width,
	 * so the height grows with the line count.
	 */
	public static float wrappedLabelHeight(Label wrappedLabel, float labelWidth){
		if (wrappedLabel == null) return 0;
		
		GlyphLayout textLayout;
		if (labelWidth == 0){
			textLayout = new GlyphLayout(wrappedLabel.getStyle().font, wrappedLabel.getText());
		}
		else{
			textLayout = new GlyphLayout(wrappedLabel.getStyle().font, wrappedLabel.getText(), Color.WHITE, labelWidth, Align.left, true);
		}
		return textLayout.height;
	}
	
	/**
	 * Measures a fixed sample string, not real text, so each style yields one height.
	 */
	public static float labelHeight(Skin skin, String labelStyleName){
		return styledTextHeight(skin, labelStyleName, "\u00c1j;");
	}
	
	/**
	 * Uses the named LabelStyle's font; when the lookup gives null, 20 is returned instead of a
	 * measurement.
	 */
	public static float styledTextHeight(Skin skin, String labelStyleName, String text){
		Label.LabelStyle labelStyle = skin.get(labelStyleName, Label.LabelStyle.class);
		if (labelStyle != null){
			GlyphLayout layout = new GlyphLayout(labelStyle.font, text);
			return layout.height;
		}
		
		return 20;
	}
	
	public static float textWidth(BitmapFont testFont, String text){
		if (testFont == null || StringUtils.isEmpty(text)) return 0;
		GlyphLayout textLayout = new GlyphLayout(testFont, text);
		return textLayout.width;
	}
	
	/**
	 * Measures the argument in the label's font, not the label's own text.
	 */
	public static float labelTextWidth(Label label, String text){
		if (label == null) return 0;
		GlyphLayout textLayout = new GlyphLayout(label.getStyle().font, text);
		return textLayout.width;
	}
	
	/**
	 * Scales the font down, never up: each axis gets limit / measured size times the font's scale,
	 * capped by the label's scale when already below 1, and the smaller axis result is applied to
	 * both. Example: text 300 wide, font scale 1, maxWidth 150 gives 0.5, or 0.4 if the label was
	 * at 0.4. A limit of 0 or less skips that axis; label must be non-null.
	 */
	public static void fitLabelScale(Label label, float maxWidth, float maxHeight){
		boolean resizedX = false;
		boolean resizedY = false;
		float originalWidth = textWidth(label.getStyle().font, label.getText().toString());
		float newScaleX = 0;
		float newScaleY = 0;
		if (originalWidth > 0 && maxWidth > 0){
			if (originalWidth > maxWidth){
				newScaleX = maxWidth / originalWidth * label.getStyle().font.getScaleX();
				if (label.getFontScaleX() < 1.0f){
					newScaleX = Math.min(newScaleX, label.getFontScaleX());
				}
				resizedX = true;
			}
		}
		
		float originalHeight = textHeight(label.getStyle().font, label.getText().toString());
		if (originalHeight > 0 && maxHeight > 0){
			if (originalHeight > maxHeight){
				newScaleY = maxHeight / originalHeight * label.getStyle().font.getScaleY();
				if (label.getFontScaleY() < 1.0f){
					newScaleY = Math.min(newScaleY, label.getFontScaleY());
				}
				
				resizedY = true;
			}
		}
		
		if (resizedX || resizedY){
			float newScale;
			if (resizedX && resizedY){
				newScale = Math.min(newScaleX, newScaleY);
			}
			else if (resizedX){
				newScale = newScaleX;
			}
			else{
				newScale = newScaleY;
			}
			
			label.setFontScale(newScale);
			label.pack();
		}
	}
	
	/**
	 * Shrinks the label's font scale so that its text fits the given width.
	 */
	public static void shrinkLabelToWidth(Label label, float maxWidth){
		boolean resized = false;
		float originalWidth = textWidth(label.getStyle().font, label.getText().toString());
		float newScale = 0;
		// Width half of fitLabelScale; text that already fits, empty text or a maxWidth of 0 or
		// less leave the label untouched.
		if (originalWidth > 0 && maxWidth > 0){
			if (originalWidth > maxWidth){
				newScale = maxWidth / originalWidth * label.getStyle().font.getScaleX();
				if (label.getFontScaleX() < 1.0f){
					newScale = Math.min(newScale, label.getFontScaleX());
				}
				
				resized = true;
			}
		}
		
		if (resized){
			label.setFontScale(newScale);
			label.pack();
		}
		
	}
	
	/**
	 * Only when the unwrapped text is wider than 80% of LayoutUtils.screenWidth() does it enable
	 * wrapping and left alignment, narrowing the cell by a padding of one eighth the width of "W."
	 * and padding it on every side.
	 */
	public static void wrapLabel(Label auxLabel, Cell auxLabelCell){
		float maxLabelWidth = LayoutUtils.screenWidth() * 0.8f;
		
		GlyphLayout glyph = new GlyphLayout(auxLabel.getStyle().font, auxLabel.getText());
		if (glyph.width > maxLabelWidth){
			float labelPadding = labelTextWidth(auxLabel, "W.") / 8;
			auxLabel.setWrap(true);
			auxLabel.setAlignment(Align.left);
			
			auxLabelCell.width(maxLabelWidth - labelPadding).pad(labelPadding);
		}
	}
	
	/**
	 * Fills q with the four vertices (x, y, color, u, v) of a quad whose corners are
	 * shifted by the rotation angle. Texture does not need to match width/height ratio.
	 */
	public static void fillRotatedQuad(float[] q, TextureRegion region, float left, float bottom, float width, float height, float rotation){
		float x = left;
		float y = bottom;
		float right = left + width;
		float top = bottom + height;
		float topRight = top;
		
		float u = region.getU();
		float v = region.getV();
		
		float u2 = region.getU2();
		float v2 = region.getV2();
		
		float color = whiteFloatBits;
		
		float halfWidth = width / 2;
		
		// Up to 90 degrees both sides move inward by rotation/90 of half the width, meeting at 90,
		// while the left edge shortens and the right lengthens by one eighth of that shift.
		// Example: width 80 at 45 degrees moves each side 20 in and 2.5 vertically.
		if (rotation >= 0 && rotation <= 90){
			float tempX = halfWidth * (rotation / 90);
			float tempY = Math.abs(tempX) / 8;
			
			x += tempX;
			y += tempY;
			right -= tempX;
			topRight = top + tempY;
			top -= tempY;
			bottom -= tempY;
		}
		else if (rotation >= 90 && rotation <= 180){
			float tempX = halfWidth * ((180 - rotation) / 90);
			float tempY = Math.abs(tempX) / 8.0f;
			
			x += tempX;
			y -= tempY;
			right -= tempX;
			topRight = top - tempY;
			top += tempY;
			bottom += tempY;
		}
		
		// Order is bottom-left, top-left, top-right, bottom-right, five floats each, so q needs at
		// least 20 entries; bottom corners take v2.
		q[0] = x; q[1] = y; q[2] = color; q[3] = u; q[4] = v2;
		q[5] = x; q[6] = top; q[7] = color; q[8] = u; q[9] = v;
		q[10] = right; q[11] = topRight; q[12] = color; q[13] = u2; q[14] = v;
		q[15] = right; q[16] = bottom; q[17] = color; q[18] = u2; q[19] = v2;
	}
	
	public static void fitActorInto(Actor actor, Rectangle background, float sideBoundDistance){
		fitActorTo(false, actor, background, sideBoundDistance, sideBoundDistance);
	}
	
}
