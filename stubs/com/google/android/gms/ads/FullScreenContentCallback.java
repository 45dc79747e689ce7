// Stand-in for Google Mobile Ads' com.google.android.gms.ads.FullScreenContentCallback.
package com.google.android.gms.ads;

/**
 * All four methods are abstract here, unlike Google Mobile Ads, where each has an empty default.
 */
public abstract class FullScreenContentCallback {
    public abstract void onAdDismissedFullScreenContent();

    public abstract void onAdShowedFullScreenContent();

    public abstract void onAdFailedToShowFullScreenContent(AdError error);

    public abstract void onAdImpression();
}
