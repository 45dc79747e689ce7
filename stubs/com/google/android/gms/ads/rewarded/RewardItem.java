// Stand-in for Google Mobile Ads' com.google.android.gms.ads.rewarded.RewardItem (the app reads none of its members).
package com.google.android.gms.ads.rewarded;

public class RewardItem {}
