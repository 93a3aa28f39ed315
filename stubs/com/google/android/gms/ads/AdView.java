// Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads SDK, not available here).
// Ad services are not rebuilt: the view stays empty (measures to nothing when wrapped), no ad ever
// loads, no listener callback fires, and resume, pause and destroy do nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoading() {
        return false;
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
