/*
 * Shows the user's locally saved wallpapers one at a time in a full-screen viewer, with arrows to
 * step through them and buttons to set one as wallpaper, share it, or remove it. The intent extras
 * give the start index, the total count and optionally one photo as JSON, which is shown at once
 * while the saved list is loaded in a posted task. photoList, currentPosition, totalCount and
 * photoInfo are shared by every path: navigation moves the index, showCurrentPhoto copies the
 * entry at that index into photoInfo, and loadImage displays photoInfo. Removing a file reloads
 * the list and then picks a new index from the shrunken count.
 */
package dhn.test.com.wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dhn.piercing.photo.editor.R;
import com.google.gson.Gson;

import dhn.test.android.model.ImageUrls;
import dhn.test.android.model.ImageSelection;
import dhn.test.android.model.Wallpaper;
import dhn.test.android.download.DownloadResultListener;
import dhn.test.android.photoview.ImageScaler;
import dhn.test.android.util.AdDefaults;
import dhn.test.android.util.AppConstants;
import dhn.test.android.util.AppUtils;
import dhn.test.android.util.Logger;
import dhn.test.com.network.ApiClient;
import dhn.test.com.network.ApiService;
import dhn.test.com.photosuit.LocalBaseActivity;

import java.io.File;
import java.util.ArrayList;

public class ImageDetailGallery extends LocalBaseActivity {
    /**
     * Index into photoList of the photo on screen; valid values run from 0 to totalCount-1, and
     * the navigation methods keep it in that range.
     */
    private int currentPosition;
    /**
     * Taken from the intent extra at first, then replaced by photoList.size() each time
     * reloadPhotos runs with permission granted.
     */
    private int totalCount;
    /**
     * The photo every action works on; its url is used as a local file path for sharing, setting
     * as wallpaper and removal.
     */
    private Wallpaper photoInfo;
    private ArrayList<Wallpaper> photoList = new ArrayList<Wallpaper>();
    private TextView titleView;

    private ImageView downloadIcon, previousArrow, nextArrow, fullPhotoView;
    private FrameLayout nextFrame, previousFrame;
    private LinearLayout downloadLayout;
    private LinearLayout shareLayout,setAsWallpaperLayout;
    private ApiService backendService;
    private ImageScaler imageScaler;
    private int screenWidth;
    private String logTag = getClass().getSimpleName();
    boolean returnOnDownload = false;

