/*
 * Wraps one private SharedPreferences file as a lazily created singleton and gives each piece of
 * saved state its own typed getter and setter. Reads fall back to defaults when a key is absent,
 * and every write goes through apply. Counters such as coins, boosters and stat_ values are
 * updated by reading the current value and writing back the sum. Daily allowances store the day
 * number from today() next to a count. A stored day other than today makes that count read as
 * zero.
 */
package com.welrevik.gemgrid.economy;

import android.content.Context;
import android.content.SharedPreferences;

import com.welrevik.gemgrid.config.GameConfig;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Every preference this game reads or writes goes through here.
 * One SharedPreferences file, one owner.
 */
public final class Prefs {

    /**
     * Mode values become part of the best_mode_<mode> key, so changing them moves saved best
     * scores.
     */
    public static final int MODE_CLASSIC = 0;
    public static final int MODE_ADVENTURE = 1;
    public static final int MODE_DAILY = 2;
    public static final int MODE_TIME_RUSH = 3;

    private static Prefs instance;
    private final SharedPreferences sp;

    private Prefs(Context ctx) {
        // Using the application context keeps the singleton from holding whichever Context first
        // asked for it.
        sp = ctx.getApplicationContext().getSharedPreferences("gem_grid", Context.MODE_PRIVATE);
        // First launch: starting coins and boosters.
        if (!sp.contains("coins")) {
            SharedPreferences.Editor e = sp.edit().putInt("coins", GameConfig.START_COINS);
            for (int i = 0; i < GameConfig.BOOSTER_COUNT; i++) {
                e.putInt("booster_" + i, GameConfig.STARTING_BOOSTERS[i]);
            }
            e.apply();
        }
    }

    public static synchronized Prefs get(Context ctx) {
        // The Context only matters on the first call; synchronized keeps two threads from building
        // separate instances.
        if (instance == null) instance = new Prefs(ctx);
        return instance;
    }

    /** Current calendar day in the user's time zone. */
    public static long today() {
        long localMs = System.currentTimeMillis();
        // Adds the default zone's offset at this instant before truncating to whole days, so the
        // day number rolls over at local midnight. At 23:30 UTC in a UTC+2 zone, it is already the
        // next day.
        return TimeUnit.MILLISECONDS.toDays(localMs + TimeZone.getDefault().getOffset(localMs));
    }

    // ── Currency ────────────────────────────────────────────────────────────
    public int coins() { return sp.getInt("coins", GameConfig.START_COINS); }

    public void addCoins(int delta) {
        // The balance is floored at zero: 30 coins with addCoins(-50) leaves 0. Only positive
        // deltas count toward coins_earned.
        sp.edit().putInt("coins", Math.max(0, coins() + delta)).apply();
        if (delta > 0) addStat("coins_earned", delta);
    }

    public boolean spendCoins(int amount) {
        // Checking first means a successful spend never hits the zero floor. With 100 coins,
        // spending 30 leaves 70 and returns true; spending 120 returns false and changes nothing.
        if (coins() < amount) return false;
        addCoins(-amount);
        return true;
    }

    // ── Boosters ────────────────────────────────────────────────────────────
    public int booster(int id) { return sp.getInt("booster_" + id, 0); }

    public void addBooster(int id, int delta) {
        sp.edit().putInt("booster_" + id, Math.max(0, booster(id) + delta)).apply();
    }

    public boolean useBooster(int id) {
        // A booster is consumed only when at least one is held, and only then is it counted in
        // boosters_used.
        if (booster(id) <= 0) return false;
        addBooster(id, -1);
        addStat("boosters_used", 1);
        return true;
    }

    // ── Best scores ─────────────────────────────────────────────────────────
    public int best(int mode) { return sp.getInt("best_mode_" + mode, 0); }

    public boolean submitBest(int mode, int score) {
        // The comparison is strict, so a score tying the current best returns false and writes
        // nothing.
        if (score <= best(mode)) return false;
        sp.edit().putInt("best_mode_" + mode, score).apply();
        return true;
    }

    // ── Resume state ────────────────────────────────────────────────────────
    public String savedRun() { return sp.getString("saved_run", null); }

    public void setSavedRun(String json) {
        // Null removes the key, so savedRun returns null again afterwards.
        if (json == null) sp.edit().remove("saved_run").apply();
        else sp.edit().putString("saved_run", json).apply();
    }

