/* Stand-in for the Google consent SDK (UMP), which no registry here serves:
 * an empty parameters object; the stand-in reads nothing from it. */
package com.google.android.ump;

/** Parameters for a consent update. */
public final class ConsentRequestParameters {

    private ConsentRequestParameters() {}

    /** Builds empty parameters. */
    public static final class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
