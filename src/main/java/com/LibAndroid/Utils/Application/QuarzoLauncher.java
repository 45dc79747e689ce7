/*
 * Hosts the card game as an Android activity: onCreate picks the game key, builds the CardGame
 * with a LauncherInput bridge, sets up billing, interstitial and rewarded ads and the licence
 * check, then hands the game to libGDX. The game calls back through LauncherInput with numbered
 * requests. Billing and rewarded-ad events come back through one listener into
 * game.onPlatformMessage. A premium flag, first read from saved preferences and later set by the
 * bridge, stops interstitial requests and is reported back to the game.
 */
package com.LibAndroid.Utils.Application;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import java.util.ArrayList;

import app.cipher.GameStoreText;
import app.monetization.BillingManager;
import app.monetization.InterstitialAdController;
import app.monetization.LicenseChecker;
import app.monetization.RewardedAdController;
import app.platform.PlatformInput;
import app.ui2.CardGame;
import core.EventListener;
import storage.Prefs;

public class QuarzoLauncher extends AndroidApplication {
    static final String INTERSTITIAL_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";
    static final String REWARDED_UNIT_ID = "ca-app-pub-3940256099942544/5224354917";
    // The Play Console licence key of the app (not in the first commit); the licence check refuses without it
    static final String LICENSE_KEY = "";

    public LauncherConfig config;
    String gameKey;
    CardGame game;
    PlatformInput platformInput;
    BillingManager billing;
    InterstitialAdController interstitial;
    RewardedAdController rewarded;
    LicenseChecker license;
    /**
     * Volatile, so a write from one thread (onCreate on the UI thread, refresh or sync from the
     * game's side) is seen by the reads in send and isConnected on another.
     */
    private volatile boolean premium;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = new LauncherConfig();
        String key = getIntent().getStringExtra("game");
        // Without a "game" extra in the starting intent, the key "cardsbrisca" is used; the key
        // names the billing product and, with "noads" appended, the ad-removal purchase.
        gameKey = key != null ? key : "cardsbrisca";
        premium = Prefs.isAdsRemoved(this);

        platformInput = new LauncherInput();
        platformInput.privacyEnabled = true;    // the app serves ads: the menu asks for the privacy consent
        game = new CardGame(gameKey, platformInput);

        // Billing and rewarded ads share this listener, which forwards each (code, payload) event
        // into the game.
        EventListener listener = (code, payload) -> game.onPlatformMessage(code, payload);
        billing = new BillingManager(this, gameKey, listener, platformInput);
        ArrayList<String> skus = new ArrayList<>();
        skus.add(gameKey);
        billing.queryProducts(skus);

        interstitial = new InterstitialAdController(this, INTERSTITIAL_UNIT_ID);
        rewarded = new RewardedAdController(this, REWARDED_UNIT_ID, listener);
        rewarded.onCreate();

        license = new LicenseChecker(this, LICENSE_KEY);
        license.start();

        startGame(game);
    }

    // libGDX's GL view (it needs EGL); the game's first calls to the platform come from its GL thread after this
    protected void startGame(CardGame game) {
        initialize(game, new AndroidApplicationConfiguration());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The rewarded controller hears start and resume after the activity's own handling, but
        // pause and stop before it.
        rewarded.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        rewarded.onResume();
    }

    @Override
    protected void onPause() {
        rewarded.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        rewarded.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        rewarded.onDestroy();
        billing.dispose();
        license.stop();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // When the rewarded controller claims the back press, the activity stays open and shows a
        // hint instead of exiting.
        if (rewarded.onBackPressed()) {
            Prefs.showMessage(this, "Press back again to exit.");
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!billing.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // The game's requests, on the GL thread: Android work goes to the UI thread
    class LauncherInput extends PlatformInput {

        @Override
        public int send(int code, String data) {
            // Request 9 closes the activity and answers 1; every other code, known or not, answers
            // 0.
            switch (code) {
                case 1:
                case 8:
                    if (!premium) {
                        interstitial.requestAd();
                    }
                    return 0;
                case 3:
                    runOnUiThread(() -> shareApp());
                    return 0;
                case 6:
                    // The payload is split at its first '|' into the event's two strings, e.g.
                    // "a|b|c" gives "a" and "b|c"; a payload without '|' makes substring throw.
                    int bar = data.indexOf('|');
                    ((QuarzoAppGlobal) getApplication()).logEvent(data.substring(0, bar), data.substring(bar + 1));
                    return 0;
                case 9:
                    finish();
                    return 1;
                case 10: // an app's store page; the catalog banner sends no package: the maker's apps
                    // An empty payload opens a store search by publisher, using the English title
                    // from GameStoreText; any other payload is taken as the package id of a store
                    // details page.
                    String page = data.isEmpty() ? "market://search?q=pub:"
                            + Uri.encode(GameStoreText.forLanguage(GameStoreText.GameId.quarzoapps, "en").title)
                            : "market://details?id=" + data;
                    runOnUiThread(() -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(page))));
                    return 0;
                case 11:
                    // The payload must parse as an integer: 1 asks for sensor portrait, 2 for
                    // sensor landscape, anything else lets the sensor choose.
                    runOnUiThread(() -> setRequestedOrientation(toScreenOrientation(Integer.parseInt(data))));
                    return 0;
                case 12:
                    billing.purchase(gameKey + "noads", true);
                    return 0;
                case 13:
                    // Answers at once with message 4 when premium and 6 otherwise, both carrying
                    // the game key.
                    game.onPlatformMessage(premium ? 4 : 6, gameKey);
                    return 0;
                default:
                    return 0;
            }
        }

        @Override
        public void share(ArrayList<String> skus) {
            billing.queryProducts(skus);
        }

        @Override
        public boolean isConnected() {
            // Reports the premium flag; refresh sets it, sync sets it only when preferences record
            // the ads as removed, and neither clears it.
            return premium;
        }

        @Override
        public void refresh() {
            premium = true;
        }

        @Override
        public void promptText(Input.TextInputListener listener, String title, String text, String hint) {
            Gdx.input.getTextInput(listener, title, text, hint);
        }

        @Override
        public void onStart() {
            rewarded.preload();
        }

        @Override
        public void sync() {
            if (Prefs.isAdsRemoved(QuarzoLauncher.this)) {
                premium = true;
            }
        }

        @Override
        public void pause() {
            runOnUiThread(() -> moveTaskToBack(true));
        }

        @Override
        public void enableNotifications() {
            // POST_NOTIFICATIONS is a runtime permission only from API 33, so older systems skip
            // the request.
            if (Build.VERSION.SDK_INT >= 33) {
                runOnUiThread(() -> requestPermissions(new String[] {Manifest.permission.POST_NOTIFICATIONS}, 1));
            }
        }
    }

    private void shareApp() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(Intent.createChooser(send, null));
    }

    private static int toScreenOrientation(int orientation) {
        switch (orientation) {
            case 1:
                return ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
            case 2:
                return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            default:
                return ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        }
    }
}
