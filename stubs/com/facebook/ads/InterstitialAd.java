// Stand-in for com.facebook.ads.InterstitialAd (Facebook Audience Network SDK, not available here).
// Ad services are not rebuilt: no ad ever loads, no listener callback fires, show and destroy do
// nothing.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }

    public void destroy() {
    }
}
