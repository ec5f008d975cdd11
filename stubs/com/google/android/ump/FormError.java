/* Stand-in for the Google consent SDK (UMP), which no registry here serves:
 * an error with a message; the stand-in never fails, so it never makes one. */
package com.google.android.ump;

/** A consent error. */
public final class FormError {

    private final String message;

    FormError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
