// Stand-in for com.facebook.ads.AdListener (Facebook Audience Network SDK, not available here).
// Ad services are not rebuilt: the stand-in ads never call these.
package com.facebook.ads;

public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
