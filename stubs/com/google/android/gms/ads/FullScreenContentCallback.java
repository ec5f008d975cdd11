/* Stand-in for the Google Mobile Ads SDK, which no registry here serves:
 * full-screen ad events, all no-ops until overridden. */
package com.google.android.gms.ads;

/** Full-screen ad events; override the ones you need. */
public abstract class FullScreenContentCallback {

    /** The ad was closed. */
    public void onAdDismissedFullScreenContent() {}

    /** The ad could not be shown; never called by the stand-in. */
    public void onAdFailedToShowFullScreenContent(AdError error) {}
}
