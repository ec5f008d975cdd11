/* Stand-in for the Google Mobile Ads SDK, which no registry here serves:
 * loads at once; showing grants the reward and then closes, with no screen shown. */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

/** A full-screen ad that grants a reward. */
public final class RewardedAd {

    /** Called when the user earns the reward. */
    public interface OnUserEarnedRewardListener {
        void onUserEarnedReward(RewardItem item);
    }

    private FullScreenContentCallback callback;

    private RewardedAd() {}

    /** Hands a loaded ad to the callback at once, on the calling thread. */
    public static void load(Context context, String adUnitId, AdRequest request,
            RewardedAdLoadCallback loadCallback) {
        loadCallback.onAdLoaded(new RewardedAd());
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** Reports one reward, then the ad closed, both on the calling thread. */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        if (listener != null) listener.onUserEarnedReward(new RewardItem(1, "reward"));
        if (callback != null) callback.onAdDismissedFullScreenContent();
    }
}
