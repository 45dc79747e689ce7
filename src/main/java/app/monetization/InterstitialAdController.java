/*
 * Manages one interstitial ad at a time. requestAd is the entry point: it does nothing until
 * settings.interstitialInterval milliseconds have passed since the last display, then shows a
 * ready ad or starts a load. Loading and showing are posted to the launcher's UI thread, and their
 * callbacks share the ad reference, the two flags and the two timestamps. Display or failure
 * clears the state, and dismissal starts the next load.
 */
package app.monetization;

import com.LibAndroid.Utils.Application.LauncherConfig;
import com.LibAndroid.Utils.Application.QuarzoAppGlobal;
import com.LibAndroid.Utils.Application.QuarzoLauncher;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.platform.Log;

public class InterstitialAdController {
    /**
     * Set in onAdLoaded and cleared by reset; while it is non-null, loadAd starts no new load.
     */
    private InterstitialAd interstitialAd = null;
    private boolean loading = false;
    private boolean ready = false;
    /**
     * Set when the ad reaches the screen, so the interval in requestAd counts from display, not
     * from the request.
     */
    private long lastShownTime = 0;
    private long lastLoadTime = 0;
    private final QuarzoLauncher launcher;
    private final String adUnitId;
    private final LauncherConfig settings;

    public InterstitialAdController(QuarzoLauncher launcher, String adUnitId) {
        this.launcher = launcher;
        this.adUnitId = adUnitId;
        this.settings = launcher.config;
    }

    /**
     * Leaves both timestamps untouched, so throttling still holds after a reset.
     */
    private void reset() {
        interstitialAd = null;
        loading = false;
        ready = false;
    }

    private void loadAd() {
        // Allows only one load at a time and none while an ad is held.
        if (loading || ready || interstitialAd != null) return;
        // Example: a call 4000 ms after the last attempt returns here, while one at 10000 ms
        // proceeds.
        if (System.currentTimeMillis() - lastLoadTime < 10000) return;

        lastLoadTime = System.currentTimeMillis();
        // Set before posting to the UI thread, so a second call made before the runnable runs is
        // rejected by the guard above.
        loading = true;
        ready = false;

        launcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    InterstitialAd.load(launcher, adUnitId, QuarzoAppGlobal.buildAdRequest(launcher), new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interAd) {
                            interstitialAd = interAd;
                            loading = false;
                            ready = true;

                            interstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
                                @Override
                                public void onPaidEvent(AdValue adValue) {
                                    try {
                                        // Reports the paid value with the mediation adapter's
                                        // class name, and any exception from this is dropped.
                                        QuarzoAppGlobal.logPaidEvent(adValue, adUnitId, interAd.getResponseInfo().getMediationAdapterClassName());

                                    } catch (Exception ex) {}
                                }
                            });
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            // A retry must still wait out the 10-second window, because
                            // lastLoadTime was set when the attempt began.
                            reset();
                        }
                    });
                } catch (Exception ex) {
                    Log.print("@@@@AdMobInter", "error : " + ex.getLocalizedMessage());
                }
            }
        });
    }

    private void showAd() {
        // With no ad held, a show request becomes a load request.
        if (interstitialAd == null) {
            loadAd();
            return;
        }
        if (!ready) return;

        launcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    QuarzoAppGlobal.onInterstitialShow(launcher);


                    // Attached before show so that events from this display reach it.
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            reset();
                            // This reload is subject to the 10-second throttle in loadAd, so it
                            // can return without loading.
                            loadAd();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            lastShownTime = System.currentTimeMillis();
                            // Drops the shown ad so that the load started on dismissal is not
                            // blocked by the guard in loadAd.
                            reset();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError error) {
                            reset();
                        }

                        @Override
                        public void onAdImpression() {}
                    });

                    interstitialAd.show(launcher);
                } catch (Exception ex) {
                    Log.print("@@@@AdMobInter", "error : " + ex.getLocalizedMessage());
                }
            }
        });
    }

    public void requestAd() {
        if (System.currentTimeMillis() - lastShownTime < settings.interstitialInterval) return;

        if (ready) {
            showAd();
        } else {
            loadAd();
        }
    }
}
