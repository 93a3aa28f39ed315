// Stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads SDK, not available here).
// Ad services are not rebuilt: a request is built but never sent.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
