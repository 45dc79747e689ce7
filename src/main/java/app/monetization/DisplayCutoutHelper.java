/*
 * Writes the given display cutout mode straight into a window's layout parameters.
 */
package app.monetization;

import android.view.WindowManager;

public final class DisplayCutoutHelper {
    public static void setCutoutMode(WindowManager.LayoutParams layoutParams, int value) {

        layoutParams.layoutInDisplayCutoutMode = value;

    }
}
