package com.welrevik.gemgrid.ui;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.welrevik.gemgrid.ads.AdManager;
import com.welrevik.gemgrid.R;
import com.welrevik.gemgrid.economy.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private Prefs p;
    private final int[] after = {0};

    @Before
    public void setUp() throws Exception {
        p = Screens.returningPlayer();
    }

    /** A menu with the ad SDK started and the full-screen ads loaded. */
    private Activity ready() throws Exception {
        Activity m = Robolectric.buildActivity(MenuActivity.class).setup().get();
        AdManager.get().init(m, () -> { });
        for (int i = 0; i < 200 && !AdManager.get().isRewardedReady(); i++) { Thread.sleep(10); Screens.idle(10); }
        return m;
    }

    /** Ends level {@code n}; true when an interstitial was shown (the cadence counter restarts). */
    private boolean level(Activity a, int n) {
        AdManager.get().onLevelFinished(a, n, () -> after[0]++);
        return p.levelsSinceInterstitial() == 0;
    }

    private void minuteAgo() { p.setLastInterstitialTime(System.currentTimeMillis() - 61_000); }

    /** The menu's banner row holds the stand-in banner, hidden while a dialog is open and back after. */
    @Test
    public void menuBannerHidesUnderDialogs() throws Exception {
        Activity m = ready();
        ViewGroup row = m.findViewById(R.id.banner_container);
        AdManager.get().showBanner(m, row);
        assertTrue(row.getChildAt(0) instanceof AdView);
        m.findViewById(R.id.btn_settings).performClick();
        Screens.idle(50);
        assertEquals(View.INVISIBLE, row.getVisibility());
        Screens.dialog().dismiss();
        assertEquals(View.VISIBLE, row.getVisibility());
    }

    /** Interstitials: from level 3, every 2 levels, 60 s apart, never with ads removed; after always runs. */
    @Test
    public void interstitialPacing() throws Exception {
        Activity a = ready();
        p.setLevelsSinceInterstitial(5);
        assertFalse(level(a, 2));
        assertTrue(level(a, 3));
        minuteAgo();
        assertFalse(level(a, 4));
        assertTrue(level(a, 5));
        assertFalse(level(a, 6));
        assertFalse(level(a, 7));
        minuteAgo();
        p.setAdsRemoved(true);
        assertFalse(level(a, 8));
        assertFalse(level(a, 9));
        assertEquals(8, after[0]);
    }

    /** A shown rewarded ad rewards, a new one loads, and no interstitial follows right after it. */
    @Test
    public void rewardedAdRewardsAndReloads() throws Exception {
        Activity a = ready();
        boolean[] got = {false};
        AdManager.get().showRewarded(a, g -> got[0] = g);
        assertTrue(got[0]);
        assertTrue(AdManager.get().isRewardedReady());
        p.setLevelsSinceInterstitial(3);
        assertFalse(level(a, 10));
    }
}
