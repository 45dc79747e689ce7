/*
 * Launcher settings and hooks for Android lifecycle steps. Each hook logs a gameKey + "_Lifecycle"
 * event with the step name through the app's QuarzoAppGlobal. onCreate first lets the window draw
 * into the display cutout on API 28 and later. The back-press timing lives in an instance field,
 * so the two-second window belongs to each config object.
 */
package com.LibAndroid.Utils.Application;

import android.os.Build;
import android.os.SystemClock;
import android.view.WindowManager;

import app.monetization.DisplayCutoutHelper;

public class LauncherConfig {
    /**
     * Three minutes in milliseconds: 3 × 60 × 1000 = 180000.
     */
    public long interstitialInterval = 3 * 60 * 1000;
    public byte[] licenseSalt = {
            -46, 65, 30, -128, -103, -57, 74, -64, 51, 88, -95, -45, 77, -117, -36, -113, -11, 32, -64, 89
    };
    public boolean callbacksEnabled = true;
    public boolean createCallbackEnabled = true;

    /**
     * Starting at -10000 makes the very first press count as a first press, because uptime is
     * never negative and so now - (-10000) is always above 2000.
     */
    private long lastBackTime = -10000;

    // The first back press is kept (the launcher asks for a second one); a second within 2 s leaves
    public boolean onBackPressed() {
        long now = SystemClock.uptimeMillis();
        // For example, a press at uptime 5000 followed by one at 6500 gives 1500, which is not
        // above 2000, so the second returns false. The time is stored on every press, so a third
        // quick press also returns false.
        boolean first = now - lastBackTime > 2000;
        lastBackTime = now;
        return first;
    }

    public void onCreate(QuarzoLauncher launcher) {
        // The cutout mode constant and field exist only from API 28. The attributes are changed on
        // the copy and then set back so the window applies them.
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams attributes = launcher.getWindow().getAttributes();
            DisplayCutoutHelper.setCutoutMode(attributes, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            launcher.getWindow().setAttributes(attributes);
        }
        track(launcher, "create");
    }

    public void onStart(QuarzoLauncher launcher) {
        track(launcher, "start");
    }

    public void onResume(QuarzoLauncher launcher) {
        track(launcher, "resume");
    }

    public void onPause(QuarzoLauncher launcher) {
        track(launcher, "pause");
    }

    public void onStop(QuarzoLauncher launcher) {
        track(launcher, "stop");
    }

    public void onDestroy(QuarzoLauncher launcher) {
        track(launcher, "destroy");
    }

    /**
     * Assumes the launcher's Application is a QuarzoAppGlobal; any other class makes this cast
     * throw ClassCastException.
     */
    private void track(QuarzoLauncher launcher, String step) {
        ((QuarzoAppGlobal) launcher.getApplication()).logEvent(launcher.gameKey + "_Lifecycle", step);
    }
}
