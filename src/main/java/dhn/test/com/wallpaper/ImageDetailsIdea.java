/*
 * Shows one wallpaper image full screen from a paged list kept on the application object, and lets
 * the user step through that list and download, delete, share or set the image as wallpaper.
 * onCreate reads a start index, a total and an optional JSON image from the intent extras, loads
 * the cached list and total from MyApplication, then shows either the passed image or the one at
 * the start index. Moving past the loaded items calls fetchImages, which appends a page from the
 * server, writes the list back to the application, reloads it and calls loadPosition again. The
 * download, share and set-as actions use a file already stored for the image id, or start a
 * download whose two ImageSelection flags pick what the result callback does next.
 */
package dhn.test.com.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dhn.piercing.photo.editor.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import dhn.test.android.model.ImageSelection;
import dhn.test.android.model.ImageUrls;
import dhn.test.android.model.Wallpaper;
import dhn.test.android.model.WallpaperResponse;
import dhn.test.android.download.DownloadResultListener;
import dhn.test.android.download.ImageDownloadTask;
import dhn.test.android.photoview.ImageScaler;
import dhn.test.android.util.AdDefaults;
import dhn.test.android.util.AppConstants;
import dhn.test.android.util.AppUtils;
import dhn.test.android.util.Logger;
import dhn.test.com.network.ApiClient;
import dhn.test.com.network.ApiService;
import dhn.test.com.photosuit.LocalBaseActivity;
import dhn.test.com.photosuit.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Members such as dialogManager, imageLoader, getActivity, setProgress, hasStoragePermission and
 * the ad hooks are used here but not declared in this class, so they come from LocalBaseActivity
 * or above.
 */
public class ImageDetailsIdea extends LocalBaseActivity {

    private ImageView fullPhotoView;
    private ImageScaler photoViewer;
    /**
     * The image on screen and the target of every button action. It is set from the intent JSON in
     * readIntentData or from imageList at position in loadPosition, and the actions look up stored
     * files by its id.
     */
    private Wallpaper currentImage;
    private FrameLayout nextButton, previousButton;
    private LinearLayout shareButton, downloadButton, wallpaperButton;
    private ImageView downloadIconView, nextIconView, previousIconView;
    private String logTag = getClass().getSimpleName();
    /**
     * Loaded items in server order, so an item's index is its position in the full result set.
     * loadImageData replaces the contents from MyApplication, and fetchImages appends each new
     * page.
     */
    private ArrayList<Wallpaper> imageList = new ArrayList<Wallpaper>();

