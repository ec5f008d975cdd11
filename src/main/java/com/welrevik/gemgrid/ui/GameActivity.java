/*
 * Runs one gameplay screen. It picks a mode from the launching intent, builds or restores a Game,
 * hands it to a GameView, and keeps the HUD in step with it: score, best or level label, coins,
 * booster badges, level goals and the countdown bar. Board events come back through the
 * GameView.Listener callbacks, which play sounds, spend boosters and call afterMove, which
 * schedules the win or stuck checks on the main-thread handler. That handler also drives the
 * timed-mode clock and the animated score counter, and the ended, paused and autoPause flags
 * decide which of them may keep running. startRun needs the view and booster bar to exist first,
 * and it is reused for retry, restart and next level.
 */
package com.welrevik.gemgrid.ui;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;

import com.welrevik.gemgrid.R;
import com.welrevik.gemgrid.ads.AdManager;
import com.welrevik.gemgrid.audio.SoundManager;
import com.welrevik.gemgrid.config.GameConfig;
import com.welrevik.gemgrid.core.Game;
import com.welrevik.gemgrid.core.Level;
import com.welrevik.gemgrid.core.MoveResult;
import com.welrevik.gemgrid.economy.Prefs;

import java.util.Random;

/** The gameplay screen: HUD (boosters, score, pause), board view and game modes. */
public class GameActivity extends BaseActivity implements GameView.Listener {

    /**
     * Intent extra holding the game mode; onCreate falls back to Game.CLASSIC when it is absent.
     */
    public static final String EXTRA_MODE = "mode";
    /**
     * Intent extra holding the adventure level number. onWin overwrites it with the next level
     * before restarting, so startRun reads the new value.
     */
    public static final String EXTRA_LEVEL = "level";

    private Prefs prefs;
    private SoundManager sound;
    private Game game;
    private Theme theme;
    /**
     * Theme id the current Theme was built from; startRun compares it with the stored preference
     * and rebuilds the theme only when they differ.
     */
    private int themeId = -1;
    private GameView view;
    private int mode;                  // 0 classic, 1 adventure, 2 daily, 3 timed

    private GameButton scoreText;
    private GameButton bestText;
    private GameButton coinText;
    private GameButton timeText;
    private View timeFill;
    /**
     * One count badge per booster, indexed by booster id. updateHud reaches each badge's parent
     * cell through it to scale the armed one.
     */
    private final GameButton[] boosterCount = new GameButton[GameConfig.BOOSTER_COUNT];
    /**
     * Goal labels indexed by goal number; buildGoals leaves a slot null when the level lacks that
     * goal, and updateHud skips null slots.
     */
    private final GameButton[] goalText = new GameButton[4];

    private int armedBooster = -1;     // booster tapped, waiting for a board target
    private boolean ended;
    private boolean paused;
    private boolean autoPause;         // timed run interrupted by onPause: re-show pause menu on resume
    /**
     * Score currently displayed, which trails game.score() while scoreCounter animates toward it.
     */
    private int shownScore;
    /**
     * Wall-clock time of the previous clock tick, reset whenever the clock is (re)started so
     * paused time is never charged to the run.
     */
    private long lastTick;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Timed-mode countdown: each pass charges the real time elapsed since the last pass, not a
     * fixed 0.1 s, so late or delayed posts still count exactly. Example: a pass 130 ms after the
     * previous one calls game.tick(0.13f).
     */
    private final Runnable clock = new Runnable() {
        @Override public void run() {
            if (game == null || ended) return;
            long now = System.currentTimeMillis();
            float sec = (now - lastTick) / 1000f;
            lastTick = now;
            // A true result from tick ends the run. The bar is redrawn first so it shows the final
            // time, and the runnable is not reposted.
            if (game.tick(sec)) { updateClock(); onRunOver(true); return; }
            updateClock();
            handler.postDelayed(this, 100);
        }
    };
    /**
     * Counts the displayed score up toward the real score in steps of a sixth of the remaining
     * gap, with a minimum of 1, reposting every 30 ms until they match. Example: from 0 to 120 the
     * display reads 20, 36, 50, and so on. Once the gap is under 12 it moves by 1 each pass.
     */
    private final Runnable scoreCounter = new Runnable() {
        @Override public void run() {
            if (game == null) return;
            int target = game.score();
            if (shownScore == target) return;
            shownScore += Math.max(1, (target - shownScore) / 6);
            // Clamps the display so it never passes the target, and a target below the shown value
            // snaps straight to it.
            if (shownScore > target) shownScore = target;
            scoreText.setText(Ui.num(shownScore));
            handler.postDelayed(this, 30);
        }
    };

