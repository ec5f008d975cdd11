/*
 * Drives the menu's lucky spin dialog through real clicks and checks what each spin grants, using
 * Prefs counters read before and after. The free spin must pay the prize that the wheel's final
 * rotation leaves under the pointer. After that, three ad spins are spent one by one until only
 * the "tomorrow" button is left. Screens.idle moves the looper clock forward so each spin
 * animation can finish.
 */
package com.welrevik.gemgrid.ui;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.welrevik.gemgrid.R;
import com.welrevik.gemgrid.ads.AdManager;
import com.welrevik.gemgrid.config.GameConfig;
import com.welrevik.gemgrid.core.WheelMath;
import com.welrevik.gemgrid.economy.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpinTest {

    /**
     * Depth-first search that returns the first WheelView found under v, or null when there is
     * none.
     */
    private static WheelView wheel(View v) {
        if (v instanceof WheelView) return (WheelView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WheelView w = wheel(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        return null;
    }

    /** The free spin grants the prize under the pointer; then 3 ad spins; then "tomorrow". */
    @Test
    public void freeSpinThenAdSpinsThenTomorrow() throws Exception {
        Prefs p = Screens.returningPlayer();
        MenuActivity m = Screens.start(MenuActivity.class, new Intent());
        AdManager.get().init(m, () -> { });
        // Runs real sleep and looper time together, in up to 200 rounds of 10 ms, so the rewarded
        // ad gets a chance to load before the ad spins are clicked.
        for (int i = 0; i < 200 && !AdManager.get().isRewardedReady(); i++) { Thread.sleep(10); Screens.idle(10); }
        Screens.click(m.getWindow().getDecorView(), m.getString(R.string.lucky_spin));
        View d = Screens.root(Screens.dialog());
        WheelView wheel = wheel(d);
        int coins = p.coins();
        int[] had = new int[5];
        for (int b = 0; b < 5; b++) had[b] = p.booster(b);

        Screens.click(d, m.getString(R.string.free_spin));
        assertTrue(wheel.isSpinning());
        // A second click while the wheel is turning must not start another spin, so the spin count
        // stays at 1.
        Screens.click(d, m.getString(R.string.free_spin));
        assertEquals(1, p.stat("spins"));
        assertEquals(3, p.adSpinsLeftToday());
        // 4500 ms of looper clock lets the spin animation end and the prize be granted.
        Screens.idle(4500);
        assertFalse(wheel.isSpinning());

        // The prize row comes from the slice, out of 8, under the final rotation. Column 0 is
        // coins, and column 1 is the index of the one booster that gains exactly one.
        int[] prize = GameConfig.WHEEL_PRIZES[WheelMath.sliceAt(Screens.<Float>get(wheel, "rotation"), 8)];
        assertEquals(coins + prize[0], p.coins());
        for (int b = 0; b < 5; b++) assertEquals(had[b] + (b == prize[1] ? 1 : 0), p.booster(b));
        Screens.withText(d, m.getString(R.string.you_won, Dialogs.rewardText(m, prize[0], prize[1], 1)));
        assertEquals(View.GONE, m.findViewById(R.id.dot_wheel).getVisibility());

        // Each ad spin lowers the remaining count by one (3 to 2 to 1 to 0), so the spin total
        // ends at 4.
        for (int left = 3; left > 0; left--) {
            Screens.click(d, m.getString(R.string.spin_ad));
            Screens.idle(4500);
            assertEquals(left - 1, p.adSpinsLeftToday());
        }
        assertEquals(4, p.stat("spins"));
        // With no spins left, the button reads spin_tomorrow, and clicking it starts nothing.
        Screens.click(d, m.getString(R.string.spin_tomorrow));
        assertFalse(wheel.isSpinning());
        assertEquals(4, p.stat("spins"));
    }
}
