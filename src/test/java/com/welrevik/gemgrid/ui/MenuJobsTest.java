/*
 * Checks the menu's side jobs: the daily reward calendar, the shop's boosters and free coins and
 * its in-app rows, achievements, settings, the starter-pack and rate-us prompts, and the click
 * sound. setUp calls Screens.reset, keeps the Prefs instance and marks the "howto" tip as seen
 * before any menu starts. Most tests call claimDaily first, so the calendar does not open by
 * itself on launch. The first two tests rely on it opening. shows searches a view tree for an
 * image made from a given drawable resource.
 */
package com.welrevik.gemgrid.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welrevik.gemgrid.R;
import com.welrevik.gemgrid.ads.AdManager;
import com.welrevik.gemgrid.audio.SoundManager;
import com.welrevik.gemgrid.billing.BillingManager;
import com.welrevik.gemgrid.config.GameConfig;
import com.welrevik.gemgrid.economy.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private Prefs p;

    @Before
    public void setUp() {
        Screens.reset();
        p = Prefs.get(app);
        p.setTipSeen("howto");
    }

    private MenuActivity menu() {
        return Screens.start(MenuActivity.class, new Intent());
    }

    /** Clicks the menu button labelled {@code label} and returns the dialog it opened. */
    private View open(MenuActivity m, int label) {
        Screens.click(m.getWindow().getDecorView(), s(label));
        return Screens.root(Screens.dialog());
    }

    private String s(int res, Object... args) { return app.getString(res, args); }

    /** Whether a shown ImageView under {@code v} displays drawable {@code res}. */
    static boolean shows(View v, int res) {
        // An invisible view returns false at once, so nothing under a hidden parent counts as
        // shown.
        if (v.getVisibility() != View.VISIBLE) return false;
        // The Robolectric shadow records which resource id each drawable was created from, and
        // that id is what gets compared.
        if (v instanceof ImageView && ((ImageView) v).getDrawable() != null
                && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == res) return true;
        // Children are searched depth-first, and the search stops at the first match.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i), res)) return true;
        return false;
    }

    /** A later launch opens the calendar by itself; claiming pays today's coins once. */
    @Test
    public void dailyRewardClaimedOnce() {
        MenuActivity m = menu();
        // This test never claims the reward before starting the menu, so the calendar dialog must
        // already be open on launch.
        View cal = Screens.root(Screens.dialog());
        Screens.withText(cal, s(R.string.daily_reward));
        int coins = p.coins(), hammers = p.booster(0);
        Screens.click(cal, s(R.string.claim));
        // Day one pays DAILY_REWARD[0] coins and no hammer.
        assertEquals(coins + GameConfig.DAILY_REWARD[0], p.coins());
        assertEquals(hammers, p.booster(0));
        assertEquals(View.GONE, m.findViewById(R.id.dot_daily).getVisibility());
        Screens.withText(Screens.root(Screens.dialog()),
                s(R.string.you_won, s(R.string.reward_coins, GameConfig.DAILY_REWARD[0])));
        // The reward popup is closed first, so that open finds the calendar as the top dialog.
        Screens.dialog().dismiss();

        View again = open(m, R.string.daily_reward);
        assertFalse(Screens.texts(again).contains(s(R.string.claim)));
        Screens.withText(again, s(R.string.come_back_tomorrow));
        assertEquals(coins + GameConfig.DAILY_REWARD[0], p.coins());
    }

    /** The 7th day of a streak also gives one of every booster. */
    @Test
    public void seventhDayGivesAllBoosters() {
        // Writes yesterday as the last claim day and a streak of 6 straight into the "gem_grid"
        // preferences, so today is day 7 and pays DAILY_REWARD[6].
        app.getSharedPreferences("gem_grid", Context.MODE_PRIVATE).edit()
                .putLong("daily_day", Prefs.today() - 1).putInt("daily_streak", 6).apply();
        int coins = p.coins();
        int[] had = new int[5];
        for (int b = 0; b < 5; b++) had[b] = p.booster(b);
        menu();
        Screens.click(Screens.root(Screens.dialog()), s(R.string.claim));
        assertEquals(coins + GameConfig.DAILY_REWARD[6], p.coins());
        for (int b = 0; b < 5; b++) assertEquals(had[b] + 1, p.booster(b));
        Screens.withText(Screens.root(Screens.dialog()), s(R.string.you_won,
                s(R.string.reward_coins, GameConfig.DAILY_REWARD[6]) + " + " + s(R.string.all_boosters)));
    }

    /** Boosters for coins; too few coins change nothing; free coins for ads, 5 a day. */
    @Test
    public void shopSellsBoostersAndFreeCoins() throws Exception {
        p.claimDaily();
        MenuActivity m = menu();
        AdManager.get().init(m, () -> { });
        for (int i = 0; i < 200 && !AdManager.get().isRewardedReady(); i++) { Thread.sleep(10); Screens.idle(10); }
        View shop = open(m, R.string.shop_title);
        int hammers = p.booster(0);
        // The booster row is clicked by its price text, and the coin check expects a balance of
        // 300 before the purchase.
        Screens.click(shop, Ui.num(GameConfig.BOOSTER_PRICE[0]));
        assertEquals(300 - GameConfig.BOOSTER_PRICE[0], p.coins());
        assertEquals(hammers + 1, p.booster(0));
        Screens.withText(shop, s(R.string.owned_n, hammers + 1));
        Screens.withText(m.getWindow().getDecorView(), Ui.coins(p.coins()));

        // Sets the balance to exactly one coin below the bomb price, so the purchase must fail and
        // change nothing.
        p.addCoins(-p.coins() + GameConfig.BOOSTER_PRICE[1] - 1);
        int bombs = p.booster(1);
        Screens.click(shop, Ui.num(GameConfig.BOOSTER_PRICE[1]));
        assertEquals(GameConfig.BOOSTER_PRICE[1] - 1, p.coins());
        assertEquals(bombs, p.booster(1));

        int coins = p.coins();
        // Six ads are watched but only five pay 60 each, adding 300 in total, after which
        // freeCoinsLeftToday is 0.
        for (int i = 0; i < 6; i++) Screens.click(shop, s(R.string.watch_ad_coins, 60));
        assertEquals(coins + 5 * 60, p.coins());
        assertEquals(0, p.freeCoinsLeftToday());
    }

    /** The in-app rows show their prices; the stand-in sells nothing, restore keeps ads on. */
    @Test
    public void shopListsInAppProducts() {
        p.claimDaily();
        BillingManager bm = BillingManager.get();
        bm.init(app);
        MenuActivity m = menu();
        View shop = open(m, R.string.shop_title);
        for (String id : new String[]{"coins_small", "coins_medium", "coins_large", "starter_pack", "remove_ads"})
            Screens.withText(shop, bm.price(id));
        Screens.withText(shop, s(R.string.reward_coins, 15000));
        Screens.withText(shop, s(R.string.starter_pack));
        Screens.withText(shop, s(R.string.remove_ads));
        int coins = p.coins();
        // Clicking the two buy rows and then restore must leave the coins, starterPackBought and
        // adsRemoved as they were before.
        Screens.click(shop, bm.price("coins_small"));
        Screens.click(shop, bm.price("starter_pack"));
        Screens.click(Screens.root(Screens.dialog()), s(R.string.restore_purchases));
        assertEquals(coins, p.coins());
        assertFalse(p.starterPackBought());
        assertFalse(p.adsRemoved());
    }

    /** Claiming a reached achievement pays its coins and shows its badge, once. */
    @Test
    public void achievementClaimedOnce() {
        p.claimDaily();
        // One cleared line is enough to reach a claimable achievement, which the menu's dot must
        // show.
        p.addStat("lines", 1);
        MenuActivity m = menu();
        assertEquals(View.VISIBLE, m.findViewById(R.id.dot_achievements).getVisibility());
        int coins = p.coins();
        Screens.click(open(m, R.string.achievements_title), s(R.string.claim));
        // This claim pays 50 coins, and the popup shows badge_01.
        assertEquals(coins + 50, p.coins());
        View popup = Screens.root(Screens.dialog());
        Screens.withText(popup, s(R.string.you_won, s(R.string.reward_coins, 50)));
        assertTrue(shows(popup, R.drawable.badge_01));
        Screens.dialog().dismiss();
        assertEquals(View.GONE, m.findViewById(R.id.dot_achievements).getVisibility());

        View list = open(m, R.string.achievements_title);
        assertFalse(Screens.texts(list).contains(s(R.string.claim)));
        // After the claim the row shows a check mark instead of the Claim button.
        assertTrue(shows(list, R.drawable.ic_check));
    }

    /** Toggles flip their setting and image; how to play opens; the picked theme reaches the game. */
    @Test
    public void settingsToggleHowToAndTheme() throws Exception {
        p.claimDaily();
        MenuActivity m = menu();
        View set = open(m, R.string.settings_title);
        // The settings dialog is kept here because the how-to dialog opened from it becomes the
        // top dialog.
        Dialog sd = Screens.dialog();
        assertTrue(shows(set, R.drawable.tg_sound_on));
        Screens.click(set, s(R.string.sound));
        assertFalse(p.sound());
        assertTrue(shows(set, R.drawable.tg_sound_off));

        Screens.click(set, s(R.string.how_to_play));
        Screens.withText(Screens.root(Screens.dialog()), s(R.string.page_n, 1, 3));
        Screens.dialog().dismiss();

        Screens.click(set, s(R.string.theme_wood));
        // The wood theme is stored as theme 1, and GameActivity's private themeId and its
        // background must both follow it.
        assertEquals(1, p.theme());
        sd.dismiss();
        Screens.click(m.getWindow().getDecorView(), s(R.string.mode_classic));
        GameActivity g = (GameActivity) Screens.follow(m);
        assertEquals(1, (int) Screens.<Integer>get(g, "themeId"));
        assertTrue(shows(g.findViewById(R.id.game_bg), R.drawable.bg_game_wood));
    }

    /** The starter pack is offered once after 8 games, then rate-us once, 600 ms after resume. */
    @Test
    public void starterPackThenRateUsOnResume() {
        p.claimDaily();
        // Eight games recorded is the point at which the starter-pack offer is expected.
        p.addStat("games", 8);
        BillingManager.get().init(app);
        menu();
        // Nothing may show at 400 ms and the offer must be there by 600 ms, which pins the delay
        // after resume.
        Screens.idle(400);
        assertNull(Screens.dialog());
        Screens.idle(200);
        View offer = Screens.root(Screens.dialog());
        Screens.withText(offer, s(R.string.starter_pack));
        assertFalse(Screens.texts(offer).contains(s(R.string.rate_us)));
        Screens.click(offer, s(R.string.later));

        // A second menu start shows rate-us instead of the offer, and a third start shows neither.
        menu();
        Screens.idle(600);
        View rate = Screens.root(Screens.dialog());
        Screens.withText(rate, s(R.string.rate_us));
        Screens.click(rate, s(R.string.later));

        menu();
        Screens.idle(600);
        assertNull(Screens.dialog());
    }

    /** A click plays the button sound while sound is on, and not once it is switched off. */
    @Test
    public void clickSoundFollowsSetting() {
        p.claimDaily();
        MenuActivity m = menu();
        // Uses the application context to reach the same SoundManager pool that the menu plays
        // through.
        ShadowSoundPool pool = shadowOf(Screens.<SoundPool>get(SoundManager.get(app), "pool"));
        open(m, R.string.settings_title);
        assertTrue(pool.wasResourcePlayed(R.raw.sfx_button));
        Screens.click(Screens.root(Screens.dialog()), s(R.string.sound));
        Screens.dialog().dismiss();
        // The record is cleared after the sound is switched off, so only clicks made after that
        // count.
        pool.clearPlayed();
        open(m, R.string.shop_title);
        assertFalse(pool.wasResourcePlayed(R.raw.sfx_button));
    }
}
