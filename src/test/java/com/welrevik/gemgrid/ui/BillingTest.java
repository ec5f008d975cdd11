/*
 * Feeds purchases to BillingManager without a store connection and checks what the player gets in
 * Prefs. buy builds a completed Purchase from JSON and calls BillingManager's onPurchasesUpdated
 * through reflection. setUp first prepares the player with Screens.returningPlayer and initialises
 * the BillingManager singleton on the application context, so init always runs before any buy. The
 * remove-ads test also drives MenuActivity and its shop dialog, so it can check that the banner
 * and the shop row react to the grant.
 */
package com.welrevik.gemgrid.ui;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.welrevik.gemgrid.R;
import com.welrevik.gemgrid.ads.AdManager;
import com.welrevik.gemgrid.billing.BillingManager;
import com.welrevik.gemgrid.economy.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /**
     * The application context is used for init, so the billing layer is not tied to any activity
     * the tests start.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private Prefs p;
    private BillingManager bm;

    @Before
    public void setUp() throws Exception {
        p = Screens.returningPlayer();
        bm = BillingManager.get();
        bm.init(app);
    }

    /** Hands the billing layer a test-made, completed purchase of {@code id}. */
    private void buy(String id, String token) throws Exception {
        // A purchaseState of 1 is the Play Billing value for a purchased order, and acknowledged
        // is false, so the purchase looks like a new one that has not yet been handled.
        Purchase pu = new Purchase("{\"productIds\":[\"" + id + "\"],\"purchaseState\":1,\"purchaseToken\":\""
                + token + "\",\"acknowledged\":false}", "");
        // getDeclaredMethod with setAccessible lets the call go through even if the listener
        // method is not public; renaming it or changing its parameter types breaks every test
        // here.
        Method m = BillingManager.class.getDeclaredMethod("onPurchasesUpdated", BillingResult.class, List.class);
        m.setAccessible(true);
        m.invoke(bm, BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                List.of(pu));
        // Screens.idle(0) runs before buy returns, so the caller's assertions only see Prefs after
        // this step.
        Screens.idle(0);
    }

    /** A coin pack grants its coins and bonus bomb once per purchase token. */
    @Test
    public void coinPackGrantedOnce() throws Exception {
        int coins = p.coins(), bombs = p.booster(1);
        buy("coins_medium", "t1");
        assertEquals(coins + 5000, p.coins());
        assertEquals(bombs + 1, p.booster(1));
        // The same token "t1" is used again, and restore is then run, to show that replaying a
        // token grants nothing: with 1000 coins at the start the balance is 6000 after the first
        // buy and still 6000 here.
        buy("coins_medium", "t1");
        bm.restore();
        assertEquals(coins + 5000, p.coins());
        assertEquals(bombs + 1, p.booster(1));
    }

    /** The starter pack grants 3000 coins and 2 of each booster and is marked bought. */
    @Test
    public void starterPackGrantsAndIsMarked() throws Exception {
        int coins = p.coins();
        int[] had = new int[5];
        // Booster ids run from 0 to 4, so every kind's count is recorded before the pack is
        // bought.
        for (int b = 0; b < 5; b++) had[b] = p.booster(b);
        buy("starter_pack", "s1");
        assertEquals(coins + 3000, p.coins());
        for (int b = 0; b < 5; b++) assertEquals(had[b] + 2, p.booster(b));
        assertTrue(p.starterPackBought());
    }

    /** Remove ads bought from the open shop: flag set, the menu's banner goes, the row says purchased. */
    @Test
    public void removeAdsHidesMenuBanner() throws Exception {
        ActivityController<MenuActivity> c = Robolectric.buildActivity(MenuActivity.class).setup();
        MenuActivity m = c.get();
        // The ad layer is started with an empty callback, and pause/resume then makes the menu
        // fill its banner container, which must hold exactly one child before the purchase.
        AdManager.get().init(m, () -> { });
        c.pause().resume();
        ViewGroup banner = m.findViewById(R.id.banner_container);
        assertEquals(1, banner.getChildCount());
        // The shop dialog is opened first, so the purchase arrives while it is on screen and its
        // row can be checked for the purchased text.
        m.findViewById(R.id.btn_shop).performClick();
        Screens.idle(0);

        buy("remove_ads", "r1");
        assertTrue(p.adsRemoved());
        assertEquals(0, banner.getChildCount());
        Screens.withText(Screens.root(Screens.dialog()), m.getString(R.string.purchased));
        // A second pause/resume shows that the banner is not added back once adsRemoved is set.
        c.pause().resume();
        assertEquals(0, banner.getChildCount());
    }
}
