/*
 * Drives the adventure flow under Robolectric: menu, map, level dialog, game, then the win dialog
 * and the next level. Map nodes are tapped where MapView draws them, using its private nodeX,
 * nodeY and scrollY through reflection. Wins are forced by filling the board around tray piece 0,
 * so one placement clears everything. The tests check stars, coins, unlocking and recorded stars
 * in Prefs, the goals row in the HUD, and that restarting before the win dialog appears earns
 * nothing. They also check that the map re-centres the newest level on resume and that its
 * background covers the whole view.
 */
package com.welrevik.gemgrid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welrevik.gemgrid.R;
import com.welrevik.gemgrid.config.GameConfig;
import com.welrevik.gemgrid.core.Board;
import com.welrevik.gemgrid.core.Game;
import com.welrevik.gemgrid.core.Level;
import com.welrevik.gemgrid.core.Piece;
import com.welrevik.gemgrid.economy.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class AdventureTest {

    private MenuActivity menu;
    private Prefs prefs;

    @Before
    public void setUp() {
        // Each test starts from the menu with the Prefs returned here, which are then used to
        // check coins, stars and unlocks.
        prefs = Screens.returningPlayer();
        menu = Screens.start(MenuActivity.class, new Intent());
    }

    private MapActivity map() throws Exception {
        // Clicks the adventure button by its text, then follows the activity it started.
        Screens.click(menu.getWindow().getDecorView(), menu.getString(R.string.mode_adventure));
        return (MapActivity) Screens.follow(menu);
    }

    private static MapView mapView(MapActivity m) {
        // The map view is taken to be the first child of the map root.
        return (MapView) ((FrameLayout) m.findViewById(R.id.map_root)).getChildAt(0);
    }

    /** Where MapView draws level n's node: {x, y}. */
    private static float[] node(MapView v, int n) throws Exception {
        Method nx = MapView.class.getDeclaredMethod("nodeX", int.class);
        // nodeY also takes the current scroll, so the tap lands where the node is drawn at that
        // moment.
        Method ny = MapView.class.getDeclaredMethod("nodeY", int.class, float.class);
        nx.setAccessible(true);
        ny.setAccessible(true);
        return new float[]{(Float) nx.invoke(v, n), (Float) ny.invoke(v, n, Screens.<Float>get(v, "scrollY"))};
    }

    /** Taps level n's node where MapView draws it. */
    private static void tapLevel(MapActivity m, int n) throws Exception {
        float[] p = node(mapView(m), n);
        Screens.idle(400);                    // past the double-tap window
        Screens.tap(mapView(m), p[0], p[1]);
    }

    /** Images under root drawn from drawable res. */
    static int images(View root, int res) {
        // Counts an ImageView only when its drawable was created from res, and searches every
        // nested ViewGroup.
        if (root instanceof ImageView && ((ImageView) root).getDrawable() != null
                && shadowOf(((ImageView) root).getDrawable()).getCreatedFromResId() == res) return 1;
        int n = 0;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) n += images(((ViewGroup) root).getChildAt(i), res);
        return n;
    }

    /** Fills every cell but those tray piece 0 covers at (0, 0), so placing it clears the whole board. */
    static void fillAllBut(Game g) {
        Board b = g.board();
        Piece p = g.tray(0);
        // Fills every cell with color 0 and clears all gems and ice, so no goal objects are left
        // over.
        for (int i = 0; i < 64; i++) { b.set(i % 8, i / 8, 0); b.setGem(i % 8, i / 8, false); b.setIce(i % 8, i / 8, 0); }
        // The cells the piece covers at offset (0,0) are its own cell coordinates. Placing it
        // there fills every row and column, so the whole board clears.
        for (int i = 0; i < p.size(); i++) b.set(p.cellX(i), p.cellY(i), Board.EMPTY);
    }

    private static String goals(GameActivity a) {
        // Returns the HUD goal texts as one list string, such as "[0/target]".
        return Screens.texts(a.findViewById(R.id.goals_row)).toString();
    }

    /** Map -> unlocked level -> dialog with stars and goals -> play -> win -> stars, coins, next level. */
    @Test
    public void playAndWinLevelOne() throws Exception {
        MapActivity m = map();
        tapLevel(m, 2);                       // locked: nothing opens
        assertNull(Screens.dialog());
        tapLevel(m, 1);
        View d = Screens.root(Screens.dialog());
        // The dialog's title shows the level number.
        Screens.withText(d, m.getString(R.string.level_n, 1));
        Level lv = Level.adventure(1);
        // Index 0 of the targets is the score goal shown in the dialog.
        Screens.withText(d, m.getString(R.string.goal_score, Ui.num(lv.targets[0])));
        // A level that has never been won shows three empty stars.
        assertEquals(3, images(d, R.drawable.ic_star_empty));
        Screens.click(d, m.getString(R.string.play));
        GameActivity a = (GameActivity) Screens.follow(m);
        Game g = Play.game(a);
        assertEquals(1, g.mode);
        assertEquals(1, g.level.number);
        // The score goal is shown as progress over target, starting at 0.
        assertEquals("[0/" + Ui.num(lv.targets[0]) + "]", goals(a));

        int coins = prefs.coins();
        fillAllBut(g);
        Play.place(a, 0, 0, 0);
        assertTrue(g.isWon());
        // Waits long enough for the win dialog to appear.
        Screens.idle(1200);
        View w = Screens.root(Screens.dialog());
        Screens.withText(w, a.getString(R.string.level_complete));
        int s = g.stars();
        // Filled stars match the stars earned, and the rest are empty.
        assertEquals(s, images(w, R.drawable.ic_star));
        assertEquals(3 - s, images(w, R.drawable.ic_star_empty));
        // The coin reward is looked up in a table indexed by the star count.
        int earned = GameConfig.ADVENTURE_STAR_COINS[s];
        Screens.withText(w, a.getString(R.string.coins_plus, Ui.coins(earned)));
        assertEquals(coins + earned, prefs.coins());
        // Winning level 1 unlocks level 2 and records the stars for level 1.
        assertEquals(2, prefs.maxLevel());
        assertEquals(s, prefs.stars(1));
        assertEquals(s, prefs.totalStars());

        Screens.click(w, a.getString(R.string.next));
        // Next starts level 2 in the same game activity.
        assertEquals(2, Play.game(a).level.number);
        Screens.withText(a.getWindow().getDecorView(), a.getString(R.string.level_n, 2));

        // Back on the map, level 1's dialog shows the stars won.
        a.finish();
        // The map is still open under the game, so level 1 can be tapped again.
        tapLevel(m, 1);
        assertEquals(3 - s, images(Screens.root(Screens.dialog()), R.drawable.ic_star_empty));
    }

    /** A gem level shows its gem goal on the map and in the HUD; a cleared gem counts down. */
    @Test
    public void gemGoalCountsDown() throws Exception {
        // Wins are recorded on levels 1 to 3, which unlocks level 4.
        for (int n = 1; n <= 3; n++) prefs.recordWin(n, 1, 1);
        Level lv = Level.adventure(4);
        int gems = lv.targets[Level.GOAL_GEMS];
        // More than one gem is needed, so a countdown by one is visible.
        assertTrue(gems > 1);
        MapActivity m = map();
        tapLevel(m, 4);
        View d = Screens.root(Screens.dialog());
        Screens.withText(d, m.getString(R.string.goal_gems, Ui.num(gems)));
        Screens.click(d, m.getString(R.string.play));
        GameActivity a = (GameActivity) Screens.follow(m);
        Game g = Play.game(a);
        assertEquals(4, g.level.number);
        // A gem goal shows only the count still needed, not progress over target.
        assertEquals("[" + gems + "]", goals(a));

        fillAllBut(g);
        // Puts a gem on a filled cell, which the board clear collects.
        g.board().setGem(7, 7, true);
        Play.place(a, 0, 0, 0);
        assertEquals(1, g.progress(Level.GOAL_GEMS));
        assertEquals("[" + (gems - 1) + "]", goals(a));
    }

    /** Restart from the pause menu before the win shows: the fresh run is not won and earns nothing. */
    @Test
    public void restartBeforeWinShowsLeavesFreshRunUnwon() throws Exception {
        MapActivity m = map();
        tapLevel(m, 1);
        Screens.click(Screens.root(Screens.dialog()), m.getString(R.string.play));
        GameActivity a = (GameActivity) Screens.follow(m);
        int coins = prefs.coins();
        fillAllBut(Play.game(a));
        Play.place(a, 0, 0, 0);
        a.findViewById(R.id.btn_pause).performClick();
        // Restart is chosen from the pause menu after the winning move but before the win dialog
        // appears.
        Screens.click(Screens.root(Screens.dialog()), a.getString(R.string.restart));
        // Waits past the point where the win dialog would have appeared.
        Screens.idle(1200);
        assertNull(Screens.dialog());
        assertEquals(coins, prefs.coins());
        // Nothing from the abandoned win is credited: the coins are unchanged and level 2 stays
        // locked.
        assertEquals(1, prefs.maxLevel());
    }

    /** Coming back to the map puts the newest level at 60% of its height again. */
    @Test
    public void returningToMapCentresNewestLevel() throws Exception {
        // Wins are recorded on levels 1 to 9, which makes level 10 the newest.
        for (int n = 1; n <= 9; n++) prefs.recordWin(n, 1, 1);
        Screens.click(menu.getWindow().getDecorView(), menu.getString(R.string.mode_adventure));
        // The map is built from the intent the menu started, so the test keeps the controller it
        // needs to pause and resume.
        ActivityController<MapActivity> c = Robolectric.buildActivity(MapActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup();
        Screens.idle(50);
        MapView v = mapView(c.get());
        c.pause().resume();
        // After resuming, level 10's node is at 60% of the view height, within 1 pixel.
        assertEquals(v.getHeight() * 0.6f, node(v, 10)[1], 1f);
    }

    /** The map's background reaches the top of the view at any scroll. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void mapBackgroundCoversWholeView() throws Exception {
        MapView v = mapView(map());
        Bitmap bg = Screens.get(v, "bg");
        // Tile height is the background bitmap scaled to the view's width.
        float tileH = bg.getHeight() * v.getWidth() / (float) bg.getWidth();
        // Scrolls to an offset that is not a whole number of tiles, so a tile seam falls inside
        // the view.
        Screens.set(MapView.class, v, "scrollY", 3 * (tileH - 10));
        Bitmap out = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(out));
        // Every 10th pixel down the left edge must be fully opaque, so the background leaves no
        // gap up to the top.
        for (int y = 0; y < v.getHeight(); y += 10) assertEquals("y " + y, 0xFF, Color.alpha(out.getPixel(0, y)));
    }
}
