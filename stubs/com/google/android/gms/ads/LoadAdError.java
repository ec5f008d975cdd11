/* Stand-in for the Google Mobile Ads SDK, which no registry here serves:
 * the error of a failed load; the stand-in's loads never fail. */
package com.google.android.gms.ads;

/** An error from loading an ad. */
public final class LoadAdError extends AdError {

    LoadAdError(int code, String message) {
        super(code, message);
    }
}
