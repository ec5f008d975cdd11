/*
 * Wraps the Google Mobile Ads SDK behind one shared instance that gathers user consent, starts the
 * SDK at most once, and then serves banner, interstitial and rewarded ads. init runs the consent
 * flow, and startSdk only proceeds once consent allows ad requests; it then preloads the
 * full-screen ads. The banner and each full-screen slot hold at most one ad object, and a shown ad
 * is taken out of its field before it is shown. Interstitial pacing lives in Prefs, which stores
 * the levels-since counter and the last-shown time, and a finished rewarded view also updates that
 * time.
 */
package com.welrevik.gemgrid.ads;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.welrevik.gemgrid.config.AdConfig;
import com.welrevik.gemgrid.economy.Prefs;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * AdMob wrapper: consent (UMP) → init → banner/interstitial/rewarded.
 * Uses Google SAMPLE ad-unit ids.
 */
public final class AdManager {

    private static final String TAG = "AdManager";
    private static AdManager instance;

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls cannot build two.
     */
    public static synchronized AdManager get() {
        if (instance == null) instance = new AdManager();
        return instance;
    }

    /** Collect consent, then init the SDK. */
    public void init(final Activity activity, final Runnable done) {
        // The consent result arrives in one of two callbacks: success runs the form flow, and
        // failure still tries to start the SDK; either way done runs once the flow ends.
        ConsentInformation ci = UserMessagingPlatform.getConsentInformation(activity);
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        ci.requestConsentInfoUpdate(activity, params, () -> {
            // Raised before the form loads and cleared in its dismissal callback, so callers can
            // tell a consent form may be on screen.
            consentFormPhase = true;
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, err -> {
                consentFormPhase = false;
                startSdk(activity);
                done.run();
            });
        }, err -> {
            Log.w(TAG, "Consent info update failed: " + err.getMessage());
            startSdk(activity); // still start SDK (consent may already be granted)
            done.run();
        });
        // Starts the SDK right away when consent from an earlier session already allows requests,
        // without waiting for the update round trip; the initialized flag keeps the later
        // callbacks from starting it again.
        if (ci.canRequestAds()) startSdk(activity);
    }

    private final AtomicBoolean initialized = new AtomicBoolean(false);

    private void startSdk(Activity activity) {
        ConsentInformation ci = UserMessagingPlatform.getConsentInformation(activity);
        // Both checks matter: consent must permit requests, and getAndSet lets only the first of
        // several calls (from init or its callbacks) go on.
        if (!ci.canRequestAds()) return;
        if (initialized.getAndSet(true)) return;
        final Context app = activity.getApplicationContext();
        // Mark test devices so the SDK treats their loads as test traffic instead of live fills.
        if (AdConfig.TEST_DEVICE_IDS.length > 0) {
            MobileAds.setRequestConfiguration(new RequestConfiguration.Builder()
                    .setTestDeviceIds(Arrays.asList(AdConfig.TEST_DEVICE_IDS))
                    .build());
        }
        // Initialization runs on a worker thread; its completion hops back to the UI thread before
        // preloading, because the load methods touch unsynchronized fields.
        new Thread(() -> MobileAds.initialize(app, status -> {
            activity.runOnUiThread(() -> {
                // The interstitial is preloaded only when ads are not removed, but the rewarded ad
                // is always preloaded, since players opt into it.
                if (!Prefs.get(app).adsRemoved()) loadInterstitial(app);
                loadRewarded(app);
            });
        })).start();
    }

    /** True while the consent form flow is in progress. */
    private volatile boolean consentFormPhase;

    public boolean isConsentFormPhase() { return consentFormPhase; }

    public boolean isPrivacyOptionsRequired(Activity activity) {
        return UserMessagingPlatform.getConsentInformation(activity).getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    public void showPrivacyOptions(Activity activity) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, err -> { });
    }

    private boolean fullAdsAllowed(Context c) {
        return !Prefs.get(c).adsRemoved();
    }

    /* ---- Banner ---- */

    private AdView banner;

    /** Attach (or reuse) the adaptive banner in the given row. No-op when ads are removed. */
    public void showBanner(Activity activity, ViewGroup row) {
        // Banners need the SDK started; a call made before init finishes does nothing, and the
        // caller must call again later.
        if (!fullAdsAllowed(activity) || !initialized.get()) {
            return;
        }
        // Reuse applies only when the current banner is already attached to this same row;
        // otherwise it is torn down and a new one is built.
        if (banner != null && banner.getParent() == row) {
            banner.resume();
            return;
        }
        destroyBanner();
        row.removeAllViews();

        AdView ad = new AdView(activity);
        ad.setAdUnitId(AdConfig.BANNER_ID);
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Converts pixels to dp for the adaptive size, capped at 468 dp, e.g. 1080 px at density
        // 2.625 gives 411 dp, while an 800 dp tablet is clamped to 468.
        int widthDp = (int) (dm.widthPixels / dm.density);
        ad.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                activity, Math.min(widthDp, 468)));
        row.addView(ad);
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                Log.w(TAG, "Banner failed: " + error.getCode() + " " + error.getMessage());
            }
        });
        ad.loadAd(new AdRequest.Builder().build());
        banner = ad;
    }

    /** Pause the banner, e.g. while the app is backgrounded. */
    public void pauseBanner() { if (banner != null) banner.pause(); }

    /** Destroy the banner only if it lives in the given row; another screen may own it. */
    public void releaseBanner(ViewGroup row) {
        // Leaves the banner alone when a different row owns it, so one screen leaving does not
        // remove another screen's banner.
        if (banner != null && banner.getParent() == row) destroyBanner();
    }

    /** Destroy and detach the banner from the view hierarchy. */
    public void hideBanner(ViewGroup row) {
        destroyBanner();
        if (row != null) row.removeAllViews();
    }

    private void destroyBanner() {
        if (banner == null) return;
        // Detaches from whatever parent holds it before destroy, so no view keeps a destroyed
        // AdView.
        if (banner.getParent() instanceof ViewGroup) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
        banner.destroy();
        banner = null;
    }

    /* ---- Interstitial ---- */

    private InterstitialAd interstitial;
    private boolean loadingInterstitial;

    private void loadInterstitial(Context c) {
        // At most one load in flight and one ad cached; the flag is cleared in both callbacks so a
        // failed load can be retried.
        if (loadingInterstitial || interstitial != null) return;
        loadingInterstitial = true;
        InterstitialAd.load(c, AdConfig.INTERSTITIAL_ID, new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitial = ad;
                        loadingInterstitial = false;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        Log.w(TAG, "Interstitial failed: " + error.getCode() + " " + error.getMessage());
                        loadingInterstitial = false;
                    }
                });
    }

    /** Call after a level clears; shows an interstitial at a limited cadence. */
    public void onLevelFinished(Activity activity, int levelNumber, Runnable after) {
        Prefs p = Prefs.get(activity);
        // Counts the level just finished, e.g. a stored 2 becomes 3, which meets an every-3-levels
        // setting.
        int since = p.levelsSinceInterstitial() + 1;
        long now = System.currentTimeMillis();
        // Seconds are scaled to milliseconds in long arithmetic; an ad is due only when ads are
        // allowed, the level is high enough, enough levels have passed and the interval has
        // elapsed.
        boolean timeOk = now - p.lastInterstitialTime() >= AdConfig.INTERSTITIAL_MIN_INTERVAL_SEC * 1000L;
        boolean due = fullAdsAllowed(activity)
                && levelNumber >= AdConfig.INTERSTITIAL_MIN_LEVEL
                && since >= AdConfig.INTERSTITIAL_EVERY_N_LEVELS
                && timeOk;

        // When an ad is due but none is loaded, this falls to the else branch, which stores the
        // incremented counter so the next level can show it.
        if (due && interstitial != null) {
            p.setLevelsSinceInterstitial(0);
            p.setLastInterstitialTime(now);
            // The field is cleared before showing, so the ad is used once and the next
            // loadInterstitial is not blocked by its guard.
            InterstitialAd ad = interstitial;
            interstitial = null;
            ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    loadInterstitial(activity.getApplicationContext());
                    // after runs only when the ad is closed or fails to show, so the game
                    // continues behind the ad rather than under it.
                    after.run();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError e) {
                    loadInterstitial(activity.getApplicationContext());
                    after.run();
                }
            });
            ad.show(activity);
        } else {
            p.setLevelsSinceInterstitial(since);
            if (interstitial == null && fullAdsAllowed(activity) && initialized.get()) {
                // Keeps one interstitial ready whenever none is cached, even when this level was
                // not due.
                loadInterstitial(activity.getApplicationContext()); // keep one warm
            }
            after.run();
        }
    }

    /* ---- Rewarded ---- */

    private RewardedAd rewarded;
    private boolean loadingRewarded;

    private void loadRewarded(Context c) {
        if (loadingRewarded || rewarded != null) return;
        loadingRewarded = true;
        RewardedAd.load(c, AdConfig.REWARDED_ID, new AdRequest.Builder().build(),
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        rewarded = ad;
                        loadingRewarded = false;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        Log.w(TAG, "Rewarded failed: " + error.getCode() + " " + error.getMessage());
                        loadingRewarded = false;
                    }
                });
    }

    public boolean isRewardedReady() {
        return rewarded != null;
    }

    public interface RewardCallback {
        void onReward(boolean granted);
    }

    /** Show a rewarded video; {@code cb} gets true only if the user earned the reward. */
    public void showRewarded(final Activity activity, final RewardCallback cb) {
        if (rewarded == null) {
            // With nothing cached, a load is started for next time and the caller learns at once
            // that no reward was given.
            if (initialized.get()) loadRewarded(activity.getApplicationContext());
            cb.onReward(false);
            return;
        }
        RewardedAd ad = rewarded;
        rewarded = null;
        // A one-element array lets the reward lambda flip the flag, which is read only when the ad
        // is dismissed.
        final boolean[] earned = {false};
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Stamping the interstitial clock here makes the next interstitial wait a full
                // interval after a rewarded view.
                Prefs.get(activity).setLastInterstitialTime(System.currentTimeMillis());
                loadRewarded(activity.getApplicationContext());
                cb.onReward(earned[0]);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError e) {
                loadRewarded(activity.getApplicationContext());
                cb.onReward(false);
            }
        });
        ad.show(activity, (RewardItem item) -> earned[0] = true);
    }
}
