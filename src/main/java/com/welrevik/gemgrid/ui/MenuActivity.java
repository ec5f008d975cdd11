/*
 * Main menu screen: its buttons start a game mode in GameActivity, open the map, or open dialogs
 * that each receive the same refresh callback for updating coins, best score and badge dots.
 * onCreate wires the buttons and queues at most one first-run dialog. onResume refreshes the
 * labels, queues a delayed starter-pack or rating offer, starts the menu music and shows the ad
 * banner. onPause and onDestroy then pause and release that banner.
 */
package com.welrevik.gemgrid.ui;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;

import com.welrevik.gemgrid.R;
import com.welrevik.gemgrid.ads.AdManager;
import com.welrevik.gemgrid.audio.SoundManager;
import com.welrevik.gemgrid.config.GameConfig;
import com.welrevik.gemgrid.core.Game;
import com.welrevik.gemgrid.core.Level;
import com.welrevik.gemgrid.economy.Achievements;
import com.welrevik.gemgrid.economy.Prefs;

import java.util.Locale;
import java.util.TimeZone;

public class MenuActivity extends BaseActivity {

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(Ui.inflate(this, R.layout.activity_menu, null));
        keepOutOfCutout(R.id.menu_top);

        findViewById(R.id.btn_classic).setOnClickListener(v -> startGame(Game.CLASSIC));
        findViewById(R.id.btn_adventure).setOnClickListener(v ->
                startActivity(new Intent(this, MapActivity.class)));
        findViewById(R.id.btn_daily).setOnClickListener(v -> showDaily());
        findViewById(R.id.btn_time_rush).setOnClickListener(v -> startGame(Game.TIME_RUSH));
        // One callback instance is shared by every dialog below, so each can update the menu's
        // labels and badges through refresh.
        Runnable refresh = this::refresh;
        findViewById(R.id.btn_settings).setOnClickListener(v -> { click(); Dialogs.settings(this, refresh); });
        findViewById(R.id.menu_coins).setOnClickListener(v -> { click(); Dialogs.shop(this, refresh); });
        findViewById(R.id.btn_shop).setOnClickListener(v -> { click(); Dialogs.shop(this, refresh); });
        findViewById(R.id.btn_daily_reward).setOnClickListener(v -> { click(); Dialogs.daily(this, refresh); });
        findViewById(R.id.btn_wheel).setOnClickListener(v -> { click(); Dialogs.spin(this, refresh); });
        findViewById(R.id.btn_achievements).setOnClickListener(v -> { click(); Dialogs.achievements(this, refresh); });

        // The three badge dots get the same look built in code: a filled oval with a white ring;
        // refresh decides whether each one is visible.
        for (int id : new int[]{ R.id.dot_daily, R.id.dot_wheel, R.id.dot_achievements }) {
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            d.setColor(0xFFFF2E5E);
            d.setStroke(Ui.px(this, 5), 0xFFFFFFFF);
            findViewById(id).setBackground(d);
        }

        // First launch shows how to play; later launches offer the daily reward when available
        View play = findViewById(R.id.btn_classic);
        Prefs p = Prefs.get(this);
        // Posting defers the dialog until the view is attached. At most one of the two opens per
        // onCreate, and the how-to dialog takes priority.
        if (!p.tipSeen("howto")) play.post(() -> Dialogs.howToPlay(this));
        else if (p.dailyIndexAvailable() >= 0) play.post(() -> Dialogs.daily(this, refresh));
    }

    @Override protected void onResume() {
        super.onResume();
        refresh();
        Prefs p = Prefs.get(this);
        // Runs 600 ms after resuming, and isFinishing skips it if the activity is closing by then.
        // When maybeOfferStarterPack returns true, no rating prompt is shown on this resume.
        findViewById(R.id.btn_classic).postDelayed(() -> {
            if (isFinishing()) return;
            if (Dialogs.maybeOfferStarterPack(this)) return;
            // Ask for a rating only after a few games
            if (!p.rateAsked() && p.stat("games") >= GameConfig.RATE_AFTER_GAMES) Dialogs.rateUs(this);
        }, 600);
        SoundManager.get(this).playMusic(R.raw.music_menu);
        AdManager.get().showBanner(this, findViewById(R.id.banner_container));
    }

    @Override protected void onPause() {
        super.onPause();
        AdManager.get().pauseBanner();
    }

    @Override protected void onDestroy() {
        AdManager.get().releaseBanner(findViewById(R.id.banner_container));
        super.onDestroy();
    }

    private void refresh() {
        Prefs p = Prefs.get(this);
        GameButton best = findViewById(R.id.menu_best);
        int b = p.best(Prefs.MODE_CLASSIC);
        // A best score of 0 leaves the label empty instead of showing a zero.
        best.setText(b > 0 ? getString(R.string.best_n, Ui.num(b)) : "");
        ((GameButton) findViewById(R.id.menu_coin_text)).setText(Ui.coins(p.coins()));
        findViewById(R.id.dot_daily).setVisibility(p.dailyIndexAvailable() >= 0 ? View.VISIBLE : View.GONE);
        findViewById(R.id.dot_wheel).setVisibility(p.freeSpinAvailable() ? View.VISIBLE : View.GONE);
        findViewById(R.id.dot_achievements).setVisibility(
                Achievements.claimableCount(this) > 0 ? View.VISIBLE : View.GONE);
        if (p.adsRemoved()) {
            AdManager.get().hideBanner(findViewById(R.id.banner_container));
        }
    }

    private void showDaily() {
        Prefs p = Prefs.get(this);
        // Compares day numbers, so a finished challenge blocks replays until Prefs.today() moves
        // on.
        if (p.dailyChallengeDone() == Prefs.today()) {
            // Time left until the next local day
            long now = System.currentTimeMillis();
            // Converts the next day number to milliseconds and subtracts now and the default time
            // zone offset, giving the time left. For example, 9,000,000 ms left yields h = 2 and m
            // = 150 % 60 = 30, shown as 2h 30m.
            long tomorrow = (Prefs.today() + 1L) * 86_400_000L
                    - now - TimeZone.getDefault().getOffset(now);
            long h = tomorrow / 3_600_000L, m = tomorrow / 60_000L % 60;
            GameDialog d = new GameDialog(this)
                    .title(R.string.daily_done, R.drawable.ribbon_gold).size(860, 640);
            // Locale.US keeps the formatted digits the same regardless of the device language.
            d.message(getString(R.string.daily_next_in, String.format(Locale.US,
                    "%dh %02dm", h, m)));
            d.button(R.drawable.btn_green_small, getString(R.string.close), x -> d.dismiss());
            d.show();
            return;
        }
        // The daily level is built from today's day number, and its goals are shown with the map
        // screen's goals block before play.
        Level lv = Level.daily(Prefs.today());
        GameDialog d = new GameDialog(this).title(R.string.mode_daily, R.drawable.ribbon_pink).size(900, 820);
        d.content(MapActivity.goalsBlock(this, lv));
        d.button(R.drawable.btn_green_small, getString(R.string.play),
                x -> { d.dismiss(); startGame(Game.DAILY); });
        d.show();
    }

    private void startGame(int mode) {
        // The mode travels as an int extra under GameActivity's EXTRA_MODE key.
        startActivity(new Intent(this, GameActivity.class).putExtra(GameActivity.EXTRA_MODE, mode));
    }
}
