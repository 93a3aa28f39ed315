// Stand-in for com.facebook.ads.NativeAdView (Facebook Audience Network SDK, not available here).
// Ad services are not rebuilt: render gives an empty view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView {

    public enum Type {
        HEIGHT_300
    }

    private NativeAdView() {
    }

    public static View render(Context context, NativeAd nativeAd, Type type, NativeAdViewAttributes attributes) {
        return new FrameLayout(context);
    }
}
