package com.welrevik.gemgrid.config;

/**
 * Tuning constants. Arrays indexed by booster id must keep exactly BOOSTER_COUNT entries.
 */
public final class GameConfig {

    private GameConfig() {}

    // ===== Board =====
    public static final int BOARD_SIZE = 8;
    public static final int TRAY_SIZE = 3;                 // piece slots in the tray
    public static final int COLORS = 7;                    // gem types

    // ===== Scoring =====
    public static final int SCORE_PER_CELL = 1;
    public static final int SCORE_PER_LINE = 10;           // per cleared row/col
    /**
     * Triangular numbers n*(n+1)/2 by index: index 3 gives 6, and index 0 gives 0.
     */
    public static final int[] COMBO_MULTIPLIER = {0, 1, 3, 6, 10, 15, 21, 28}; // by chain index
    public static final int SCORE_BOARD_CLEAR = 300;       // board clear bonus

    // ===== Fair tray (anti-frustration difficulty bias) =====
    public static final int FAIR_TRAY_CHANCE_START = 100;   // % chance at 0 score
    /**
     * Lower bound for the fair-tray chance, which starts at 100% at zero score.
     */
    public static final int FAIR_TRAY_CHANCE_MIN = 70;      // floor never goes below
    public static final int FAIR_TRAY_DROP_EVERY_POINTS = 150;

    // ===== Defeat assist =====
    public static final int CROWDED_BOARD_PERCENT = 55;
    public static final int REVIVE_COINS = 200;
    public static final int MAX_REVIVES = 1;

    // ===== Adventure (static curated levels) =====
    public static final int ADVENTURE_LEVELS = 200;
    /**
     * Indexed by stars 0..3, so four entries; zero stars earns nothing.
     */
    public static final int[] ADVENTURE_STAR_COINS = {0, 20, 35, 50}; // coins for clearing, by stars

    // ===== Time rush =====
    public static final int TIME_RUSH_START_SECONDS = 90;
    public static final int TIME_RUSH_SECONDS_PER_LINE = 3;

    // ===== Economy tuning =====
    public static final int START_COINS = 300;
    public static final int COINS_PER_100_POINTS = 2;
    public static final int STREAK_BONUS_PER_STEP = 5;

    // ===== Boosters =====
    public static final int BOOSTER_HAMMER = 0;
    public static final int BOOSTER_BOMB = 1;
    public static final int BOOSTER_ROTATE = 2;
    public static final int BOOSTER_REFRESH = 3;
    public static final int BOOSTER_UNDO = 4;
    /**
     * Must be one more than the highest booster id. BillingManager.grant gives starter-pack
     * boosters to ids 0..BOOSTER_COUNT-1.
     */
    public static final int BOOSTER_COUNT = 5;
    /**
     * Indexed by booster id, so a hammer costs 120 and an undo costs 150.
     */
    public static final int[] BOOSTER_PRICE = {120, 200, 80, 100, 150};
    public static final int[] STARTING_BOOSTERS = {2, 1, 3, 2, 2};

    // ===== Daily content =====
    public static final int[] DAILY_REWARD = {50, 80, 120, 150, 200, 250, 500};
    public static final int[][] WHEEL_PRIZES = {
            {50, -1}, {0, 0}, {100, -1}, {0, 2},
            {250, -1}, {0, 1}, {150, -1}, {0, 4} };
    public static final int WHEEL_AD_SPINS_PER_DAY = 3;

    // ===== Themes =====
    public static final int THEME_JEWEL = 0;
    public static final int THEME_WOOD = 1;
    public static final int THEME_NEON = 2;
    public static final int THEME_ICE = 3;
    public static final int DEFAULT_THEME = THEME_JEWEL;
    /** Whether the player may change the theme. */
    public static final boolean PLAYER_CAN_CHANGE_THEME = true;

    // ===== Retention =====
    public static final int FREE_COINS_AMOUNT = 60;
    public static final int FREE_COINS_PER_DAY = 5;

    // ===== Rate prompt / feel =====
    public static final int RATE_AFTER_GAMES = 6;
    /** Optional direct store URL for rating the game. */
    public static final String RATE_URL = "";
    /** Optional cross-promo URL for "More games". */
    public static final String MORE_GAMES_URL = "https://play.google.com/store/apps/developer?id=WelreVik";

    // ===== Compliance: fill these in before release =====
    public static final String PRIVACY_POLICY_URL = "https://example.com/privacy";
    public static final String SUPPORT_EMAIL = "support@example.com";

    public static final int SHAKE_PX = 14;
    public static final int VIBRATE_LINE_MS = 25;

    /** Google Play Games leaderboard ids, one per mode; empty until configured. */
    public static final String[] LEADERBOARD_IDS = {"", "", "", ""};
}
