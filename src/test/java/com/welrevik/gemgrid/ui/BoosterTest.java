/*
 * Checks the five boosters in GameActivity's booster bar: hammer 0, bomb 1, rotate 2, refresh 3
 * and undo 4, as the tests name them. setUp opens the menu, clicks Classic, follows the launched
 * GameActivity and keeps its Game, so every test starts on a fresh Classic run. Counts are read
 * from Prefs and compared with GameConfig.STARTING_BOOSTERS. use clicks a slot and idles 50 ms;
 * armed reads the game view's private targetMode flag. The last test also checks the buy-one
 * dialog shown for an empty slot.
 */
package com.welrevik.gemgrid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.welrevik.gemgrid.R;
import com.welrevik.gemgrid.config.GameConfig;
import com.welrevik.gemgrid.core.Board;
import com.welrevik.gemgrid.core.Game;
import com.welrevik.gemgrid.core.Piece;
import com.welrevik.gemgrid.economy.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BoosterTest {

    private Prefs prefs;
    private GameActivity a;
    private Game g;

    @Before
    public void setUp() throws Exception {
        prefs = Screens.returningPlayer();
        MenuActivity menu = Screens.start(MenuActivity.class, new Intent());
        Screens.click(menu.getWindow().getDecorView(), menu.getString(R.string.mode_classic));
        a = (GameActivity) Screens.follow(menu);
        g = Play.game(a);
    }

    /**
     * The bar's child index is used as the booster id, so the order of the slots in the layout
     * must match the booster ids.
     */
    private View booster(int id) {
        return ((ViewGroup) a.findViewById(R.id.booster_bar)).getChildAt(id);
    }

    private void use(int id) {
        booster(id).performClick();
        Screens.idle(50);
    }

    /**
     * Reads the field by the name "targetMode"; renaming that field in the view breaks these
     * tests.
     */
    private boolean armed() { return Screens.<Boolean>get(Play.view(a), "targetMode"); }

    /** Hammer and bomb arm a target mode: a filled cell is hit and one booster used; an empty cell keeps it armed. */
    @Test
    public void hammerAndBombTargetCells() {
        Board b = g.board();
        // Value 0 is a filled cell of colour 0, which gives the hammer a target at (3,3).
        b.set(3, 3, 0);
        use(0);
        assertTrue(armed());
        Piece p = g.tray(0);
        // While a booster is armed a drag must be ignored: the same tray object stays in slot 0
        // and (0,0) stays empty.
        Play.place(a, 0, 0, 0);               // no drag while targeting
        assertSame(p, g.tray(0));
        assertFalse(b.filled(0, 0));
        Play.tapCell(a, 6, 6);                // empty: stays armed, nothing used
        assertTrue(armed());
        assertEquals(GameConfig.STARTING_BOOSTERS[0], prefs.booster(0));
        Play.tapCell(a, 3, 3);
        assertFalse(b.filled(3, 3));
        assertFalse(armed());
        assertEquals(GameConfig.STARTING_BOOSTERS[0] - 1, prefs.booster(0));

        // i % 8 and i / 8 go over all 64 cells row by row, so the board is completely full before
        // the bomb.
        for (int i = 0; i < 64; i++) b.set(i % 8, i / 8, 0);
        use(1);
        Play.tapCell(a, 4, 4);
        // The bomb at (4,4) clears the 3x3 square from (3,3) to (5,5), so 64 - 9 = 55 cells stay
        // filled.
        assertEquals(55, b.filledCount());
        for (int y = 3; y <= 5; y++) for (int x = 3; x <= 5; x++) assertFalse(b.filled(x, y));
        assertEquals(0, prefs.booster(1));
        // Once the count reaches 0, the slot's first text turns into "+" instead of a number.
        assertEquals("+", Screens.texts(booster(1)).get(0));
    }

    /** Rotate turns every tray piece, refresh deals a new tray, undo takes back the last placement. */
    @Test
    public void rotateRefreshUndo() {
        Piece[] old = {g.tray(0), g.tray(1), g.tray(2)};
        use(2);
        // rotated() returns a new piece, so the pieces are compared through toString rather than
        // by identity.
        for (int i = 0; i < 3; i++) assertEquals(old[i].rotated().toString(), g.tray(i).toString());
        assertEquals(GameConfig.STARTING_BOOSTERS[2] - 1, prefs.booster(2));

        Piece first = g.tray(0);
        use(3);
        // Only slot 0 is checked, and only by identity, so a refresh that deals an equal-looking
        // piece still passes.
        assertNotSame(first, g.tray(0));
        assertEquals(GameConfig.STARTING_BOOSTERS[3] - 1, prefs.booster(3));

        // Undo with no placement made must leave the count unchanged.
        use(4);                               // nothing to undo yet
        assertEquals(GameConfig.STARTING_BOOSTERS[4], prefs.booster(4));
        Piece p = g.tray(0);
        Play.place(a, 0, 0, 0);
        assertNull(g.tray(0));
        assertTrue(g.score() > 0);
        use(4);
        assertSame(p, g.tray(0));
        // Undo must also roll back the score and the board to what they were before the placement,
        // and here that is a score of 0 and an empty board.
        assertEquals(0, g.score());
        assertTrue(g.board().isEmpty());
        assertEquals(GameConfig.STARTING_BOOSTERS[4] - 1, prefs.booster(4));
    }

    /** An empty booster offers one for its price, and refuses without enough coins. */
    @Test
    public void emptyBoosterOffersPurchase() {
        // Both slots are driven down by 9, so the later check that one purchase leaves a count of
        // 1 depends on these counts reaching 0 here.
        prefs.addBooster(1, -9);
        prefs.addBooster(0, -9);
        int coins = prefs.coins();
        use(1);
        // Tapping an empty slot opens the offer and does not arm targeting.
        assertFalse(armed());
        View d = Screens.root(Screens.dialog());
        Screens.click(d, a.getString(R.string.buy_for, Ui.coins(GameConfig.BOOSTER_PRICE[1])));
        assertEquals(1, prefs.booster(1));
        assertEquals(coins - GameConfig.BOOSTER_PRICE[1], prefs.coins());
        assertNull(Screens.dialog());
        assertEquals("1", Screens.texts(booster(1)).get(0));

        // This sets the balance to exactly one coin below the hammer price: with a price of 100
        // and 260 coins it adds -161, which leaves 99.
        prefs.addCoins(GameConfig.BOOSTER_PRICE[0] - 1 - prefs.coins());
        use(0);
        d = Screens.root(Screens.dialog());
        Screens.click(d, a.getString(R.string.buy_for, Ui.coins(GameConfig.BOOSTER_PRICE[0])));
        assertEquals(0, prefs.booster(0));
        assertEquals(GameConfig.BOOSTER_PRICE[0] - 1, prefs.coins());
        // A refused purchase leaves the dialog open and changes neither the count nor the coins.
        assertTrue(Screens.dialog() != null);
    }
}
