/* Stand-in for the Google Mobile Ads SDK, which no registry here serves:
 * banner events, all no-ops until overridden. */
package com.google.android.gms.ads;

/** Banner events; override the ones you need. */
public abstract class AdListener {

    /** The banner has loaded. */
    public void onAdLoaded() {}

    /** The banner failed to load; never called by the stand-in. */
    public void onAdFailedToLoad(LoadAdError error) {}
}
