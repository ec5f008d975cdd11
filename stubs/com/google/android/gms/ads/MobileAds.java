/* Stand-in for the Google Mobile Ads SDK, which no registry here serves:
 * initialization reports back at once and the request configuration is only stored. */
package com.google.android.gms.ads;

import android.content.Context;

/** SDK entry point. */
public final class MobileAds {

    private static volatile RequestConfiguration requestConfiguration;

    private MobileAds() {}

    /** A small status object; the stand-in is always ready. */
    public static final class InitializationStatus {
        private InitializationStatus() {}
    }

    /** Called when initialization is done. */
    public interface OnInitializationCompleteListener {
        void onInitializationComplete(InitializationStatus status);
    }

    /** Reports back at once, on the calling thread. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener != null) listener.onInitializationComplete(new InitializationStatus());
    }

    /** Stored only. */
    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }
}
