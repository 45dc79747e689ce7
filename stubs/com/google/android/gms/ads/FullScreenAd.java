// Stand-in for the part of Google Mobile Ads that loads and shows a full-screen ad (shared by the
// InterstitialAd and RewardedAd stand-ins). No ad is served: a load succeeds when the device has a network
// (offline it fails with a network error, as the real SDK does); showing reports shown, an impression
// worth nothing, then dismissed.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public abstract class FullScreenAd {
    private FullScreenContentCallback contentCallback;
    private OnPaidEventListener paidEventListener;

    protected static void load(Context context, Runnable onLoaded, LoadFailure onFailed) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            new Handler(Looper.getMainLooper()).post(() -> onFailed.onFailed(
                    new LoadAdError(LoadAdError.ERROR_CODE_NETWORK_ERROR, "Network error.")));
        } else {
            new Handler(Looper.getMainLooper()).post(onLoaded);
        }
    }

    protected interface LoadFailure {
        void onFailed(LoadAdError error);
    }

    public ResponseInfo getResponseInfo() {
        return new ResponseInfo("com.google.ads.mediation.admob.AdMobAdapter");
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        contentCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        paidEventListener = listener;
    }

    protected void present(Activity activity, Runnable duringShow) {
        FullScreenContentCallback callback = contentCallback;
        OnPaidEventListener paid = paidEventListener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
            }
            if (paid != null) {
                paid.onPaidEvent(new AdValue("USD", 0));
            }
            duringShow.run();
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
