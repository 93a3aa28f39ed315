/*
 * Plain public-field holders for the remote config reply, with no logic of their own. The top
 * level carries the status and an ad switch, and MetaValues nests the app list, the ad ratio, each
 * ad network's ids and the update fields.
 */
package dhn.test.android.model;

import java.util.ArrayList;

/**
 * The remote config: statusCode 1 or 2 is active, 3 stops the service.
 */
public class ResponseData {
    public int statusCode;
    public int disabledAd;
    public MetaValues metaValues;

    /**
     * No field here declares a default, so anything left unset stays 0 or null, and readers must
     * allow for both.
     */
    public static class MetaValues {
        public ArrayList<AdItem> appList;
        public AdRatio adRatio;
        public int rateUsCount;
        public int flickrImg;
        public int blogData;
        public int progressDelay;
        public int disableRotate;
        public int showProgress;
        public int reloadAdView;
        public String interstitialPosition;
        public String directPosition;
        public String rotatePosition;
        public String showAdAfterDays;
        public int updateApp;
        public String updateUrl;
        public int versionCode;
        public FacebookAdIds facebookAdIds;
        public GoogleAdIds googleAdIds;
    }

    public static class AdRatio {
        public int google;
        public int facebook;
    }

    public static class FacebookAdIds {
        public String interstitialId;
        public String bannerId;
    }

    public static class GoogleAdIds {
        public String nativeId;
        public String bannerId;
        public String interstitialId;
    }
}