    /**
     * The three booster tables below are indexed by booster id, so their order and length must
     * match GameConfig's booster ids and BOOSTER_COUNT.
     */
    private static final int[] BOOSTER_ICON = {R.drawable.booster_hammer, R.drawable.booster_bomb,
            R.drawable.booster_rotate, R.drawable.booster_refresh, R.drawable.booster_undo};
    private static final int[] BOOSTER_NAME = {R.string.booster_hammer, R.string.booster_bomb,
            R.string.booster_rotate, R.string.booster_refresh, R.string.booster_undo};
    private static final int[] BOOSTER_DESC = {R.string.booster_hammer_d, R.string.booster_bomb_d,
            R.string.booster_rotate_d, R.string.booster_refresh_d, R.string.booster_undo_d};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = Prefs.get(this);
        sound = SoundManager.get(this);
        mode = getIntent().getIntExtra(EXTRA_MODE, Game.CLASSIC);

        setContentView(Ui.inflate(this, R.layout.activity_game, null));
        // Keeps the top HUD clear of a display cutout.
        keepOutOfCutout(R.id.hud_top);

        scoreText = findViewById(R.id.hud_score);
        bestText = findViewById(R.id.hud_best);
        coinText = findViewById(R.id.hud_coin_text);
        timeText = findViewById(R.id.time_text);
        timeFill = findViewById(R.id.time_fill);