    // ── Daily challenge ─────────────────────────────────────────────────────
    public long dailyChallengeDone() { return sp.getLong("daily_challenge_day", -1); }

    public void setDailyChallengeDone() {
        // Stores the local day number, so comparing dailyChallengeDone with today() tells whether
        // today's challenge is finished; -1 means never.
        sp.edit().putLong("daily_challenge_day", today()).apply();
        addStat("daily_challenges", 1);
    }

    // ── Themes ──────────────────────────────────────────────────────────────
    public int theme() { return sp.getInt("theme", GameConfig.DEFAULT_THEME); }
    public void setTheme(int id) { sp.edit().putInt("theme", id).apply(); }

    // ── Adventure ───────────────────────────────────────────────────────────
    public int maxLevel() { return Math.min(GameConfig.ADVENTURE_LEVELS, sp.getInt("max_level", 1)); }
    public int stars(int level) { return sp.getInt("stars_" + level, 0); }
    public int bestScore(int level) { return sp.getInt("score_" + level, 0); }
    public int totalStars() { return sp.getInt("total_stars", 0); }

    /** Records a level win and returns the number of newly gained stars. */
    public int recordWin(int level, int stars, int score) {
        int prev = stars(level);
        // Only improvement counts. With 1 star before and 3 now, the win gains 2 and adds 2 to
        // total_stars. A later 2-star win gains 0 and writes no stars.
        int gained = Math.max(0, stars - prev);
        SharedPreferences.Editor e = sp.edit();
        if (stars > prev) {
            e.putInt("stars_" + level, stars);
            e.putInt("total_stars", totalStars() + gained);
        }
        if (score > bestScore(level)) e.putInt("score_" + level, score);
        // max_level only moves forward: winning level L unlocks L+1 when L is at or beyond the
        // current maximum. Replaying an earlier level leaves it alone.
        if (level >= maxLevel() && level < GameConfig.ADVENTURE_LEVELS) {
            e.putInt("max_level", level + 1);
        }
        // A level at or past the cap pins max_level to the cap rather than cap + 1.
        if (level >= GameConfig.ADVENTURE_LEVELS) e.putInt("max_level", GameConfig.ADVENTURE_LEVELS);
        // The reads above all see the state from before this batch, because the editor applies
        // every put together here.
        e.apply();
        addStat("levels_won", 1);
        return gained;
    }

    // ── Daily reward ────────────────────────────────────────────────────────
    /** Index of today's reward to claim, or -1 if already claimed today. */
    public int dailyIndexAvailable() {
        long last = sp.getLong("daily_day", -1);
        long today = today();
        if (last == today) return -1;
        int streak = sp.getInt("daily_streak", 0);
        // A claim made yesterday continues the streak, and anything older resets it to 0. The
        // streak then picks the reward slot modulo the table length, so a live streak of 3 yields
        // slot 3 % length.
        if (last != today - 1) streak = 0; // streak broken
        return streak % GameConfig.DAILY_REWARD.length;
    }

    public int dailyStreak() {
        long last = sp.getLong("daily_day", -1);
        // The streak counts as alive only while the last claim was today or yesterday; otherwise
        // it reads 0, although the stored value remains.
        if (last != today() && last != (today() - 1)) return 0;
        return sp.getInt("daily_streak", 0);
    }

    public int claimDaily() {
        int idx = dailyIndexAvailable();
        if (idx < 0) return -1;
        long last = sp.getLong("daily_day", -1);
        // Applies the same yesterday rule as dailyIndexAvailable. The returned index comes from
        // the streak before this claim, so a first claim returns 0 and stores streak 1.
        int streak = (last == today() - 1) ? sp.getInt("daily_streak", 0) : 0;
        sp.edit().putLong("daily_day", today()).putInt("daily_streak", streak + 1).apply();
        addStat("daily_claimed", 1);
        return idx;
    }

    // ── Free spin ───────────────────────────────────────────────────────────
    public boolean freeSpinAvailable() {
        // Allows one free spin per local day. Any stored day other than today, including the -1
        // default, means a spin is available.
        return sp.getLong("spin_day", -1) != today();
    }

    public int adSpinsLeftToday() {
        // A new day restores the full allowance; otherwise the remainder is floored at 0.
        if (sp.getLong("spin_ad_day", -1) != today()) return GameConfig.WHEEL_AD_SPINS_PER_DAY;
        return Math.max(0, GameConfig.WHEEL_AD_SPINS_PER_DAY - sp.getInt("spin_ad_count", 0));
    }

