/* Stand-in for the Google Mobile Ads SDK, which no registry here serves:
 * an error code and message; the stand-in never fails, so it never makes one. */
package com.google.android.gms.ads;

/** An ad error. */
public class AdError {

    private final int code;
    private final String message;

    AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
