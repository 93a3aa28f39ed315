// Stand-in for com.facebook.ads.AdError (Facebook Audience Network SDK, not available here).
package com.facebook.ads;

public class AdError {

    public String getErrorMessage() {
        // Always null here, while the SDK returns the error's message.
        return null;
    }
}
