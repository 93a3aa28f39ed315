// Stand-in for com.facebook.ads.NativeAd (Facebook Audience Network SDK, not available here).
// Ad services are not rebuilt: no ad ever loads and no listener callback fires.
package com.facebook.ads;

import android.content.Context;

public class NativeAd implements Ad {

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener adListener) {
    }

    public void loadAd() {
    }

    public void destroy() {
    }
}
