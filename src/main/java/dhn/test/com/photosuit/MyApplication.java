/*
 * Application-wide holder for state that several screens share: the current list of Wallpaper
 * items with a total count, one reused Toast, and a single banner AdView with its loaded flag.
 * onCreate stores a user-agent string in preferences, sets up the Universal Image Loader and
 * creates the Toast before any screen asks for them. The banner follows a cycle. getAdView creates
 * it through loadAd on first use, or detaches it from its old parent for reuse. The listener set
 * in loadAd keeps adLoaded current, pauseAd and resumeAd act only on a loaded banner, and
 * destroyAd releases it so the next getAdView builds a new one. The two gallery methods hand a
 * saved file to the media scanner.
 */
package dhn.test.com.photosuit;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import dhn.test.android.model.Wallpaper;
import dhn.test.android.util.AdDefaults;
import dhn.test.android.util.AppConstants;
import dhn.test.android.util.AppUtils;
import dhn.test.android.util.Logger;

import java.io.File;
import java.util.ArrayList;

/**
 * An Application subclass: Android creates one instance per process, so the state kept here
 * outlives any single activity.
 */
public class MyApplication extends Application {

    private String tag = this.getClass().getSimpleName();

    /**
     * Starts as an empty list, so getIdeas never returns null.
     */
    private ArrayList<Wallpaper> ideas = new ArrayList<>();

    /**
     * Plain value written by setTotalCount and read by getTotalCount; nothing here ties it to the
     * size of ideas.
     */
    private int totalCount = 0;

