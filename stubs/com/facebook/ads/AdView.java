// Stand-in for com.facebook.ads.AdView (Facebook Audience Network SDK, not available here).
// Ad services are not rebuilt: the view stays empty (measures to nothing when wrapped), no ad ever
// loads, no listener callback fires, and destroy does nothing.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd() {
    }

    public void destroy() {
    }
}
