/* Stand-in for the Google Mobile Ads SDK, which no registry here serves:
 * holds the test device ids; nothing reads them. */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

/** Global ad request settings. */
public final class RequestConfiguration {

    private final List<String> testDeviceIds;

    private RequestConfiguration(List<String> testDeviceIds) {
        this.testDeviceIds = testDeviceIds;
    }

    /** Builds a configuration. */
    public static final class Builder {
        private List<String> testDeviceIds = new ArrayList<>();

        public Builder setTestDeviceIds(List<String> ids) {
            testDeviceIds = ids == null ? new ArrayList<>() : new ArrayList<>(ids);
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(testDeviceIds);
        }
    }
}
