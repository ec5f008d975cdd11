package com.welrevik.gemgrid.ui;

import android.app.Activity;

import com.welrevik.gemgrid.config.GameConfig;

/**
 * Leaderboard submission, one board per entry in GameConfig.LEADERBOARD_IDS.
 * Currently a no-op.
 */
public final class Leaderboards {

    private Leaderboards() {}

    /** Submit a final run; only validates the mode and its leaderboard id. */
    public static void submit(Activity activity, int mode, long value) {
        // Out-of-range modes and null or empty ids are ignored, and nothing is reported.
        if (mode < 0 || mode >= GameConfig.LEADERBOARD_IDS.length) return;
        String id = GameConfig.LEADERBOARD_IDS[mode];
        if (id == null || id.isEmpty()) return;
    }
}
