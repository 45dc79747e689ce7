package app.monetization;

import android.provider.Settings;

import com.LibAndroid.Utils.Application.LauncherConfig;
import com.LibAndroid.Utils.Application.QuarzoLauncher;

import app.platform.Log;
import licensing.DeviceObfuscator;
import licensing.LicenseResultListener;
import licensing.LicenseValidator;
import licensing.ServerPolicy;
import storage.Prefs;

public class LicenseChecker {
    private LicenseResultListener callback;
    private LicenseValidator policyChecker;
    private final QuarzoLauncher launcher;
    private final String publicKey;
    private final LauncherConfig settings;

    public LicenseChecker(QuarzoLauncher launcher, String publicKey) {
        this.launcher = launcher;
        this.publicKey = publicKey;
        this.settings = launcher.config;
    }

    /**
     * True when a last-OK day was saved and the value Prefs.lastOkDay derives from it with 30 is
     * not before today; a saved value of 0 or less always means no cache.
     */
    private boolean shouldUseCache() {
        int lastDayOne = Prefs.loadCache(launcher);
        log("Cache Load " + lastDayOne);

        if (lastDayOne > 0) {
            int todayIs = Prefs.today();
            int lastoktoday = Prefs.lastOkDay(lastDayOne, 30, 0, 0);
            log("Cache lastok_30>=today " + lastoktoday + ">=" + todayIs);

            if (lastoktoday >= todayIs) {
                return true;
            }
        }
        return false;
    }

    private void saveCache() {
        int today = Prefs.today();
        log("Cache Save OK " + today);
        Prefs.saveCache(launcher);
    }

    /**
     * Must run before stop or any callback, since it creates both the callback and the validator
     * that onDontAllow uses.
     */
    public void start() {
        log("onCreate() start");
        String deviceId = Settings.Secure.getString(launcher.getContentResolver(), Settings.Secure.ANDROID_ID);
        callback = new LicenseCallback();

        DeviceObfuscator metaData = new DeviceObfuscator(settings.licenseSalt, launcher.getPackageName(), deviceId);
        ServerPolicy policy = new ServerPolicy(launcher, metaData);

        policyChecker = new LicenseValidator(launcher, policy, publicKey);
        policyChecker.checkAccess(callback);
        log("onCreate() end");
    }

    public void stop() {
        log("onDestroy()");
        if (policyChecker != null) {
            policyChecker.onDestroy();
        }
    }

    private void logLicense(String message) {
        Log.print("@@@MAIN", "LOGLicense: " + message);
    }

    private void log(String message) {}

    private class LicenseCallback implements LicenseResultListener {
        @Override
        public void onAllow(int policyReason) {
            log("CallBack.allow  policyReason=" + policyReason);
            saveCache();
        }

        @Override
        public void onDontAllow(int policyReason) {
            log("CallBack.dontAllow  policyReason=" + policyReason);
            // Reason 291 never leads to shutdown; any other denial does so only when the cache
            // check fails.
            if (policyReason != 291) {
                if (!shouldUseCache()) {
                    String lic_msg = "License error.";
                    Prefs.showMessage(launcher, lic_msg);

                    policyChecker.openLicensingUrl(launcher);
                    launcher.finish();
                }
            }
        }

        @Override
        public void onApplicationError(int errorCode) {
            logLicense("CallBack.applicationError  errorCode=" + errorCode);
        }
    }
}