    /**
     * Handles the remove, set-as-wallpaper and share buttons; the ad calls run on every tap, even
     * when permission is missing.
     */
    View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleExitAds();
            rotateAd();
            // return if permissions are not granted
            boolean hasError = false;
            // Without storage permission the tap only triggers the request and does nothing else,
            // so the user has to tap again once it is granted.
            if (!hasStoragePermission()) {
                requestStoragePermission(AppConstants.STORAGE_PERMISSION_REQUEST);
                hasError = true;
            }
            if (!hasError) {
                if (v == downloadLayout) {
                    // The current file is removed only when a saved file matching the photo id
                    // exists; reloading with action 1 then moves the viewer off the removed entry.
                    if (AppUtils.hasFileContaining(getActivity(), photoInfo.id)) {
                        File file = new File(photoInfo.url);
                        AppUtils.removeFromDownload(getActivity(), file);
                        reloadPhotos(1);
                    }
                } else if (v == setAsWallpaperLayout) {
                    onSetAsWallpaperClick();
                } else if (v == shareLayout) {
                    onShareClick();
                }
            }
        }
    };
    Handler handler = new Handler();

    /**
     * Both arrows are blocked with a connection dialog when no network is available, because each
     * photo is displayed through the image loader using a URL built by ImageUrls.
     */
    View.OnClickListener navigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                dialogManager.showMessage(getActivity(), getString(R.string.connection_title),
                        getString(R.string.connection_not_available));
            } else if (v == nextFrame) {
                goToNext();
            } else if (v == previousFrame) {
                goToPrevious();
            }
        }
    };

    /**
     * On a successful result it looks up the saved file by image id, registers it with the system,
     * broadcasts "image_downloaded" locally, and then either shares the file or confirms the
     * download, depending on the selection.
     */
    DownloadResultListener downloadListener = new DownloadResultListener() {
        @Override
        public void onDownloadResult(Boolean success, ImageSelection selection) {
            if (success) {
                String path = AppUtils.findFileContaining(getActivity(), selection.image.id);
                // A null or empty path means no matching file was found, and in that case nothing
                // is announced.
                if (path != null && path.length() != 0) {
                    Logger.log("sdcardPath", path);
                    File file = new File(path);
                    AppUtils.notifyFileAdded(getActivity(), file);
                    try {
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("image_downloaded"));
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                    onDownloadFinished();
                    if (selection.shareAfterDownload) {
                        AdDefaults.shareImage(getActivity(), path, selection.image.name);
                    } else {
                        dialogManager.showMessage(getActivity(), getString(R.string.Downloaded_successfully));
                    }
                    if (returnOnDownload) {
                        finishWithResult(AppUtils.findFileContaining(getActivity(), photoInfo.id));
                    }
                }
            }
        }
    };

    /**
     * Runs after a removal, once totalCount is the new, smaller list size. Example: with 3 photos
     * at index 2, removing one gives totalCount 2, which equals the index, so goToPrevious moves
     * to 1. With 5 photos at index 2 the count becomes 4, and the final branch still steps back to
     * 1. At index 0 the same index now holds the next photo, so it is simply shown again. When the
     * last photo is gone the activity backs out.
     */
    private void navigateAfterDelete() {
        if (currentPosition == totalCount) {
            if (totalCount == 0) {
                getActivity().onBackPressed();
            } else {
                goToPrevious();
            }
        } else if (totalCount == 1 && currentPosition == 0) {
            showCurrentPhoto();
        } else if (totalCount > 1 && currentPosition == 0) {
            showCurrentPhoto();
        } else {
            goToPrevious();
        }
    }

    /**
     * Go to next photo and refresh
     */
    private void goToNext() {

        Log.e(logTag,"goToNext: startpos --  before "+currentPosition+" "+(totalCount-1));
        // The last valid index is totalCount-1. Example: with totalCount 4 at index 2, the index
        // moves to 3; at index 3 the arrow is only grayed out.
        if (currentPosition < totalCount-1) {
            {
                currentPosition++;
                Log.e(logTag,"goToNext: startpos -- "+currentPosition);
                // Both arrows are reset to white before showCurrentPhoto, which then grays out
                // whichever arrow sits at an end; reversing the order would leave a stale enabled
                // look.
                enableNextArrow();
                enablePreviousArrow();
                showCurrentPhoto();
                handleExitAds();
                rotateAd();
            }
        } else {
            disableNextArrow();
        }
    }

    /**
     * Go to previous photo
     */
    private void goToPrevious() {
        Log.e(logTag,"goToPrevious: startpos -- before "+currentPosition);

        // Index 0 is the lower bound; from there the tap only grays out the arrow.
        if (currentPosition > 0) {
            {
                currentPosition--;
                Log.e(logTag,"goToPrevious: startpos -- "+currentPosition);
                enableNextArrow();
                enablePreviousArrow();
                showCurrentPhoto();
                handleExitAds();
                rotateAd();
            }
        } else {
            disablePreviousArrow();
        }
    }

    /**
     * The arrows are only tinted, not disabled: MULTIPLY with gray darkens the icon, while
     * MULTIPLY with white leaves its colors unchanged. Clicks still arrive, and goToNext and
     * goToPrevious guard the index themselves.
     */
    private void disableNextArrow() {
        nextArrow.setColorFilter(
                ContextCompat.getColor(getActivity(), R.color.gray), PorterDuff.Mode.MULTIPLY);
    }

    private void enableNextArrow() {
        nextArrow.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.MULTIPLY);
    }

    private void disablePreviousArrow() {
        previousArrow.setColorFilter(ContextCompat.getColor(getActivity(),R.color.gray), PorterDuff.Mode.MULTIPLY);
    }

    private void enablePreviousArrow() {
        previousArrow
                .setColorFilter(ContextCompat.getColor(getActivity(),R.color.white), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Every extra arrives as a String, so "start" and "total" go through Integer.parseInt; a
     * non-numeric value throws here, as onCreate calls this without a try.
     */
    private void readIntentData() {
        Logger.log(logTag, "getIntentData:1:");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Logger.log(logTag, "getIntentData:2:");
            if (extras.containsKey("start")) {
                currentPosition = Integer.parseInt(extras.getString("start"));
                Log.e(logTag, "getIntentData: startPos::: "+currentPosition);
            }
            if (extras.containsKey("total")) {
                totalCount = Integer.parseInt(extras.getString("total"));
            }
            if (extras.containsKey("Category")) {
                String imageJson = extras.getString("Category");
                Logger.log(logTag, "Category Image Deatails::" + imageJson);
                photoInfo = new Wallpaper();
                // Replaces the blank Wallpaper on the line above with the one parsed by Gson from
                // the JSON extra.
                photoInfo = new Gson().fromJson(imageJson,Wallpaper.class);

                Log.e(logTag,"getIntentData: loagimage  photo id - "+photoInfo.id+" "+currentPosition);
            }
        }
    }

    /**
     * Display current shown photo
     */
    private void showCurrentPhoto() {
        // Grays out the arrows at either end. If the list has not reached currentPosition yet, for
        // example before the posted reload has run, photoInfo keeps its value and nothing is
        // loaded.
        if (currentPosition == totalCount-1) {
            disableNextArrow();
        }
        if (currentPosition == 0) {
            disablePreviousArrow();
        }
        try {
            if (photoList.size() > currentPosition) {
                photoInfo = photoList.get(currentPosition);
                loadImage();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void loadImage() {
        // Clears the view first so the previous photo does not stay visible while the next one
        // loads.
        fullPhotoView.setImageResource(android.R.color.transparent);
        fullPhotoView.setImageBitmap(null);

        Log.e(logTag,"loadImage: ---"+ImageUrls.getWallpaperSizedUrl(getActivity(), photoInfo, screenWidth, true));
        // The URL is sized from screenWidth, so screenWidth has to be set before the first call;
        // onCreate does this before calling loadImage. Progress is shown from start until
        // completion, failure or cancellation.
        imageLoader.displayImage(ImageUrls.getWallpaperSizedUrl(getActivity(), photoInfo, screenWidth, true), fullPhotoView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                setProgress(true, getResources().getColor(R.color.white));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                try {
                    setProgress(false, getResources().getColor(R.color.colorPrimary));
                    // The scaler is refreshed once the new bitmap is in place, so zoom and fit are
                    // computed for this image and not the last one.
                    imageScaler.update();
                    checkBounds();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                try {
                    setProgress(false, getResources().getColor(R.color.colorPrimary));
                    dialogManager.showMessage(getActivity(), getString(R.string.Fail_to_load_image));
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                try {
                    setProgress(false, getResources().getColor(R.color.colorPrimary));
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
    }

    private void checkBounds() {
        if (currentPosition == totalCount-1) {

        }
        if (currentPosition == 0) {

        }
    }

    private void onDownloadFinished() {

    }

    /**
     * Has to run before any image is displayed, since it creates fullPhotoView and the ImageScaler
     * attached to it; the scaler fits images with CENTER_INSIDE.
     */
    private void bindViews() {
        fullPhotoView = (ImageView) findViewById(R.id.imgFullPhoto);
        imageScaler = new ImageScaler(fullPhotoView);
        imageScaler.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        nextFrame = (FrameLayout) findViewById(R.id.frm_next);
        nextFrame.setOnClickListener(navigationClickListener);

        previousFrame = (FrameLayout) findViewById(R.id.frm_previous);
        previousFrame.setOnClickListener(navigationClickListener);

        downloadLayout = (LinearLayout) findViewById(R.id.frmDownload);
        downloadLayout.setOnClickListener(actionClickListener);
        downloadIcon = (ImageView) findViewById(R.id.imgDownload);

        shareLayout = (LinearLayout) findViewById(R.id.frmShare);
        shareLayout.setOnClickListener(actionClickListener);

        titleView = (TextView) findViewById(R.id.tvTitleText);

        nextArrow = (ImageView) findViewById(R.id.img_next);
        previousArrow = (ImageView) findViewById(R.id.img_previous);
        setAsWallpaperLayout = (LinearLayout) findViewById(R.id.frmSetAsWallpaper);
        setAsWallpaperLayout.setOnClickListener(actionClickListener);

        titleView.setText(R.string.gallery);
    }

    private void onSetAsWallpaperClick() {
        // A null or empty url means there is no local file, and the user is told so instead.
        if (photoInfo.url != null && photoInfo.url.length() > 0) {
            setAsWallpaper(photoInfo.url);
        } else {
            dialogManager.showMessage(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
        }
    }

    /**
     * Turns progress on before sharing; onActivityResult turns it off for any returned result, as
     * do the image-loading callbacks.
     */
    public void shareImage(final Activity activity, final String filePath) {
        setProgress(true, getResources().getColor(R.color.white));
        AdDefaults.shareImage(activity, filePath, getString(com.wang.avi.R.string.app_name));
    }

    /**
     * Does nothing unless the path names an existing regular file. The media scanner is run on the
     * file to get a content Uri, and that Uri is passed to an ATTACH_DATA chooser so the user can
     * pick a wallpaper handler.
     */
    public void setAsWallpaper(String filename) {
        try {
            final File file = new File(filename);
            if (file.isFile()) {
                MediaScannerConnection.scanFile(getActivity(), new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        try {
                            // The scan-completed callback is not guaranteed to run on the main
                            // thread, so progress and activity starts are moved onto the UI
                            // thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setProgress(false, getResources().getColor(R.color.colorPrimary));
                                    final Uri picUri = uri;
                                    Logger.log(logTag, "picUri : " + String.valueOf(picUri));
                                    try {
                                        Intent intent = new Intent("android.intent.action.ATTACH_DATA");
                                        intent.addCategory("android.intent.category.DEFAULT");
                                        intent.setDataAndType(picUri, "image/*");
                                        intent.putExtra("mimeType", "image/*");
                                        startActivity(Intent.createChooser(intent, "Set as:"));
                                    } catch (Exception e) {
                                        Logger.logException(e);
                                        // Falls back to a plain ACTION_VIEW of the image when the
                                        // ATTACH_DATA chooser cannot be started.
                                        try {
                                            Intent intent = new Intent();
                                            intent.setAction(android.content.Intent.ACTION_VIEW);
                                            intent.setDataAndType(picUri, "image/*");
                                            startActivity(intent);
                                        } catch (Exception e2) {
                                            Logger.logException(e2);
                                        }
                                    }
                                }
                            });
                        } catch (Exception e3) {
                            Logger.logException(e3);
                            setProgress(false, getResources().getColor(R.color.colorPrimary));
                            dialogManager.showMessage(getActivity(), getString(R.string.Fail_to_load_image));
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.logException(e);
            setProgress(false, getResources().getColor(R.color.colorPrimary));
            dialogManager.showMessage(getActivity(), getString(R.string.Fail_to_load_image));
        }
    }

    /**
     * The work is posted to the handler, so it runs after the current main-thread work, such as
     * the rest of onCreate, has finished. The list is always cleared first; without storage
     * permission it stays empty and totalCount keeps its old value.
     */
    public void reloadPhotos(final int action) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                photoList.clear();
                if (hasStoragePermission()) {
                    photoList.addAll(AppUtils.getSavedPhotos());
                    totalCount = photoList.size();
                    if (action == 1) {
                        // Only action 1, the delete path, repositions the viewer. Action 0, used
                        // at startup, refills the list and shows the photo at the start index
                        // when none was passed in.
                        navigateAfterDelete();

                    } else if (photoInfo == null) {
                        showCurrentPhoto();
                    }
                }
            }
        });
    }

    /**
     * Returns the file path to the caller under the "sdcardPath" extra with RESULT_OK and closes
     * the viewer.
     */
    public void finishWithResult(String photoFile) {
        Intent intent = new Intent();
        intent.putExtra("sdcardPath", photoFile);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Shares photoInfo.url as a file path; a null or empty url shows the missing-file message
     * instead.
     */
    public void onShareClick() {
        if (photoInfo.url != null && photoInfo.url.length() > 0) {
            shareImage(getActivity(), photoInfo.url);
        } else {
            dialogManager.showMessage(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setProgress(false, getResources().getColor(R.color.colorPrimary));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_details_workgallery);
        backendService = ApiClient.getRetrofit().create(ApiService.class);
        // The order matters: intent data sets the start index and photoInfo, bindViews creates the
        // views, and the image loader must exist before loadImage uses it. The reload is posted,
        // so it runs only after this method returns.
        readIntentData();
        bindViews();
        initImageLoader();
        reloadPhotos(0);
        screenWidth = AppUtils.getScreenWidth(getActivity());
        // When a photo was passed in, it is shown right away. Otherwise showCurrentPhoto runs
        // while the list is still empty and shows nothing, and the posted reload shows it.
        if (photoInfo != null) {
            loadImage();
        } else {
            showCurrentPhoto();
        }
        // The banner ad is set up only when a network is available at creation time.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            initBanner(R.id.adLayout);
        }
    }
}
