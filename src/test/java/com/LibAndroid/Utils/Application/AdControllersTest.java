/*
 * Checks that the rewarded and interstitial ad controllers wait ten seconds after a failed load
 * before loading again, on Robolectric with a clock the test moves. Each test clears the active
 * network info so the first load fails, then restores it. It moves time with pass and runs the
 * queued work with idle. The rewarded test reads isReady and its listener's codes, while the
 * interstitial test counts the interstitial show events in LauncherJobsTest.analytics.
 */
package com.LibAndroid.Utils.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import app.monetization.InterstitialAdController;
import app.monetization.RewardedAdController;

// app.monetization is instrumented so that its System.currentTimeMillis() is Robolectric's clock, which the tests move
@RunWith(RobolectricTestRunner.class)
@Config(application = QuarzoAppGlobal.class, instrumentedPackages = "app.monetization")
public class AdControllersTest {
    private TestLauncher launcher;

    @Before
    public void launch() {
        launcher = Robolectric.buildActivity(TestLauncher.class).create().get();
        // Robolectric's clock starts near 0, which the controllers would take for "just shown, just loaded"
        pass(Duration.ofMinutes(10));
    }

    private static void pass(Duration time) {
        ShadowSystemClock.advanceBy(time);
    }

    private static void idle() {
        // Runs every task queued on the main looper, so work the controllers posted takes effect
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long shows() {
        return LauncherJobsTest.analytics().stream().filter(e -> e.equals("cardsbrisca_Interstitial|show")).count();
    }

    @Test
    public void aFailedLoadIsRetriedOnlyAfterTenSeconds() {
        ConnectivityManager connectivity = launcher.getSystemService(ConnectivityManager.class);
        // Kept so the network can be given back after the failing load.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        List<Integer> events = new ArrayList<>();
        RewardedAdController rewarded = new RewardedAdController(launcher, "unit", (code, payload) -> events.add(code));

        // With no ad loaded, show answers 1, and the load it leads to fails without a network.
        assertEquals(1, rewarded.show("menu"));
        idle();
        assertFalse(rewarded.isReady());
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // 9 seconds after the failure is still inside the wait, so even after idle no ad is ready.
        pass(Duration.ofSeconds(9));
        assertFalse(rewarded.isReady());
        idle();
        assertFalse(rewarded.isReady());

        // 9 + 2 = 11 seconds passes the wait, but the retry only completes once idle runs it.
        pass(Duration.ofSeconds(2));
        assertFalse(rewarded.isReady());
        idle();
        assertTrue(rewarded.isReady());
        assertEquals(0, rewarded.show("menu"));
        idle();
        // The listener got exactly one event, code 3, and the failed load added none.
        assertEquals(List.of(3), events);
    }

    @Test
    public void aFailedInterstitialLoadIsRetriedOnTheNextRequestTenSecondsLater() {
        ConnectivityManager connectivity = launcher.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        InterstitialAdController interstitial = new InterstitialAdController(launcher, "unit");
        interstitial.requestAd();
        idle();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Both requests come within ten seconds of the failure, so neither shows an ad.
        interstitial.requestAd();
        idle();
        interstitial.requestAd();
        idle();
        assertEquals(0, shows());

        // Once ten seconds have passed, one request reloads and the next shows, giving exactly one
        // show.
        pass(Duration.ofSeconds(10));
        interstitial.requestAd();
        idle();
        interstitial.requestAd();
        idle();
        assertEquals(1, shows());
    }
}
