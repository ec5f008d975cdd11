package com.welrevik.gemgrid.config;

/**
 * Ad switches, ad unit ids and interstitial pacing, all static constants.
 */
public final class AdConfig {

    // Master switch for ads.
    public static final boolean ADS_ENABLED = true;

    /**
     * Constants holder only; never instantiated.
     */
    private AdConfig() {}

    /** Testing only: force the consent form to behave as EEA. */
    public static final boolean CONSENT_DEBUG_EEA = false;
    /** Test device hashed ids for consent testing. */
    public static final String[] TEST_DEVICE_IDS = {};

    // ===== Google sample test ad unit ids (replace with real AdMob ids before
    // release) =====
    public static final String BANNER_ID = "ca-app-pub-3940256099942544/6300978111";
    public static final String INTERSTITIAL_ID = "ca-app-pub-3940256099942544/1033173712";
    public static final String REWARDED_ID = "ca-app-pub-3940256099942544/5224354917";

    /** Minimum adventure level reached before the first interstitial may show. */
    public static final int INTERSTITIAL_MIN_LEVEL = 3;
    /** Show an interstitial after every N adventure levels. */
    public static final int INTERSTITIAL_EVERY_N_LEVELS = 2;
    /** Minimum seconds between interstitials. */
    public static final int INTERSTITIAL_MIN_INTERVAL_SEC = 60;

    /**
     * Separate switches for the menu banner and the in-game banner.
     */
    public static final boolean BANNER_ON_MENU = true;
    public static final boolean BANNER_IN_GAME = true;
}
