/* Stand-in for the Play Billing library, which no registry here serves:
 * a purchase read from a small JSON of its own; the stand-in itself never makes one. */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** One purchase. */
public final class Purchase {

    /** Purchase states. */
    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {}
    }

    private final List<String> products;
    private final int purchaseState;
    private final String purchaseToken;
    private final boolean acknowledged;

    /**
     * For tests only; the stand-in never calls this. Reads
     * {"productIds":[...],"purchaseState":1,"purchaseToken":"t","acknowledged":false}.
     * purchaseState defaults to UNSPECIFIED_STATE and acknowledged to false; the signature
     * is ignored.
     */
    public Purchase(String json, String signature) throws JSONException {
        JSONObject o = new JSONObject(json);
        JSONArray ids = o.getJSONArray("productIds");
        List<String> list = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) list.add(ids.getString(i));
        products = Collections.unmodifiableList(list);
        purchaseState = o.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE);
        purchaseToken = o.getString("purchaseToken");
        acknowledged = o.optBoolean("acknowledged", false);
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public List<String> getProducts() {
        return products;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
