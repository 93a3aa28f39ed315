package dhn.test.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.dhn.piercing.photo.editor.R;

import java.io.File;

/**
 * Default ad unit ids and request strings, the add-on pack addresses and preference keys, and the
 * store and share helpers. The helpers start their activity for a result, so the caller can clear
 * its progress overlay in onActivityResult.
 */
public class AdDefaults {

    /**
     * One request code for every store and share helper, so a single onActivityResult check clears
     * the progress overlay after any of them.
     */
    private static final int REQUEST_STORE_OR_SHARE = 301;

    // Placeholder ad unit ids used until the remote config supplies real ones.
    public static final String googleBannerDefault = "google-banner-placeholder";
    public static final String googleInterstitialDefault = "google-interstitial-placeholder";
    public static final String facebookBannerDefault = "facebook-banner-placeholder";
    public static final String facebookInterstitialDefault = "facebook-interstitial-placeholder";
    public static final String facebookNativeDefault = "facebook-native-placeholder";

    // The ids last received from the remote config (MainActivity assigns them).
    public static String googleBannerId = googleBannerDefault;
    public static String googleInterstitialId = googleInterstitialDefault;
    public static String googleNativeId = "google-native-placeholder";
    public static String facebookBannerId = facebookBannerDefault;
    public static String facebookInterstitialId = facebookInterstitialDefault;

    // Test device ids added to each ad request.
    public static final String TEST_DEVICE_1 = "test-device-1";
    public static final String TEST_DEVICE_2 = "test-device-2";
    public static final String TEST_DEVICE_3 = "test-device-3";

    // Add-on packs, indexed by pack. Sticker and piercing screens share the count and size keys.
    public static final String[] STICKER_URLS = {"https://files.example/packs/stickers_pack1.zip",
            "https://files.example/packs/stickers_pack2.zip"};
    public static final String[] STICKER_FILE_NAMES = {"stickers_pack1.zip", "stickers_pack2.zip"};
    public static final String[] PIERCING_URLS = {"https://files.example/packs/piercings_pack1.zip",
            "https://files.example/packs/piercings_pack2.zip"};
    public static final String[] PIERCING_FILE_NAMES = {"piercings_pack1.zip", "piercings_pack2.zip"};
    public static final String[] STICKER_COUNT_KEYS = {"pack_count_1", "pack_count_2"};
    public static final String[] STICKER_SIZE_KEYS = {"pack_size_1", "pack_size_2"};
    public static final String[] FRAME_COUNT_KEYS = {"frames_count_1"};
    public static final String[] FRAME_SIZE_KEYS = {"frames_size_1"};

    /**
     * Opens the store page of this app itself.
     */
    public static void rateApp(Activity activity) {
        openPlayStore(activity, activity.getPackageName());
    }

    /**
     * Opens the store page of packageName in the store app, or in the browser when no store app
     * is installed.
     */
    public static void openPlayStore(Activity activity, String packageName) {
        // The market: scheme opens the store app directly; the https page below is the fallback.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // resolveActivity is null when no installed app handles market:, and the same intent is
        // then pointed at the web page.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        }
        activity.startActivityForResult(intent, REQUEST_STORE_OR_SHARE);
    }

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name)
                + " https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.app_name)),
                REQUEST_STORE_OR_SHARE);
    }

    /**
     * Shares the image at path (plain or "file://") through the system chooser.
     */
    public static void shareImage(Activity activity, String path, String title) {
        activity.startActivityForResult(Intent.createChooser(createImageShareIntent(activity, path, title), title),
                REQUEST_STORE_OR_SHARE);
    }

    /**
     * Shares the image straight to the app whose package name starts with packageName, or through
     * the system chooser when no such app handles it.
     */
    public static void shareToApp(Activity activity, String path, String title, String packageName) {
        Intent intent = createImageShareIntent(activity, path, title);
        AppUtils.setPreferredPackage(activity, intent, packageName);
        // When the intent still has no package after setPreferredPackage, the chooser is shown so
        // that the share still starts.
        activity.startActivityForResult(intent.getPackage() != null ? intent : Intent.createChooser(intent, title),
                REQUEST_STORE_OR_SHARE);
    }

    private static Intent createImageShareIntent(Activity activity, String path, String title) {
        File file = new File(path.startsWith("file://") ? path.substring("file://".length()) : path);
        Uri uri;
        // From Android N on, passing a file: Uri to another app throws FileUriExposedException. A
        // content: Uri from the FileProvider is used instead, and its authority must match the
        // manifest's "<package>.provider".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, title);
        // Without this grant the receiving app cannot open the content: Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * Thumbnail edge for the three-column gallery grid.
     */
    public static int getThumbnailSize(Context context) {
        // A screen 1080 px wide gives 360 px thumbnails; integer division drops any remainder.
        return AppUtils.getScreenWidth(context) / 3;
    }

    public static int getAdCount(Activity activity) {
        // 0 when the "Common_Counter" preference has never been written.
        return AppUtils.getIntPreference(activity, "Common_Counter", 0);
    }
}
