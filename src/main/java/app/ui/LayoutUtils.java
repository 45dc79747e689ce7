package app.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;

/**
 * Screen size and kind, in stage units: the stages use a ScreenViewport with unitsPerPixel(),
 * so one unit is about one density-independent pixel on dense screens.
 */
public class LayoutUtils {

	public static float unitsPerPixel() {
		return Math.min(1f, 1f / Gdx.graphics.getDensity());
	}

	public static float screenWidth() {
		return Gdx.graphics.getWidth() * unitsPerPixel();
	}

	public static float screenHeight() {
		return Gdx.graphics.getHeight() * unitsPerPixel();
	}

	// the size of the window in physical pixels
	public static float getDisplayWidth() {
		return Gdx.graphics.getWidth();
	}

	public static float getDisplayHeight() {
		return Gdx.graphics.getHeight();
	}

	public static boolean isWideScreen() {
		return screenWidth() > screenHeight();
	}

	// tablets: the short side is at least 600 units
	public static boolean isLargeScreen() {
		return Math.min(screenWidth(), screenHeight()) >= 600;
	}

	// narrow stages, where toolbar buttons are made square to fit
	public static boolean isCompactLayout() {
		return screenWidth() < 480;
	}

	// the left plus right safe-area insets (notches, rounded corners)
	public static float getInsetWidth() {
		return (Gdx.graphics.getSafeInsetLeft() + Gdx.graphics.getSafeInsetRight()) * unitsPerPixel();
	}

	// the top safe-area inset, kept free above the toolbar
	public static float getInsetHeight() {
		return Gdx.graphics.getSafeInsetTop() * unitsPerPixel();
	}

	// keys no screen handles: F11 switches between window and full screen
	public static void handleUnhandledKey(InputEvent event) {
		if (event.getKeyCode() != Input.Keys.F11)
			return;

		if (Gdx.graphics.isFullscreen())
			Gdx.graphics.setWindowedMode(Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 2);
		else
			Gdx.graphics.setFullscreenMode(Gdx.graphics.getDisplayMode());
	}

	// keeps the point inside the stage, away from its edges by the given fractions of its size
	public static void clampToStage(Stage stage, float marginX, float marginY, Vector2 point) {
		point.x = MathUtils.clamp(point.x, stage.getWidth() * marginX, stage.getWidth() * (1 - marginX));
		point.y = MathUtils.clamp(point.y, stage.getHeight() * marginY, stage.getHeight() * (1 - marginY));
	}
}