        // The board view is inserted at child index 1 of the game root, so it stacks above the
        // first child and below any later ones.
        view = new GameView(this);
        ((FrameLayout) findViewById(R.id.game_root)).addView(view, 1, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        findViewById(R.id.btn_pause).setOnClickListener(v -> { click(); showPause(); });

        // The booster bar is built once here, while startRun may run many times; updateHud depends
        // on the badges it creates.
        buildBoosterBar();
        // false lets a saved classic run be restored instead of starting a new one.
        startRun(false);

        // Back press undoes the most specific state first: it disarms an armed booster, otherwise
        // it pauses a live run, and only after the run has ended does it close the screen.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override public void handleOnBackPressed() {
                if (armedBooster >= 0) { armedBooster = -1; view.setTargetMode(false); updateHud(); }
                else if (!ended) showPause();
                else finish();
            }
        });
        // Re-apply insets whenever the layout changes.
        View root = findViewById(R.id.game_root);
        // The HUD and bottom area only have real sizes after layout, so the board insets are
        // recomputed on every layout pass.
        root.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, orr, ob) -> applyInsets());
    }

    /** Keeps the board clear of the HUD at the top and the bottom area. */
    private void applyInsets() {
        // Top inset is the HUD's bottom edge plus a margin, and the bottom inset is the bottom
        // area's height plus the same margin.
        View hud = findViewById(R.id.hud_top);
        View bottom = findViewById(R.id.bottom_area);
        view.setInsets(hud.getBottom() + Ui.px(this, 10), bottom.getHeight() + Ui.px(this, 10));
    }

    /**
     * Resets the run-level flags and builds the Game for the current mode. When fresh is true, a
     * saved classic run is ignored and a new one starts.
     */
    private void startRun(boolean fresh) {
        ended = false;
        armedBooster = -1;
        view.setTargetMode(false);

        Level level = null;
        // Endless modes get a random seed. The daily level replaces it with its own seed taken
        // from today's date.
        long seed = new Random().nextLong();
        if (mode == Game.ADVENTURE) {
            // The adventure level comes from the intent and defaults to the highest level reached.
            level = Level.adventure(getIntent().getIntExtra(EXTRA_LEVEL, prefs.maxLevel()));
        } else if (mode == Game.DAILY) {
            level = Level.daily(Prefs.today());
            seed = level.seed;
        }

        game = null;
        if (mode == Game.CLASSIC && !fresh && prefs.savedRun() != null)
            game = Game.fromJson(prefs.savedRun());
        if (game == null) game = new Game(mode, level, seed);
        // The saved run is cleared once it is loaded or skipped, so the same snapshot is never
        // resumed twice.
        prefs.setSavedRun(null);

        if (theme == null || themeId != prefs.theme()) {
            themeId = prefs.theme();
            theme = new Theme(this, themeId);
        }
        view.setGame(game, theme, this);
        ((ImageView) findViewById(R.id.game_bg)).setImageResource(theme.background);

        shownScore = game.score();
        scoreText.setText(Ui.num(shownScore));
        int best = prefs.best(mode);
        // Level modes label this field with the daily title or the level number. Endless modes
        // show the stored best score, or a plain score label when there is no best above zero yet.
        bestText.setText(level != null
                ? (mode == Game.DAILY ? getString(R.string.mode_daily)
                        : getString(R.string.level_n, level.number))
                : (best > 0 ? getString(R.string.best_n, Ui.num(best)) : getString(R.string.score)));

        buildGoals();
        findViewById(R.id.time_bar).setVisibility(mode == Game.TIME_RUSH ? View.VISIBLE : View.GONE);
        if (mode == Game.TIME_RUSH) {
            lastTick = System.currentTimeMillis();
            // Removing any pending clock before posting keeps a single clock running when startRun
            // is called again during a timed run.
            handler.removeCallbacks(clock);
            handler.post(clock);
            updateClock();
        }
        updateHud();
        // Applies insets right away rather than waiting for a layout change.
        applyInsets();
    }

    // ---- HUD -----------------------------------------------------------------

    /** Builds the level goal row; levels hide objectives they do not use. */
    private void buildGoals() {
        LinearLayout row = findViewById(R.id.goals_row);
        // The row is rebuilt from scratch for each run, because the set of goals differs between
        // levels.
        row.removeAllViews();
        if (game.level == null) { row.setVisibility(View.GONE); return; }
        row.setVisibility(View.VISIBLE);
        // The four goal slots are indexed by goal number and match MapActivity.GOAL_ICON and
        // Level.targets.
        for (int g = 0; g < 4; g++) {
            // Clearing the slot first stops a label from a previous level lingering when this
            // level lacks that goal.
            goalText[g] = null;
            if (!game.level.hasGoal(g)) continue;
            ImageView im = new ImageView(this);
            im.setImageResource(MapActivity.GOAL_ICON[g]);
            row.addView(im, new LinearLayout.LayoutParams(Ui.px(this, 76), Ui.px(this, 76)));
            GameButton t = new GameButton(this);
            t.setClickable(false);
            t.setTextSize(TypedValue.COMPLEX_UNIT_PX, Ui.px(this, 44));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.setMargins(Ui.px(this, 12), 0, Ui.px(this, 30), 0);
            row.addView(t, lp);
            goalText[g] = t;
        }
    }

    /** Builds the bottom booster bar with an icon and count badge each. */
    private void buildBoosterBar() {
        LinearLayout bar = findViewById(R.id.booster_bar);
        for (int i = 0; i < GameConfig.BOOSTER_COUNT; i++) {
            // Copied into a final local so the click lambda captures this booster's id, not the
            // loop counter.
            final int id = i;
            FrameLayout cell = new FrameLayout(this);
            ImageView icon = new ImageView(this);
            icon.setImageResource(BOOSTER_ICON[i]);
            icon.setContentDescription(getString(BOOSTER_NAME[i]));
            cell.addView(icon, new FrameLayout.LayoutParams(Ui.px(this, 150), Ui.px(this, 162), Gravity.CENTER));
            GameButton count = new GameButton(this);
            // The badge only displays a count. Clicks fall through to the surrounding cell's
            // listener.
            count.setClickable(false);
            count.setTextSize(TypedValue.COMPLEX_UNIT_PX, Ui.px(this, 34));
            GradientDrawable badge = new GradientDrawable();
            badge.setShape(GradientDrawable.OVAL);
            badge.setColor(0xFFE0245E);
            badge.setStroke(Ui.px(this, 5), 0xFFFFE27A);
            count.setBackground(badge);
            FrameLayout.LayoutParams clp = new FrameLayout.LayoutParams(Ui.px(this, 64), Ui.px(this, 64),
                    Gravity.END | Gravity.TOP);
            cell.addView(count, clp);
            boosterCount[i] = count;
            // The whole cell reacts to taps, so the icon and badge share one target.
            cell.setOnClickListener(v -> onBooster(id));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Ui.px(this, 180), Ui.px(this, 180));
            lp.setMargins(Ui.px(this, 6), 0, Ui.px(this, 6), 0);
            bar.addView(cell, lp);
        }
    }

    private void updateHud() {
        coinText.setText(Ui.coins(prefs.coins()));
        for (int i = 0; i < GameConfig.BOOSTER_COUNT; i++) {
            int n = prefs.booster(i);
            // An empty stock shows "+", because tapping that booster then opens the purchase
            // offer.
            boosterCount[i].setText(n > 0 ? String.valueOf(n) : "+");
            View cell = (View) boosterCount[i].getParent();
            // The armed booster's cell is drawn slightly enlarged. All others are reset to normal
            // size, which also clears a previously armed one.
            cell.setScaleX(armedBooster == i ? 1.12f : 1f);
            cell.setScaleY(armedBooster == i ? 1.12f : 1f);
        }
        if (game.level != null) {
            for (int g = 0; g < 4; g++) {
                if (goalText[g] == null) continue;
                // Remaining count for a goal, floored at zero. Example: target 30 with 34 progress
                // shows a check mark rather than -4.
                int remaining = Math.max(0, game.level.targets[g] - game.progress(g));
                // The score goal is shown as "score/target".
                goalText[g].setText(g == Level.GOAL_SCORE
                        ? Ui.num(game.score()) + "/" + Ui.num(game.level.targets[g])
                        : (remaining == 0 ? "\u2714" : String.valueOf(remaining)));
            }
        }
        // Restarting the counter makes the displayed score chase the latest score, and avoids two
        // counters running at once.
        handler.removeCallbacks(scoreCounter);
        handler.post(scoreCounter);
    }

    private void updateClock() {
        float sec = game.timeLeft();
        // Seconds left are converted to milliseconds for the countdown formatter.
        timeText.setText(Ui.countdown((long) (sec * 1000)));
        // Fraction of the starting time left, capped at 1 so extra time added past the start does
        // not overflow the bar. Example: half the start time left gives 0.5 and a bar half of its
        // full width.
        float ratio = Math.min(1f, sec / GameConfig.TIME_RUSH_START_SECONDS);
        ViewGroup.LayoutParams lp = timeFill.getLayoutParams();
        // The width is at least one pixel, so the bar never collapses to zero or a negative size.
        lp.width = Math.max(1, (int) (Ui.px(this, 860) * ratio));
        timeFill.setLayoutParams(lp);
        // Bar re-tinted by remaining time.
        GradientDrawable d = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                ratio > 0.3f ? new int[]{0xFF8CF27A, 0xFF22A84A}
                        : new int[]{0xFFFF8A8A, 0xFFD0203A});
        d.setCornerRadius(Ui.px(this, 17));
        timeFill.setBackground(d);
    }

    // ---- game flow -----------------------------------------------------------

    @Override public void onPicked() { sound.play(SoundManager.Sfx.PICK, 0.6f); }
    @Override public void onDropInvalid() { sound.play(SoundManager.Sfx.INVALID, 0.7f); }

    @Override
    public void onPlaced(MoveResult r) {
        sound.play(SoundManager.Sfx.PLACE);
        celebrate(r);
        // Celebration runs before afterMove, so the combo banner starts before any delayed win or
        // stuck check is scheduled.
        afterMove(r);
    }

    /** A board cell was tapped while a single-target booster (hammer, bomb) is armed. */
    @Override
    public void onBoardTap(int x, int y) {
        // Only hammer and bomb take a board target. Taps in any other state are ignored.
        if (armedBooster != GameConfig.BOOSTER_HAMMER && armedBooster != GameConfig.BOOSTER_BOMB) return;
        // The booster is spent only when the game accepts the target.
        MoveResult r = (armedBooster == GameConfig.BOOSTER_HAMMER)
                ? game.hammer(x, y) : game.bomb(x, y);
        if (r == null) return;                       // no valid target — keep the booster armed
        // The id is copied before armedBooster is cleared, because the sound choice below still
        // needs it.
        int boosterId = armedBooster;
        prefs.useBooster(boosterId);
        armedBooster = -1;
        view.setTargetMode(false);
        sound.play(boosterId == GameConfig.BOOSTER_HAMMER ? SoundManager.Sfx.HAMMER
                : SoundManager.Sfx.BOMB);
        sound.vibrate(40);
        // Boosters animate without a follow-up callback, and afterMove then handles the result
        // like a placed piece.
        view.animateMove(r, null);
        afterMove(r);
    }

    /** Plays combo audio/vibration plus a banner for notable clears. */
    private void celebrate(MoveResult r) {
        // Moves that clear no lines get no stats, sound or banner.
        if (r.combo == 0) return;
        prefs.addStat("lines", r.combo);
        if (r.combo >= 3) prefs.addStat("combo3", 1);
        if (r.boardCleared) prefs.addStat("perfect", 1);
        prefs.setStatMax("best_streak", r.streak);

        // Line sound intensity follows whichever of streak and combo is larger.
        sound.line(Math.max(r.streak, r.combo));
        // Vibration length grows with the combo and is capped at three times the per-line
        // duration.
        sound.vibrate(Math.min(3, r.combo) * GameConfig.VIBRATE_LINE_MS);     // heavier rumble on bigger combos

        String sub = null;
        // Subtitle text prefers the streak when it is at least 2, and otherwise the combo when it
        // is at least 2.
        if (r.streak >= 2) sub = getString(R.string.streak_n, r.streak);
        else if (r.combo >= 2) sub = getString(R.string.combo_n, r.combo);

        // Banner tiers are checked in order: a board clear first, then a combo of 2 or more or a
        // streak of 3 or more, then a streak of exactly 2 on its own.
        if (r.boardCleared) {
            sound.play(SoundManager.Sfx.COMBO);
            view.showBanner(getString(R.string.combo_perfect), sub, 0xFFFFD040, true);
        } else if (r.combo >= 2 || r.streak >= 3) {
            // Tier level is max(combo, streak - 1). Example: combo 2 with streak 4 gives 3, the
            // amazing word, and combo 1 with streak 3 gives 2, the great word. Only level 4 and
            // above adds the banner's emphasis flag.
            int level = Math.max(r.combo, r.streak - 1);
            int word = level >= 4 ? R.string.combo_unbelievable
                    : level == 3 ? R.string.combo_amazing : R.string.combo_great;
            sound.play(SoundManager.Sfx.COMBO, 0.8f);
            view.showBanner(getString(word), sub, 0xFFFF60D0, level >= 4);
        } else if (r.streak == 2) {
            view.showBanner(getString(R.string.combo_good), sub, 0xFF60C0FF, false);
        }
    }

    private void afterMove(MoveResult r) {
        // Any goal-object hit (gem, ice or stone) adds a pickup chime.
        if (r.gemsCollected + r.iceBroken + r.stonesBroken > 0)
            sound.play(SoundManager.Sfx.STAR, 0.6f);
        updateHud();
        // Win and stuck checks are delayed so the move animation and banner play first. Both
        // handlers check the game state again when they run.
        if (r.won) handler.postDelayed(this::onWin, 900);
        else if (r.stuck) handler.postDelayed(this::onStuck, 700);
    }

    // ---- boosters ------------------------------------------------------------

    private void onBooster(int id) {
        click();
        // Boosters are ignored once the run has ended or the level is already won.
        if (ended || game.isWon()) return;

        // Tapping the armed booster again disarms it without spending it.
        if (armedBooster == id) { armedBooster = -1; view.setTargetMode(false); updateHud(); return; }
        // With none in stock, the tap opens the purchase dialog instead of using the booster.
        if (prefs.booster(id) <= 0) { offerBooster(id); return; }

        switch (id) {
            case GameConfig.BOOSTER_HAMMER:
            case GameConfig.BOOSTER_BOMB:
                // Hammer and bomb only arm here. They are spent later, in onBoardTap, when a valid
                // cell is tapped.
                armedBooster = id;
                view.setTargetMode(true, id == GameConfig.BOOSTER_BOMB);
                Toast.makeText(this, BOOSTER_DESC[id], Toast.LENGTH_SHORT).show();
                break;
            case GameConfig.BOOSTER_ROTATE: {
                boolean changed = false;
                // "|=" is used instead of "||" so every tray slot is rotated even after one has
                // changed. The booster is spent only if at least one slot changed.
                for (int i = 0; i < GameConfig.TRAY_SIZE; i++) changed |= game.rotate(i);
                if (changed) {
                    prefs.useBooster(id);
                    sound.play(SoundManager.Sfx.REFRESH, 0.8f);
                    view.invalidate();
                }
                break;
            }
            case GameConfig.BOOSTER_REFRESH:
                // Refresh always spends the booster and rebinds the game to the view so the new
                // tray is drawn.
                game.refresh();
                prefs.useBooster(id);
                sound.play(SoundManager.Sfx.REFRESH);
                view.setGame(game, theme, this);
                break;
            case GameConfig.BOOSTER_UNDO:
                if (game.undo()) {
                    prefs.useBooster(id);
                    sound.play(SoundManager.Sfx.REFRESH, 0.8f);
                    // After undo the score can go down, so the display is set directly instead of
                    // counting toward it.
                    shownScore = game.score();
                    scoreText.setText(Ui.num(shownScore));
                    view.invalidate();
                } else {
                    Toast.makeText(this, R.string.nothing_to_undo, Toast.LENGTH_SHORT).show();
                }
                break;
        }
        // Refreshes badge counts and the armed-cell scaling after any of the branches above.
        updateHud();
    }

    /** Sells one booster for coins when the player has none. */
    private void offerBooster(int id) {
        int price = GameConfig.BOOSTER_PRICE[id];
        GameDialog d = new GameDialog(this)
                .title(getString(BOOSTER_NAME[id]), R.drawable.ribbon_purple).size(860, 780);
        ImageView icon = new ImageView(this);
        icon.setImageResource(BOOSTER_ICON[id]);
        d.content(icon);
        icon.setLayoutParams(new LinearLayout.LayoutParams(Ui.px(this, 220), Ui.px(this, 238)));
        d.message(getString(BOOSTER_DESC[id]));
        d.button(R.drawable.btn_green_small, getString(R.string.buy_for, Ui.coins(price)), v -> {
            // The coin check and deduction happen together; if it fails, the dialog stays open and
            // a toast explains why.
            if (prefs.spendCoins(price)) {
                prefs.addBooster(id, 1);
                sound.play(SoundManager.Sfx.COIN);
                d.dismiss();
                updateHud();
            } else Toast.makeText(this, R.string.not_enough_coins, Toast.LENGTH_SHORT).show();
        });
        d.show();
    }

    // ---- end of run ----------------------------------------------------------

    private void onStuck() {
        // Runs after a delay, so it exits unless the game is still over and the run has not ended.
        if (ended || !game.isOver()) return;
        sound.play(SoundManager.Sfx.GAME_OVER, 0.6f);
        // When no revive is allowed, the run ends at once without the revive dialog.
        if (!game.canRevive()) { onRunOver(false); return; }
        GameDialog d = new GameDialog(this).title(R.string.no_space, R.drawable.ribbon_pink)
                .closable(false).size(900, 820);
        d.message(getString(R.string.no_space_msg));
        // The ad option is offered only when a rewarded ad is ready.
        if (AdManager.get().isRewardedReady())
            d.button(R.drawable.btn_green_small, getString(R.string.revive_ad), v -> {
                d.dismiss();
                // If the reward is not earned, onStuck runs again and reopens this dialog while
                // the game is still over.
                AdManager.get().showRewarded(this, earned -> { if (earned) revive(); else onStuck(); });
            });
        // Paying with coins keeps the dialog open when the balance is short, so another option can
        // still be chosen.
        d.button(R.drawable.btn_orange_small, getString(R.string.revive_coins, Ui.coins(GameConfig.REVIVE_COINS)), v -> {
            if (prefs.spendCoins(GameConfig.REVIVE_COINS)) { d.dismiss(); revive(); }
            else Toast.makeText(this, R.string.not_enough_coins, Toast.LENGTH_SHORT).show();
        });
        d.button(R.drawable.btn_gray_small, getString(R.string.no_thanks), v -> { d.dismiss(); onRunOver(false); });
        d.show();
    }

    private void revive() {
        // A null result means the game refused the revive, and the screen is left unchanged.
        MoveResult r = game.revive();
        if (r == null) return;
        sound.play(SoundManager.Sfx.REVIVE);
        view.animateMove(r, null);
        // The game is rebound after the animation starts so the view picks up the changed board
        // and tray.
        view.setGame(game, theme, this);
        updateHud();
    }

    private void onRunOver(boolean timedOut) {
        // Guards against ending twice, for example from a clock timeout and a stuck check
        // together.
        if (ended) return;
        ended = true;
        handler.removeCallbacks(clock);
        prefs.setSavedRun(null);

        // Best scores and the record flag apply only to endless runs (no level), while
        // leaderboards also take the daily score.
        boolean record = game.level == null && prefs.submitBest(mode, game.score());
        if (game.level == null || mode == Game.DAILY)
            Leaderboards.submit(this, mode, game.score());
        // Endless runs pay coins per full 100 points, and the remainder is dropped. Example: 1234
        // points gives 12 × COINS_PER_100_POINTS, and under 100 points gives 0.
        int coins = game.level == null ? game.score() / 100 * GameConfig.COINS_PER_100_POINTS : 0;
        prefs.addCoins(coins);
        prefs.addStat("games", 1);
        prefs.setStatMax("best_any", game.score());
        if (record) sound.play(SoundManager.Sfx.NEW_BEST);

        GameDialog d = new GameDialog(this)
                .title(timedOut ? R.string.time_up : R.string.game_over,
                        record ? R.drawable.ribbon_gold : R.drawable.ribbon_purple)
                .closable(false).size(900, 900);
        if (record) d.message(getString(R.string.new_best));
        d.message(getString(R.string.score_n, Ui.num(game.score())));
        if (coins > 0) d.message(getString(R.string.coins_plus, Ui.coins(coins)));
        d.button(R.drawable.btn_blue_small, getString(R.string.home), v -> {
            d.dismiss();
            finishWithAd();
        });
        d.button(R.drawable.btn_green_small, getString(R.string.retry), v -> {
            d.dismiss();
            // Retry lets the ad manager step in, using the games-played count, before a fresh run
            // starts.
            AdManager.get().onLevelFinished(this, prefs.stat("games"), () -> startRun(true));
        });
        // The result dialog appears after a short delay so the final board stays visible for a
        // moment.
        handler.postDelayed(d::show, 300);
        updateHud();
    }

    private void onWin() {
        // Runs 900 ms after the move; a restart in between leaves a fresh run that is not won.
        if (ended || !game.isWon()) return;
        ended = true;
        int stars = game.stars();
        // Star reward table index capped at 3; stars past 3 use the three-star reward.
        int coins = GameConfig.ADVENTURE_STAR_COINS[Math.min(3, stars)];
        prefs.addCoins(coins);
        prefs.addStat("games", 1);
        // Only adventure progress is recorded per level. Every other winning mode is treated as
        // the daily challenge.
        if (mode == Game.ADVENTURE)
            prefs.recordWin(game.level.number, stars, game.score());
        else
            prefs.setDailyChallengeDone();
        Leaderboards.submit(this, mode,
                mode == Game.ADVENTURE ? prefs.totalStars() : game.score());
        sound.play(SoundManager.Sfx.WIN);

        GameDialog d = new GameDialog(this)
                .title(mode == Game.DAILY ? R.string.daily_complete : R.string.level_complete,
                        R.drawable.ribbon_gold)
                .closable(false).size(900, 900);
        // Animated stars.
        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER);
        // The middle star is larger and set higher. Each star pops in 250 ms after the previous
        // one, after a 350 ms lead, and plays its sound when its animation starts.
        for (int i = 0; i < 3; i++) {
            ImageView s = new ImageView(this);
            s.setImageResource(i < stars ? R.drawable.ic_star : R.drawable.ic_star_empty);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    Ui.px(this, i == 1 ? 190 : 150), Ui.px(this, i == 1 ? 190 : 150));
            lp.setMargins(Ui.px(this, 8), i == 1 ? 0 : Ui.px(this, 40), Ui.px(this, 8), 0);
            row.addView(s, lp);
            s.setScaleX(0f);
            s.setScaleY(0f);
            s.animate().scaleX(1f).scaleY(1f).setStartDelay(i * 250L + 350L).setDuration(300)
                    .setInterpolator(new OvershootInterpolator(2f))
                    .withStartAction(() -> sound.play(SoundManager.Sfx.STAR)).start();
        }
        d.content(row);
        d.message(getString(R.string.score_n, Ui.num(game.score())));
        d.message(getString(R.string.coins_plus, Ui.coins(coins)));
        d.button(R.drawable.btn_blue_small, getString(R.string.home), v -> {
            d.dismiss();
            finishWithAd();
        });
        // Next is offered only for adventure levels below the last one.
        if (mode == Game.ADVENTURE && game.level.number < GameConfig.ADVENTURE_LEVELS)
            d.button(R.drawable.btn_green_small, getString(R.string.next), v -> {
                d.dismiss();
                // Writing the next level into the intent is how startRun finds it, because it
                // reads EXTRA_LEVEL again.
                getIntent().putExtra(EXTRA_LEVEL, game.level.number + 1);
                AdManager.get().onLevelFinished(this, prefs.stat("games"), () -> startRun(true));
            });
        handler.postDelayed(d::show, 200);
        updateHud();
    }

    // ---- pause / lifecycle ---------------------------------------------------

    private void showPause() {
        paused = true;
        // Stops the countdown while the menu is open; resumeClock restarts it when the dialog is
        // dismissed.
        handler.removeCallbacks(clock);
        GameDialog d = new GameDialog(this).title(R.string.paused, R.drawable.ribbon_purple).size(860, 760);
        // Every button here dismisses the dialog, so this listener runs for Home, Restart and
        // Resume alike.
        d.setOnDismissListener(x -> { paused = false; resumeClock(); });
        d.button(R.drawable.btn_blue_small, getString(R.string.home), v -> {
            d.dismiss();
            // Home saves a classic run before closing, so it can be restored next time.
            saveRun();
            finish();
        });
        d.button(R.drawable.btn_orange_small, getString(R.string.restart), v -> {
            d.dismiss();
            // Restart drops any saved snapshot before starting a fresh run.
            prefs.setSavedRun(null);
            startRun(true);
        });
        d.button(R.drawable.btn_green_small, getString(R.string.resume), v -> d.dismiss());
        d.show();
    }

    private void resumeClock() {
        // The clock restarts only for a live, unpaused timed run. lastTick is reset so time spent
        // away is not charged.
        if (mode == Game.TIME_RUSH && !paused && !ended && game != null && !game.isOver()) {
            lastTick = System.currentTimeMillis();
            handler.removeCallbacks(clock);
            handler.post(clock);
        }
    }

    /** Lets the ad manager handle the end of the round, then closes the screen. */
    private void finishWithAd() {
        AdManager.get().onLevelFinished(this, prefs.stat("games"), this::finish);
    }

    private void saveRun() {
        // Only classic runs that are still live and have at least one move are saved; others leave
        // the stored snapshot as it is.
        if (mode == Game.CLASSIC && game != null && !game.isOver() && game.moves() > 0)
            prefs.setSavedRun(game.toJson());
    }

    @Override
    protected void onResume() {
        super.onResume();
        sound.playMusic(R.raw.music_game);
        AdManager.get().showBanner(this, findViewById(R.id.banner_container));
        // A timed run interrupted in the background comes back paused with the menu open, rather
        // than resuming the countdown straight away.
        if (autoPause) { autoPause = false; showPause(); }   // auto-open the pause menu when returning to the game
        else resumeClock();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The clock stops whenever the screen leaves the foreground.
        handler.removeCallbacks(clock);
        // Timed mode auto-pauses when leaving the game and shows the pause menu on return.
        if (mode == Game.TIME_RUSH && !paused && !ended && game != null && !game.isOver()) autoPause = true;
        // Saving here covers leaving the app by any route, not just the Home button.
        saveRun();
        AdManager.get().pauseBanner();
    }

    @Override
    protected void onDestroy() {
        // Drops every pending runnable, including the clock, the score counter and delayed win,
        // stuck or dialog posts, so none run after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        AdManager.get().releaseBanner(findViewById(R.id.banner_container));
        super.onDestroy();
    }
}
