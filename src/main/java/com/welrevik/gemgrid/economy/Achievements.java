/*
 * Lists achievements as fixed rows and evaluates them against saved progress read through Prefs.
 * Each Def names a stat key and a target. progress maps that key to a Prefs value, and reached
 * compares the value with the target. claimable also requires that the achievement's unlocked flag
 * is still unset. claimableCount repeats that check over every row.
 */
package com.welrevik.gemgrid.economy;

import android.content.Context;

import com.welrevik.gemgrid.R;

/**
 * Achievements tracked as flat stats with a coin reward.
 * Adding an achievement = adding a row to {@link #ALL}.
 */
public final class Achievements {

    /**
     * id doubles as the persisted unlock key ach_<id>, so changing an id detaches a row from its
     * saved flag.
     */
    public static final class Def {
        public final int id, titleRes, descRes, badgeRes;
        /**
         * Key selecting which saved value progress reads; it is either one of three special names
         * or a generic stat_ counter name.
         */
        final String stat;
        public final int target, reward;
        Def(int id, int t, int d, int b, String stat, int target, int reward) {
            this.id = id; titleRes = t; descRes = d; badgeRes = b;
            this.stat = stat; this.target = target; this.reward = reward;
        }
    }

    /**
     * max_level targets sit one above the level to beat, because winning level L stores L+1.
     * Target 21 is met once level 20 is won, provided ADVENTURE_LEVELS is at least 21, since
     * maxLevel caps the value.
     */
    public static final Def[] ALL = {
        new Def( 0, R.string.ach_first_line,  R.string.ach_first_line_d,  R.drawable.badge_01, "lines",             1,    50),
        new Def( 1, R.string.ach_lines_500,   R.string.ach_lines_500_d,   R.drawable.badge_02, "lines",           500,   400),
        new Def( 2, R.string.ach_combo,       R.string.ach_combo_d,       R.drawable.badge_03, "combo3",            10,   300),
        new Def( 3, R.string.ach_streak,      R.string.ach_streak_d,      R.drawable.badge_04, "best_streak",        8,   300),
        new Def( 4, R.string.ach_perfect,     R.string.ach_perfect_d,     R.drawable.badge_05, "perfect",            3,   400),
        new Def( 5, R.string.ach_score_5000,  R.string.ach_score_5000_d,  R.drawable.badge_06, "best_any",        5000,   500),
        new Def( 6, R.string.ach_level_20,    R.string.ach_level_20_d,    R.drawable.badge_07, "max_level",         21,   300),
        new Def( 7, R.string.ach_stars_100,   R.string.ach_stars_100_d,   R.drawable.badge_08, "total_stars",      100,   600),
        new Def( 8, R.string.ach_level_100,   R.string.ach_level_100_d,   R.drawable.badge_09, "max_level",        101,  1000),
        new Def( 9, R.string.ach_daily,       R.string.ach_daily_d,       R.drawable.badge_10, "daily_challenges",    7,   500),
        new Def(10, R.string.ach_spins,       R.string.ach_spins_d,       R.drawable.badge_11, "spins",              10,   200),
        new Def(11, R.string.ach_rush,        R.string.ach_rush_d,        R.drawable.badge_12, "rush_best",        1000,   400),
    };

    private Achievements() {}

    public static int progress(Prefs p, Def d) {
        // Three keys read dedicated values. Any other key falls through to the generic stat_
        // counter, which reads 0 until something adds to it. For example, spins is raised by
        // Prefs.useFreeSpin and useAdSpin.
        switch (d.stat) {
            case "max_level":   return p.maxLevel();
            case "total_stars": return p.totalStars();
            case "rush_best":   return p.best(Prefs.MODE_TIME_RUSH);
            default:            return p.stat(d.stat);
        }
    }

    public static boolean reached(Prefs p, Def d) {
        return progress(p, d) >= d.target;
    }

    public static boolean claimable(Prefs p, Def d) {
        // Once unlockAchievement sets the flag, a reached achievement stops counting as claimable.
        return reached(p, d) && !p.achievementUnlocked(d.id);
    }

    /** Number of reached-but-unclaimed achievements. */
    public static int claimableCount(Context ctx) {
        // Each call goes through the Prefs singleton, so the count reflects whatever has been
        // written so far.
        Prefs p = Prefs.get(ctx);
        int n = 0;
        for (Def d : ALL) if (claimable(p, d)) n++;
        return n;
    }
}
