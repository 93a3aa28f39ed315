package dhn.test.android.util;

import android.app.Activity;
import android.view.View;

import dhn.test.com.photosuit.MyApplication;

/**
 * Static access to the one banner that MyApplication shares between the screens.
 */
public class BannerAdHelper {

    /**
     * Every method goes through the Application, so all screens reach the same banner. This throws
     * ClassCastException unless the manifest's application is MyApplication.
     */
    private static MyApplication app(Activity activity) {
        return (MyApplication) activity.getApplication();
    }

    public static boolean hasBannerView(Activity activity) {
        return app(activity).hasAdView();
    }

    /**
     * True once the shared banner has loaded or is still loading, so no second request is needed.
     */
    public static boolean shouldShowBanner(Activity activity) {
        return app(activity).isAdLoading();
    }

    public static void requestBanner(Activity activity) {
        app(activity).loadAd(activity);
    }

    public static View createBannerView(Activity activity) {
        return app(activity).getAdView(activity);
    }

    public static void pauseBanner(Activity activity) {
        app(activity).pauseAd();
    }

    public static void resumeBanner(Activity activity) {
        app(activity).resumeAd();
    }

    public static void releaseBanner(Activity activity) {
        app(activity).destroyAd(activity);
    }
}
