// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads SDK, not available here).
// Ad services are not rebuilt: no ad ever loads, so none of these callbacks is ever fired.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
