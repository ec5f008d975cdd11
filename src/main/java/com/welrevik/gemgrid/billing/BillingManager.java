/*
 * Wraps Google Play Billing for a shared singleton: init builds the client once and connects, and
 * a successful setup loads product details and then runs restore. Purchases reach handlePurchase
 * both from the client's update callback and from restore's query of owned items. Remove-ads is
 * stored as a Prefs flag and acknowledged, while coin packs and the starter pack are consumed and
 * then turned into coins and boosters by grant. Listeners are told after products load, after the
 * ads flag changes and after each grant, so UI can re-read price and ownership.
 */
package com.welrevik.gemgrid.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.welrevik.gemgrid.config.GameConfig;
import com.welrevik.gemgrid.config.IapConfig;
import com.welrevik.gemgrid.economy.Prefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Google Play Billing wrapper for the remove-ads, coin pack and starter pack products.
 *
 * Consumables (coin packs, starter pack) are granted once Google Play confirms the
 * consume, and stats["purchases"] is bumped for each grant.
 */
public final class BillingManager {

    private static final String TAG = "Billing";

    /**
     * One lazily created instance, shared by every caller; get is synchronized so two threads
     * cannot build two copies.
     */
    private static BillingManager instance;
    public static synchronized BillingManager get() {
        if (instance == null) instance = new BillingManager();
        return instance;
    }

    public boolean isEnabled() { return IapConfig.ENABLED; }
    /**
     * True only after a successful product query has stored at least one product, not merely once
     * the client is connected.
     */
    public boolean isReady() {
        return client != null && client.isReady() && !products.isEmpty();
    }

    public interface Listener { void onChanged(); }

    /**
     * Product details keyed by product id, replaced as a whole each time queryProducts succeeds.
     */
    private final Map<String, ProductDetails> products = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private BillingClient client;
    private Context app;
    /**
     * Set while startConnection is pending and cleared in both setup callbacks, so repeated
     * connect calls never overlap.
     */
    private boolean connecting;

    /** Purchase tokens with a consume call still in flight. onPurchasesUpdated and
     *  restore() can both see the same PURCHASED entry, so a token is only
     *  consumed once at a time. */
    private final Set<String> consuming = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Adding the same listener twice is ignored, so it is called once per change.
     */
    public void addListener(Listener l) { if (!listeners.contains(l)) listeners.add(l); }
    public void removeListener(Listener l) { listeners.remove(l); }
    private void notifyChanged() {
        // Iterates over a copy so a listener that removes itself inside onChanged does not disturb
        // the loop.
        for (Listener l : new ArrayList<>(listeners)) l.onChanged();
    }

