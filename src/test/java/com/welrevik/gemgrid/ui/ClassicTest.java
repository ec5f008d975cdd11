package com.welrevik.gemgrid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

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

@RunWith(RobolectricTestRunner.class)
public class ClassicTest {

    private MenuActivity menu;

    @Before
    public void setUp() {
        Screens.reset();
        Prefs p = Prefs.get(RuntimeEnvironment.getApplication());
        p.setTipSeen("howto");
        p.claimDaily();
        menu = Screens.start(MenuActivity.class, new Intent());
    }

    private GameActivity classic() throws Exception {
        Screens.click(menu.getWindow().getDecorView(), menu.getString(R.string.mode_classic));
        Activity a = Screens.follow(menu);
        return (GameActivity) a;
    }

    /** A dragged piece lands where it fits; a full row clears and scores. */
    @Test
    public void dragPlacesPieceAndClearsLine() throws Exception {
        GameActivity a = classic();
        Game g = Play.game(a);
        Piece p = g.tray(0);
        Play.fillRowAround(g.board(), 0, p, 0, 0);
        Play.place(a, 0, 0, 0);
        assertNull(g.tray(0));
        assertTrue(g.score() > 10);
        for (int x = 0; x < 8; x++) assertEquals(Board.EMPTY, g.board().color(x, 0) == Board.EMPTY ? Board.EMPTY : g.board().color(x, 0));
        System.out.println(Screens.describe(a));
    }
}
