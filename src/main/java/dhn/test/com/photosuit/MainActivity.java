/*
 * Drives the app's home screen. Its buttons open the work, photo, ideas and privacy screens,
 * mostly after an ad shown by processDirectAd, and it also offers rate, share and feedback. On
 * create it seeds default preferences if no server reply has been recorded yet, and schedules a
 * config fetch 2 s later unless one already ran today; it also counts app opens and schedules a
 * rate-us check 3 s later. The fetch posts device info, caches the raw JSON under "updateappdata",
 * spreads its fields into preferences and the static AdDefaults ids, then rebuilds the
 * promoted-apps grid from that cache. startupHandler holds both delayed runnables, and
 * selectingPhoto reroutes server notices to a local broadcast while the photo screen is open.
 */
package dhn.test.com.photosuit;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dhn.piercing.photo.editor.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dhn.test.android.model.AdItem;
import dhn.test.android.model.ImageUrls;
import dhn.test.android.model.ResponseData;
import dhn.test.android.tracking.Tracker;
import dhn.test.android.util.AdDefaults;
import dhn.test.android.util.AppConstants;
import dhn.test.android.util.AppUtils;
import dhn.test.android.util.BannerAdHelper;
import dhn.test.android.util.CrashHandler;
import dhn.test.android.util.ExitHelper;
import dhn.test.android.util.Logger;
import dhn.test.com.adapter.PixelAdapter;
import dhn.test.com.mywork.MyworkActivity;
import dhn.test.com.network.ApiClient;
import dhn.test.com.network.ApiService;
import dhn.test.com.wallpaper.IdeasActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends LocalBaseActivity {
    /**
     * Created empty in initViews and filled by loadMoreApps through setApps with adItems.
     */
    private PixelAdapter moreAppAdapter;
    /**
     * Replaced in loadMoreApps whenever the column count changes between one and three.
     */
    private GridLayoutManager layoutManager;
    private ApiService apiService;
    private ImageView splashImage;
    /**
     * Display height in pixels, read once in initViews to size the splash image.
     */
    private float screenHeight;
    /**
     * Created in onCreate, so fetchUpdateRunnable and rateUsRunnable can only be posted or removed
     * after that point.
     */
    Handler startupHandler;
    TextView privacyPolicyView;
    RecyclerView moreAppList;
    LinearLayout moreAppContainer;
    /**
     * Same list instance handed to the adapter; click positions from the adapter index into it, so
     * it is cleared and refilled in place rather than replaced.
     */
    ArrayList<AdItem> adItems = new ArrayList<>();
    Tracker tracker;
    /**
     * Makes onResume show a pending update dialog only on the first resume of this instance, not
     * on every return to the screen.
     */
    boolean firstResume = true;

    private ImageView workButton;
    private ImageView selectPicButton;
    private ImageView ideaButton;
    private ImageView rateButton;
    private ImageView shareButton;
    private ImageView feedbackButton;

    /**
     * Posted with a 2 s delay, so the network is checked again at run time; checkForUpdates then
     * checks it once more before sending.
     */
    Runnable fetchUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            if (AppUtils.isNetworkAvailable(getActivity())) {
                checkForUpdates();
            }
        }
    };

    /**
     * Must run after setContentView. Every button and the privacy text share clickListener, which
     * dispatches on the view id.
     */
    private void initViews() {
        workButton = (ImageView) findViewById(R.id.ivWork);
        workButton.setOnClickListener(clickListener);
        selectPicButton = (ImageView) findViewById(R.id.ivSelectPic);
        selectPicButton.setOnClickListener(clickListener);
        ideaButton = (ImageView) findViewById(R.id.ivIdea);
        ideaButton.setOnClickListener(clickListener);
        rateButton = (ImageView) findViewById(R.id.ivRate);
        rateButton.setOnClickListener(clickListener);
        shareButton = (ImageView) findViewById(R.id.ivShare);
        shareButton.setOnClickListener(clickListener);
        privacyPolicyView = (TextView) findViewById(R.id.tvprivacy_policy);
        privacyPolicyView.setOnClickListener(clickListener);
        feedbackButton = (ImageView) findViewById(R.id.ivFeedback);
        feedbackButton.setOnClickListener(clickListener);

        moreAppContainer = (LinearLayout) findViewById(R.id.lnMoreApp);

        moreAppAdapter = new PixelAdapter(getActivity());
        moreAppList = (RecyclerView) findViewById(R.id.rv_moreApp);
        // Three columns by default; loadMoreApps drops to one column when the cached list holds
        // fewer than three apps.
        layoutManager = new GridLayoutManager(getApplicationContext(), 3);
        moreAppList.setLayoutManager(layoutManager);
        moreAppList.setItemAnimator(new DefaultItemAnimator());
        moreAppList.setAdapter(moreAppAdapter);

        moreAppAdapter.setListener(new PixelAdapter.OnAppClickListener() {
            @Override
            public void onAppClick(int position) {
                // The position is an index into adItems, which loadMoreApps keeps in step with the
                // list the adapter shows.
                AdDefaults.openPlayStore(getActivity(), adItems.get(position).packageName);
            }
        });

        splashImage = (ImageView) findViewById(R.id.imbac_splash);
        // The splash image takes 56% of the screen height; for example a 1920 px tall display
        // gives 1920 * 0.56 = 1075.2, truncated to 1075 px.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenHeight = size.y;

        splashImage.getLayoutParams().height = (int) (screenHeight * 0.56);
    }

    /**
     * Unlike the other screens, this skips the network check and always goes through
     * processDirectAd; the result for code 9824 only reaches the progress reset in
     * onActivityResult.
     */
    private void openPrivacyPolicy() {

        final Intent privacyIntent = new Intent(getActivity(), PrivacyPolicy.class);
        processDirectAd(getActivity(), new OnAdClosedListener() {
            @Override
            public void onAdClosed() {
                startActivityForResult(privacyIntent, 9824);
            }
        });
    }


    /**
     * Set by openSelectPhoto and cleared when the photo screen returns. While true, an update or
     * service-stopped result from the fetch is broadcast 4 s later instead of being shown as a
     * dialog here.
     */
    boolean selectingPhoto = false;

    /**
     * Every click first runs handleExitAds and rotateAd, then calls the action for the matching
     * id; the ids are distinct, so at most one branch runs.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleExitAds();
            rotateAd();
            if (v.getId() == R.id.ivWork) {
                openMyWork();
            }
            if (v.getId() == R.id.ivSelectPic) {
                openSelectPhoto();
            }
            if (v.getId() == R.id.ivRate) {
                rateApp();
            }
            if (v.getId() == R.id.ivShare) {
                shareApp();
            }
            if (v.getId() == R.id.ivIdea) {
                openIdeas();
            }
            if (v.getId() == R.id.tvprivacy_policy) {
                openPrivacyPolicy();
            }
            if (v.getId() == R.id.ivFeedback) {
                sendFeedback();
            }
        }
    };

    /**
     * An app_open_count of -1 marks that the user went to rate, so the dialog is never offered
     * again. Otherwise it needs network and a count at or above rate_us_count: with rate_us_count
     * 5, opens one to four pass by and the fifth shows the dialog, which resets the count to 0.
     */
    Runnable rateUsRunnable = new Runnable() {
        @Override
        public void run() {
            if (AppUtils.getIntPreference(getActivity(), "app_open_count", 0) != -1) {
                if (AppUtils.isNetworkAvailable(getActivity()) && AppUtils.getIntPreference(getActivity(), "app_open_count", 0) >= AppUtils.getIntPreference(getActivity(), "rate_us_count", 0)) {
                    showRateUsDialog();
                }
            }

        }
    };

    /**
     * Without storage permission it asks for it under REQUEST_IDEAS, and
     * onRequestPermissionsResult calls back here once granted. When online an ad runs first and
     * the screen opens when the ad closes; offline it opens at once.
     */
    public void openIdeas() {
        if (!hasStoragePermission()) {
            requestStoragePermission(AppConstants.REQUEST_IDEAS);
        } else {
            try {
                final Intent ideasIntent = new Intent(getActivity(), IdeasActivity.class);
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    processDirectAd(getActivity(), new OnAdClosedListener() {
                        @Override
                        public void onAdClosed() {
                            startActivityForResult(ideasIntent, AppConstants.REQUEST_IDEAS);
                        }
                    });
                } else {
                    startActivityForResult(ideasIntent, AppConstants.REQUEST_IDEAS);
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }

    /**
     * Builds a plain-text send intent to the support address with a subject of the form "Feedback
     * for <app name> downloaded from Google Play Store"; addon adds nothing as it stands.
     */
    public void sendFeedback() {
        try {

            if (!AppUtils.isNetworkAvailable(getActivity())) {
                AppUtils.showToast(getActivity(), getString(R.string.connection_not_available));
            } else {
                // The progress indicator stays up until onActivityResult receives request code
                // 108.
                setProgress(true, getResources().getColor(R.color.colorPrimary));
                String addon = "";
                String source = "Google Play Store";

                String subject = "Feedback for " + getString(com.wang.avi.R.string.app_name) + " downloaded from ";
                subject += source + addon;

                final Intent gmail = new Intent(Intent.ACTION_SEND);
                gmail.setType("text/plain");
                gmail.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.support_address)});
                gmail.putExtra(Intent.EXTRA_SUBJECT, subject);

                // Prefer the Gmail app when it can handle the intent
                List<ResolveInfo> activities = getPackageManager().queryIntentActivities(gmail, 0);
                // Holds the last matching activity in the loop; when none matches, the intent
                // stays unbound and the system picks a handler.
                ResolveInfo best = null;
                for (final ResolveInfo info : activities) {
                    // Matches a package ending in ".gm" or an activity name containing "gmail" in
                    // any letter case.
                    if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains(
                            "gmail")) {
                        best = info;
                    }
                }

                if (best != null) gmail.setClassName(best.activityInfo.packageName, best.activityInfo.name);
                // Also reached from the rate-us dialog's low-star row, which does not pass through
                // clickListener, so ad handling runs here as well.
                handleExitAds();
                rotateAd();
                processDirectAd(getActivity(), new OnAdClosedListener() {
                    @Override
                    public void onAdClosed() {
                        startActivityForResult(gmail, 108);
                    }
                });
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * Offline it only shows a toast; online it shows progress and hands off to
     * AdDefaults.shareApp.
     */
    public void shareApp() {
        try {
            handleExitAds();
            rotateAd();
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                AppUtils.showToast(getActivity(), getString(R.string.connection_not_available));
            } else {
                setProgress(true, getResources().getColor(R.color.colorPrimary));
                AdDefaults.shareApp(getActivity());

            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void rateApp() {
        try {
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                AppUtils.showToast(getActivity(), getString(R.string.connection_not_available));
            } else {
                // Setting -1 stops both the open counter in onCreate and rateUsRunnable from ever
                // offering the rate-us dialog again.
                AppUtils.putIntPreference(getActivity(), "app_open_count", -1);
                setProgress(true, getResources().getColor(R.color.colorPrimary));
                AdDefaults.rateApp(getActivity());
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Follows the same pattern as openIdeas: it asks for permission under REQUEST_MY_WORK, shows
     * an ad first when online and opens directly when offline.
     */
    public void openMyWork() {
        if (!hasStoragePermission()) {
            requestStoragePermission(AppConstants.REQUEST_MY_WORK);
        } else {
            try {
                final Intent myworkIntent = new Intent(getActivity(), MyworkActivity.class);
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    processDirectAd(getActivity(), new OnAdClosedListener() {
                        @Override
                        public void onAdClosed() {
                            startActivityForResult(myworkIntent, AppConstants.REQUEST_MY_WORK);
                        }
                    });
                } else {
                    startActivityForResult(myworkIntent, AppConstants.REQUEST_MY_WORK);
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }

    /**
     * Resets the open count to 0 first, so the next prompt needs rate_us_count more launches. The
     * first-three-stars row leads to feedback, while the last-two-stars row and the rate row open
     * the store and set the count to -1. Close only dismisses, leaving the count at 0.
     */
    public void showRateUsDialog() {
        try {
            AppUtils.putIntPreference(getActivity(), "app_open_count", 0);
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // A transparent, full-screen window lets the inflated layout draw its own card and
                // backdrop.
                dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                View view = getLayoutInflater().inflate(R.layout.dialog_rateus, null);
                ImageView close = (ImageView) view.findViewById(R.id.img_close);
                LinearLayout lastTwoStars = (LinearLayout) view.findViewById(R.id.ll_last2star);
                LinearLayout rateNowRow = (LinearLayout) view.findViewById(R.id.ll_rate);
                LinearLayout firstThreeStars = (LinearLayout) view.findViewById(R.id.ll_first3star);
                dialog.setContentView(view);
                dialog.show();
                firstThreeStars.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        sendFeedback();
                    }
                });
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
                lastTwoStars.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            AppUtils.putIntPreference(getActivity(), "app_open_count", -1);
                            AdDefaults.rateApp(getActivity());
                        } catch (Exception ex) {
                            Logger.logException(ex);
                        }
                    }
                });
                rateNowRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            AppUtils.putIntPreference(getActivity(), "app_open_count", -1);
                            AdDefaults.rateApp(getActivity());
                        } catch (Exception ex) {
                            Logger.logException(ex);
                        }
                    }
                });
            }
            dialog.show();


        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    public void loadMoreApps() {
        // An empty "updateappdata" means no successful reply has been cached yet, so the
        // promoted-apps container is hidden.
        if (AppUtils.getStringPreference(getActivity(), "updateappdata", "").length() != 0) {
            moreAppContainer.setVisibility(View.VISIBLE);
            String adDataResponse = AppUtils.getStringPreference(getActivity(), "updateappdata", "");
            Type type = new TypeToken<ResponseData>() {
            }.getType();
            // A cached reply without metaValues or appList has no apps to show, so the container
            // stays hidden.
            ResponseData adData = new Gson().fromJson(adDataResponse, type);
            if (adData.metaValues == null || adData.metaValues.appList == null) {
                moreAppContainer.setVisibility(View.GONE);
                return;
            }
            Logger.log("MainActivity", "adData::IN::" + adItems.size() + " " + adData.metaValues.appList.size());
            adItems.clear();
            // With fewer than three apps the grid drops to one column and the container gets the
            // fixed more_app height; for example two apps give a single column, while three or
            // more give three columns.
            if (adData.metaValues.appList.size() < 3) {
                layoutManager = new GridLayoutManager(getApplicationContext(), 1);
                moreAppList.setLayoutManager(layoutManager);
                LinearLayout layout = (LinearLayout) findViewById(R.id.lnMoreApp);
                ViewGroup.LayoutParams params = layout.getLayoutParams();
                params.height = (int) getResources().getDimension(R.dimen.more_app);
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layout.setLayoutParams(params);
            } else {
                layoutManager = new GridLayoutManager(getApplicationContext(), 3);
                moreAppList.setLayoutManager(layoutManager);
            }
            // Refilling the existing list keeps the adapter and the click listener indexing the
            // same entries.
            adItems.addAll(adData.metaValues.appList);
            moreAppAdapter.setApps(adItems);
        } else {
            moreAppContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps requestUpdateData so an exception thrown while building or enqueueing the request is
     * logged instead of crashing the caller.
     */
    public void checkForUpdates() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            try {
                requestUpdateData();
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }

    /**
     * Sends the device-info form to the tracker URL asynchronously; Retrofit delivers both
     * callbacks on the main thread, so they can touch views and preferences directly.
     */
    public void requestUpdateData() {
        Log.e("MainActivity", "sendPost: ");
        HashMap<String, String> params = ImageUrls.getDeviceInfoParams(getActivity());
        apiService.postForm(tracker.getApiUrl(), params).enqueue(new Callback<ResponseData>() {
            @Override
            public void onResponse(Call<ResponseData> call, Response<ResponseData> response) {
                Logger.log("MainActivity", "onResponse: Response data : " + new Gson().toJson(response.body()));
                // The day-month-year stamp is written for any response, whatever its status code,
                // so onCreate will not fetch again on the same day.
                AppUtils.putStringPreference(getApplicationContext(), "LAST_META_DATE", AppUtils.formatTimestamp(new Date().getTime(), "dd-MM-yyyy"));
                // The body is re-serialized to JSON; a null body becomes "null", which passes the
                // length check but parses back to a null adData, so nothing further is stored.
                final String responseData = new Gson().toJson(response.body());
                if (responseData.length() > 0) {
                    Logger.log("MainActivity", "UpdateAppData response:" + responseData);
                    AppUtils.putIntPreference(getActivity(), "notification_generate_count", 0);
                    Type type = new TypeToken<ResponseData>() {
                    }.getType();
                    final ResponseData adData = new Gson().fromJson(responseData, type);
                    // Status 1 or 2 counts as success: the raw reply is cached for loadMoreApps
                    // and any earlier service-stopped flag is cleared.
                    if (adData != null && (adData.statusCode == 1 || adData.statusCode == 2)) {
                        AppUtils.putStringPreference(getActivity(), "updateappdata", responseData);
                        AppUtils.putBooleanPreference(getActivity(), AppConstants.SERVICE_STOPPED, false);

                        // A disabledAd of 1 turns banner ads off; any other value turns them back
                        // on.
                        if (adData.disabledAd == 1) {
                            AppUtils.putBooleanPreference(getActivity(), AppConstants.AD_VIEW_DISABLED, true);
                        } else {
                            AppUtils.putBooleanPreference(getActivity(), AppConstants.AD_VIEW_DISABLED, false);
                        }

                        Logger.log("MainActivity", "IsAdViewDisabled Call:" + AppUtils.isBannerAdDisabled(getActivity()));

                        if (adData.metaValues != null) {
                            AppUtils.putIntPreference(getActivity(), "google_ad_ratio", adData.metaValues.adRatio.google);
                            AppUtils.putIntPreference(getActivity(), "facebook_ad_ratio", adData.metaValues.adRatio.facebook);
                            AppUtils.putIntPreference(getActivity(), "rate_us_count", adData.metaValues.rateUsCount);
                            AppUtils.putIntPreference(getActivity(), "flickr_img", adData.metaValues.flickrImg);
                            AppUtils.putIntPreference(getActivity(), "BlOG_DATA", adData.metaValues.blogData);
                            AppUtils.putIntPreference(getActivity(), "PROGRESS_DELAY", adData.metaValues.progressDelay);

                            // A disableRotate of 1 stores rotate_data as false; any other value
                            // enables it.
                            if (adData.metaValues.disableRotate == 1) {
                                AppUtils.putBooleanPreference(getActivity(), "rotate_data", false);
                            } else {
                                AppUtils.putBooleanPreference(getActivity(), "rotate_data", true);
                            }
                            if (adData.metaValues.showProgress == 1) {
                                AppUtils.putBooleanPreference(getActivity(), "show_progress", true);
                            } else {
                                AppUtils.putBooleanPreference(getActivity(), "show_progress", false);
                            }

                            // When reloadAdView is anything but 1, the current banner is also
                            // released straight away.
                            if (adData.metaValues.reloadAdView == 1) {
                                AppUtils.putBooleanPreference(getActivity(), "reload_ad_view", true);
                            } else {
                                AppUtils.putBooleanPreference(getActivity(), "reload_ad_view", false);
                                BannerAdHelper.releaseBanner(getActivity());
                            }

                            // Position fields arrive as strings; a null or empty value falls back
                            // to the same numbers onCreate seeds (7, 5, 7 and 0).
                            if (adData.metaValues.interstitialPosition != null && adData.metaValues.interstitialPosition.length() > 0) {
                                AppUtils.putIntPreference(getActivity(), "interstitial_position", Integer.parseInt(adData.metaValues.interstitialPosition));
                            } else {
                                AppUtils.putIntPreference(getActivity(), "interstitial_position", 7);
                            }

                            if (adData.metaValues.directPosition != null && adData.metaValues.directPosition.length() > 0) {
                                AppUtils.putIntPreference(getActivity(), "direct_position", Integer.parseInt(adData.metaValues.directPosition));
                            } else {
                                AppUtils.putIntPreference(getActivity(), "direct_position", 5);
                            }

                            if (adData.metaValues.rotatePosition != null && adData.metaValues.rotatePosition.length() > 0) {
                                AppUtils.putIntPreference(getActivity(), "rotate_position", Integer.parseInt(adData.metaValues.rotatePosition));
                            } else {
                                AppUtils.putIntPreference(getActivity(), "rotate_position", 7);
                            }

                            if (adData.metaValues.showAdAfterDays != null && adData.metaValues.showAdAfterDays.length() > 0) {
                                AppUtils.putIntPreference(getActivity(), "show_ad_after_days", Integer.parseInt(adData.metaValues.showAdAfterDays));
                            } else {
                                AppUtils.putIntPreference(getActivity(), "show_ad_after_days", 0);
                            }

                            AppUtils.putIntPreference(getActivity(), "update_app", adData.metaValues.updateApp);
                            AppUtils.putStringPreference(getActivity(), "update_url", adData.metaValues.updateUrl);


                            // Prompts only for update modes 1 or 2 and only when the server
                            // version code is higher than the installed one; for example server 12
                            // against installed 10 prompts, while 10 against 10 does not.
                            if ((adData.metaValues.updateApp == 1 || adData.metaValues.updateApp == 2) && adData.metaValues.versionCode > AppUtils.getVersionCode(getActivity())) {
                                Log.e("MainActivity", "onResponse: ");
                                // While the photo screen is open, the full JSON is sent 4 s later
                                // as a local broadcast with action "<package>.UPDATE_ACTION" and
                                // extra "<package>.SPLASH_DATA" instead of a dialog here.
                                if (selectingPhoto) {
                                    try {
                                        new Handler().postDelayed(new Runnable() {
                                            public void run() {
                                                try {
                                                    Logger.log("MainActivity", "UpdateAppData Call:" + responseData);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString(getActivity().getPackageName() + ".SPLASH_DATA", responseData);
                                                    Intent intent = new Intent();
                                                    intent.setAction(getActivity().getPackageName() + ".UPDATE_ACTION");
                                                    intent.putExtras(bundle);
                                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }, 4000);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                } else {
                                    // The persisted flag lets onResume show the dialog again on
                                    // the first resume of a later instance.
                                    AppUtils.putBooleanPreference(getActivity(), "isshowupdateDialog", true);
                                    dialogManager.showUpdateDialog(getActivity(), adData.metaValues.updateApp, adData.metaValues.updateUrl);
                                }
                            }


                            // Only non-empty ids overwrite both the stored preference and the
                            // static AdDefaults field, so an empty id keeps whatever was there
                            // before.
                            if (!adData.metaValues.facebookAdIds.interstitialId.equals("")) {
                                AppUtils.putStringPreference(getActivity(), AppConstants.FACEBOOK_INTERSTITIAL_ID, adData.metaValues.facebookAdIds.interstitialId);
                                AdDefaults.facebookInterstitialId = adData.metaValues.facebookAdIds.interstitialId;
                            }
                            if (!adData.metaValues.googleAdIds.nativeId.equals("")) {
                                AppUtils.putStringPreference(getActivity(), AppConstants.GOOGLE_NATIVE_ID, adData.metaValues.googleAdIds.nativeId);
                                AdDefaults.googleNativeId = adData.metaValues.googleAdIds.nativeId;
                            }
                            if (!adData.metaValues.facebookAdIds.bannerId.equals("")) {
                                AppUtils.putStringPreference(getActivity(), AppConstants.FACEBOOK_BANNER_ID, adData.metaValues.facebookAdIds.bannerId);
                                AdDefaults.facebookBannerId = adData.metaValues.facebookAdIds.bannerId;
                            }
                            if (!adData.metaValues.googleAdIds.bannerId.equals("")) {
                                AppUtils.putStringPreference(getActivity(), AppConstants.GOOGLE_BANNER_ID, adData.metaValues.googleAdIds.bannerId);
                                AdDefaults.googleBannerId = adData.metaValues.googleAdIds.bannerId;
                            }
                            if (!adData.metaValues.googleAdIds.interstitialId.equals("")) {
                                AppUtils.putStringPreference(getActivity(), AppConstants.GOOGLE_INTERSTITIAL_ID, adData.metaValues.googleAdIds.interstitialId);
                                AdDefaults.googleInterstitialId = adData.metaValues.googleAdIds.interstitialId;
                            }


                            // Rebuilds the grid from the reply just saved under "updateappdata".
                            loadMoreApps();


                        }
                    } else if (adData != null && adData.statusCode == 3) {
                        // Status 3 marks the service as stopped. Pending rate-us and fetch
                        // runnables are cancelled, and the stored flag makes onCreate show the
                        // no-service message on later launches until a status 1 or 2 reply clears
                        // it.
                        AppUtils.putBooleanPreference(getActivity(), AppConstants.SERVICE_STOPPED, true);
                        startupHandler.removeCallbacks(rateUsRunnable);
                        startupHandler.removeCallbacks(fetchUpdateRunnable);
                        // The same rerouting as for updates applies: while the photo screen is
                        // open, the message goes out as the delayed local broadcast instead of a
                        // dialog.
                        if (selectingPhoto) {
                            try {
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        try {
                                            Logger.log("MainActivity", "UpdateAppData Call:" + responseData);
                                            Bundle bundle = new Bundle();
                                            bundle.putString(getActivity().getPackageName() + ".SPLASH_DATA", responseData);
                                            Intent intent = new Intent();
                                            intent.setAction(getActivity().getPackageName() + ".UPDATE_ACTION");
                                            intent.putExtras(bundle);
                                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, 4000);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            dialogManager.showMessage(getActivity(), getString(R.string.no_service_available), false, true);
                        }
                    }

                }
            }

            // Only logs; no date is stamped, so the next onCreate tries the fetch again.
            @Override
            public void onFailure(Call<ResponseData> call, Throwable t) {
                Logger.log("MainActivity", "onFailure: ");
            }
        });
    }

    /**
     * The flag is raised before the ad so a reply arriving during the ad is already rerouted;
     * onActivityResult clears it for REQUEST_SELECT_PHOTO.
     */
    public void openSelectPhoto() {
        selectingPhoto = true;
        final Intent selectphotoIntent = new Intent(getActivity(), SelectphotoActivity.class);
        if (AppUtils.isNetworkAvailable(getActivity())) {

            processDirectAd(getActivity(), new OnAdClosedListener() {
                @Override
                public void onAdClosed() {
                    startActivityForResult(selectphotoIntent, AppConstants.REQUEST_SELECT_PHOTO);
                }
            });


        } else {
            startActivityForResult(selectphotoIntent, AppConstants.REQUEST_SELECT_PHOTO);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Every returning screen clears the progress indicator; the feedback code 108 clears it
        // once more with the primary color.
        setProgress(false, getResources().getColor(R.color.white));
        if (requestCode == 108)
            setProgress(false, getResources().getColor(R.color.colorPrimary));
        if (requestCode == AppConstants.REQUEST_SELECT_PHOTO)
            selectingPhoto = false;
    }

    @Override
    public void onBackPressed() {
        Logger.log("MainActivity", "onBackPressed: ");
        setProgress(false, getResources().getColor(R.color.colorPrimary));
        // A second back press exits only if ExitHelper reports it is allowed; otherwise the toast
        // shows and a 3 s timer starts, which presumably makes a second press within that window
        // exit.
        if (ExitHelper.canExit())
            finish();
        else {
            Toast.makeText(this, R.string.exit_msg, Toast.LENGTH_SHORT).show();
            ExitHelper.startExitTimer(3 * 1000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are set up before tracker and apiService exist; both are created before any
        // runnable is posted, so the delayed fetch can use them.
        setContentView(R.layout.activity_main);
        initViews();
        tracker = new Tracker();
        apiService = ApiClient.getRetrofit().create(ApiService.class);
        startupHandler = new Handler();
        // An empty LAST_META_DATE means no server response has been recorded, so defaults are
        // seeded and a fetch is scheduled 2 s later.
        if (AppUtils.getStringPreference(getActivity(), "LAST_META_DATE", "").equals("")) {
            AppUtils.putStringPreference(getActivity(), "APP_COLOR_THEME", "#7f7e7e");
            AppUtils.putBooleanPreference(getActivity(), AppConstants.SERVICE_STOPPED, false);
            AppUtils.putBooleanPreference(getActivity(), AppConstants.AD_VIEW_DISABLED, false);
            AppUtils.putIntPreference(getActivity(), "notification_open", 0);
            AppUtils.putIntPreference(getActivity(), "show_ad_after_days", 0);
            AppUtils.putBooleanPreference(getActivity(), "rotate_data", true);
            AppUtils.putBooleanPreference(getActivity(), "reload_ad_view", false);
            AppUtils.putIntPreference(getActivity(), "google_ad_ratio", 100);
            AppUtils.putIntPreference(getActivity(), "facebook_ad_ratio", 0);
            AppUtils.putBooleanPreference(getActivity(), "show_progress", true);
            AppUtils.putIntPreference(getActivity(), "BlOG_DATA", 0);
            AppUtils.putIntPreference(getActivity(), "PROGRESS_DELAY", 1000);
            AppUtils.putIntPreference(getActivity(), "FLIP_ADS_DELAY", 8000);

            AppUtils.initProgressAd(getActivity());
            // Values that are already non-zero are kept; zeros become 5 opens for rate-us and
            // positions 7, 5 and 7.
            if (AppUtils.getIntPreference(getActivity(), "rate_us_count", 0) == 0) {
                AppUtils.putIntPreference(getActivity(), "rate_us_count", 5);
            }
            if (AppUtils.getIntPreference(getActivity(), "interstitial_position", 0) == 0) {
                AppUtils.putIntPreference(getActivity(), "interstitial_position", 7);
            }
            if (AppUtils.getIntPreference(getActivity(), "direct_position", 0) == 0) {
                AppUtils.putIntPreference(getActivity(), "direct_position", 5);
            }
            if (AppUtils.getIntPreference(getActivity(), "rotate_position", 0) == 0) {
                AppUtils.putIntPreference(getActivity(), "rotate_position", 7);
            }
            // Removing before posting keeps at most one fetch pending on startupHandler.
            startupHandler.removeCallbacks(fetchUpdateRunnable);
            startupHandler.postDelayed(fetchUpdateRunnable, 2 * 1000);

        } else if (!AppUtils.getStringPreference(getActivity(), "LAST_META_DATE", "").equals(AppUtils.formatTimestamp(new Date().getTime(), "dd-MM-yyyy"))) {
            //update data
            startupHandler.removeCallbacks(fetchUpdateRunnable);
            // Reached only when the stored date differs from today's; on the same day no fetch is
            // scheduled.
            startupHandler.postDelayed(fetchUpdateRunnable, 2 * 1000);
        }

        // Counts the launch unless the -1 marker is set; for example 3 becomes 4, while -1 stays
        // -1.
        if (AppUtils.getIntPreference(getActivity(), "app_open_count", 0) != -1) {
            AppUtils.putIntPreference(getActivity(), "app_open_count", AppUtils.getIntPreference(getActivity(), "app_open_count", 0) + 1);
        }
        startupHandler.removeCallbacks(rateUsRunnable);
        // Runs 3 s after create and reads rate_us_count at run time, which picks up a value the 2
        // s fetch may have stored by then.
        startupHandler.postDelayed(rateUsRunnable, 3 * 1000);

        // A stop flag saved by an earlier status 3 reply is shown right away, before any new fetch
        // answers.
        if (AppUtils.getBooleanPreference(getActivity(), AppConstants.SERVICE_STOPPED, false)) {
            dialogManager.showMessage(getActivity(), getString(R.string.no_service_available), false, true);
        }

        // Installs a new CrashHandler for all threads each time this screen is created.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(getActivity()));
    }

    @Override
    public void onDestroy() {
        try {
            // Releases the banner and drops both pending runnables so neither runs after this
            // instance is gone.
            BannerAdHelper.releaseBanner(getActivity());
            startupHandler.removeCallbacks(rateUsRunnable);
            startupHandler.removeCallbacks(fetchUpdateRunnable);
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // Each open method checks the permission again, so a denial does nothing and a grant
        // reopens the screen the user asked for.
        if (requestCode == AppConstants.REQUEST_MY_WORK) {
            if (hasStoragePermission()) {
                openMyWork();
            }
        } else if (requestCode == AppConstants.REQUEST_IDEAS) {
            if (hasStoragePermission()) {
                openIdeas();
            }
        }

    }

    @Override
    protected void onResume() {
        Log.e("MainActivity", "onResume: ---" + AppUtils.getBooleanPreference(getActivity(), "isshowupdateDialog", false));

        try {
            // Shows a pending update dialog only on the first resume, using the mode and URL saved
            // by the last successful fetch.
            if (firstResume) {
                firstResume = false;
                if (AppUtils.getBooleanPreference(getActivity(), "isshowupdateDialog", false)) {
                    dialogManager.showUpdateDialog(getActivity(), AppUtils.getIntPreference(getActivity(), "update_app", 0), AppUtils.getStringPreference(getActivity(), "update_url", ""));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Runs on every resume, so the grid reflects a cache written while another screen was in
        // front.
        loadMoreApps();
        super.onResume();
    }
}
