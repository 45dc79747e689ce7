/*
 * Robolectric tests that build a TestLauncher, drive it through platformInput.send codes and check
 * what comes out: toasts, started intents, the requested orientation, messages logged under the
 * application's tag and the events the game records. Each test creates a fresh activity with
 * launch(). Work posted to the main looper, such as the licence result and ad or billing
 * callbacks, runs only when idle() drains it, so assertions about those results must follow an
 * idle(). Interstitial pacing is checked by moving Robolectric's clock instead of waiting.
 */
package com.LibAndroid.Utils.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import storage.Prefs;

/**
 * QuarzoAppGlobal is the application under test, so its TAG is where analytics() reads the logged
 * events.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuarzoAppGlobal.class)
public class LauncherJobsTest {

    /**
     * Only onCreate runs (create()), not start or resume; tests that need posted work to finish
     * call idle() afterwards.
     */
    private static TestLauncher launch() {
        return Robolectric.buildActivity(TestLauncher.class).create().get();
    }

    private static void idle() {
        // Runs every task queued on the main looper, including ones posted while earlier tasks
        // run; without it Handler posts stay pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Collects every message logged under QuarzoAppGlobal.TAG so far in the test, in order; counts
     * taken from it are cumulative.
     */
    static List<String> analytics() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(QuarzoAppGlobal.TAG)) {
            events.add(item.msg);
        }
        return events;
    }

    @Test
    public void licenceIsRefusedSoTheLauncherShowsLicenseErrorAndFinishes() {
        TestLauncher launcher = launch();
        // The refusal has not been handled yet, which shows its result arrives through posted
        // work.
        assertFalse(launcher.isFinishing());
        idle();
        assertEquals("License error.", ShadowToast.getTextOfLatestToast());
        assertTrue(launcher.isFinishing());
        Intent store = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + launcher.getPackageName(),
                store.getDataString());
    }

    @Test
    public void buyingPremiumAsksBillingWhichIsUnavailableSoNothingIsGranted() {
        // The billing client reports its connection result on System.out, so stdout is captured
        // while the activity starts and the looper drains; the finally restores it even if launch
        // throws.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        TestLauncher launcher;
        try {
            launcher = launch();
            idle();
        } finally {
            System.setOut(out);
        }
        assertTrue(log.toString().contains("billingClient.startConnection:Billing service unavailable on device. (BILLING_UNAVAILABLE : 3)"));

        // After code 12 and an idle, billing stays unready: the price for gameKey is empty,
        // nothing is granted and the game receives no event.
        launcher.platformInput.send(12, null);
        idle();
        assertFalse(launcher.billing.isProductReady());
        assertEquals("", launcher.billing.getPrice(launcher.gameKey));
        assertFalse(launcher.platformInput.isConnected());
        assertFalse(Prefs.isAdsRemoved(launcher));
        assertTrue(launcher.gameEvents.isEmpty());

        launcher.platformInput.send(13, null);
        assertEquals("6:cardsbrisca", launcher.gameEvents.get(0));
    }

    // app.monetization is instrumented so that its System.currentTimeMillis() is Robolectric's clock, which the test moves
    @Test
    @Config(instrumentedPackages = "app.monetization")
    public void gameEventsOneAndEightShowAnInterstitialPacedByTheIntervalAndNoneOncePremium() {
        TestLauncher launcher = launch();
        // The interval is in milliseconds: 60 s. Trace: at +0 events 1 and 8 give one show (the
        // second is paced); at +30 s only 30 s have passed, so the total stays 1; at +31 s, 61 s
        // have passed, so the total becomes 2; after refresh() grants premium, +61 s adds none.
        launcher.config.interstitialInterval = 60 * 1000;
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));  // the clock starts near 0: "just shown"
        assertEquals(1, interstitialsAfterOneAndEight(launcher, 0));
        assertEquals(1, interstitialsAfterOneAndEight(launcher, 30));
        assertEquals(2, interstitialsAfterOneAndEight(launcher, 31));
        launcher.platformInput.refresh();                     // billing grants premium: no more interstitials
        assertEquals(2, interstitialsAfterOneAndEight(launcher, 61));
    }

    /**
     * Moves the clock first, then sends 1 and 8, each followed by idle(); returns the total number
     * of show lines logged so far, not just those from this call.
     */
    private static long interstitialsAfterOneAndEight(TestLauncher launcher, int seconds) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
        launcher.platformInput.send(1, null);
        idle();
        launcher.platformInput.send(8, null);
        idle();
        return analytics().stream().filter(e -> e.equals("cardsbrisca_Interstitial|show")).count();
    }

    @Test
    public void aRewardedAdsRewardReachesTheGameAsEventThree() {
        TestLauncher launcher = launch();
        // The first show returns 1 and the second returns 0; the single recorded "3:null" shows
        // that only the first call delivered a reward, once idle() ran the posted callbacks.
        assertEquals(1, launcher.rewarded.show("menu"));
        idle();
        assertEquals(0, launcher.rewarded.show("menu"));
        idle();
        assertEquals(List.of("3:null"), launcher.gameEvents);
    }

    @Test
    public void shareAndOpenUrlStartTheirIntents() {
        TestLauncher launcher = launch();
        launcher.platformInput.send(3, null);
        // Code 3 starts the chooser at once, with no idle needed; the SEND intent is wrapped in
        // EXTRA_INTENT.
        Intent chooser = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + launcher.getPackageName()));

        // A non-empty payload is used as the package id in a market details link.
        launcher.platformInput.send(10, "com.quarzo.chinchon");
        Intent view = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=com.quarzo.chinchon", view.getDataString());
        launcher.platformInput.send(10, "");                  // the catalog banner: the maker's apps
        assertEquals("market://search?q=pub:Bluefern%20Studio", shadowOf(launcher).getNextStartedActivity().getDataString());
    }

    @Test
    public void theAndroidPlatformHasTheMenuAskForThePrivacyConsent() {
        assertTrue(launch().platformInput.privacyEnabled);
    }

    @Test
    public void analyticsReachesTheApplication() {
        TestLauncher launcher = launch();
        // Code 6 logs its payload verbatim under the application's tag.
        launcher.platformInput.send(6, "brisca_Config10_sound|1");
        assertTrue(analytics().contains("brisca_Config10_sound|1"));
    }

    @Test
    public void orientationSetsTheActivitysOrientation() {
        TestLauncher launcher = launch();
        // Payload "2" maps to sensor landscape and "1" to sensor portrait.
        launcher.platformInput.send(11, "2");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, launcher.getRequestedOrientation());
        launcher.platformInput.send(11, "1");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, launcher.getRequestedOrientation());
    }
}