    public void useFreeSpin() {
        sp.edit().putLong("spin_day", today()).apply();
        addStat("spins", 1);
    }

    public void useAdSpin() {
        long day = sp.getLong("spin_ad_day", -1);
        // A count from an earlier day is discarded before incrementing. The allowance itself is
        // not checked here.
        int count = (day == today()) ? sp.getInt("spin_ad_count", 0) : 0;
        sp.edit().putLong("spin_ad_day", today()).putInt("spin_ad_count", count + 1).apply();
        addStat("spins", 1);
    }

    public int freeCoinsLeftToday() {
        if (sp.getLong("free_coins_day", -1) != today()) return GameConfig.FREE_COINS_PER_DAY;
        return Math.max(0, GameConfig.FREE_COINS_PER_DAY - sp.getInt("free_coins_count", 0));
    }

    public void useFreeCoins() {
        long day = sp.getLong("free_coins_day", -1);
        // Uses the same day-reset counting as useAdSpin, against the free-coins allowance.
        int count = (day == today()) ? sp.getInt("free_coins_count", 0) : 0;
        sp.edit().putLong("free_coins_day", today()).putInt("free_coins_count", count + 1).apply();
    }

    // ── Monetization state ──────────────────────────────────────────────────
    public boolean adsRemoved() { return sp.getBoolean("ads_removed", false); }
    public void setAdsRemoved(boolean v) { sp.edit().putBoolean("ads_removed", v).apply(); }

    public boolean starterPackBought() { return sp.getBoolean("starter_bought", false); }
    public void setStarterPackBought() { sp.edit().putBoolean("starter_bought", true).apply(); }

    /**
     * Offered and bought are separate flags, so an offer can be recorded without a purchase.
     */
    public boolean starterPackOffered() { return sp.getBoolean("starter_offered", false); }
    public void setStarterPackOffered() { sp.edit().putBoolean("starter_offered", true).apply(); }

    // ── Ad pacing ───────────────────────────────────────────────────────────
    public int levelsSinceInterstitial() { return sp.getInt("ads_levels", 0); }
    public void setLevelsSinceInterstitial(int v) { sp.edit().putInt("ads_levels", v).apply(); }
    /**
     * Defaults to 0 when no interstitial time has been stored.
     */
    public long lastInterstitialTime() { return sp.getLong("ads_last_time", 0); }
    public void setLastInterstitialTime(long t) { sp.edit().putLong("ads_last_time", t).apply(); }

    // ── Settings & misc ─────────────────────────────────────────────────────
    public boolean sound() { return sp.getBoolean("sound", true); }
    public void setSound(boolean v) { sp.edit().putBoolean("sound", v).apply(); }

    public boolean music() { return sp.getBoolean("music", true); }
    public void setMusic(boolean v) { sp.edit().putBoolean("music", v).apply(); }

    public boolean vibration() { return sp.getBoolean("vibration", true); }
    public void setVibration(boolean v) { sp.edit().putBoolean("vibration", v).apply(); }

    public boolean rateAsked() { return sp.getBoolean("rate_asked", false); }
    public void setRateAsked() { sp.edit().putBoolean("rate_asked", true).apply(); }

    public boolean tipSeen(String id) { return sp.getBoolean("tip_" + id, false); }
    public void setTipSeen(String id) { sp.edit().putBoolean("tip_" + id, true).apply(); }

    // ── Achievements ────────────────────────────────────────────────────────
    public boolean achievementUnlocked(int id) { return sp.getBoolean("ach_" + id, false); }
    public void unlockAchievement(int id) { sp.edit().putBoolean("ach_" + id, true).apply(); }

    /**
     * Generic counters live under stat_<name> and start at 0; Achievements.progress reads them by
     * the same name.
     */
    public int stat(String name) { return sp.getInt("stat_" + name, 0); }

    public void addStat(String name, int delta) {
        // The new value is the current stored value plus delta, so a negative delta lowers the
        // counter.
        sp.edit().putInt("stat_" + name, stat(name) + delta).apply();
    }

    public void setStatMax(String name, int value) {
        // Only raises the stored value: with 5 stored, 3 changes nothing and 8 replaces it.
        if (value > stat(name)) sp.edit().putInt("stat_" + name, value).apply();
    }
}
