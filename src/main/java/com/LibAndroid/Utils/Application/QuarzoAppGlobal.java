/*
 * Sends the app's analytics to the Android log as name|value lines. logEvent is the instance entry
 * point; the static helpers build a plain ad request and log ad revenue or interstitial shows.
 */
package com.LibAndroid.Utils.Application;

import android.app.Application;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;

// The app's Application: every analytics event of the app goes to the device log under the tag "Analytics"
public class QuarzoAppGlobal extends Application {
    static final String TAG = "Analytics";

    public void logEvent(String name, String value) {
        Log.i(TAG, name + "|" + value);
    }

    public static AdRequest buildAdRequest(QuarzoLauncher launcher) {
        return new AdRequest.Builder().build();
    }

    public static void logPaidEvent(AdValue value, String adUnitId, String mediationAdapterClassName) {
        // Logs, for example, AdPaid_<unit>|<micros> <currency> <adapter>, with the value in micros
        // as the ad SDK reports it.
        Log.i(TAG, "AdPaid_" + adUnitId + "|" + value.getValueMicros() + " " + value.getCurrencyCode() + " "
                + mediationAdapterClassName);
    }

    /**
     * The cast needs the launcher's Application to be a QuarzoAppGlobal, as in LauncherConfig.
     */
    public static void onInterstitialShow(QuarzoLauncher launcher) {
        ((QuarzoAppGlobal) launcher.getApplication()).logEvent(launcher.gameKey + "_Interstitial", "show");
    }
}
