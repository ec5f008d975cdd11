package com.welrevik.gemgrid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.welrevik.gemgrid.R;
import com.welrevik.gemgrid.core.Board;
import com.welrevik.gemgrid.core.Game;
import com.welrevik.gemgrid.core.Piece;
import com.welrevik.gemgrid.economy.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Time Rush: the 90 s clock, +3 s a line, auto-pause on leaving, time up. */
@RunWith(RobolectricTestRunner.class)
public class TimeRushTest {

    private MenuActivity menu;

    @Before
    public void setUp() {
        Prefs p = Screens.returningPlayer();
        menu = Screens.start(MenuActivity.class, new Intent());
        Screens.click(menu.getWindow().getDecorView(), menu.getString(R.string.mode_time_rush));
    }

    /** Moves the clock's last tick back, as if that much time had gone by. */
    private static void away(GameActivity a, long ms) {
        Screens.set(GameActivity.class, a, "lastTick", Screens.<Long>get(a, "lastTick") - ms);
    }

    private List<String> shown() { return Screens.texts(Screens.root(Screens.dialog())); }

    /** The menu's button opens mode 3 with a 90 s clock; a line adds 3 s; time up ends the run. */
    @Test
    public void clockAddsTimePerLineAndTimeUpEndsRun() throws Exception {
        GameActivity a = (GameActivity) Screens.follow(menu);
        Game g = Play.game(a);
        assertEquals(Game.TIME_RUSH, g.mode);
        assertEquals(View.VISIBLE, a.findViewById(R.id.time_bar).getVisibility());
        assertEquals("1:30", ((TextView) a.findViewById(R.id.time_text)).getText().toString());

        Piece p = g.tray(0);
        Play.fillRowAround(g.board(), 0, p, 0, 0);
        // The clock counts wall time since lastTick, so the bounds allow for the time the drag took.
        long since = Screens.get(a, "lastTick");
        float before = g.timeLeft();
        Play.place(a, 0, 0, 0);
        for (int x = 0; x < 8; x++) assertEquals(Board.EMPTY, g.board().color(x, 0));
        float lost = (System.currentTimeMillis() - since) / 1000f;
        assertTrue(g.timeLeft() + " after " + before, g.timeLeft() <= before + 3.01f
                && g.timeLeft() >= before + 3 - lost - 0.01f);

        away(a, 95_000);
        Screens.idle(1000);
        assertEquals(0f, g.timeLeft(), 0f);
        List<String> t = shown();
        assertTrue(t.toString(), t.contains(menu.getString(R.string.time_up)));
        assertEquals("0:00", ((TextView) a.findViewById(R.id.time_text)).getText().toString());
    }

    /** Leaving a run pauses the clock and shows the pause menu on return; Resume restarts it. */
    @Test
    public void leavingAutoPausesAndShowsPauseOnReturn() {
        ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup();
        GameActivity a = c.get();
        Game g = Play.game(a);
        c.pause();
        float left = g.timeLeft();
        away(a, 60_000);
        c.resume();
        Screens.idle(1000);
        assertEquals(left, g.timeLeft(), 0f);
        assertTrue(shown().contains(menu.getString(R.string.paused)));
        Screens.click(Screens.root(Screens.dialog()), menu.getString(R.string.resume));
        Screens.idle(1000);
        assertTrue(g.timeLeft() + " of " + left, g.timeLeft() <= left && g.timeLeft() > left - 1);
        away(a, 5000);
        Screens.idle(200);
        assertEquals(left - 5, g.timeLeft(), 1f);
    }
}
