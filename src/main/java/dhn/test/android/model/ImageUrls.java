package dhn.test.android.model;

import android.app.Activity;
import android.content.Context;

import dhn.test.android.tracking.Tracker;
import dhn.test.android.util.AppUtils;

import java.util.HashMap;

/**
 * Addresses and form fields for the ideas list, the idea images, the saved pictures and the
 * config call. Local files are given as "file://" URLs, which both image loaders accept.
 */
public class ImageUrls {

    public static String getIdeasUrl(Context context) {
        return new Tracker().getBaseUrl() + "ideas";
    }

    /**
     * page is the offset of the first wanted item (the number already shown), pageSize how many.
     */
    public static HashMap<String, String> buildImageParams(Context context, String page, String pageSize) {
        HashMap<String, String> params = new HashMap<>();
        // start is an item offset, not a page number: with 20 items already shown, the next call
        // sends 20.
        params.put("start", page);
        params.put("count", pageSize);
        return params;
    }

    public static HashMap<String, String> getDeviceInfoParams(Activity activity) {
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", AppUtils.getDeviceId(activity));
        params.put("package_name", activity.getPackageName());
        params.put("version_code", String.valueOf(AppUtils.getVersionCode(activity)));
        // Only the count of non-system apps is sent, not their names.
        params.put("installed_apps", String.valueOf(AppUtils.countNonSystemApps(activity)));
        return params;
    }

    /**
     * The server sends one full-size image per item, so size is not used.
     */
    public static String getWallpaperSizedUrl(Context context, Wallpaper wallpaper, int size, boolean local) {
        // A downloaded wallpaper holds a bare path, so the scheme is added here; a remote address
        // is returned as it is.
        return local ? "file://" + wallpaper.url : wallpaper.url;
    }

    public static String getWallpaperUrl(Activity activity, Wallpaper wallpaper, int height, int width) {
        // height and width do not change the address, because the server has one size per item.
        return wallpaper.url;
    }

    public static String getLocalImageUrl(Context context, LocalImage image) {
        // path is a bare file path; the scheme is added for the image loaders.
        return "file://" + image.path;
    }
}
