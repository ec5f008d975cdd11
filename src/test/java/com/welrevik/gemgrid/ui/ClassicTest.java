/*
 * Plays Classic runs by simulated touches and checks scoring, sounds, the end-of-run and revive
 * dialogs, and saving a run. setUp prepares a returning player and starts the menu; classic clicks
 * the mode button and follows the launched GameActivity. stuck writes the Game's private tray and
 * score fields through reflection and places a single dot, so the run becomes stuck with the score
 * one point higher. That is how 1249 turns into the 1250 on the game-over screen. shown and click
 * act on whichever dialog is on top at that moment.
 */
package com.welrevik.gemgrid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.widget.TextView;

import com.welrevik.gemgrid.R;
import com.welrevik.gemgrid.ads.AdManager;
import com.welrevik.gemgrid.audio.SoundManager;
import com.welrevik.gemgrid.core.Board;
import com.welrevik.gemgrid.core.Game;
import com.welrevik.gemgrid.core.Piece;
import com.welrevik.gemgrid.core.Shapes;
import com.welrevik.gemgrid.economy.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Classic runs and revives, from the menu through touches on GameView. */
@RunWith(RobolectricTestRunner.class)
public class ClassicTest {

    private MenuActivity menu;
    private Prefs prefs;

    @Before
    public void setUp() {
        prefs = Screens.returningPlayer();
        menu = Screens.start(MenuActivity.class, new Intent());
    }

    private GameActivity classic() throws Exception {
        Screens.click(menu.getWindow().getDecorView(), menu.getString(R.string.mode_classic));
        return (GameActivity) Screens.follow(menu);
    }

    /**
     * Formats a string resource through the menu activity, so expected texts match what the
     * screens render.
     */
    private String s(int id, Object... args) { return menu.getString(id, args); }

    private List<String> shown() { return Screens.texts(Screens.root(Screens.dialog())); }

    private void click(int id, Object... args) { Screens.click(Screens.root(Screens.dialog()), s(id, args)); }

    /** Empties the board but for one block at (7,3), which no move here reaches or clears. */
    private static void wipe(Board b) {
        // Cell value 0 is a filled block, and every other cell is set to Board.EMPTY.
        for (int y = 0; y < 8; y++) for (int x = 0; x < 8; x++) b.set(x, y, x == 7 && y == 3 ? 0 : Board.EMPTY);
    }

    private boolean played(int res) {
        // Reads SoundManager's private "pool" field; the Robolectric shadow records which raw
        // resources were played.
        SoundPool pool = Screens.get(SoundManager.get(menu), "pool");
        return shadowOf(pool).wasResourcePlayed(res);
    }

    /** Checker board, tray {dot, o3, o3}: the dot goes to (0,0), then nothing fits. */
    private void stuck(GameActivity a, int score) {
        Game g = Play.game(a);
        // Cells where x + y is even are empty and all others are filled, so each empty cell is
        // walled in on all four sides. Only a one-cell piece fits anywhere, and (0,0) is empty
        // because 0 + 0 is even.
        for (int y = 0; y < 8; y++) for (int x = 0; x < 8; x++) g.board().set(x, y, (x + y) % 2 == 0 ? Board.EMPTY : 1);
        int o3 = Shapes.indexByName("o3");
        // Replaces the private tray with a dot and two o3 pieces; the second argument to
        // Shapes.make differs for each.
        Screens.set(Game.class, g, "tray", new Piece[]{Shapes.make(Shapes.indexByName("dot"), 2),
                Shapes.make(o3, 3), Shapes.make(o3, 4)});
        Screens.set(Game.class, g, "score", score);
        Play.place(a, 0, 0, 0);
        // 1100 ms of idle time lets the stuck check and its dialog appear before the caller reads
        // the dialog.
        Screens.idle(1100);
    }

    private static void bandCleared(Game g) {
        assertFalse(g.isOver());
        // Rows 2 to 5 are the band that a revive must leave empty.
        for (int y = 2; y < 6; y++) for (int x = 0; x < 8; x++) assertFalse(g.board().filled(x, y));
    }

    /** Drops land where they fit, lines clear with score and sound; a new tray follows. */
    @Test
    public void dragPlacesPieceClearsLinesAndDealsNewTray() throws Exception {
        GameActivity a = classic();
        Game g = Play.game(a);
        Board b = g.board();
        wipe(b);
        Piece p0 = g.tray(0);
        // Fills row 0 around where p0 will land, so dropping p0 at (0,0) completes exactly that
        // row.
        Play.fillRowAround(b, 0, p0, 0, 0);
        Play.place(a, 0, 0, 0);
        assertNull(g.tray(0));
        for (int x = 0; x < 8; x++) assertFalse(b.filled(x, 0));
        // One line scores the piece's cell count plus 10, so a 4-cell piece gives 14.
        assertEquals(p0.size() + 10, g.score());
        assertEquals(1, prefs.stat("lines"));
        assertTrue(played(R.raw.sfx_line_1));
        // The HUD is read only after 2000 ms of idle time, so the score text has settled.
        Screens.idle(2000);
        assertEquals(Ui.num(g.score()), ((TextView) a.findViewById(R.id.hud_score)).getText().toString());

        // A second clear in a row is a streak: more points, the next line sound.
        wipe(b);
        Piece p1 = g.tray(1);
        // Placing at y = 8 - height puts the piece's bottom edge on row 7, the row that was filled
        // around it.
        Play.fillRowAround(b, 7, p1, 0, 8 - p1.height);
        int score = g.score();
        Play.place(a, 1, 0, 8 - p1.height);
        // A second clear in a row adds 20 instead of 10, and best_streak becomes 2.
        assertEquals(score + p1.size() + 20, g.score());
        assertTrue(played(R.raw.sfx_line_2));
        assertEquals(2, prefs.stat("best_streak"));

        // A drop where the piece does not fit changes nothing.
        Piece p2 = g.tray(2);
        wipe(b);
        // Blocks the piece's first cell at the origin; filledCount is 2 because the (7,3) block
        // from wipe is still there.
        b.set(p2.cellX(0), p2.cellY(0), 0);
        score = g.score();
        Play.place(a, 2, 0, 0);
        assertSame(p2, g.tray(2));
        assertEquals(score, g.score());
        assertEquals(2, b.filledCount());
        assertTrue(played(R.raw.sfx_invalid));

        // With the blocker gone, p2 fits, the tray runs out, and a fresh set of three is dealt.
        b.set(p2.cellX(0), p2.cellY(0), Board.EMPTY);
        Play.place(a, 2, 0, 0);
        for (int i = 0; i < 3; i++) assertNotNull(g.tray(i));
    }

