// Stand-in for com.google.android.gms.ads.InterstitialAd (Google Mobile Ads SDK, not available here).
// Ad services are not rebuilt: no ad ever loads, no listener callback fires, show does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
