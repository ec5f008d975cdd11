/* Stand-in for the Google Mobile Ads SDK, which no registry here serves:
 * interstitial load results, no-ops until overridden. */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

/** Interstitial load results. */
public abstract class InterstitialAdLoadCallback {

    public void onAdLoaded(InterstitialAd ad) {}

    /** Never called by the stand-in. */
    public void onAdFailedToLoad(LoadAdError error) {}
}
