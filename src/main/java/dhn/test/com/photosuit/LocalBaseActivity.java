/*
 * Base activity that runs banner and interstitial ads from the Google and Facebook SDKs, copies
 * and unzips bundled assets, checks storage permissions and shows progress UI for its subclasses.
 * Banners start from initBanner, which posts adCheckRunnable; that runs refreshBanner, then
 * loadBanner, which calls loadGoogleBanner or loadFacebookBanner. If a load fails, that network's
 * listener hands over once to the other network through the shared fallbackAllowed flag.
 * Interstitials live in static fields shared across activities: onResume preloads one, and
 * processDirectAd decides whether to show one before calling back an OnAdClosedListener.
 * prepareAssets copies an asset folder on a worker thread and then chains to extractAssets, which
 * unzips the archive and deletes it. All three handler runnables are removed together by
 * hideBanner, clearAds and onDestroy.
 */
package dhn.test.com.photosuit;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dhn.piercing.photo.editor.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import dhn.test.android.dialogs.AlertDialogManager;
import dhn.test.android.progress.ProgressTask;
import dhn.test.android.util.AdDefaults;
import dhn.test.android.util.AppConstants;
import dhn.test.android.util.AppUtils;
import dhn.test.android.util.BannerAdHelper;
import dhn.test.android.util.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Subclasses get the ad, asset and permission helpers by extending this activity. Most helpers go
 * through getActivity(), which returns this instance.
 */
public class LocalBaseActivity extends AppCompatActivity {


    /**
     * Set in prepareAssets' onPreExecute to the same folder as extractPath; that folder is created
     * there if it does not exist.
     */
    String unzipDir;
    /**
     * Static, so every instance of this class and its subclasses shares one list; addImage appends
     * to it and accepts duplicates.
     */
    public static ArrayList<String> imageArray = new ArrayList<>();
    public static ArrayList<String> imageArrayRedo = new ArrayList<>();
    /**
     * Uses the runtime class, so each subclass logs under its own name.
     */
    public String logTag = this.getClass().getName();
    public AlertDialogManager dialogManager = new AlertDialogManager();
    /**
     * Created while the activity is constructed, which happens on the main thread, so every
     * runnable posted here runs on the UI thread and may touch views.
     */
    public Handler handler = new Handler();
    /**
     * Cleared in onPause and set in onResume; the Google delayed-show path reads it so it does not
     * show an interstitial over a paused screen.
     */
    public boolean isResumed = true;
    /**
     * Assigned by initImageLoader; stays null until that method runs.
     */
    public ImageLoader imageLoader;
    /**
     * Banner container. The banner loaders look it up by R.id.adLayout if it is not set yet, and
     * initBanner looks it up by the id it is given. Once set, it is never looked up again.
     */
    protected LinearLayout adLayout;
    /**
     * Created on the first setProgress(true, ...) call and reused after that.
     */
    ProgressTask progressTask;
    /**
     * extractPath and zipPath are set together in prepareAssets' onPreExecute and read later by
     * extractAssets.
     */
    String extractPath;
    String zipPath;
    /**
     * Stored in a field so the AsyncTask callbacks in prepareAssets can read the requested folder.
     */
    private String assetPath;
    /**
     * Native ad used instead of a banner for SelectphotoActivity. Its error callback destroys it
     * and sets it to null.
     */
    private NativeAd fbNativeAd;
    /**
     * The Google banner currently attached to adLayout. Setting it to null after destroy() lets
     * loadBanner's null check request a new one.
     */
    private AdView googleBannerView;
    private File unzipFolder;
    private com.facebook.ads.AdView fbBannerView;

    /**
     * Static, so a loaded interstitial outlives this activity and is reused by the next one;
     * loadGoogleInterstitial replaces it only when it is missing or not loaded.
     */
    private static InterstitialAd googleInterstitial;
    /**
     * Shared in the same way as googleInterstitial; loadFacebookInterstitial replaces it whenever
     * isAdLoaded() is false.
     */
    private static com.facebook.ads.InterstitialAd facebookInterstitial;
    /**
     * Wait dialog shown before a delayed interstitial. It is dismissed when the ad opens or when
     * the delayed runnable finds nothing to show.
     */
    private ProgressDialog progressDialog;

    /**
     * Banner callbacks for Google. On failure the view is destroyed and, if this was a first
     * attempt, Facebook is tried once. fallbackAllowed is cleared before the hand-off, so the two
     * networks cannot bounce back and forth forever.
     */
    private AdListener googleBannerListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            // Setting adLoaded lets loadBanner skip a reload and lets rotateAd act on this banner.
            super.onAdLoaded();

