// Stand-in for com.facebook.ads.NativeAdViewAttributes (Facebook Audience Network SDK, not available
// here). No native ad is ever rendered, so the colours are not kept.
package com.facebook.ads;

public class NativeAdViewAttributes {

    public NativeAdViewAttributes setBackgroundColor(int color) {
        return this;
    }

    public NativeAdViewAttributes setTitleTextColor(int color) {
        return this;
    }

    public NativeAdViewAttributes setButtonColor(int color) {
        return this;
    }
}