    /**
     * Passed as the height argument whenever the sized image URL is built.
     */
    private int requiredHeight;
    /**
     * Changes the download button: when true, an existing or newly downloaded file ends the
     * activity and returns its path through finishWithPath instead of being deleted or only
     * announced.
     */
    boolean saveMode = false;
    private ApiService imageApi;
    /**
     * Start index of the latest fetch; onResponse compares the list size with it to decide whether
     * loadPosition runs again.
     */
    int pageIndex;
    /**
     * Shared by the download, set-as and share buttons and told apart by view identity. When
     * storage permission is missing it only requests it, and the tap is dropped, so the user must
     * tap again after granting.
     */
    View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            handleExitAds();
            rotateAd();
            boolean permissionRequested = false;
            if (!hasStoragePermission()) {
                permissionRequested = true;
                requestStoragePermission(AppConstants.STORAGE_PERMISSION_REQUEST);
            }
            if (!permissionRequested) {
                // With a stored file for the image the button either returns the path (saveMode)
                // or deletes the file and refreshes the icon, so outside saveMode it toggles
                // between download and delete.
                if (view == downloadButton) {
                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        if (!AppUtils.hasFileContaining(getActivity(), currentImage.id)) {
                            downloadWallpaper();
                        } else {
                            if (saveMode) {
                                String sdcardPath = AppUtils.findFileContaining(getActivity(), currentImage.id);
                                finishWithPath(sdcardPath);
                            } else {
                                String filePath = AppUtils.findFileContaining(getActivity(), currentImage.id);
                                if (filePath != null) {
                                    File downloadedFile = new File(filePath);
                                    AppUtils.removeFromDownload(getActivity(), downloadedFile);
                                    updateDownloadIcon();
                                }
                            }

                        }
                    } else {
                        // Offline: only the download action is blocked; set-as and share go on to
                        // their own checks.
                        dialogManager.showMessage(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
                    }
                } else if (view == wallpaperButton) {
                    setAsWallpaper();
                } else if (view == shareButton) {
                    shareWallpaper();
                }
            }
        }
    };
    /**
     * Network is checked before either move because a move can lead to fetchImages; offline, the
     * message is shown and position does not change.
     */
    View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                dialogManager.showMessage(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
            } else if (view == nextButton) {
                goToNext();
            } else if (view == previousButton) {
                goToPrevious();
            }
        }
    };
    /**
     * Zero-based index into the full result set of totalCount items. For example, with start "0"
     * and total "45" the valid range is 0 to 44.
     */
    private int position = 0;

    /**
     * Bounded by totalCount - 1: with totalCount 45 and position 44 a tap does not move and greys
     * the next icon. A successful move re-enables both icons, so an icon is only greyed after a
     * tap at the end does nothing.
     */
    private void goToNext() {
        Log.e(logTag, "goToNext: startpos --  before " + String.valueOf(position));
        if (position < totalCount - 1) {
            position = position + 1;
            Log.e(logTag, "goToNext: startpos -- " + String.valueOf(position));
            enableNextIcon();
            enablePreviousIcon();
            loadPosition();
            handleExitAds();
            rotateAd();

        } else {
            disableNextIcon();
        }
    }

    /**
     * Mirror of goToNext bounded at 0: at position 0 a tap only greys the previous icon.
     */
    private void goToPrevious() {
        Log.e(logTag, "goToPrevious: startpos -- before " + String.valueOf(position));
        if (position > 0) {
            position = position - 1;
            Log.e(logTag, "goToPrevious: startpos -- " + String.valueOf(position));
            enableNextIcon();
            enablePreviousIcon();
            handleExitAds();
            rotateAd();
            loadPosition();
        } else {
            disablePreviousIcon();
        }
    }

    /**
     * MULTIPLY with gray darkens the icon, while the white variants below leave it as drawn,
     * because multiplying each channel by full white keeps its value.
     */
    private void disableNextIcon() {
        nextIconView.setColorFilter(ContextCompat.getColor(getActivity(), R.color.gray), PorterDuff.Mode.MULTIPLY);
    }

    private void enableNextIcon() {
        nextIconView.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.MULTIPLY);
    }

    private void disablePreviousIcon() {
        previousIconView.setColorFilter(ContextCompat.getColor(getActivity(), R.color.gray), PorterDuff.Mode.MULTIPLY);
    }

    private void enablePreviousIcon() {
        previousIconView.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Items asked for per request: a fetch starting at 40 asks for items 40 through 59.
     */
    private int pageSize = 20;

    /**
     * With totalCount 0, as when no total came from the intent or the application, position 0 is
     * already past totalCount - 1 and nothing loads. Exceptions are logged and swallowed, so a
     * failed step leaves the current image on screen.
     */
    private void loadPosition() {
        try {
            Log.e(logTag, "goToPrevious: startpos -- " + String.valueOf(position));
            // An index past the last (totalCount - 1) returns without loading anything.
            if (position > totalCount - 1) {
                return;
            }

            // Already loaded: for example, with 20 items and position 19 the image is shown at
            // once, while position 20 goes to fetchImages(20).
            if (imageList.size() > position) {
                currentImage = imageList.get(position);
                Log.e(logTag, "goToNext: image url  " + ImageUrls.getWallpaperSizedUrl(getActivity(), currentImage, requiredHeight, false));
                loadImage();
            } else {
                // Asks for the items after those already loaded; the response is appended to
                // imageList, so this relies on that append to make position reachable.
                fetchImages(imageList.size());
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Extras are read as strings and parsed with Integer.parseInt, so a non-numeric "start" or
     * "total" throws NumberFormatException, which is not caught here and escapes to onCreate.
     */
    private void readIntentData() {
        Logger.log(logTag, "getIntentData:1:");
        Bundle bd = getIntent().getExtras();
        if (bd != null) {
            Logger.log(logTag, "getIntentData:2:");

            if (bd.containsKey("start")) {
                position = Integer.parseInt(bd.getString("start"));
                Log.e(logTag, "getIntentData: startPos::: " + String.valueOf(position));
            }
            if (bd.containsKey("total")) {
                totalCount = Integer.parseInt(bd.getString("total"));
            }
            // "Category" carries one Wallpaper as JSON; when present it becomes currentImage and
            // onCreate shows it directly, whatever imageList holds at position.
            if (bd.containsKey("Category")) {
                String imageJson = bd.getString("Category");
                Logger.log(logTag, "Category Image Deatails::" + imageJson);
                currentImage = new Wallpaper();
                currentImage = new Gson().fromJson(imageJson, Wallpaper.class);
                Log.e(logTag, "getIntentData: loagimage  photo id - " + currentImage.id + " " + String.valueOf(position));

            }
        }
    }

    /**
     * The view is cleared first, so the previous image is not left on screen while the new URL
     * loads. The listener turns the progress indicator on and off, and on completion resets the
     * scaler and refreshes the download icon for the new image.
     */
    private void loadImage() {
        fullPhotoView.setImageBitmap(null);
        Logger.log(logTag, "required_height:" + requiredHeight);
        Log.e(logTag, "getIntentData: loagimage  photo id - " + currentImage.id + " " + String.valueOf(position));
        String imageUrl = ImageUrls.getWallpaperSizedUrl(getActivity(), currentImage, requiredHeight, false);
        Log.e(logTag, "loadImage: str : " + imageUrl);
        imageLoader.displayImage(ImageUrls.getWallpaperSizedUrl(getActivity(), currentImage, requiredHeight, false), fullPhotoView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                setProgress(true, getResources().getColor(R.color.white));
            }

            @Override
            public void onLoadingComplete(final String imageUri, View view, Bitmap loadedImage) {
                try {
                    setProgress(false, getResources().getColor(R.color.colorPrimary));
                    // The scaler is reset and refreshed only after the new bitmap is in the view,
                    // so it works from the image just loaded.
                    photoViewer.reset();
                    photoViewer.refresh();
                    updateDownloadIcon();
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason reason) {
                try {
                    setProgress(false, getResources().getColor(R.color.colorPrimary));
                    dialogManager.showMessage(getActivity(), getString(R.string.Fail_to_load_image));
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                try {
                    setProgress(false, getResources().getColor(R.color.colorPrimary));
                    updateDownloadIcon();
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }
        });
    }

    /**
     * Plain download: setAsAfterDownload and shareAfterDownload both false means the result
     * callback only shows a success message.
     */
    private void downloadWallpaper() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            ImageSelection is = new ImageSelection();
            is.image = currentImage;
            is.setAsAfterDownload = false;
            is.shareAfterDownload = false;
            startDownload(getActivity(), is);
        }
    }

    /**
     * A default icon is set from saveMode first, and is all the user sees without storage
     * permission. With permission, outside saveMode a stored file shows the delete icon and no
     * file the download icon; in saveMode the two are swapped.
     */
    private void updateDownloadIcon() {
        if (saveMode) {
            downloadIconView.setImageResource(R.drawable.ic_save);
        } else {
            downloadIconView.setImageResource(R.drawable.ic_down_white);
        }
        if (hasStoragePermission()) {
            boolean hasFile = AppUtils.hasFileContaining(getActivity(), currentImage.id);
            if (!hasFile) {
                if (saveMode) {
                    downloadIconView.setImageResource(R.drawable.btn_delete);
                } else {
                    downloadIconView.setImageResource(R.drawable.ic_down_white);
                }

            } else {
                if (saveMode) {
                    downloadIconView.setImageResource(R.drawable.ic_down_white);
                } else {
                    downloadIconView.setImageResource(R.drawable.btn_delete);
                }

            }
        }
    }

    /**
     * Holds only the most recent task; each startDownload replaces it.
     */
    ImageDownloadTask downloadTask;

    /**
     * When the storage directory path comes back null or empty no task starts and no message is
     * shown. The task gets everything through its constructor, including downloadCallback, so it
     * is executed with an empty argument array, and its state hooks do nothing here.
     */
    private void startDownload(Activity hostActivity, ImageSelection is) {
        try {
            String sdcardRootPath = AppUtils.ensureExternalStorageDir(getActivity(), true);
            if (sdcardRootPath == null || sdcardRootPath.length() == 0) {
            } else {
                downloadTask = new ImageDownloadTask(hostActivity, is, 1, downloadCallback, new ImageDownloadTask.DownloadStateListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onWorkStarted() {

                    }

                    @Override
                    public void onWorkFinished() {

                    }
                });
                downloadTask.execute(new String[0]);
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * After a successful download, the flags set by the caller pick the follow-up:
     * setAsAfterDownload opens the set-as chooser, shareAfterDownload shares the file, and otherwise
     * a success message is shown.
     */
    DownloadResultListener downloadCallback = new DownloadResultListener() {
        @Override
        public void onDownloadResult(Boolean result, ImageSelection is) {
            if (result) {
                final String sdcardPath = AppUtils.findFileContaining(getActivity(), is.image.id);
                if (sdcardPath == null || sdcardPath.length() == 0) {
                } else {
                    Logger.log("sdcardPath", sdcardPath);
                    final File downloadedFile = new File(sdcardPath);
                    // The file is announced and the local "image_downloaded" broadcast sent before
                    // the follow-up; a failed broadcast is logged and does not stop the rest.
                    AppUtils.notifyFileAdded(getActivity(), downloadedFile);
                    try {
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("image_downloaded"));
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                    updateDownloadIcon();
                    if (is.setAsAfterDownload) {
                        openWithChooser(sdcardPath);
                    } else if (is.shareAfterDownload) {
                        AdDefaults.shareImage(getActivity(), sdcardPath, is.image.name);
                    } else {
                        dialogManager.showMessage(getActivity(), getString(R.string.Downloaded_successfully));
                    }
                    // In saveMode the path is looked up by currentImage rather than by the
                    // downloaded selection, and the activity finishes right after the follow-up
                    // has started.
                    if (saveMode) {
                        String pathOfImage = AppUtils.findFileContaining(getActivity(), currentImage.id);
                        finishWithPath(pathOfImage);
                    }
                }
            }
        }
    };

    /**
     * Must run after setContentView and before loadImage or any icon update, since those use the
     * views found here; onCreate keeps that order. The navigation buttons share one listener and
     * the three action buttons share another.
     */
    private void initViews() {

        fullPhotoView = (ImageView) findViewById(R.id.imgFullPhoto);
        photoViewer = new ImageScaler(fullPhotoView);
        photoViewer.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        nextButton = (FrameLayout) findViewById(R.id.frm_next);
        nextButton.setOnClickListener(navClickListener);
        previousButton = (FrameLayout) findViewById(R.id.frm_previous);
        previousButton.setOnClickListener(navClickListener);
        downloadButton = (LinearLayout) findViewById(R.id.frmDownload);
        downloadButton.setOnClickListener(actionClickListener);
        wallpaperButton = (LinearLayout) findViewById(R.id.frmSetAsWallpaper);
        wallpaperButton.setOnClickListener(actionClickListener);
        downloadIconView = (ImageView) findViewById(R.id.imgDownload);
        nextIconView = (ImageView) findViewById(R.id.img_next);
        previousIconView = (ImageView) findViewById(R.id.img_previous);
        shareButton = (LinearLayout) findViewById(R.id.frmShare);
        shareButton.setOnClickListener(actionClickListener);
    }

    /**
     * Set-as-wallpaper reuses the download flow with setAsAfterDownload = true so the chooser opens
     * once the file exists.
     */
    private void setAsWallpaper() {
        if (!AppUtils.hasFileContaining(getActivity(), currentImage.id)) {
            ImageSelection is = new ImageSelection();
            is.image = currentImage;
            is.setAsAfterDownload = true;
            is.shareAfterDownload = false;
            startDownload(getActivity(), is);
            handleExitAds();
            rotateAd();

        } else {
            String path = AppUtils.findFileContaining(getActivity(), currentImage.id);
            openWithChooser(path);
        }
    }

    /*=========================Local Data Store======================================================*/
    public void loadImageData(Context context) {

        try {
            MyApplication mapp = ((MyApplication) context.getApplicationContext());
            imageList.clear();
            imageList.addAll(mapp.getIdeas());
            totalCount = mapp.getTotalCount();
            Log.e(logTag, "getImageData: " + totalCount);
        } catch (Exception ex) {
            Log.e(logTag, "getImageData: exception " + ex.getMessage());
            Logger.logException(ex);
        }
    }

    /**
     * Writes the given list and total to the application so another screen or a later load can
     * read them; failures are logged only.
     */
    public void storeImageData(Context context, ArrayList<Wallpaper> images, int total) {

        try {
            MyApplication mapp = ((MyApplication) context.getApplicationContext());
            mapp.setIdeas(images);
            mapp.setTotalCount(total);

        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * The file is scanned first so the callback supplies a content Uri for the intents. That
     * callback can arrive off the main thread, so the intents start through runOnUiThread.
     * ACTION_ATTACH_DATA offers the "Set as" targets, and when starting it throws, ACTION_VIEW is
     * tried. A path that is not a file does nothing; a null path makes new File throw, which lands
     * in the outer catch and shows the failure message.
     */
    public void openWithChooser(final String filePath) {
        try {
            final File f = new File(filePath);
            if (f.isFile()) {
                MediaScannerConnection.scanFile(getActivity(), new String[]{f.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(final String path, final Uri picUri) {
                        try {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setProgress(false, getResources().getColor(R.color.colorPrimary));
                                    Logger.log(logTag, "picUri : " + String.valueOf(picUri));
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                                        intent.setDataAndType(picUri, "image/*");
                                        intent.putExtra("mimeType", "image/*");
                                        startActivity(Intent.createChooser(intent, "Set as:"));
                                    } catch (Exception ex) {
                                        Logger.logException(ex);
                                        try {
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_VIEW);
                                            intent.setDataAndType(picUri, "image/*");
                                            startActivity(intent);
                                        } catch (Exception ex2) {
                                            Logger.logException(ex2);
                                        }
                                    }
                                }
                            });
                        } catch (Exception ex) {
                            Logger.logException(ex);
                            setProgress(false, getResources().getColor(R.color.colorPrimary));
                            dialogManager.showMessage(getActivity(), getString(R.string.Fail_to_load_image));
                        }
                    }
                });

            }
        } catch (Exception ex) {
            Logger.logException(ex);
            setProgress(false, getResources().getColor(R.color.colorPrimary));
            dialogManager.showMessage(getActivity(), getString(R.string.Fail_to_load_image));
        }
    }

    /**
     * Size of the whole result set: the upper bound for position. It comes from the "total" extra,
     * from MyApplication or from a response's totalCount.
     */
    private int totalCount = 0;

    /**
     * Fetches pageSize (20) items from index start and appends the results to imageList, then
     * saves, reloads and shows the current position.
     */
    public void fetchImages(int start) {

        this.pageIndex = start;
        if (AppUtils.isNetworkAvailable(getActivity())) {


            try {

                HashMap<String, String> postParammeters = ImageUrls.buildImageParams(getActivity(), String.valueOf(this.pageIndex), String.valueOf(pageSize));
                imageApi.postFormForResult(ImageUrls.getIdeasUrl(getActivity()), postParammeters).enqueue(new Callback<WallpaperResponse>() {
                    @Override
                    public void onResponse(Call<WallpaperResponse> call, Response<WallpaperResponse> response) {
                        // An error status has no body: it is handled as a failed request.
                        if (response.body() == null) {
                            onFailure(call, new HttpException(response));
                            return;
                        }
                        Log.e(logTag, "onResponse: Response data : " + new Gson().toJson(response.body()));
                        try {
                            if (response != null && response.body().statusCode == 0) {
                            } else if (response != null && response.body().statusCode == 3) {
                                AppUtils.putBooleanPreference(getActivity(), AppConstants.SERVICE_STOPPED, true);
                                dialogManager.showMessage(getActivity(), getString(R.string.no_service_available), false, true);

                            } else if (response != null && (response.body().statusCode == 1 || response.body().statusCode == 2)) {
                                if (response.body().data != null && !response.body().data.isEmpty()) {
                                    Log.e(logTag, "onResponse: response " + String.valueOf(response.body()));
                                    Log.e(logTag, "onResponse: imageData size: " + response.body().data.size());
                                    AppUtils.putBooleanPreference(getActivity(), AppConstants.SERVICE_STOPPED, false);
                                    // The total is replaced on each non-empty page, so later
                                    // positions are bounded by the latest server count.
                                    totalCount = Integer.valueOf(response.body().totalCount);
                                    for (int i = 0; i < response.body().data.size(); i++) {
                                        imageList.add(response.body().data.get(i));
                                    }
                                }

                            }
                            // Runs for every status, so the list is saved and reloaded; loadPosition
                            // runs again only when items were added after pageIndex, so an empty
                            // answer does not ask again.
                            storeImageData(getActivity(), imageList, totalCount);
                            loadImageData(getActivity());
                            if (imageList.size() > pageIndex) {
                                loadPosition();
                            }

                        } catch (Exception e) {
                            Logger.logException(e);
                        }


                    }

                    @Override
                    public void onFailure(Call<WallpaperResponse> call, Throwable t) {

                        // A failed request shows a message; the screen keeps whatever image it
                        // already shows.
                        Log.e(logTag, "onFailure: ");
                        try {
                            dialogManager.showMessage(getActivity(), getString(R.string.Fail_to_load_image));
                        } catch (Exception e) {
                            Logger.logException(e);
                        }

                    }
                });
            } catch (Exception ignored) {

            }
        }


    }

    /**
     * Returns the path to the calling activity under the "sdcardPath" extra with RESULT_OK, then
     * closes this screen.
     */
    public void finishWithPath(String path) {
        Intent mainRetrieverIntent = new Intent();
        mainRetrieverIntent.putExtra("sdcardPath", path);
        setResult(Activity.RESULT_OK, mainRetrieverIntent);
        finish();
    }

    /**
     * Share reuses the download flow with shareAfterDownload = true, which the callback treats as a
     * share request.
     */
    public void shareWallpaper() {
        if (!AppUtils.hasFileContaining(getActivity(), currentImage.id)) {
            ImageSelection is = new ImageSelection();
            is.image = currentImage;
            is.setAsAfterDownload = false;
            is.shareAfterDownload = true;
            startDownload(getActivity(), is);
        } else {
            String filePath = AppUtils.findFileContaining(getActivity(), currentImage.id);
            AdDefaults.shareImage(getActivity(), filePath, currentImage.name);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_details_dash);
        imageApi = ApiClient.getRetrofit().create(ApiService.class);
        readIntentData();
        loadImageData(getApplicationContext());
        initViews();
        initImageLoader();
        if (currentImage != null) {
            loadImage();
        } else {
            if (AppUtils.isNetworkAvailable(getActivity())) {
                loadPosition();
            } else {
                dialogManager.showMessage(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));

            }
        }
        if (AppUtils.isNetworkAvailable(getActivity())) {
            initBanner(R.id.adLayout);
        }
    }

}