            try {
                adLoaded = true;
            } catch (Exception e) {
                Logger.logException(e);
            }

        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            try {

                adLoaded = false;
                // Destroying and dropping the view makes the next loadBanner call build a new
                // banner instead of treating this one as current.
                if (googleBannerView != null) {
                    googleBannerView.destroy();
                    googleBannerView = null;
                }

                // fallbackAllowed here is whatever the last loadGoogleBanner or loadFacebookBanner
                // call set, not necessarily this view's own attempt.
                Logger.log("LocalBaseActivity", "isRetry:|| " + fallbackAllowed);
                if (fallbackAllowed) {

                    fallbackAllowed = false;
                    // Passing false also makes loadFacebookBanner build the smaller
                    // BANNER_HEIGHT_90 view instead of RECTANGLE_HEIGHT_250.
                    loadFacebookBanner(fallbackAllowed);
                }
            } catch (Exception e) {
                Log.e(logTag, "onAdFailedToLoad: -----" + e.getMessage());
                Logger.logException(e);
            }
        }
    };

    /**
     * Facebook mirror of googleBannerListener: a failure falls back to Google only once, through
     * the same fallbackAllowed flag.
     */
    com.facebook.ads.AdListener fbBannerListener = new com.facebook.ads.AdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {
            try {
                // A failed banner is no longer counted as loaded, so rotateAd skips rotation and
                // loadBanner may try again.
                adLoaded = false;
                if (fbBannerView != null) {
                    fbBannerView.destroy();
                    fbBannerView = null;
                }
                if (fallbackAllowed) {

                    fallbackAllowed = false;
                    // Passing false makes loadGoogleBanner use SMART_BANNER, except for
                    // SelectphotoActivity, which always gets the 320x250 size.
                    loadGoogleBanner(fallbackAllowed);
                }
            } catch (Exception e) {

                Logger.logException(e);

            }

        }

        @Override
        public void onAdLoaded(Ad ad) {

            try {
                // Marks the banner as ready for rotateAd. loadBanner still reloads in
                // reload_ad_view mode, because its check looks only at the Google view.
                adLoaded = true;

            } catch (Exception e) {

                Logger.logException(e);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {

        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }
    };

    /**
     * Posted by initBanner with a 1500 ms delay. It checks the network again when it runs, because
     * the connection may have dropped during the wait.
     */
    protected Runnable adCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (AppUtils.isNetworkAvailable(getActivity())) {
                refreshBanner();
            }
        }
    };

    /**
     * Posted by refreshBanner 1500 ms after it asks BannerAdHelper for a banner. Each run checks
     * again, so this polls until shouldShowBanner turns true or the runnable is removed.
     */
    protected Runnable adRetryRunnable = new Runnable() {
        @Override
        public void run() {
            refreshBanner();
        }
    };
    /**
     * Holds the firstAttempt argument of the latest banner load. Both failure listeners read it
     * and clear it before handing over, which limits each chain to one fallback.
     */
    private boolean fallbackAllowed = false;
    /**
     * Set true by the banner load callbacks and by refreshBanner's helper path. Set false at the
     * start of each load, on failure and in clearAds.
     */
    protected boolean adLoaded = false;
    /**
     * rotateVisible decides which half of rotateRunnable's hide-then-show cycle runs next.
     * rotateEnabled is loaded from the rotate_data preference.
     */
    protected boolean rotateVisible = true;
    protected boolean rotateEnabled = false;
    /**
     * Set by one network's interstitial failure callback when the other network already has a
     * loaded ad. Cleared by the display or open callbacks.
     */
    private boolean showFacebookPending = false;
    private boolean showGooglePending = false;

    /**
     * With rotation disabled, a run that starts with rotateVisible false hides adLayout for 3
     * seconds: it sets rotateVisible true and posts itself again, and that second run shows the
     * layout and stops. Example: rotateAd sets rotateVisible false and posts; run one hides the
     * layout, and run two, 3000 ms later, shows it. With rotateEnabled true, a run only makes sure
     * the layout is visible.
     */
    protected Runnable rotateRunnable = new Runnable() {
        @Override
        public void run() {
            if (rotateEnabled) {
                rotateVisible = false;
                if (adLayout != null && adLayout.getVisibility() == View.GONE) {
                    adLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (!rotateVisible) {
                    rotateVisible = true;
                    if (adLayout != null && adLayout.getVisibility() == View.VISIBLE) {
                        adLayout.setVisibility(View.GONE);
                    }
                    // Only the hide branch reposts, so one cycle ends after the layout is shown
                    // again.
                    handler.postDelayed(rotateRunnable, 3 * 1000);

                } else {
                    rotateVisible = false;
                    if (adLayout != null && adLayout.getVisibility() == View.GONE) {
                        adLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };


    /**
     * Each call installs a new listener on the shared Facebook interstitial, replacing the one
     * before. The activity passed in here is the one initProgressAd receives on dismiss.
     */
    private void attachFacebookInterstitialListener(final Activity activity) {

        if (facebookInterstitial != null) {
            facebookInterstitial.setAdListener(new InterstitialAdListener() {
                @Override
                public void onAdLoaded(Ad ad) {
                    Logger.log(logTag, "ProcessDir" + " fb");
                }

                @Override
                public void onError(Ad ad, AdError error) {
                    Log.e(logTag, "FacebookInterstial processdir onError: ");
                    // If Google already has a loaded ad, the failure only marks it pending.
                    // Otherwise a Google request starts only when facebook_ad_ratio equals exactly
                    // 100; any other value starts nothing here.
                    if (googleInterstitial != null && googleInterstitial.isLoaded()) {
                        showGooglePending = true;

                    } else {

                        if (AppUtils.getIntPreference(getActivity(), "facebook_ad_ratio", 0) == 100) {
                            loadGoogleInterstitial();
                        }
                    }

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // A dialog opened by showFacebookAdAfterDelay is closed here once the ad is on
                    // screen; the delayed runnable only dismisses it when nothing is shown.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (showFacebookPending) {
                        showFacebookPending = false;
                    }
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {

                    // Runs when the interstitial is dismissed; it resets the progress-ad state
                    // through AppUtils, like the Google close callback does.
                    AppUtils.initProgressAd(activity);

                }
            });
        }
    }

    /**
     * Copies in 1024-byte chunks until read() returns -1. It neither flushes nor closes either
     * stream; the caller owns both.
     */
    private void copyStream(InputStream in, OutputStream os) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            os.write(buffer, 0, read);
        }
    }

    /**
     * Replaces any earlier listener on the shared Google interstitial, so only the
     * OnAdClosedListener passed in the latest call is notified when the ad closes.
     * loadGoogleInterstitial passes null here; processDirectAd attaches its own listener before it
     * shows an ad.
     */
    private void attachGoogleInterstitialListener(final Activity activity, final OnAdClosedListener listener) {

        if (googleInterstitial != null) {
            Logger.log(logTag, "HandleGoogleInters: ----" + googleInterstitial.isLoaded());
            googleInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    if (showGooglePending) {
                        showGooglePending = false;
                    }

                    Logger.log(logTag, "process---Localbase onAdOpened");

                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    Log.e(logTag, "onAdFailedToLoad: google " + googleInterstitial.isLoaded());
                    // The Facebook load starts only when Facebook has no loaded ad and
                    // google_ad_ratio is exactly 100. If isLoaded() still reports true, the
                    // existing ad is shown instead.
                    if (!googleInterstitial.isLoaded()) {

                        if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
                            showFacebookPending = true;
                        } else {

                            Log.e(logTag, "onAdFailedToLoad: --- ratio of google :" + AppUtils.getIntPreference(getActivity(), "google_ad_ratio", 0));

                            if (AppUtils.getIntPreference(getActivity(), "google_ad_ratio", 0) == 100) {
                                loadFacebookInterstitial();
                            }
                        }

                    } else {
                        googleInterstitial.show();
                    }
                }

                @Override
                public void onAdLoaded() {
                    Logger.log(logTag, "process ------ onAdLoaded");
                    super.onAdLoaded();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    Logger.log(logTag, "process ******* onAdClosed");

                    // The progress-ad state is reset before the caller continues, so a counter
                    // check in the next step sees the reset value.
                    AppUtils.initProgressAd(activity);

                    // This is where processDirectAd's caller continues after a Google interstitial
                    // it showed is closed.
                    listener.onAdClosed();
                }
            });
        }

    }

    /**
     * Copies each file directly inside the asset folder path to AppConstants.APP_ROOT_PATH +
     * filename. The folder name is dropped from the output path, and subfolders are not walked.
     */
    private void copyAssets(String path) {
        AssetManager assetManager = getApplicationContext().getAssets();
        String[] files = null;
        try {
            // Lists only the direct children of the asset folder; the names come back without the
            // folder prefix.
            files = assetManager.list(path);
        } catch (IOException e) {
            Logger.log("tag", e.getMessage());
        }

        // Each file is copied on its own. A failure is logged, and the loop goes on to the next
        // file, so one bad asset does not stop the rest.
        for (String filename : files) {
            System.out.println("File name => " + filename);
            // Both streams are closed by the try, also when the copy fails.
            try (InputStream in = assetManager.open(path + "/" + filename);
                 OutputStream out = new FileOutputStream(AppConstants.APP_ROOT_PATH + filename)) {
                Logger.log(logTag, "assets Path : " + path + "/" + filename);
                Logger.log(logTag, "Storage Path: " + AppConstants.APP_ROOT_PATH + filename);
                copyStream(in, out);
                out.flush();
            } catch (Exception e) {
                Log.e(logTag, e.getMessage());
            }

        }
    }

    /**
     * Builds a new Google banner and puts it in adLayout in place of whatever was there.
     * firstAttempt doubles as the fallback flag and the size choice: true picks AdSize.BANNER,
     * false picks AdSize.SMART_BANNER. SelectphotoActivity always gets 320x250.
     */
    private void loadGoogleBanner(boolean firstAttempt) {

        Logger.log(logTag, "loadGoogleBannerAdd Call||");
        // Clearing adLoaded makes loadBanner and rotateAd treat the new banner as not ready until
        // onAdLoaded fires.
        adLoaded = false;
        fallbackAllowed = firstAttempt;
        if (adLayout == null) {
            // Uses the fixed R.id.adLayout id, unlike initBanner, which takes the id as an
            // argument.
            adLayout = ((LinearLayout) findViewById(R.id.adLayout));
            try {
                // Software layers are used only when the API level is exactly Lollipop or the
                // model name contains "nexus". initBanner's check uses >= for the API level
                // instead.
                boolean isLollipop = android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
                boolean isNexus = android.os.Build.MODEL.toLowerCase().contains("nexus");
                if (isLollipop || isNexus)
                    adLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        // The previous googleBannerView is destroyed before it is replaced, as the failure
        // listener, clearAds and onDestroy do.
        if (googleBannerView != null) {
            googleBannerView.destroy();
        }
        // A new AdView is made on every call, so the previous listener state and size do not carry
        // over.
        googleBannerView = new AdView(getActivity());

        // The ad unit id comes from preferences and falls back to the AdDefaults constant when the
        // key is not set.
        googleBannerView.setAdUnitId(AppUtils.getStringPreference(getActivity(), AppConstants.GOOGLE_BANNER_ID, AdDefaults.googleBannerDefault));
        Log.e(logTag, "loadGoogleBannerAdd: banner ");
        if (getActivity() instanceof SelectphotoActivity) {

            Log.e(logTag, "loadGoogleBannerAdd: ----" + " big");
            AdSize adSize = new AdSize(320, 250);
            googleBannerView.setAdSize(adSize);

        } else {

            Log.e(logTag, "loadGoogleBannerAdd: " + "banner 300 ");
            if (firstAttempt) {
                googleBannerView.setAdSize(AdSize.BANNER);
            } else {
                googleBannerView.setAdSize(AdSize.SMART_BANNER);
            }
        }
        googleBannerView.setAdListener(googleBannerListener);
        // The view is added to the layout below, right after loadAd starts, so the container
        // becomes visible before the ad itself has loaded.
        googleBannerView.loadAd(new AdRequest.Builder().addTestDevice(AdDefaults.TEST_DEVICE_1).addTestDevice(AdDefaults.TEST_DEVICE_2).addTestDevice(AdDefaults.TEST_DEVICE_3).build());

        Log.e(logTag, "loadGoogleBannerAdd: *****");
        if (adLayout != null) {
            // Removing all views first keeps a single ad in the container; any earlier Google,
            // Facebook or helper view is dropped.
            adLayout.removeAllViews();
            adLayout.addView(googleBannerView);
            if (adLayout.getVisibility() == View.GONE) {
                adLayout.setVisibility(View.VISIBLE);
            }
        }


    }


    /**
     * Dismisses a dialog that is still showing before the field is overwritten, so the old dialog
     * does not stay on screen with nothing left to close it. The new dialog is returned but not
     * shown; the delayed-show methods show it.
     */
    public ProgressDialog createProgressDialog() {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        progressDialog = new ProgressDialog(AppUtils.createDialogThemeWrapper(getActivity()));
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setTitle("");
        progressDialog.setIndeterminate(true);
        // When rotate_data is true the dialog cannot be cancelled, so it stays until an ad opens
        // or the delayed runnable dismisses it.
        if (AppUtils.getBooleanPreference(getActivity(), "rotate_data", false)) {
            progressDialog.setCancelable(false);
        } else {
            progressDialog.setCancelable(true);
        }


        return progressDialog;
    }

    /**
     * Returns true below Android M, because runtime checks apply only from M onward. From M on, it
     * needs both write and read storage to be granted.
     */
    public boolean hasStoragePermission() {

        boolean granted = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            } else if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }

        }

        return granted;
    }

    public void loadFacebookNativeAd() {

        // The placement key comes from preferences with a default. This path is used only by
        // loadFacebookBanner for SelectphotoActivity.
        fbNativeAd = new NativeAd(getActivity(), AppUtils.getStringPreference(getActivity(), AppConstants.facebookNativeKey, AdDefaults.facebookNativeDefault));

        NativeAdListener listener = new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

                Log.e(logTag, "onError: " + adError.getErrorMessage());
                if (fbNativeAd != null) {
                    fbNativeAd.destroy();
                    fbNativeAd = null;
                }
                // Falls back to the Google banner. For SelectphotoActivity that is the 320x250
                // size whatever the argument, and passing false stops a second hand-back to
                // Facebook.
                loadGoogleBanner(false);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.e(logTag, "onAdLoaded: facebook");
                NativeAdViewAttributes nativeAdViewAttributes = new NativeAdViewAttributes()
                        .setBackgroundColor(0xffcccccc)
                        .setTitleTextColor(0xffffffff)
                        .setButtonColor(0xff00ffff);
                // Renders the library's 300-tall native template with opaque ARGB colors for the
                // background, title and button, then puts it in adLayout in place of earlier
                // children.
                View adView = NativeAdView.render(getActivity(), fbNativeAd, NativeAdView.Type.HEIGHT_300, nativeAdViewAttributes);

                if (adLayout != null) {
                    adLayout.removeAllViews();
                    adLayout.addView(adView);

                    if (adLayout.getVisibility() == View.GONE) {
                        adLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
            }
        };
        fbNativeAd.setAdListener(listener);

        // This branch checks the compiled-in default, not the preference value used above, to
        // choose between loading and falling back to Google.
        if (AdDefaults.facebookNativeDefault != null) {
            fbNativeAd.loadAd();
        } else {
            loadGoogleBanner(false);
        }
    }


    /**
     * Decides whether to show an interstitial before moving on. Every path that shows no ad calls
     * listener.onAdClosed() straight away, or after the wait dialog when the ad is no longer loaded
     * by then, except when the activity was paused during the delay; then only the dialog is
     * dismissed. When a Google ad is shown, its close callback is what calls the listener later; if
     * a Facebook ad is shown, the listener is not called. If an exception is thrown, the listener is
     * never called.
     */
    public void processDirectAd(final Activity activity, final OnAdClosedListener listener) {

        try {
            // Interstitials are considered only when the network is up and ads are not disabled;
            // otherwise the caller continues at once.
            if (AppUtils.isNetworkAvailable(getActivity()) && !AppUtils.isBannerAdDisabled(activity)) {
                Logger.log(logTag, "LocalBaseActivity :: processDirecrAd");
                Logger.log(logTag, "ProcessDir");
                // With neither interstitial created, the caller continues at once, and no load is
                // started on this call.
                if (googleInterstitial == null && facebookInterstitial == null) {
                    listener.onAdClosed();
                } else {

                    // Tracks the interstitials, not the banner.
                    boolean interstitialLoaded = false;
                    boolean showGoogle = true;

                    // An existing ad gets this call's listener attached; a missing one is
                    // requested. A request started here cannot be loaded yet, so the isLoaded
                    // checks below see it as not ready.
                    if (googleInterstitial != null) {
                        Logger.log(logTag, "processDirectAd: googleInterstial is not null....");
                        attachGoogleInterstitialListener(activity, listener);
                    } else {
                        Logger.log(logTag, "processDirectAd: googleInterstial is null....");
                        loadGoogleInterstitial();
                    }

                    if (facebookInterstitial != null) {
                        Logger.log(logTag, "processDirectAd: FaceboookInterstial is not null....");
                        attachFacebookInterstitialListener(activity);
                    } else {
                        Logger.log(logTag, "processDirectAd: FaceboookInterstial is null....");
                        loadFacebookInterstitial();
                    }

                    // When the skip-ads preference is set, the loaders above still run, but
                    // nothing is shown and the caller continues.
                    if (!AppUtils.getBooleanPreference(activity, AppConstants.skipAdsKey, false)) {

                        boolean isGoogleAdLoaded = googleInterstitial != null ? googleInterstitial.isLoaded() : false;
                        boolean isFacebookAdLoaded = facebookInterstitial != null ? facebookInterstitial.isAdLoaded() : false;

                        // Google wins when both are loaded. If neither is loaded, showGoogle ends
                        // false but interstitialLoaded stays false, so nothing is shown.
                        if (isGoogleAdLoaded) {
                            interstitialLoaded = true;
                            showGoogle = true;
                        } else if (isFacebookAdLoaded) {
                            interstitialLoaded = true;
                            showGoogle = false;
                        } else {
                            showGoogle = false;
                        }

                        Logger.log(logTag, "*******************************************************");
                        Logger.log(logTag, "*** isAdLoaded : " + interstitialLoaded);
                        Logger.log(logTag, "*** isGoogleAdLoaded : " + isGoogleAdLoaded);
                        Logger.log(logTag, "*** isFacebookAdLoaded : " + isFacebookAdLoaded);
                        Logger.log(logTag, "*** isShowGoogle: " + showGoogle);
                        Logger.log(logTag, "*******************************************************");

                        if (interstitialLoaded) {
                            Logger.log("LocalBaseActivity", "counter: " + AppUtils.getIntPreference(activity, "ad_counter_progress", 0));
                            Logger.log("LocalBaseActivity", "PROGRESS_AD_COUNT: " + AppUtils.getIntPreference(activity, "progress_ad_count", 1));

                            // The interstitial is shown only once the progress counter has reached the configured count
                            if (AppUtils.getIntPreference(activity, "progress_ad_count", 1) <= AppUtils.getIntPreference(activity, "ad_counter_progress", 0)) {

                                // show_progress picks between showing the ad after a wait dialog
                                // and a delay, and showing it at once.
                                if (AppUtils.getBooleanPreference(activity, "show_progress", false)) {
                                    progressDialog = createProgressDialog();

                                    Log.e(logTag, "processDirectAd: " + "showGoogle ");
                                    if (showGoogle) {
                                        if (isGoogleAdLoaded) {
                                            showGoogleAdAfterDelay(listener);
                                        }
                                    } else {
                                        if (isFacebookAdLoaded) {
                                            showFacebookAdAfterDelay(listener);
                                        }
                                    }
                                } else {
                                    if (showGoogle) {
                                        if (isGoogleAdLoaded) {
                                            Logger.log(logTag, "isGoogleAdLoaded");
                                            // The Google listener attached above calls the
                                            // caller's onAdClosed when this ad is closed.
                                            googleInterstitial.show();
                                        }
                                    } else {
                                        if (isFacebookAdLoaded) {
                                            facebookInterstitial.show();
                                        }
                                    }
                                }
                            } else {
                                listener.onAdClosed();
                            }
                        } else {
                            listener.onAdClosed();
                        }
                    } else {
                        listener.onAdClosed();
                    }
                }
            } else {
                listener.onAdClosed();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Continuation callback for processDirectAd. It runs when no ad is shown, or from the Google
     * close callback after a shown ad.
     */
    public interface OnAdClosedListener {

        public abstract void onAdClosed();
    }

    /**
     * Copies the asset folder at path into storage on a background thread, then extracts the
     * archive named path + ".zip" in storage. The archive is expected to be one of the copied
     * assets, because copyAssets writes each file under AppConstants.APP_ROOT_PATH using its bare
     * name.
     */
    public void prepareAssets(final String path) {

        assetPath = path;

        // onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker. The
        // copy therefore runs off the UI thread, and extraction starts only after the copy
        // returns.
        AsyncTask<Void, String, Void> copy = new AsyncTask<Void, String, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Exceptions from the copy are logged here, so onPostExecute still runs and
                    // extraction is attempted anyway.
                    copyAssets(assetPath);
                } catch (Exception e) {
                    Logger.logException(e);
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // These paths are fixed on the UI thread before doInBackground runs, so
                // extractAssets later reads values that are already set. For path "frames":
                // unzipDir and extractPath are APP_ROOT_PATH + "frames" and zipPath is
                // APP_ROOT_PATH + "frames.zip".
                unzipDir = AppConstants.APP_ROOT_PATH + assetPath;
                extractPath = AppConstants.APP_ROOT_PATH + assetPath;
                zipPath = AppConstants.APP_ROOT_PATH + assetPath + ".zip";

                unzipFolder = new File(unzipDir);

                if (!unzipFolder.exists()) {
                    unzipFolder.mkdirs();

                }
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Starts the unzip task only now, so it reads the archive only after copyAssets
                // has written it.
                extractAssets();

            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }
        };
        copy.execute();
    }

    /**
     * Extracts every file entry of the archive at _zipFile into _targetLocation, keeping the
     * entries' relative paths.
     */
    public void unzip(String _zipFile, String _targetLocation) {

        File archiveFile = new File(_zipFile);
        // The archive, and with it each entry's input stream, is closed on every path.
        try (ZipFile zipFile = new ZipFile(archiveFile)) {

            File unzipTarget = new File(_targetLocation);

            // mkdir creates only the last path segment; the mkdirs call below creates any nested
            // folders.
            unzipTarget.mkdir();

            Enumeration<? extends ZipEntry> zipFileEntries = zipFile.entries();

            //Iterate each entry and unzip to the target location
            while (zipFileEntries.hasMoreElements()) {
                ZipEntry entry = zipFileEntries.nextElement();
                String currentEntry = entry.getName();

                //Construct a new file.
                File newFile = new File(archiveFile, entry.getName());

                // Example: for archive /data/frames.zip, entry "a/b.png" resolves to
                // /data/frames.zip/a/b.png and is kept, while "../x.png" resolves to /data/x.png,
                // fails the prefix test and is skipped.
                String canonicalPath = newFile.getCanonicalPath();

                // Skip entries that resolve outside the zip file's path
                if (!canonicalPath.startsWith(String.valueOf(archiveFile)))
                    continue;

                // The output file is the target folder joined with the entry name, so nested
                // entries keep their subfolders.
                File destFile = new File(_targetLocation, currentEntry);
                File destinationParent = destFile.getParentFile();

                //create the parent directory structure if needed
                destinationParent.mkdirs();
                // Directory entries write nothing; a folder is created when a file inside it has
                // its parent folders made by the mkdirs above.
                if (!entry.isDirectory()) {

                    BufferedInputStream is = new BufferedInputStream(zipFile
                            .getInputStream(entry));
                    int bytesRead;
                    // establish buffer for writing file
                    byte data[] = new byte[2048];

                    FileOutputStream fos = new FileOutputStream(destFile);
                    BufferedOutputStream dest = new BufferedOutputStream(fos,
                            2048);

                    // read and write until last byte is encountered; both streams are closed even
                    // when a read or write fails
                    try {
                        // Copies in 2048-byte blocks, matching the size of the output buffer.
                        while ((bytesRead = is.read(data, 0, 2048)) != -1) {
                            dest.write(data, 0, bytesRead);
                        }
                        dest.flush();
                    } finally {
                        dest.close();
                        is.close();
                    }
                }
            }
        } catch (Exception e) {
            // The first failure stops the whole loop; files already extracted stay on disk.
            Logger.log(logTag, "ERROR: " + e.getMessage());
        }
    }

    /**
     * Facebook counterpart of loadGoogleBanner. firstAttempt sets fallbackAllowed and picks
     * RECTANGLE_HEIGHT_250 when true or BANNER_HEIGHT_90 when false. SelectphotoActivity gets a
     * native ad instead of a banner.
     */
    public void loadFacebookBanner(boolean firstAttempt) {

        try {
            Logger.log(logTag, "loadFacebookBannerAdd Call ||");

            adLoaded = false;
            fallbackAllowed = firstAttempt;
            if (adLayout == null) {
                adLayout = ((LinearLayout) findViewById(R.id.adLayout));
                try {
                    boolean isLollipop = android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
                    boolean isNexus = android.os.Build.MODEL.toLowerCase().contains("nexus");
                    if (isLollipop || isNexus)
                        adLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            if (getActivity() instanceof SelectphotoActivity) {
                loadFacebookNativeAd();
            } else {

                Logger.log("LocalBaseActivity", "isRetry:|| " + firstAttempt);
                if (firstAttempt) {
                    // A new view is made each time, and the previous fbBannerView is replaced
                    // without being destroyed here.
                    fbBannerView = new com.facebook.ads.AdView(getActivity()
                            , AppUtils.getStringPreference(getActivity(), AppConstants.FACEBOOK_BANNER_ID, AdDefaults.facebookBannerDefault)
                            , com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250);

                } else {
                    fbBannerView = new com.facebook.ads.AdView(getActivity()
                            , AppUtils.getStringPreference(getActivity(), AppConstants.FACEBOOK_BANNER_ID, AdDefaults.facebookBannerDefault)
                            , com.facebook.ads.AdSize.BANNER_HEIGHT_90);
                }
                fbBannerView.setAdListener(fbBannerListener);
                fbBannerView.loadAd();
            }

            // The native-ad path adds its own view from onAdLoaded, so this block acts only when
            // fbBannerView holds a banner view.
            if (adLayout != null && fbBannerView != null) {
                adLayout.removeAllViews();
                adLayout.addView(fbBannerView);

                if (adLayout.getVisibility() == View.GONE) {
                    adLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Resources.NotFoundException e) {
            Logger.logException(e);
        }
    }

    /**
     * show=true shows the progress indicator and false hides it. The color is used only when the
     * ProgressTask is first created, because later calls reuse that instance with its original
     * color.
     */
    public void setProgress(boolean show, int color) {

        if (show) {
            try {

                if (progressTask == null)
                    progressTask = new ProgressTask(getActivity(), color);
                progressTask.show();

            } catch (Exception e) {
                // The report is wrapped in its own try, so a failure while reporting is reported
                // once more instead of escaping.
                try {

                    Log.e(logTag, "setProgress: " + "exception::::" + e.getMessage());
                    Logger.reportException(getActivity(), logTag, e);

                } catch (Exception e1) {
                    Logger.reportException(getActivity(), logTag, e1);
                }
            }
        } else {
            try {

                if (progressTask != null)
                    progressTask.hide();

            } catch (Exception e) {
                try {
                    Logger.reportException(getActivity(), logTag, e);
                } catch (Exception e1) {
                    Logger.reportException(getActivity(), logTag, e1);
                }
            }
        }
    }

    /**
     * rotateRunnable reads this on each run.
     */
    protected void setRotateEnabled(boolean rotate) {
        rotateEnabled = rotate;
    }

    public void addImage(String imagePath) {

        imageArray.add(imagePath);
        Logger.log(logTag, "imageArray: " + imageArray.size() + " " + imagePath);
    }

    /**
     * Removes all three pending runnables first, so a queued refresh or rotation cannot bring the
     * banner back after it is hidden. When reload_ad_view is true, the layout is left as it is.
     */
    public void hideBanner(boolean shouldCollapse) {
        try {
            handler.removeCallbacks(adCheckRunnable);
            handler.removeCallbacks(adRetryRunnable);
            handler.removeCallbacks(rotateRunnable);
        } catch (Exception e) {
            Logger.logException(e);
        }
        try {
            if (!AppUtils.getBooleanPreference(getActivity(), "reload_ad_view", false)) {


                if (adLayout != null) {

                    adLayout.removeAllViews();


                    // shouldCollapse true uses GONE, which frees the banner's space; false uses
                    // INVISIBLE, which keeps its space in the layout.
                    if (shouldCollapse) {
                        if (adLayout.getVisibility() == View.VISIBLE) {
                            adLayout.setVisibility(View.GONE);
                        }
                    } else {
                        if (adLayout.getVisibility() == View.VISIBLE) {
                            adLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Called from onResume on every resume. Any adCheckRunnable still pending is removed before a
     * new one is posted, so repeated calls leave a single scheduled check.
     */
    public void initBanner(int id) {

        setRotateEnabled(AppUtils.getBooleanPreference(getActivity(), "rotate_data", false));

        if (adLayout == null) {
            adLayout = ((LinearLayout) findViewById(id));
            try {
                // Software layers are used on API levels from Lollipop up, or when the model name
                // contains "nexus".
                boolean isLollipop = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
                boolean isNexus = android.os.Build.MODEL.toLowerCase().contains("nexus");
                if (isLollipop || isNexus)
                    adLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        try {

            if (!AppUtils.shouldLoadAd(getActivity())) {
                clearAds();
            } else {
                // Ads are cleared when shouldLoadAd is false, when isAdEnabled is true, when
                // banners are disabled or when there is no network; only the remaining case
                // schedules a banner check.
                if (AppUtils.isAdEnabled(getActivity()) || AppUtils.isBannerAdDisabled(getActivity())) {
                    clearAds();
                } else {
                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        handler.removeCallbacks(adCheckRunnable);
                        handler.postDelayed(adCheckRunnable, 1500);
                    } else {
                        clearAds();
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Asks for storage access. Write permission is asked for first, then read, each alone when the
     * system says a rationale should be shown. The very first request asks for both together;
     * after that, AlertDialogManager's permission dialog is shown instead.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void requestStoragePermission(int requestCode) {

        // Defaults to true, so the combined request is made once and the flag is stored as false
        // right before it is sent.
        boolean firstPermission = AppUtils.getBooleanPreference(getActivity(), "firstTimePermission", true);

        // shouldShowRequestPermissionRationale returns true only after an earlier denial without
        // "don't ask again", so these branches ask again for the denied permission.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
        } else if (firstPermission) {
            AppUtils.putBooleanPreference(getActivity(), "firstTimePermission", false);
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
        } else {
            dialogManager.showPermissionDialog(getActivity());
        }
    }

    /**
     * Unzips zipPath into extractPath on a worker thread. prepareAssets must run first, because it
     * sets both paths in its onPreExecute.
     */
    public void extractAssets() {

        AsyncTask<Void, String, Void> unzip = new AsyncTask<Void, String, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                try {
                    unzip(zipPath, extractPath);
                } catch (Exception e) {
                    Logger.logException(e);
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // Hides the progress indicator once extraction is done, whether the unzip
                // succeeded or failed.
                setProgress(false, getResources().getColor(R.color.colorPrimary));

                // The archive is deleted after extraction. If plain delete fails, the canonical
                // file is tried, then Context.deleteFile with the bare name, which only removes a
                // file of that name in the app's private files folder.
                File file = new File(zipPath);

                file.delete();
                if (file.exists()) {
                    try {
                        file.getCanonicalFile().delete();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (file.exists()) {
                        getApplicationContext().deleteFile(file.getName());
                    }
                }
                Log.e(logTag, "Copy Done");
            }

            @Override
            protected void onProgressUpdate(String... values) {
            }
        };
        unzip.execute();
    }

    /**
     * Returns this instance, so the anonymous listeners and helpers in this class share one
     * context accessor.
     */
    public FragmentActivity getActivity() {
        return this;
    }


    @Override
    public void onBackPressed() {
        // The exit-ad counters are updated and a banner rotation may be posted before the activity
        // finishes.
        handleExitAds();
        rotateAd();
        getActivity().finish();
    }

    @Override
    protected void onDestroy() {
        try {
            // Pending runnables are removed, so none of them runs against this destroyed
            // activity's views.
            handler.removeCallbacks(adCheckRunnable);
            handler.removeCallbacks(adRetryRunnable);
            handler.removeCallbacks(rotateRunnable);
            Log.e(logTag, "Desttoy");
            if (googleBannerView != null) {
                googleBannerView.destroy();
                googleBannerView = null;
            }
            if (fbBannerView != null) {
                fbBannerView.destroy();
                fbBannerView = null;
            }

        } catch (Exception e) {
            Logger.logException(e);
        }

        // destroy() is called on the shared static Facebook interstitial, while the field stays
        // set; loadFacebookInterstitial replaces it the next time isAdLoaded() is false.
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
        }

        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared right after the super call, so a delayed Google show that fires while paused
        // only dismisses its dialog.
        isResumed = false;
        Logger.log(logTag, "LocalBaseActivity :: onpause");
        try {
            if (BannerAdHelper.hasBannerView(getActivity())) {

                if (BannerAdHelper.shouldShowBanner(getActivity())) {
                    // The helper banner is paused only when it exists and should be shown, which
                    // mirrors the resume check in onResume.
                    BannerAdHelper.pauseBanner(getActivity());

                }
            }

            if (googleBannerView != null) {
                googleBannerView.pause();
            }

        } catch (Exception e) {
            Logger.logException(e);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;

        Logger.log(logTag, "LocalBaseActivity :: onResume");

        // Preloads one interstitial on every resume. The load methods keep an ad that is already
        // loaded, so repeated resumes do not throw away a ready ad.
        loadRandomInterstitial();

        Log.e(logTag, "0");
        try {
            if (BannerAdHelper.hasBannerView(getActivity())) {

                if (BannerAdHelper.shouldShowBanner(getActivity())) {
                    BannerAdHelper.resumeBanner(getActivity());
                    Log.e(logTag, "1");
                    // The banner check is scheduled only when the helper has a view that should be
                    // shown; otherwise onResume leaves the banner state unchanged.
                    initBanner(R.id.adLayout);
                }
            }
            if (googleBannerView != null) {
                Log.e(logTag, "2");
                googleBannerView.resume();

            }
        } catch (Exception e) {
            Logger.logException(e);

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Builds the shared image loader and clears its disk cache, then its memory cache; failures
     * are logged and leave imageLoader as set, possibly null.
     */
    public void initImageLoader() {

        try {
            imageLoader = AppUtils.initImageLoader(getActivity());
            imageLoader.clearDiskCache();
            imageLoader.clearMemoryCache();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Needs both a network and an adLayout; without either it does nothing. When reload_ad_view is
     * true the provider is picked on each call; when false the helper's view is used, except on
     * SelectphotoActivity.
     */
    protected void loadBanner() {

        Logger.log(logTag, "loadBannerAd ||");

        if (AppUtils.isNetworkAvailable(getActivity()) && adLayout != null) {
            try {
                if (AppUtils.getBooleanPreference(getActivity(), "reload_ad_view", false)) {
                    // A reload happens only when there is no Google banner or the last load has
                    // not succeeded.
                    if (googleBannerView == null || !adLoaded) {
                        Logger.log(logTag, "loadBannerAd  IN ||");

                        int adProvider = AppUtils.chooseAdProvider(getApplicationContext());

                        Logger.log(logTag, "*** getRandomAd **" + adProvider);

                        // Provider 1 picks Google, 2 picks Facebook, and any other value falls
                        // back to Google; each chain starts with firstAttempt true so one fallback
                        // is allowed.
                        if (adProvider == 1) {
                            loadGoogleBanner(true);

                        } else if (adProvider == 2) {
                            loadFacebookBanner(true);
                        } else {
                            loadGoogleBanner(true);
                        }
                    }
                } else {

                    if (getActivity() instanceof SelectphotoActivity) {
                        loadGoogleBanner(true);

                    } else {
                        Logger.log(logTag, "AddUtils.getAdView Call");
                        // Replaces the container's children with the helper's banner view and
                        // makes it visible right away.
                        adLayout.removeAllViews();
                        adLayout.setVisibility(View.VISIBLE);
                        adLayout.addView(BannerAdHelper.createBannerView(getActivity()));
                    }
                }
            } catch (Exception e) {

                Logger.logException(e);

            }
        }
    }

    /**
     * In reload_ad_view mode it only calls loadBanner, and the SDK callbacks set adLoaded. In
     * helper mode, a banner that should show is marked loaded here, because the helper view has no
     * load callback in this class, and rotateRunnable is scheduled 3 seconds later. Otherwise the
     * container is hidden, a banner is requested, and adRetryRunnable checks again after 1500 ms.
     */
    protected void refreshBanner() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            handler.removeCallbacks(adRetryRunnable);
            if (AppUtils.getBooleanPreference(getActivity(), "reload_ad_view", false)) {
                loadBanner();
            } else {
                if (BannerAdHelper.shouldShowBanner(getActivity())) {
                    loadBanner();
                    adLoaded = true;
                    handler.removeCallbacks(rotateRunnable);
                    handler.postDelayed(rotateRunnable, 3 * 1000);
                } else {
                    adLoaded = false;
                    if (adLayout != null && adLayout.getVisibility() == View.VISIBLE) {
                        adLayout.setVisibility(View.GONE);
                    }
                    BannerAdHelper.requestBanner(getActivity());
                    handler.postDelayed(adRetryRunnable, 1500);
                }
            }
        }
    }


    /**
     * Needs a container and a loaded banner. The rotate counter is incremented on each such call,
     * and a rotation runs only when canShowRotateAd allows it.
     */
    public void rotateAd() {
        try {
            Logger.log(logTag, "rotateAd Call");
            if (adLayout != null && adLoaded) {
                Logger.log(logTag, "rotateAd Call with add loaded");
                AppUtils.incrementRotateAdCounter(getActivity());
                if (AppUtils.canShowRotateAd(getActivity())) {
                    setRotateEnabled(AppUtils.getBooleanPreference(getActivity(), "rotate_data", false));
                    Logger.log(logTag, "canShowRotateAd Now");
                    // Starting with rotateVisible false makes the first run hide the banner for 3
                    // seconds when rotation is disabled; the post is immediate.
                    rotateVisible = false;
                    handler.removeCallbacks(rotateRunnable);
                    handler.post(rotateRunnable);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Stops all pending runnables, empties and collapses the container, releases the helper banner
     * when there is one to show, marks nothing as loaded and destroys the Google banner.
     */
    public void clearAds() {
        try {
            handler.removeCallbacks(adCheckRunnable);
            handler.removeCallbacks(adRetryRunnable);
            handler.removeCallbacks(rotateRunnable);

            if (adLayout != null) {

                adLayout.removeAllViews();
                if (adLayout.getVisibility() == View.VISIBLE) {
                    adLayout.setVisibility(View.GONE);
                }
            }

            try {

                if (BannerAdHelper.hasBannerView(getActivity())) {

                    if (BannerAdHelper.shouldShowBanner(getActivity())) {
                        BannerAdHelper.releaseBanner(getActivity());


                    }
                }
                adLoaded = false;
                if (googleBannerView != null) {
                    googleBannerView.destroy();
                    googleBannerView = null;
                }
            } catch (Exception e) {
                Logger.logException(e);
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Shows the existing progress dialog, then after PROGRESS_DELAY milliseconds (default 1000)
     * either shows the Google interstitial or, when it is no longer loaded, dismisses the dialog,
     * hands on to listener and requests a new one. createProgressDialog must have run first, or
     * progressDialog.show() throws and the exception is logged.
     */
    public void showGoogleAdAfterDelay(final OnAdClosedListener listener) {

        Logger.log(logTag, "LocalBaseActivity :: ShowGoogleAdAfterDelay");
        try {
            if (googleInterstitial != null) {
                progressDialog.show();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (googleInterstitial != null && googleInterstitial.isLoaded()) {
                            // When the activity is paused at this point, only the dialog is
                            // dismissed and the ad stays loaded for a later call.
                            if (isResumed) {
                                googleInterstitial.show();
                            } else {
                                progressDialog.dismiss();
                            }

                        } else {
                            progressDialog.dismiss();
                            listener.onAdClosed();
                            // Once the listener has run, a replacement interstitial is requested,
                            // because the current one is not loaded.
                            loadGoogleInterstitial();
                        }
                    }


                }, AppUtils.getIntPreference(getActivity(), "PROGRESS_DELAY", 1000));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Facebook counterpart of showGoogleAdAfterDelay, which needs createProgressDialog to have run
     * first in the same way. It does not check isResumed, and when the ad is shown the listener is
     * not called, because the Facebook dismiss callback only resets the progress-ad state.
     */
    public void showFacebookAdAfterDelay(final OnAdClosedListener listener) {
        try {

            if (facebookInterstitial != null) {
                progressDialog.show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
                            facebookInterstitial.show();
                        } else {
                            progressDialog.dismiss();
                            listener.onAdClosed();
                            loadFacebookInterstitial();
                        }
                    }
                }, AppUtils.getIntPreference(getActivity(), "PROGRESS_DELAY", 1000));
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * Loads at most one network per call: provider 1 is Google, 2 is Facebook and any other value
     * is Google. The load methods keep an ad that is already loaded.
     */
    public void loadRandomInterstitial() {

        int adProvider = AppUtils.chooseAdProvider(getApplicationContext());

        Logger.log(logTag, "*** getRandomAd **" + adProvider);

        if (adProvider == 1) {
            loadGoogleInterstitial();

        } else if (adProvider == 2) {
            loadFacebookInterstitial();
        } else {
            loadGoogleInterstitial();
        }

    }

    /**
     * Uses the same gating as initBanner's load branch: shouldLoadAd true, isAdEnabled false,
     * banners enabled and a network present. Only then are the common and progress-ad counters
     * advanced and the progress-ad check run.
     */
    public void handleExitAds() {
        try {
            if (AppUtils.shouldLoadAd(getActivity())) {

                if (!AppUtils.isAdEnabled(getActivity()) && !AppUtils.isBannerAdDisabled(getActivity())) {
                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        AppUtils.incrementCommonCounter(getActivity());

                        AppUtils.incrementProgressAdCounter(getActivity());
                        AppUtils.canShowProgressAd(getActivity());


                    }
                }

            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Requests a new Google interstitial only when none exists or the existing one's isLoaded() is
     * false.
     * The instance is static, so a loaded ad carries over between activities built on this class.
     */
    public void loadGoogleInterstitial() {

        try {
            if (googleInterstitial != null && googleInterstitial.isLoaded()) {
                Log.e(logTag, "LoadGoogleInterstital: " + "loaded ");
            } else {
                Log.e(logTag, "LoadGoogleInterstital: " + "not loaded ");
                googleInterstitial = new InterstitialAd(this);
                googleInterstitial.setAdUnitId(AppUtils.getStringPreference(getActivity(), AppConstants.GOOGLE_INTERSTITIAL_ID, AdDefaults.googleInterstitialDefault));

                // This request adds no test devices, unlike the banner request in
                // loadGoogleBanner.
                AdRequest adRequest = new AdRequest.Builder().build();

                googleInterstitial.loadAd(adRequest);

                // The listener is attached with no OnAdClosedListener; processDirectAd attaches
                // one with a real callback before it shows the ad.
                attachGoogleInterstitialListener(getActivity(), null);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Facebook counterpart of loadGoogleInterstitial. A new static instance is made whenever the
     * existing one's isAdLoaded() is false.
     */
    public void loadFacebookInterstitial() {

        try {
            if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
                Log.e(logTag, "LoadAdFbInterstitial: " + "loaded ");
            } else {
                Log.e(logTag, "LoadAdFbInterstitial: " + "not loaded ");
                facebookInterstitial = new com.facebook.ads.InterstitialAd(this, AppUtils.getStringPreference(getActivity(), AppConstants.FACEBOOK_INTERSTITIAL_ID
                        , AdDefaults.facebookInterstitialDefault));
                facebookInterstitial.loadAd();
                // The listener is attached right after the request starts, with this activity as
                // the one reset by initProgressAd on dismiss.
                attachFacebookInterstitialListener(getActivity());
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
