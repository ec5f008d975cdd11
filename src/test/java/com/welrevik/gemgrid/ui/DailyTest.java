/*
 * Checks the daily challenge end to end: the menu's daily dialog shows the name and the first goal
 * of Level.daily for today, and Play starts GameActivity in mode 2 with that level's seed. The
 * test then marks goal cells on a board it has filled, and one placement wins. It checks that
 * Prefs records today as done, the daily stat and maxLevel, and that reopening the dialog shows
 * the time until midnight in place of Play. untilMidnight computes that countdown the same way the
 * expected text is formatted.
 */
package com.welrevik.gemgrid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.welrevik.gemgrid.R;
import com.welrevik.gemgrid.core.Board;
import com.welrevik.gemgrid.core.Game;
import com.welrevik.gemgrid.core.Level;
import com.welrevik.gemgrid.economy.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DailyTest {

    private MenuActivity menu;
    private Prefs prefs;

    @Before
    public void setUp() {
        prefs = Screens.returningPlayer();
        menu = Screens.start(MenuActivity.class, new Intent());
    }

    private View daily() {
        Screens.click(menu.getWindow().getDecorView(), menu.getString(R.string.mode_daily));
        return Screens.root(Screens.dialog());
    }

    /** Time left to the next local midnight, as the menu shows it. */
    private static String untilMidnight() {
        // Sets a copy of now to the next day at 00:00:00.000 local time and counts whole minutes
        // up to it, dropping any part of a minute. At 22:15:30 that is 104.5 minutes, which
        // becomes 104 and is shown as "1h 44m".
        long now = System.currentTimeMillis();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now);
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long m = (c.getTimeInMillis() - now) / 60_000L;
        return String.format(Locale.US, "%dh %02dm", m / 60, m % 60);
    }

    /** Menu -> today's goals -> play mode 2 -> win marks the day done -> menu shows when the next comes. */
    @Test
    public void playAndWinToday() throws Exception {
        Level lv = Level.daily(Prefs.today());
        View d = daily();
        Screens.withText(d, menu.getString(R.string.mode_daily));
        // Picks the lowest goal index the level uses, which is the goal the dialog is expected to
        // show.
        int goal = 0;
        while (!lv.hasGoal(goal)) goal++;
        Screens.withText(d, menu.getString(MapActivity.GOAL_TEXT[goal], Ui.num(lv.targets[goal])));
        Screens.click(d, menu.getString(R.string.play));
        GameActivity a = (GameActivity) Screens.follow(menu);
        Game g = Play.game(a);
        assertEquals(2, g.mode);
        assertEquals(lv.seed, g.level.seed);

        // One move that clears the whole board and takes every goal's cells with it.
        AdventureTest.fillAllBut(g);
        Board b = g.board();
        // Only goal indices above 0 get marked cells. Cells are walked from (7,7) leftward and
        // then up one row at a time, skipping empty ones, until lv.targets[goal] cells are marked.
        // With a target of 3 and a full bottom row, the marked cells are (7,7), (6,7) and (5,7).
        for (int i = 0, n = 0; goal > 0 && n < lv.targets[goal]; i++) {
            int x = 7 - i % 8, y = 7 - i / 8;
            if (!b.filled(x, y)) continue;
            if (goal == Level.GOAL_GEMS) b.setGem(x, y, true);
            else if (goal == Level.GOAL_ICE) b.setIce(x, y, 1);
            else if (goal == Level.GOAL_STONES) b.set(x, y, Board.STONE);
            n++;
        }
        // The day must not already be done, so the later equality check proves that the win set
        // it.
        assertFalse(prefs.dailyChallengeDone() == Prefs.today());
        Play.place(a, 0, 0, 0);
        assertTrue(g.isWon());
        // 1200 ms of idle time lets the win dialog appear before it is read.
        Screens.idle(1200);
        View w = Screens.root(Screens.dialog());
        Screens.withText(w, a.getString(R.string.daily_complete));
        assertEquals(Prefs.today(), prefs.dailyChallengeDone());
        assertEquals(1, prefs.stat("daily_challenges"));
        assertEquals(1, prefs.maxLevel());
        Screens.click(w, a.getString(R.string.home));
        assertTrue(a.isFinishing());

        // The countdown is taken before and after opening the dialog, so the check still passes if
        // a minute boundary falls while the dialog opens.
        String before = untilMidnight();
        View done = daily();
        String after = untilMidnight();
        Screens.withText(done, menu.getString(R.string.daily_done));
        java.util.List<String> shown = Screens.texts(done);
        assertTrue(shown.toString(), shown.contains(menu.getString(R.string.daily_next_in, before))
                || shown.contains(menu.getString(R.string.daily_next_in, after)));
        // Once the day is done, the dialog must not offer Play again.
        assertFalse(shown.contains(menu.getString(R.string.play)));
    }
}
