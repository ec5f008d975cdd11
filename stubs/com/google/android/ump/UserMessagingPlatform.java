/* Stand-in for the Google consent SDK (UMP), which no registry here serves:
 * one shared consent state that always allows ads and never shows a form. */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

/** Entry point for consent information and consent forms. */
public final class UserMessagingPlatform {

    private static final ConsentInformation INFO = new ConsentInformation();

    private UserMessagingPlatform() {}

    /** Called when a consent form closes; {@code error} is null when all went well. */
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }

    /** The one consent state shared by the whole app. */
    public static ConsentInformation getConsentInformation(Context context) {
        return INFO;
    }

    /** No form is ever required here, so the listener hears at once, with no error. */
    public static void loadAndShowConsentFormIfRequired(Activity activity,
            OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }

    /** No privacy options form exists here, so the listener hears at once, with no error. */
    public static void showPrivacyOptionsForm(Activity activity,
            OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }
}
