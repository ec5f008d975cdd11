/* Stand-in for the Google Mobile Ads SDK, which no registry here serves:
 * the reward a rewarded ad grants. */
package com.google.android.gms.ads.rewarded;

/** An earned reward. */
public final class RewardItem {

    private final int amount;
    private final String type;

    RewardItem(int amount, String type) {
        this.amount = amount;
        this.type = type;
    }

    public int getAmount() {
        return amount;
    }

    public String getType() {
        return type;
    }
}
