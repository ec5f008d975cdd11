/*
 * Shows the adventure map with a MapView layered beneath the HUD, and routes each level tap to
 * showLevel. showLevel opens a GameDialog with a row of stars, the level's goals and a Play button
 * that starts GameActivity in adventure mode for that level. onResume refreshes the star and coin
 * totals from Prefs, scrolls to the highest level reached, starts the menu music and shows the
 * banner. onPause pauses the banner and onDestroy releases it. starsRow and goalsBlock are static
 * builders that take any BaseActivity.
 */
package com.welrevik.gemgrid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welrevik.gemgrid.R;
import com.welrevik.gemgrid.ads.AdManager;
import com.welrevik.gemgrid.audio.SoundManager;
import com.welrevik.gemgrid.core.Game;
import com.welrevik.gemgrid.core.Level;
import com.welrevik.gemgrid.economy.Prefs;

/**
 * Adventure map: scrollable level path under a HUD with stars and coins.
 * Tapping a level opens a dialog with its stars and goals and a Play button.
 */
public class MapActivity extends BaseActivity {

    /**
     * GOAL_ICON and GOAL_TEXT share one index, the goal number 0 to 3 that goalsBlock passes to
     * Level.hasGoal and Level.targets, so both arrays must keep the same order and length.
     */
    static final int[] GOAL_ICON = {R.drawable.ic_star, R.drawable.ic_gem,
            R.drawable.ice_1, R.drawable.block_stone};
    static final int[] GOAL_TEXT = {R.string.goal_score, R.string.goal_gems,
            R.string.goal_ice, R.string.goal_stones};
    private MapView map;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(Ui.inflate(this, R.layout.activity_map, null));
        // Index 0 makes the map the first child of map_root, so it draws behind the HUD and banner
        // views declared in the layout.
        map = new MapView(this);
        ((FrameLayout) findViewById(R.id.map_root)).addView(map, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        map.setListener(this::showLevel);
        // The HUD's top margin or padding grows by the cutout or status-bar inset, and the map's
        // top inset is then read from the HUD's bottom.
        keepOutOfCutout(R.id.map_hud);
        findViewById(R.id.btn_home).setOnClickListener(v -> { click(); finish(); });
        // Tell the map how much space the HUD and the bottom banner take.
        findViewById(R.id.map_root).addOnLayoutChangeListener((v, l, t, r, bot,
                ol, ot, or, ob) -> map.setInsets(
                findViewById(R.id.map_hud).getBottom(),
                findViewById(R.id.banner_container).getHeight()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Prefs p = Prefs.get(this);
        ((GameButton) findViewById(R.id.map_stars)).setText(Ui.num(p.totalStars()));
        ((GameButton) findViewById(R.id.map_coins)).setText(Ui.coins(p.coins()));
        // Runs on every resume, so coming back from a level scrolls the map to the newest level
        // unlocked.
        map.scrollToLevel(p.maxLevel());
        SoundManager.get(this).playMusic(R.raw.music_menu);
        AdManager.get().showBanner(this, findViewById(R.id.banner_container));
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdManager.get().pauseBanner();
    }

    @Override
    protected void onDestroy() {
        // Release the banner held by this screen.
        AdManager.get().releaseBanner(findViewById(R.id.banner_container));
        super.onDestroy();
    }

    private void showLevel(int n) {
        click();
        Level lv = Level.adventure(n);
        GameDialog d = new GameDialog(this)
                .title(getString(R.string.level_n, n), R.drawable.ribbon_purple)
                .size(900, 900);
        // Stars earned on level n come from Prefs; 110 is in design units and is converted by
        // Ui.px inside starsRow.
        d.content(starsRow(this, Prefs.get(this).stars(n), 110));
        d.content(goalsBlock(this, lv));
        d.button(R.drawable.btn_green_small, getString(R.string.play), v -> {
            // Dismissing first runs the dialog's onStop, which makes this screen's banner visible
            // again before GameActivity starts.
            d.dismiss();
            startActivity(new Intent(this, GameActivity.class)
                    .putExtra(GameActivity.EXTRA_MODE, Game.ADVENTURE).putExtra(GameActivity.EXTRA_LEVEL, n));
        });
        d.show();
    }

    /** Row of three stars, filled up to {@code stars}. */
    static LinearLayout starsRow(BaseActivity act, int stars, int size) {
        LinearLayout r = new LinearLayout(act);
        r.setGravity(Gravity.CENTER);
        // There are always three icons, with the first stars of them filled; for example, stars =
        // 2 gives filled, filled, empty. Any value of 3 or more fills all three, and 0 or less
        // leaves all three empty.
        for (int i = 0; i < 3; i++) {
            ImageView s = new ImageView(act);
            s.setImageResource(i < stars ? R.drawable.ic_star : R.drawable.ic_star_empty);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    Ui.px(act, size), Ui.px(act, size));
            lp.setMargins(Ui.px(act, 6), 0, Ui.px(act, 6), 0);
            r.addView(s, lp);
        }
        return r;
    }

    /** Per-level goal list: one row (icon + text) per goal the level has,
     *  centred as one block. */
    static LinearLayout goalsBlock(BaseActivity act, Level lv) {
        LinearLayout box = new LinearLayout(act);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(0, Ui.px(act, 30), 0, 0);
        for (int i = 0; i < 4; i++) {
            // Goals the level lacks add no row, so a level with only score and ice goals shows two
            // rows, in goal-number order.
            if (!lv.hasGoal(i)) continue;
            LinearLayout row = new LinearLayout(act);
            row.setGravity(Gravity.CENTER_VERTICAL);
            ImageView ic = new ImageView(act);
            ic.setImageResource(GOAL_ICON[i]);
            row.addView(ic, new LinearLayout.LayoutParams(
                    Ui.px(act, 90), Ui.px(act, 90)));
            GameButton t = new GameButton(act);        // cartoon type, shrink-to-fit
            t.setClickable(false);
            t.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            // The goal's target count is formatted with Ui.num and placed into that goal's string
            // resource.
            t.setText(act.getString(GOAL_TEXT[i], Ui.num(lv.targets[i])));
            t.setTextSize(TypedValue.COMPLEX_UNIT_PX, Ui.px(act, 44));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    Ui.px(act, 560), Ui.px(act, 100));
            lp.setMargins(Ui.px(act, 20), 0, 0, 0);
            row.addView(t, lp);
            box.addView(row);
        }
        return box;
    }

}
