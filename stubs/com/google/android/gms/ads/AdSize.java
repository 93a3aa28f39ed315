// Stand-in for com.google.android.gms.ads.AdSize (Google Mobile Ads SDK, not available here).
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);
    /** Full screen width, height chosen by the SDK (-1 and -2 mark those). */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    /**
     * Width and height are dropped here, while the SDK's AdSize keeps them.
     */
    public AdSize(int width, int height) {
    }
}
