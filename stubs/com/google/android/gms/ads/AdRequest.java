// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest (ads are not served here).
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {}

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
