package com.welrevik.gemgrid.config;

/**
 * IAP product ids, created in Play Console as one-time in-app products.
 */
public final class IapConfig {

    /**
     * Returned by BillingManager.isEnabled().
     */
    public static final boolean ENABLED = true;

    /**
     * Must match the Play Console product ids exactly; every id is queried as INAPP.
     */
    public static final String REMOVE_ADS_ID = "remove_ads";
    public static final String STARTER_PACK_ID = "starter_pack";
    // Starter pack grant contents
    public static final int STARTER_PACK_COINS = 3000;
    public static final int STARTER_PACK_BOOSTERS_EACH = 2;
    // Starter pack offer only for players with >= this many games played
    public static final int STARTER_PACK_SHOW_AFTER_GAMES = 8;

    public static final class CoinPack {
        public final String id;
        public final int coins;
        /**
         * Uses GameConfig.BOOSTER_* ids. grant adds a booster only when this is >= 0.
         */
        public final int bonusBooster;   // -1 none
        public final int bonusAmount;
        CoinPack(String id, int coins, int bonusBooster, int bonusAmount) {
            this.id = id; this.coins = coins;
            this.bonusBooster = bonusBooster; this.bonusAmount = bonusAmount;
        }
    }

    /**
     * Order only sets query order; grant matches packs by id.
     */
    public static final CoinPack[] COIN_PACKS = {
            // id, coins, bonus booster (-1 none), bonus amount
            new CoinPack("coins_small", 1500, -1, 0),
            new CoinPack("coins_medium", 5000, GameConfig.BOOSTER_BOMB, 1),
            new CoinPack("coins_large", 15000, GameConfig.BOOSTER_BOMB, 3),
    };

    private IapConfig() {}
}
