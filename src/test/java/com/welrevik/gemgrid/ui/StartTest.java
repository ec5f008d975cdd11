/*
 * Launches the app from its launcher intent as a first run would, waits out the splash and follows
 * it to the menu. The menu must fill its banner slot and show the How to play dialog. The test
 * pages through that dialog to OK, which must record the tip as seen and close it. A second menu
 * start then shows the daily reward dialog instead. setUp clears the singletons so that each run
 * begins with fresh Prefs.
 */
package com.welrevik.gemgrid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import com.welrevik.gemgrid.economy.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() { Screens.reset(); }

    /** The launcher intent opens the splash, then the menu; a first launch shows How to play. */
    @Test
    public void launcherOpensMenuAndHowToPlay() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Resolving the launcher activity through the package manager ties the test to the
        // manifest rather than to a named class.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Screens.start(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch);
        assertTrue(splash instanceof SplashActivity);
        // 1700 ms of looper clock lets the splash start the next activity; follow throws if
        // nothing was started.
        Screens.idle(1700);
        Activity menu = Screens.follow(splash);
        assertTrue(menu instanceof MenuActivity);
        // Only child 0 is checked, and it must exist once the menu is up.
        View banner = ((ViewGroup) menu.findViewById(com.welrevik.gemgrid.R.id.banner_container)).getChildAt(0);
        System.out.println("Screen reached: " + Screens.describe(menu) + ", banner slot: " + banner);
        assertTrue(banner != null);

        Dialog howTo = Screens.dialog();
        System.out.println("Dialog: " + Screens.texts(Screens.root(howTo)));
        Screens.withText(Screens.root(howTo), app.getString(com.welrevik.gemgrid.R.string.how_to_play));
        // Each page must show "page n of 3"; pages 1 and 2 go on with Next, and page 3 closes with
        // OK.
        for (int page = 1; page <= 3; page++) {
            Screens.withText(Screens.root(howTo), app.getString(com.welrevik.gemgrid.R.string.page_n, page, 3));
            Screens.click(Screens.root(howTo), app.getString(page < 3 ? com.welrevik.gemgrid.R.string.next
                    : com.welrevik.gemgrid.R.string.ok));
        }
        assertTrue(Prefs.get(app).tipSeen("howto"));
        assertEquals(null, Screens.dialog());

        // A later launch offers the daily reward instead.
        Screens.start(MenuActivity.class, new Intent());
        // The tip is now seen and no daily claim has been made, so this start shows the reward
        // dialog.
        Screens.withText(Screens.root(Screens.dialog()), app.getString(com.welrevik.gemgrid.R.string.daily_reward));
    }
}
