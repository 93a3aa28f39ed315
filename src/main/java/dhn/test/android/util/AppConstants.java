package dhn.test.android.util;

import android.os.Environment;

/**
 * Request codes, intent extra keys, preference keys and storage paths shared by the screens.
 */
public class AppConstants {

    // Activity request codes; REQUEST_MY_WORK and REQUEST_IDEAS are also permission request codes.
    public static final int REQUEST_MY_WORK = 101;
    public static final int REQUEST_IDEAS = 102;
    public static final int REQUEST_SELECT_PHOTO = 103;
    public static final int REQUEST_SDCARD_SCAN = 104;

    // Permission request codes (16 bits at most).
    public static final int STORAGE_PERMISSION_REQUEST = 201;
    public static final int CAMERA_PERMISSION_CODE = 202;
    public static final int GALLERY_PERMISSION_CODE = 203;

    // Intent extra keys.
    public static final String EXTRA_IMAGE_PATH = "image_path";
    public static final String EXTRA_CATEGORY = "category";
    public static final String sourceTagKey = "source_tag";

    // Boolean preference keys. AD_ENABLED_KEY, AD_VIEW_DISABLED and skipAdsKey set to true turn
    // ads off.
    public static final String AD_ENABLED_KEY = "remove_ads";
    public static final String AD_VIEW_DISABLED = "AD_VIEW_DISABLED";
    public static final String skipAdsKey = "skip_ads";
    public static final String SERVICE_STOPPED = "SERVICE_STOPPED";

    // Ad unit id preference keys, written by MainActivity from the remote config.
    public static final String GOOGLE_BANNER_ID = "google_banner_id";
    public static final String GOOGLE_INTERSTITIAL_ID = "google_interstitial_id";
    public static final String GOOGLE_NATIVE_ID = "google_native_id";
    public static final String FACEBOOK_BANNER_ID = "facebook_banner_id";
    public static final String FACEBOOK_INTERSTITIAL_ID = "facebook_interstitial_id";
    public static final String facebookNativeKey = "facebook_native_id";

    // Storage: the external storage directory and the app's one folder on it (ending in "/").
    public static final String EXTERNAL_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * With the root "/sdcard" this is "/sdcard/Piercing Photo Editor/". Callers append file names
     * with no separator, so the trailing slash must stay.
     */
    public static final String APP_ROOT_PATH = EXTERNAL_ROOT + "/Piercing Photo Editor/";

    // Mutable frame state shared by the editor and the frame grid.
    public static int frameApplyCount = 0;
    public static int frameClickCount = 0;
}