    /** Stuck -> revive offer -> no thanks -> game over with best and coins; Retry; Home. */
    @Test
    public void stuckThenNoThanksEndsRunWithScoreBestAndCoins() throws Exception {
        GameActivity a = classic();
        stuck(a, 1249);
        assertTrue(shown().contains(s(R.string.no_space)));
        click(R.string.no_thanks);
        Screens.idle(400);
        List<String> t = shown();
        assertTrue(t.toString(), t.containsAll(List.of(s(R.string.game_over), s(R.string.new_best),
                s(R.string.score_n, Ui.num(1250)), s(R.string.coins_plus, Ui.coins(24)))));
        // The test expects a balance of 300 before the run ends, so 1250 points must pay exactly
        // 24 coins.
        assertEquals(300 + 24, prefs.coins());
        assertEquals(1250, prefs.best(0));

        click(R.string.retry);
        assertNull(Screens.dialog());
        assertEquals(0, Play.game(a).score());
        stuck(a, 48);
        click(R.string.no_thanks);
        Screens.idle(400);
        t = shown();
        assertTrue(t.toString(), t.contains(s(R.string.score_n, Ui.num(49))));
        // A run of 49 points below the best of 1250 must show neither the new-best text nor a zero
        // coin line.
        assertFalse(t.toString(), t.contains(s(R.string.new_best)) || t.contains(s(R.string.coins_plus, Ui.coins(0))));
        assertEquals(324, prefs.coins());
        assertEquals(1250, prefs.best(0));
        click(R.string.home);
        assertTrue(a.isFinishing());
    }

    /** Job 2: Pause -> Home keeps the run; Classic again resumes the same board and score. */
    @Test
    public void pauseHomeKeepsRunAndClassicResumesIt() throws Exception {
        GameActivity a = classic();
        Play.place(a, 0, 0, 0);
        String run = Play.game(a).toJson();
        a.findViewById(R.id.btn_pause).performClick();
        Screens.idle(50);
        click(R.string.home);
        assertTrue(a.isFinishing());
        // The saved run must equal the Game's JSON from before the pause, so the board and score
        // come back unchanged.
        assertEquals(run, prefs.savedRun());

        GameActivity b = classic();
        assertEquals(run, Play.game(b).toJson());
        assertTrue(Play.game(b).score() > 0);
    }

    /** Revive for 200 coins clears the middle band, needs the coins, and works once per game. */
    @Test
    public void reviveForCoinsOncePerGame() throws Exception {
        GameActivity a = classic();
        // Spending 200 leaves 100, which the check after the failed revive confirms, one hundred
        // short of the price.
        prefs.spendCoins(200);
        stuck(a, 0);
        click(R.string.revive_coins, Ui.coins(200));
        assertEquals(s(R.string.not_enough_coins), ShadowToast.getTextOfLatestToast());
        assertTrue(shown().contains(s(R.string.no_space)));
        assertEquals(100, prefs.coins());

        prefs.addCoins(100);
        // Adding 100 brings the balance to exactly 200, so the revive takes it down to 0.
        click(R.string.revive_coins, Ui.coins(200));
        assertNull(Screens.dialog());
        assertEquals(0, prefs.coins());
        bandCleared(Play.game(a));

        // A second stuck state in the same game goes straight to game over without another revive
        // offer.
        stuck(a, 0);
        List<String> t = shown();
        assertTrue(t.toString(), t.contains(s(R.string.game_over)) && !t.contains(s(R.string.no_space)));
    }

    /** Revive for a rewarded ad. */
    @Test
    public void reviveForRewardedAd() throws Exception {
        AdManager.get().init(menu, () -> { });
        // Polls up to 200 times, sleeping 10 ms and idling 10 ms each time, until a rewarded ad is
        // ready.
        for (int i = 0; i < 200 && !AdManager.get().isRewardedReady(); i++) { Thread.sleep(10); Screens.idle(10); }
        GameActivity a = classic();
        stuck(a, 0);
        click(R.string.revive_ad);
        assertNull(Screens.dialog());
        bandCleared(Play.game(a));
        // A revive paid by an ad leaves the coin balance at 300.
        assertEquals(300, prefs.coins());
    }
}
