/*
 * Loads and shows one rewarded ad at a time and forwards activity lifecycle events to optional
 * config callbacks. Three fields track the ad: loading while a request is in flight, ready once
 * loaded, and rewardedAd holding the loaded instance; reset clears all three after a failure, a
 * display or a reward, so the next isReady or preload requests a new ad. Loads are throttled to
 * one every ten seconds and, like show, run on the UI thread. A granted reward reaches the
 * listener as event 3.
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
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import core.EventListener;
import app.platform.Log;

public class RewardedAdController {
    private RewardedAd rewardedAd;
    private boolean loading = false;
    private boolean ready = false;
    /**
     * Time of the last load attempt in milliseconds; it is public and can be changed from outside
     * this class.
     */
    public long lastLoadTime = 0;
    private final QuarzoLauncher launcher;
    private final String adUnitId;
    private final EventListener rewardListener;
    private final LauncherConfig settings;

    public RewardedAdController(QuarzoLauncher launcher, String adUnitId, EventListener rewardListener) {
        this.launcher = launcher;
        this.adUnitId = adUnitId;
        this.rewardListener = rewardListener;
        this.settings = launcher.config;
    }

    private void reset() {
        rewardedAd = null;
        loading = false;
        ready = false;
    }

    private void loadAd() {
        // Skips when a load is running, an ad is held, or the last attempt was under 10 seconds
        // ago: with lastLoadTime at 5000, a call at 12000 is dropped and one at 15000 goes ahead.
        if (loading || ready || rewardedAd != null) return;
        if (System.currentTimeMillis() - lastLoadTime < 10000) return;

        lastLoadTime = System.currentTimeMillis();
        loading = true;
        ready = false;

        // The load request is issued on the UI thread, so loadAd returns before the load
        // completes.
        launcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    RewardedAd.load(launcher, adUnitId, QuarzoAppGlobal.buildAdRequest(launcher), new RewardedAdLoadCallback() {
                        @Override
                        public void onAdLoaded(RewardedAd ad) {
                            rewardedAd = ad;
                            loading = false;
                            ready = true;

                            // Revenue events are logged with the ad unit and the mediation adapter
                            // name; any failure there is swallowed so it cannot disturb the ad.
                            rewardedAd.setOnPaidEventListener(new OnPaidEventListener() {
                                @Override
                                public void onPaidEvent(AdValue adValue) {
                                    try {
                                        QuarzoAppGlobal.logPaidEvent(adValue, adUnitId, ad.getResponseInfo().getMediationAdapterClassName());

                                    } catch (Exception ex) {}
                                }
                            });
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            // Clearing state lets a later preload retry, subject to the ten-second
                            // throttle.
                            reset();
                        }
                    });
                } catch (Exception ex) {
                    Log.print("@@@@AdMobRV", "error : " + ex.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * A missing ad starts a background load and reports false; otherwise the ready flag decides.
     */
    public boolean isReady() {
        if (rewardedAd == null) {
            preload();
            return false;
        }
        return ready;
    }

    public void preload() {
        if (!loading && !ready && rewardedAd == null) {
            loadAd();
        }
    }

    /**
     * Returns the config's answer only when callbacks are enabled; a disabled flag or an exception
     * gives false.
     */
    public boolean onBackPressed() {
        try {
            if (settings.callbacksEnabled) {
                return settings.onBackPressed();
            }
        } catch (Exception ex) {
            Log.print("@@@@AdMobRV", "Cb.OnBackPressed.Error:" + ex.getLocalizedMessage());
        }
        return false;
    }

    public void onCreate() {
        try {
            // Unlike the other lifecycle hooks, creation is gated by its own createCallbackEnabled
            // flag.
            if (settings.createCallbackEnabled) {
                settings.onCreate(launcher);
            }
        } catch (Exception ex) {
            Log.print("@@@@AdMobRV", "Cb.OnCreate.Error:" + ex.getLocalizedMessage());
        }
    }

    public void onDestroy() {
        try {
            if (settings.callbacksEnabled) {
                settings.onDestroy(launcher);
            }
        } catch (Exception ex) {
            Log.print("@@@@AdMobRV", "Cb.OnDestroy.Error:" + ex.getLocalizedMessage());
        }
    }

    public void onPause() {
        try {
            if (settings.callbacksEnabled) {
                settings.onPause(launcher);
            }
        } catch (Exception ex) {
            Log.print("@@@@AdMobRV", "Cb.OnPause.Error:" + ex.getLocalizedMessage());
        }
    }

    public void onResume() {
        try {
            if (settings.callbacksEnabled) {
                settings.onResume(launcher);
            }
        } catch (Exception ex) {
            Log.print("@@@@AdMobRV", "Cb.OnResume.Error:" + ex.getLocalizedMessage());
        }
    }

    public void onStart() {
        try {
            if (settings.callbacksEnabled) {
                settings.onStart(launcher);
            }
        } catch (Exception ex) {
            Log.print("@@@@AdMobRV", "Cb.OnStart.Error:" + ex.getLocalizedMessage());
        }
    }

    public void onStop() {
        try {
            if (settings.callbacksEnabled) {
                settings.onStop(launcher);
            }
        } catch (Exception ex) {
            Log.print("@@@@AdMobRV", "Cb.OnStop.Error:" + ex.getLocalizedMessage());
        }
    }

    /**
     * Returns 1 when no ad is ready, which also starts a load through isReady, and 0 once a show
     * has been scheduled; the outcome of the display itself is not reported here.
     */
    public int show(String placement) {
        if (!isReady()) {
            return 1;
        }

        if (rewardedAd == null) {
            loadAd();
            return 0;
        }

        if (!ready) {
            return 0;
        }

        launcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Every outcome except the impression clears state, so the next isReady starts
                    // loading a replacement as soon as this ad appears.
                    rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            reset();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError error) {
                            reset();
                        }

                        @Override
                        public void onAdImpression() {}

                        @Override
                        public void onAdShowedFullScreenContent() {
                            reset();
                        }
                    });

                    rewardedAd.show(launcher, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem) {
                            // Resets state again, which has no further effect if the show callback
                            // already did so, and then notifies the listener with event 3.
                            reset();
                            if (rewardListener != null) {
                                rewardListener.onEvent(3, null);
                            }
                        }
                    });
                } catch (Exception ex) {
                    Log.print("@@@@AdMobRV", "error : " + ex.getLocalizedMessage());
                }
            }
        });

        return 0;
    }
}
