/* Stand-in for the Google Mobile Ads SDK, which no registry here serves:
 * an empty request; the stand-in reads nothing from it. */
package com.google.android.gms.ads;

/** A request for an ad. */
public final class AdRequest {

    private AdRequest() {}

    /** Builds an empty request. */
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
