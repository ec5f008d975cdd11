/* Stand-in for the Google consent SDK (UMP), which no registry here serves:
 * every consent update succeeds at once, and ads are allowed after it. */
package com.google.android.ump;

import android.app.Activity;

/** Consent state; ads may be requested once an update has succeeded. */
public final class ConsentInformation {

    /** Whether the app must offer a privacy options entry point. */
    public enum PrivacyOptionsRequirementStatus { UNKNOWN, NOT_REQUIRED, REQUIRED }

    /** Called when a consent update succeeds. */
    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    /** Called when a consent update fails. */
    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    private volatile boolean updated;

    ConsentInformation() {}

    /** Always succeeds, on the calling thread; the failure listener is never called. */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess,
            OnConsentInfoUpdateFailureListener onFailure) {
        updated = true;
        onSuccess.onConsentInfoUpdateSuccess();
    }

    /** True once a consent update has succeeded. */
    public boolean canRequestAds() {
        return updated;
    }

    /** Privacy options are never required here. */
    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return PrivacyOptionsRequirementStatus.NOT_REQUIRED;
    }
}
