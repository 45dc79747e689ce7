/*
 * Geometry helpers for libGDX rectangles. One group measures the overlap area of two rectangles or
 * of a rectangle and an actor, returning 0 for a null argument or no overlap. Another builds
 * rectangles from fractions of the stage size. The remap methods all funnel into remapVertical,
 * which edits the given rectangles in place and skips nulls; scaleAroundCenter returns a new
 * rectangle, while setHeightCentered edits its argument.
 */
package app.ui;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;

public class RectUtils {


	public static float overlapArea(Rectangle rSource, float x, float y, float width, float height) {
		if (rSource==null)
			return 0;
		
        // Each axis overlap is the nearer far edge minus the farther near edge, clamped at 0; for
        // example, (0,0,10,10) and (5,5,10,10) overlap 5 by 5, giving an area of 25.
        float overlapX = Math.max(0, Math.min(rSource.x + rSource.width, x + width) - Math.max(rSource.x, x));

        float overlapY = Math.max(0, Math.min(rSource.y + rSource.height, y + height) - Math.max(rSource.y, y));

        float overlapArea = overlapX * overlapY;

        return overlapArea;
	}

	public static float intersectionArea(Rectangle rectangle1, Rectangle rectangle2) {
		if (rectangle1 == null || rectangle2 == null) {
			return 0;
		}

		// Rectangles that only touch or lie apart return 0 here; the clamps below still keep each
		// span non-negative.
		if (!rectangle1.overlaps(rectangle2))
			return 0f;

		float xOverlap = Math.min(rectangle1.x + rectangle1.width, rectangle2.x + rectangle2.width)
			- Math.max(rectangle1.x, rectangle2.x);
		xOverlap = Math.max(0, xOverlap);
		float yOverlap = Math.min(rectangle1.y + rectangle1.height, rectangle2.y + rectangle2.height)
			- Math.max(rectangle1.y, rectangle2.y);
		yOverlap = Math.max(0, yOverlap);
		return xOverlap * yOverlap;
	}

	public static float overlapWithActor(Rectangle rectangle, Actor actor) {
		if (rectangle == null || actor == null) {
			return 0;
		}
		// Uses the actor's position and size from getX, getY, getWidth and getHeight, which are
		// relative to its parent.
		float overlap = overlapArea(rectangle, actor.getX(), actor.getY(), 
				actor.getWidth(), actor.getHeight());
		return overlap;
	}


	// builds a rectangle from fractions of the stage size
	public static Rectangle stageRect(Stage stage, float x0, float x1, float y0, float y1) {

		// Example: on an 800x600 stage, x0=0.1, x1=0.5, y0=0.2 and y1=0.7 give x=80, y=120, w=320
		// and h=300; x1 and y1 are end fractions, not sizes.
		float x = stage.getWidth() * x0;
		float y = stage.getHeight() * y0;
		float w = stage.getWidth() * x1 - x;
		float h = stage.getHeight() * y1 - y;

		return new Rectangle(x, y, w, h);
	}


	// maps the rectangle's vertical span from [from0, from1] to [to0, to1], both scaled by p
	public static void remapVertical(float p, float from0, float from1, float to0, float to1, Rectangle rectangle) {
		if (rectangle == null)
			return;

		float fromLength = (from1 - from0);
		float toLength = (to1 - to0);
		
		// Example: p=1000, from 0..1 and to 0.5..1 turn y=200, height 100 into y=600, height 50.
		// If from0 equals from1, the float division gives Infinity or NaN rather than throwing.
		rectangle.y = (rectangle.y - from0 * p) / (fromLength * p) * (toLength * p)
				+ to0 * p;

		rectangle.height = rectangle.height * (toLength / fromLength);
	}



	public static void remapStageVertical(Stage stage, float from0, float from1, float to0, float  to1, Rectangle rectangle) {
		// The stage height supplies p, so the from and to bounds are fractions of it.
		remapVertical(stage.getHeight(), from0, from1, to0, to1, rectangle);
	}


	public static void remapVerticalSix(Stage stage, float from0, float from1, float to0, float to1, 
			Rectangle rA, Rectangle rB, Rectangle rC, Rectangle rD, Rectangle rE, Rectangle rF) {

		// The same mapping is applied to each rectangle in turn; a null one is skipped inside
		// remapVertical.
		remapStageVertical(stage, from0, from1, to0, to1, rA);
		remapStageVertical(stage, from0, from1, to0, to1, rB);
		remapStageVertical(stage, from0, from1, to0, to1, rC);
		remapStageVertical(stage, from0, from1, to0, to1, rD);
		remapStageVertical(stage, from0, from1, to0, to1, rE);
		remapStageVertical(stage, from0, from1, to0, to1, rF);

	}


	public static void remapVerticalSeven(Stage stage, float from0, float from1, float to0, float  to1, 
			Rectangle rA, Rectangle rB, Rectangle rC, Rectangle rD, Rectangle rE, Rectangle rF,
			Rectangle rG) {

		remapStageVertical(stage, from0, from1, to0, to1, rA);
		remapStageVertical(stage, from0, from1, to0, to1, rB);
		remapStageVertical(stage, from0, from1, to0, to1, rC);
		remapStageVertical(stage, from0, from1, to0, to1, rD);
		remapStageVertical(stage, from0, from1, to0, to1, rE);
		remapStageVertical(stage, from0, from1, to0, to1, rF);
		remapStageVertical(stage, from0, from1, to0, to1, rG);

	}




	public static Rectangle scaleAroundCenter(Rectangle rect, float s) {
		float x = rect.x;
		float y = rect.y;

		float w = rect.width;
		float h = rect.height;
		
		// Example: (10,20,40,30) with s=2 gives (-10,5,80,60); the centre stays at (30,35) and the
		// input is not modified.
		float r = w * s;
		float t = h * s;
		
		float u = x - (r - w) / 2;
		float v = y - (t - h) / 2;
		
		Rectangle foo = new Rectangle(
				u,v,
				r, t);
		
		return foo;
	}


	public static void setHeightCentered(Rectangle r, float newHeight) {
		// Moves y down by half of the growth so the centre holds: y=100 with the height going from
		// 40 to 60 gives y=90.
		float dY = newHeight - r.getHeight();
		r.setHeight(newHeight);
		r.setY(r.getY() - dY / 2f);
	}

}