    /**
     * Keeps the application context rather than the caller's, and builds the client only on the
     * first call; later calls just try to connect again.
     */
    public void init(Context c) {
        app = c.getApplicationContext();
        if (client == null) {
            client = BillingClient.newBuilder(app)
                    .setListener(this::onPurchasesUpdated)
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                            .enableOneTimeProducts().build())
                    .build();
        }
        connect();
    }

    private void connect() {
        // A ready client needs nothing, and an attempt already in flight is left to finish.
        if (client == null || client.isReady() || connecting) return;
        connecting = true;
        client.startConnection(new BillingClientStateListener() {
            @Override public void onBillingSetupFinished(BillingResult r) {
                connecting = false;
                // On failure nothing is retried here; the next buy or restore on a client that is
                // not ready calls connect again.
                if (r.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    Log.w(TAG, "setup failed: " + r.getDebugMessage()); return;
                }
                queryProducts();
                restore(); // re-grant anything bought on another device / after reinstall
            }
            @Override public void onBillingServiceDisconnected() { connecting = false; }
        });
    }

    /**
     * Ids of remove-ads, every coin pack, then the starter pack; the same list feeds the product
     * query.
     */
    private List<String> allIds() {
        List<String> ids = new ArrayList<>();
        ids.add(IapConfig.REMOVE_ADS_ID);
        for (IapConfig.CoinPack p : IapConfig.COIN_PACKS) ids.add(p.id);
        ids.add(IapConfig.STARTER_PACK_ID);
        return ids;
    }

    private void queryProducts() {
        List<QueryProductDetailsParams.Product> list = new ArrayList<>();
        for (String id : allIds()) {
            list.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(id).setProductType(BillingClient.ProductType.INAPP).build());
        }
        client.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder().setProductList(list).build(),
                (r, result) -> {
                    if (r.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        Log.w(TAG, "products failed: " + r.getDebugMessage()); return;
                    }
                    // Cleared before refilling, so a product missing from the latest reply
                    // disappears from price and buy.
                    products.clear();
                    for (ProductDetails d : result.getProductDetailsList()) {
                        products.put(d.getProductId(), d);
                    }
                    // Log the loaded ids so missing products show up in logcat.
                    Log.i(TAG, "products: " + products.keySet());
                    notifyChanged();
                });
    }

    /**
     * Returns null when the product has not loaded or has no one-time offer; otherwise the first
     * offer's price string.
     */
    public String price(String productId) {
        ProductDetails d = products.get(productId);
        if (d == null) return null;
        List<ProductDetails.OneTimePurchaseOfferDetails> offers =
                d.getOneTimePurchaseOfferDetailsList();
        if (offers == null || offers.isEmpty()) return null;
        return offers.get(0).getFormattedPrice();
    }

    public void buy(Activity a, String productId) {
        ProductDetails d = products.get(productId);
        // If details are missing or the client is not ready, this only starts a reconnect; the
        // purchase flow is not launched and the caller must ask again.
        if (d == null || client == null || !client.isReady()) { connect(); return; }
        BillingFlowParams.ProductDetailsParams.Builder pd =
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(d);
        List<ProductDetails.OneTimePurchaseOfferDetails> offers =
                d.getOneTimePurchaseOfferDetailsList();
        // Uses the first one-time offer, matching the price shown by price().
        if (offers != null && !offers.isEmpty()) pd.setOfferToken(offers.get(0).getOfferToken());
        List<BillingFlowParams.ProductDetailsParams> list = new ArrayList<>();
        list.add(pd.build());
        client.launchBillingFlow(a, BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(list).build());
    }

    /** Re-check owned purchases (new install / restore button) — re-grants
     *  consumables that were bought but not yet consumed. */
    public void restore() {
        // Like buy, an unready client only triggers connect; restore is then run again from the
        // setup callback.
        if (client == null || !client.isReady()) { connect(); return; }
        client.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP).build(),
                (r, purchases) -> {
                    if (r.getResponseCode() != BillingClient.BillingResponseCode.OK) return;
                    // Starts false, so the stored flag ends up matching whether any PURCHASED
                    // remove-ads entry was returned.
                    boolean adsRemoved = false;
                    for (Purchase p : purchases) {
                        if (p.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
                        for (String id : p.getProducts()) {
                            if (IapConfig.REMOVE_ADS_ID.equals(id)) {
                                adsRemoved = true;
                                // Remove-ads is acknowledged rather than consumed, so it stays
                                // owned and keeps appearing in this query.
                                if (!p.isAcknowledged()) acknowledge(p);
                            } else if (!p.isAcknowledged()) {
                                // An unacknowledged consumable here was bought but never consumed;
                                // handlePurchase consumes it and grants it once consumed.
                                handlePurchase(p); // unconsumed consumable: consume + grant
                            }
                        }
                    }
                    // Writes and notifies only on a real change, so a routine restore with nothing
                    // new stays quiet.
                    if (adsRemoved != Prefs.get(app).adsRemoved()) {
                        Prefs.get(app).setAdsRemoved(adsRemoved);
                        notifyChanged();
                    }
                });
    }

    private void onPurchasesUpdated(BillingResult r, List<Purchase> purchases) {
        // Any response other than OK with a list, or ITEM_ALREADY_OWNED, is ignored, including a
        // user cancel.
        if (r.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase p : purchases) handlePurchase(p);
        } else if (r.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // An already-owned item means an earlier purchase was not finished, so owned purchases
            // are re-read and handled.
            restore();
        }
    }

    private void handlePurchase(Purchase p) {
        // Pending purchases are skipped; nothing is granted until the state is PURCHASED.
        if (p.getPurchaseState() != Purchase.PurchaseState.PURCHASED) return;
        Prefs prefs = Prefs.get(app);
        for (String id : p.getProducts()) {
            if (IapConfig.REMOVE_ADS_ID.equals(id)) {
                prefs.setAdsRemoved(true);
                if (!p.isAcknowledged()) acknowledge(p);
                // Notifies after each remove-ads id even if the flag was already set.
                notifyChanged();
            } else if (isConsumable(id)) {
                // Skip if this exact purchase token is already being consumed.
                if (!consuming.add(p.getPurchaseToken())) continue;
                // Grant only after Google Play confirms the consume; a failed
                // consume is retried by the next restore().
                client.consumeAsync(
                        ConsumeParams.newBuilder().setPurchaseToken(p.getPurchaseToken()).build(),
                        (cr, token) -> {
                            // Released before the result check, so after a failed consume the next
                            // restore can claim the token again.
                            consuming.remove(token);
                            if (cr.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                Log.w(TAG, "consume failed, will retry on next restore: "
                                        + cr.getDebugMessage());
                                return;
                            }
                            // Runs with the product id captured from the loop; e.g. coins_medium
                            // yields 5000 coins plus 1 bomb booster.
                            grant(id);
                            Prefs.get(app).addStat("purchases", 1);
                            notifyChanged();
                        });
            }
        }
    }

    /**
     * True for the starter pack and every coin pack id; remove-ads and unknown ids return false,
     * and handlePurchase ignores them.
     */
    private boolean isConsumable(String id) {
        if (IapConfig.STARTER_PACK_ID.equals(id)) return true;
        for (IapConfig.CoinPack pack : IapConfig.COIN_PACKS) {
            if (pack.id.equals(id)) return true;
        }
        return false;
    }

    private void grant(String id) {
        Prefs prefs = Prefs.get(app);
        if (IapConfig.STARTER_PACK_ID.equals(id)) {
            prefs.addCoins(IapConfig.STARTER_PACK_COINS);
            // Adds STARTER_PACK_BOOSTERS_EACH to every booster index, e.g. 2 each across 5
            // boosters gives 10 boosters plus 3000 coins.
            for (int b = 0; b < GameConfig.BOOSTER_COUNT; b++) {
                prefs.addBooster(b, IapConfig.STARTER_PACK_BOOSTERS_EACH);
            }
            // Marks the starter pack as bought in Prefs.
            prefs.setStarterPackBought();
            return;
        }
        for (IapConfig.CoinPack pack : IapConfig.COIN_PACKS) {
            if (pack.id.equals(id)) {
                prefs.addCoins(pack.coins);
                // A bonusBooster of -1 means no booster, so coins_small gives only its 1500 coins.
                if (pack.bonusBooster >= 0) prefs.addBooster(pack.bonusBooster, pack.bonusAmount);
            }
        }
    }

    private void acknowledge(Purchase p) {
        // The result is not checked; a remove-ads purchase still unacknowledged is acknowledged
        // again on the next restore.
        client.acknowledgePurchase(
                AcknowledgePurchaseParams.newBuilder().setPurchaseToken(p.getPurchaseToken()).build(),
                r -> {});
    }
}