    public ArrayList<Wallpaper> getIdeas() {
        return this.ideas;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * Posts to the activity's UI thread because a Toast must be shown from a thread with a Looper.
     * The Toast is built from the application context, so it does not hold on to the activity.
     * Reusing one Toast makes a new message replace the text of one still on screen instead of
     * queuing another.
     */
    public void showToast(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // onCreate already creates the Toast; this covers a call that arrives while
                    // the field is still null.
                    if (MyApplication.this.toast == null) {
                        MyApplication.this.toast = Toast.makeText(MyApplication.this.getApplicationContext(), "", Toast.LENGTH_SHORT);
                    }
                    MyApplication.this.toast.setText(message);
                    // Longer messages stay up longer: 41 characters gives LENGTH_LONG, exactly 40
                    // gives LENGTH_SHORT.
                    MyApplication.this.toast.setDuration(message.length() > 40 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                    MyApplication.this.toast.show();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
    }

    /**
     * Shared by every showToast call and assigned only in onCreate or on the UI thread.
     */
    Toast toast;

    /**
     * The one banner shared by activities; null before the first getAdView and after destroyAd.
     */
    public AdView adView;

    /**
     * Replaces adView with a new banner and starts its request without removing or destroying an
     * earlier banner; getAdView calls it only when adView is null. The listener later flips
     * adLoaded, so the flag follows the newest banner.
     */
    public void loadAd(final Context context) {
        try {
            // Reset first so isAdLoaded reports false while the new request is in flight.
            adLoaded = false;
            adView = new AdView(context);
            // The ad unit id comes from a stored preference, falling back to the built-in default
            // when none is saved.
            adView.setAdUnitId(AppUtils.getStringPreference(context, AppConstants.GOOGLE_BANNER_ID, AdDefaults.googleBannerDefault));
            adView.setAdSize(AdSize.SMART_BANNER);
            // Devices listed here receive test ads instead of live ones.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AdDefaults.TEST_DEVICE_1)
                    .addTestDevice(AdDefaults.TEST_DEVICE_2)
                    .addTestDevice(AdDefaults.TEST_DEVICE_3)
                    .build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    try {
                        // On failure the banner is destroyed but the field keeps its reference, so
                        // hasAdView still returns true; the stored reload_ad_view flag is set to
                        // true for code that reads it later.
                        adLoaded = false;
                        try {
                            if (adView != null)
                                adView.destroy();
                            AppUtils.putBooleanPreference(context, "reload_ad_view", true);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Only this callback sets the flag true, and resumeAd and pauseAd depend on
                    // it.
                    adLoaded = true;
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }
            });
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Asks the media scanner to index the given file. The callback runs when the scan ends; it
     * logs, and sends the broadcasts below only when a content URI came back.
     */
    public void refreshGallery(File file) {
        try {
            MediaScannerConnection.scanFile(getApplicationContext(),
                    new String[]{file.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Logger.log(tag, "Gallery Refreshed Successfully");
                            try {
                                if (path != null)
                                    Logger.log(tag, "Gallery Refreshed path:" + path);
                                // uri is null when the scan did not insert the file into the media
                                // store, and then nothing more is sent.
                                if (uri != null) {
                                    Logger.log(tag, "Gallery Refreshed uri:" + uri);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                        getApplicationContext().getContentResolver().delete(uri, null, null);
                                        Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_MOUNTED", uri);
                                        getApplicationContext().sendBroadcast(mediaScanIntent);
                                    } else {
                                        Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory()));
                                        sendBroadcast(intent);
                                    }
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    });
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public int getTotalCount() {
        return this.totalCount;
    }

    /**
     * Copies the given list into the existing list, so references handed out by getIdeas stay
     * valid. The caller's list is not kept.
     */
    public void setIdeas(ArrayList<Wallpaper> ideas) {
        this.ideas.clear();
        this.ideas.addAll(ideas);
        try {
            // Picks one random item only when there are at least two, so a list with one item or
            // none leaves the stored APP_NOTIFY_DATA unchanged.
            if (ideas.size() > 1) {
                Wallpaper category = ideas.get(AppUtils.randomInRange(0, ideas.size() - 1));

                Gson gson = new Gson();
                String data = gson.toJson(category);
                Logger.log(tag, "Category::" + data);
                // The chosen Wallpaper is stored in its Gson JSON form.
                AppUtils.putStringPreference(getApplicationContext(), "APP_NOTIFY_DATA", "" + data);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files before any class in them is loaded; it runs here
        // because this happens earlier than onCreate.
        MultiDex.install(this);
    }

    /**
     * Returns the shared banner, ready to be added to a new layout. A banner still attached
     * elsewhere is first removed from its old parent, because a View can have only one parent and
     * addView would otherwise throw. When there is no banner yet, loadAd builds one and the new,
     * still-loading view is returned.
     */
    public AdView getAdView(Context context) {
        if (this.adView != null) {
            Logger.log(tag, "getAdView:!null");
            try {
                if (adView.getParent() != null)
                    ((ViewGroup) adView.getParent()).removeView(adView);
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            Logger.log(tag, "getAdView:null");
            loadAd(context);
        }
        return adView;
    }

    /**
     * Runs the same scan as refreshGallery, but the callback only logs the path and URI and sends
     * no broadcasts.
     */
    public void notifyGallery(File file) {
        try {
            MediaScannerConnection.scanFile(getApplicationContext(),
                    new String[]{file.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Logger.log(tag, "Gallery Refreshed Successfully");
                            try {
                                if (uri != null)
                                    Logger.log(tag, "Gallery Refreshed uri:" + uri);
                                if (path != null) {
                                    Logger.log(tag, "Gallery Refreshed path:" + path);
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    });
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Configures the ImageLoader singleton for the process: images are cached in memory and on
     * disk, decoded as ARGB_8888, scaled exactly to the target size, and turned according to their
     * EXIF orientation.
     */
    public void initImageLoader() {
        try {
            // true asks for the external cache directory when it can be used, otherwise the
            // internal one is returned.
            File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext(), true);
            Logger.log(tag, "cacheDir:" + cacheDir.getAbsolutePath());

            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).considerExifParams(true).cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .build();

            // denyCacheImageMultipleSizesInMemory keeps one decoded size per image URI in memory.
            // WeakMemoryCache lets the garbage collector reclaim bitmaps, and the disk cache has
            // no size limit.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .threadPriority(3).denyCacheImageMultipleSizesInMemory()
                    .memoryCache(new WeakMemoryCache())
                    .diskCache(new UnlimitedDiskCache(cacheDir))
                    .defaultDisplayImageOptions(options)
                    .build();


            ImageLoader.getInstance().init(config);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Fully releases the banner: detaches it, destroys it and clears both adView and adLoaded, so
     * the next getAdView starts over with loadAd.
     */
    public void destroyAd(Context context) {
        try {
            Logger.log(tag, "call:addDestory");
            if (this.adView != null) {
                try {
                    if (adView.getParent() != null)
                        ((ViewGroup) adView.getParent()).removeView(adView);
                } catch (Exception e) {
                    Logger.logException(e);
                }
                this.adView.destroy();
            }
            this.adView = null;
            this.adLoaded = false;
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public boolean hasAdView() {
        return this.adView != null;
    }

    /**
     * True only from onAdLoaded until a failure, a new loadAd or destroyAd.
     */
    public boolean adLoaded = false;

    /**
     * Returns true for a banner that is loaded or still loading. Returns false when there is no
     * banner, or when its request has ended without success.
     */
    public boolean isAdLoading() {
        if (adView != null && adLoaded) {
            Logger.log(tag, "isAdloading:true");
            return true;
        } else if (adView != null && adView.isLoading()) {
            Logger.log(tag, "isAdloading:true");
            return true;
        }
        Logger.log(tag, "isAdloading:false");

        return false;
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    /**
     * Skipped until a banner has loaded, so a banner whose request is pending or failed is never
     * resumed or paused.
     */
    public void resumeAd() {
        if (adView != null && adLoaded)
            adView.resume();
    }

    public void pauseAd() {
        if (adView != null && adLoaded)
            adView.pause();
    }


    @Override
    public void onCreate() {
        super.onCreate();

        String agent = "";

        try {
            // Builds a suffix such as (12;1.3) from versionCode and versionName; looking up the
            // app's own package is what can throw NameNotFoundException.
            agent = "(" + getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode + ";" + getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName + ")";
            // The system http.agent value goes in front, so the stored string is the platform
            // agent followed by the suffix; if the lookup above fails, nothing is stored.
            agent = System.getProperty("http.agent") + agent;

            AppUtils.putStringPreference(getApplicationContext(), "User_Agent", agent);

            Logger.log("onCreate", "http.agent:" + AppUtils.getStringPreference(getApplicationContext(), "User_Agent", ""));
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException(e);
        }

        // Runs after the user-agent step, so image loading is set up even when that step fails.
        initImageLoader();

        // Creates the shared Toast up front so showToast normally reuses it.
        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
    }
}
