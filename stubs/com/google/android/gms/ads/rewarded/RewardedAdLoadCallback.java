/* Stand-in for the Google Mobile Ads SDK, which no registry here serves:
 * rewarded load results, no-ops until overridden. */
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

/** Rewarded ad load results. */
public abstract class RewardedAdLoadCallback {

    public void onAdLoaded(RewardedAd ad) {}

    /** Never called by the stand-in. */
    public void onAdFailedToLoad(LoadAdError error) {}
}
