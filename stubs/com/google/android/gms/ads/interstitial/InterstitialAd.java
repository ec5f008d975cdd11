/* Stand-in for the Google Mobile Ads SDK, which no registry here serves:
 * loads at once, and showing closes at once, with no screen shown. */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

/** A full-screen ad between levels. */
public final class InterstitialAd {

    private FullScreenContentCallback callback;

    private InterstitialAd() {}

    /** Hands a loaded ad to the callback at once, on the calling thread. */
    public static void load(Context context, String adUnitId, AdRequest request,
            InterstitialAdLoadCallback loadCallback) {
        loadCallback.onAdLoaded(new InterstitialAd());
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** Shows nothing and reports the ad closed, on the calling thread. */
    public void show(Activity activity) {
        if (callback != null) callback.onAdDismissedFullScreenContent();
    }
}
