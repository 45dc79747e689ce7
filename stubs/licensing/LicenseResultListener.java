// Stand-in for Google Play Licensing's (LVL) LicenseCheckerCallback.
package licensing;

public interface LicenseResultListener {
    void onAllow(int reason);

    void onDontAllow(int reason);

    void onApplicationError(int errorCode);
}
