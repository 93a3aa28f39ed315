/*
 * Shows a freshly saved image and offers ways to share it. The path arrives in the "image_path"
 * extra and is displayed through the inherited image loader after its cached copies are dropped.
 * Dedicated share buttons appear only for apps that are installed, and an extra button does a
 * generic share. Each share shows a progress indicator, which onActivityResult hides when a
 * started activity returns. Closing the screen counts one more saved image in a preference and
 * goes back to MainActivity behind a direct ad.
 */
package dhn.test.com.photosuit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dhn.piercing.photo.editor.R;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import dhn.test.android.util.AdDefaults;
import dhn.test.android.util.AppUtils;
import dhn.test.android.util.Logger;

public class SaveImageActivity extends LocalBaseActivity {

    String imagePath;

    private ImageView closeButton, backButton;

    private void initViews() {
        closeButton = (ImageView) findViewById(R.id.iv_close);
        backButton = (ImageView) findViewById(R.id.iv_back);

        imagePath = getIntent().getStringExtra("image_path");

        ImageView savedImageView = (ImageView) findViewById(R.id.crop_photo);

        // drop any cached copy so the freshly saved image is shown
        if (imagePath.startsWith("file://")) {
            MemoryCacheUtils.removeFromCache(imagePath, imageLoader.getMemoryCache());
            DiskCacheUtils.removeFromCache(imagePath, imageLoader.getDiskCache());
            imageLoader.displayImage(imagePath, savedImageView);
        } else {
            MemoryCacheUtils.removeFromCache("file://" + imagePath, imageLoader.getMemoryCache());
            DiskCacheUtils.removeFromCache("file://" + imagePath, imageLoader.getDiskCache());
            imageLoader.displayImage("file://" + imagePath, savedImageView);
        }

        // =============================================================
        // sharing options

        final ImageView facebook_btn = (ImageView) findViewById(R.id.share_facebook);
        facebook_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each app-specific button runs the ad hooks first, then shows progress and shares
                // to one package; any exception from sharing is only logged.
                handleExitAds();
                rotateAd();
                try {
                    setProgress(true, getResources().getColor(R.color.colorPrimary));
                    AdDefaults.shareToApp(getActivity(), imagePath, getString(R.string.app_name), "com.facebook.katana");
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });

        final ImageView whatup_btn = (ImageView) findViewById(R.id.share_whatup);
        whatup_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleExitAds();
                rotateAd();
                try {
                    setProgress(true, getResources().getColor(R.color.colorPrimary));
                    AdDefaults.shareToApp(getActivity(), imagePath, getString(R.string.app_name),
                            "com.whatsapp");
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });

        final ImageView instagram_btn = (ImageView) findViewById(R.id.share_instagram);
        instagram_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleExitAds();
                rotateAd();
                try {
                    setProgress(true, getResources().getColor(R.color.colorPrimary));
                    AdDefaults.shareToApp(getActivity(), imagePath, getString(R.string.app_name),
                            "com.instagram.android");
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });

        final ImageView gplus_btn = (ImageView) findViewById(R.id.share_gplus);
        gplus_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleExitAds();
                rotateAd();
                try {
                    setProgress(true, getResources().getColor(R.color.colorPrimary));
                    AdDefaults.shareToApp(getActivity(), imagePath, getString(R.string.app_name),
                            "com.google.android.apps.plus");
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });

        final ImageView twitter_btn = (ImageView) findViewById(R.id.share_twitter);
        twitter_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleExitAds();
                rotateAd();
                try {
                    setProgress(true, getResources().getColor(R.color.colorPrimary));
                    AdDefaults.shareToApp(getActivity(), imagePath, getString(R.string.app_name),
                            "com.twitter.android");
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });

        final ImageView other_btn = (ImageView) findViewById(R.id.share_other);
        other_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the app buttons, this one runs no ad hooks and has no catch around the
                // share call.
                setProgress(true, getResources().getColor(R.color.colorPrimary));
                AdDefaults.shareImage(getActivity(), imagePath, getString(R.string.app_name));
            }
        });

        // Buttons for apps that are not installed are hidden; if a check throws, the remaining
        // buttons keep the visibility set in the layout.
        try {
            if (AppUtils.isPackageInstalled(getActivity(), "com.facebook.katana")) {
                facebook_btn.setVisibility(View.VISIBLE);
            } else
                facebook_btn.setVisibility(View.GONE);
            if (AppUtils.isPackageInstalled(getActivity(), "com.whatsapp")) {
                whatup_btn.setVisibility(View.VISIBLE);
            } else
                whatup_btn.setVisibility(View.GONE);
            if (AppUtils.isPackageInstalled(getActivity(), "com.instagram.android")) {
                instagram_btn.setVisibility(View.VISIBLE);
            } else
                instagram_btn.setVisibility(View.GONE);
            if (AppUtils.isPackageInstalled(getActivity(), "com.google.android.apps.plus")) {
                gplus_btn.setVisibility(View.VISIBLE);
            } else
                gplus_btn.setVisibility(View.GONE);
            if (AppUtils.isPackageInstalled(getActivity(), "com.twitter.android")) {
                twitter_btn.setVisibility(View.VISIBLE);
            } else
                twitter_btn.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A missing preference reads as 0, so the first close stores 1; each later close
                // adds one.
                AppUtils.putIntPreference(getActivity(), "save_image_count", AppUtils.getIntPreference(getActivity(), "save_image_count", 0) + 1);
                Logger.log(logTag, "!!! SAVE_IMAGE_COUNT: " + AppUtils.getIntPreference(getActivity(), "save_image_count", 0));
                final Intent intent = new Intent(SaveImageActivity.this, MainActivity.class);
                // CLEAR_TASK, which takes effect with NEW_TASK, makes MainActivity the only activity
                // left in the task.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // MainActivity is started here at once, and started again together with finish
                // when processDirectAd reports the ad closed.
                startActivity(intent);
                processDirectAd(getActivity(), new OnAdClosedListener() {
                    @Override
                    public void onAdClosed() {
                        startActivity(intent);
                        finish();
                    }
                });

            }
        });
        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Back only finishes this screen, so the saved-image counter is not incremented.
                finish();

            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hides the progress the share buttons show, for whatever activity this screen started for
        // a result.
        setProgress(false, getResources().getColor(R.color.colorPrimary));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_image);
        // Runs before initViews, which evicts and displays the image through imageLoader.
        initImageLoader();
        
        
        initViews();
        // The banner is requested only when a network is available.
        if (AppUtils.isNetworkAvailable(getActivity()))
            initBanner(R.id.adLayout);

    }
}
