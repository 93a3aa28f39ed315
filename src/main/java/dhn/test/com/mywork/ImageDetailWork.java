/*
 * Shows one of the user's saved works full screen and lets them page through the list, delete the
 * shown file, set it as wallpaper or share it. onCreate sets up the views and reads a start index,
 * a total and an optional JSON-encoded image from the intent. It then posts a reload that fills
 * imageList from AppUtils.getMyWorks and resets totalCount. pageIndex, totalCount, imageList and
 * currentImage are shared by navigation, loading and the click handlers: loadCurrentImage picks
 * imageList[pageIndex] and displayImage hands its URL to the image loader. After a delete the list
 * is reloaded and updateNavigation chooses the index to show, while the arrow icons are greyed at
 * either end of the range.
 */
package dhn.test.com.mywork;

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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dhn.piercing.photo.editor.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import dhn.test.android.download.DownloadResultListener;
import dhn.test.android.model.ImageSelection;
import dhn.test.android.model.ImageUrls;
import dhn.test.android.model.LocalImage;
import dhn.test.android.util.AdDefaults;
import dhn.test.android.util.AppConstants;
import dhn.test.android.util.AppUtils;
import dhn.test.android.util.Logger;
import dhn.test.android.photoview.ImageScaler;
import dhn.test.com.network.ApiClient;
import dhn.test.com.network.ApiService;
import dhn.test.com.photosuit.LocalBaseActivity;

import java.io.File;
import java.util.ArrayList;

public class ImageDetailWork extends LocalBaseActivity {
    /**
     * Filled only inside the reloadImages runnable; until that runs it is empty, so the index
     * lookups in loadCurrentImage are skipped.
     */
    private ArrayList<LocalImage> imageList = new ArrayList<>();
    private ApiService apiService;

    private ImageView imgFullPhoto,imgdownload,imgnext,imgprevious;
    /**
     * When true, a successful download ends this screen and returns a saved file's path to the
     * caller through finishWithPath.
     */
    boolean saveMode = false;

    private LocalImage currentImage;
    private String logTag = getClass().getSimpleName();

    private LinearLayout frmDownload, wallpaperButton, frmShare;
    private FrameLayout nextButton,previousButton;

    private ImageScaler imageScaler;

    private int adCount;

    private TextView tvTitleText;

    /**
     * Handles the delete, wallpaper and share buttons, told apart by view identity. The ad calls
     * run on every tap, before the permission check. Without storage permission the tap only
     * requests the permission and does nothing else, so the user must tap again once it is
     * granted.
     */
    View.OnClickListener actionClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            handleExitAds();
            rotateAd();
            boolean permGranted = true;
            if (!hasStoragePermission()) {
                permGranted = false;
                requestStoragePermission(AppConstants.STORAGE_PERMISSION_REQUEST);
            }

            if (permGranted) {
                if (v == frmDownload) {
                    // Only a current image with a non-empty path can be removed; the reload with
                    // action 1 then recomputes totalCount and the index to show.
                    if (currentImage.path != null && currentImage.path.length() > 0) {
                        File imageFile = new File(currentImage.path);
                        AppUtils.removeFromDownload(getActivity(), imageFile);
                        reloadImages(1);

                    } else {
                        dialogManager.showMessage(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
                    }
                } else if (v == wallpaperButton) {
                    setWallpaper();
                } else if (v == frmShare) {

                    onShareClick();
                }
            }
        }
    };

    Handler handler = new Handler();
    /**
     * Runs when a download ends; a failure, or a success whose file cannot be found by its image
     * id, does nothing. The file is found by a name containing the id and announced to the system,
     * and an image_downloaded local broadcast is sent so listeners can refresh.
     */
    DownloadResultListener downloadCallback = new DownloadResultListener()
    {
        @Override
        public void onDownloadResult(Boolean success, ImageSelection imageSelection) {
            if (success) {
                String sdcardPath = AppUtils.findFileContaining(getActivity(),imageSelection.image.id);
                if (sdcardPath != null && sdcardPath.length() != 0) {
                    Logger.log("sdcardPath", sdcardPath);
                    File imageFile = new File(sdcardPath);
                    AppUtils.notifyFileAdded(getActivity(), imageFile);

                    // A failing broadcast is only logged and does not stop the share or message
                    // below.
                    try {
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("image_downloaded"));
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }

                    onDownloadComplete();
                    // A selection marked shareAfterDownload goes straight to sharing instead of showing
                    // the success message.
                    if (imageSelection.shareAfterDownload) {
                        AdDefaults.shareImage(getActivity(), sdcardPath,imageSelection.image.name);
                    } else {
                        dialogManager.showMessage(getActivity(), getString(R.string.Downloaded_successfully));
                    }
                    // The returned path is looked up again, this time from currentImage's id.
                    if (saveMode) {
                        finishWithPath(AppUtils.findFileContaining(getActivity(),currentImage.id));
                    }
                }
            }
        }
    };

    /**
     * Paging is allowed only while a network connection is reported; otherwise a connection
     * message is shown and pageIndex stays unchanged.
     */
    View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                dialogManager.showMessage(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));

            } else if (v == nextButton) {
                goToNext();

            } else if (v == previousButton) {
                goToPrevious();
            }
        }
    };
    /**
     * Zero-based position in imageList, normally 0 to totalCount-1; right after a delete it can
     * equal totalCount until updateNavigation moves it.
     */
    private int pageIndex = 0;
    /**
     * Starts from the intent's total extra and is replaced by the list size on every reload.
     */
    private int totalCount = 0;

    /**
     * Runs after a delete once totalCount holds the new size. If the index now equals the count,
     * the last item was removed: with nothing left the screen closes, otherwise it steps back. At
     * index 0 it reloads in place, showing the item that moved into index 0. Otherwise it
     * steps back. For example, deleting index 4 of 5 leaves count 4, so it steps to index 3.
     */
    private void updateNavigation() {

        if (pageIndex == totalCount) {
            if (totalCount == 0) {
                getActivity().onBackPressed();
            } else {
                goToPrevious();
            }
        } else if (totalCount == 1 && pageIndex == 0) {
            loadCurrentImage();
        } else if (totalCount > 1 && pageIndex == 0) {
            loadCurrentImage();
        } else {
            goToPrevious();
        }
    }

    /**
     * Steps right unless already on the last index. Both icons are reset to white first, and
     * loadCurrentImage then greys whichever edge was reached: with totalCount 5, index 3 becomes 4
     * and the next icon turns grey. On the last index it only greys the next icon.
     */
    private void goToNext() {
        Log.e(logTag, "goToNext: startpos --  before "+pageIndex+" "+(totalCount-1) );
        if (pageIndex < (totalCount - 1)) {
            ++pageIndex;
            Log.e(logTag, "goToNext: startpos -- "+pageIndex );
            enableNextIcon();
            enablePreviousIcon();
            loadCurrentImage();
            handleExitAds();
            rotateAd();
        } else {
            disableNextIcon();
        }
    }

    /**
     * Mirror of goToNext: from index 1 it moves to 0 and loadCurrentImage greys the previous icon;
     * at 0 it only greys that icon. updateNavigation also calls it to step back after a delete.
     */
    private void goToPrevious() {
        Log.e(logTag, "goToPrevious: startpos -- before "+pageIndex );
        if (pageIndex > 0) {
            --pageIndex;
            Log.e(logTag, "goToPrevious: startpos -- "+pageIndex );
            enableNextIcon();
            enablePreviousIcon();
            loadCurrentImage();
            handleExitAds();
            rotateAd();
        } else {
            disablePreviousIcon();
        }
    }

    /**
     * MULTIPLY with gray dims the arrow, while the enable methods multiply by white, which leaves
     * the icon's own colours unchanged.
     */
    private void disableNextIcon() {
        imgnext.setColorFilter(ContextCompat.getColor(getActivity(), R.color.gray), android.graphics.PorterDuff.Mode.MULTIPLY);

    }

    private void enableNextIcon() {
        imgnext.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);

    }

    private void disablePreviousIcon() {
        imgprevious.setColorFilter(ContextCompat.getColor(getActivity(), R.color.gray), PorterDuff.Mode.MULTIPLY);
    }

    private void enablePreviousIcon() {
        imgprevious.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.MULTIPLY);
    }

    // This gets the Data passed by the intent
    private void getIntentData() {
        // start and total arrive as strings and go through Integer.parseInt, which throws
        // NumberFormatException if either is not a plain integer. Because the icon calls below use
        // the arrow views, initViews must run first.
        Logger.log(logTag, "getIntentData:1:");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            Logger.log(logTag, "getIntentData:2:");
            if (bundle.containsKey("start")) {
                pageIndex = Integer.parseInt(bundle.getString("start"));
                Log.e(logTag, "getIntentData: startPos::: "+pageIndex );
            }
            if (bundle.containsKey("total")) {
                totalCount = Integer.parseInt(bundle.getString("total"));
            }
            // Category carries a LocalImage as JSON. Gson's result replaces the object created
            // just before it, and onCreate shows this image directly instead of waiting for the
            // list.
            if (bundle.containsKey("Category")) {
                String categoryImageString = bundle.getString("Category");
                Logger.log(logTag, "Category Image Deatails::" + categoryImageString);
                currentImage = new LocalImage();
                Gson gson = new Gson();
                currentImage = gson.fromJson(categoryImageString, LocalImage.class);
                Log.e(logTag, "getIntentData: loagimage  photo id - "+currentImage.id+" "+pageIndex );
            }
        }

        // Icon state comes from the intent values because the list is not loaded yet;
        // loadCurrentImage sets it again later.
        if (pageIndex == 0) {
            disablePreviousIcon();
        }

        if (totalCount == 1) {
            disablePreviousIcon();
            disableNextIcon();
        }
    }

    /**
     * Greys the edge icons for the current index, then shows imageList[pageIndex] if that position
     * exists. While the list is still empty, or the index is past its end, currentImage and the
     * view stay as they were.
     */
    private void loadCurrentImage() {
        if (pageIndex == totalCount-1) {
            disableNextIcon();
        }
        if (pageIndex == 0) {
            disablePreviousIcon();

        }

        try {
            if (imageList.size() > pageIndex) {
                currentImage = imageList.get(pageIndex);
                displayImage();
            }

        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Clears the view first so the previous picture is not visible while the next one loads. It
     * then passes currentImage's URL to the shared image loader, whose callbacks turn the progress
     * indicator on and off.
     */
    private void displayImage() {
        imgFullPhoto.setImageResource(android.R.color.transparent);
        imgFullPhoto.setImageBitmap(null);
        String url = ImageUrls.getLocalImageUrl(getActivity(), currentImage);
        imageLoader.displayImage(url, imgFullPhoto, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                setProgress(true, getResources().getColor(R.color.white));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                try {
                    setProgress(false, getResources().getColor(R.color.colorPrimary));

                    // The scaler on imgFullPhoto is updated only after a successful load, with
                    // progress already hidden.
                    imageScaler.update();
                    onImageLoaded();

                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                try {
                    setProgress(false, getResources().getColor(R.color.colorPrimary));
                    // The view was cleared before loading, so after a failure it stays empty
                    // behind the message.
                    dialogManager.showMessage(getActivity(), getString(R.string.Fail_to_load_image));
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                try {
                    setProgress(false, getResources().getColor(R.color.colorPrimary));
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }
        });


    }

    private void onImageLoaded() {
        if (pageIndex == totalCount-1) {
        }
        if (pageIndex == 0) {
        }
    }

    private void onDownloadComplete() {
    }

    /**
     * Must run before getIntentData and any icon or image call, since those use the views found
     * here. The scaler wraps imgFullPhoto with CENTER_INSIDE. The three action buttons share
     * actionClickListener, and both arrows share navClickListener.
     */
    private void initViews() {
        imgFullPhoto = (ImageView) findViewById(R.id.imgFullPhoto);
        imageScaler = new ImageScaler(imgFullPhoto);
        imageScaler.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        nextButton = (FrameLayout) findViewById(R.id.frm_next);
        nextButton.setOnClickListener(navClickListener);

        previousButton = (FrameLayout) findViewById(R.id.frm_previous);
        previousButton.setOnClickListener(navClickListener);

        frmDownload = (LinearLayout) findViewById(R.id.frmDownload);
        frmDownload.setOnClickListener(actionClickListener);

        imgdownload = (ImageView) findViewById(R.id.imgDownload);
        frmShare = (LinearLayout) findViewById(R.id.frmShare);
        frmShare.setOnClickListener(actionClickListener);

        tvTitleText = (TextView) findViewById(R.id.tvTitleText);

        imgnext = (ImageView) findViewById(R.id.img_next);
        imgprevious = (ImageView) findViewById(R.id.img_previous);

        wallpaperButton = (LinearLayout) findViewById(R.id.frmSetAsWallpaper);
        wallpaperButton.setOnClickListener(actionClickListener);

        tvTitleText.setText(R.string.mywork);
    }

    /**
     * Hides progress first; a missing path shows the not-in-memory message instead of touching the
     * file.
     */
    private void setWallpaper() {
        setProgress(false, getResources().getColor(R.color.colorPrimary));
        if (currentImage.path != null && currentImage.path.length() != 0) {
            setAsWallpaper(currentImage.path);
        } else {
            dialogManager.showMessage(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
        }
    }

    /**
     * Shows progress before handing the file and the app name to AdDefaults.shareImage;
     * onActivityResult hides progress when a result comes back.
     */
    public void shareImage(Activity activity, String sdcardPath) {
        setProgress(true, getResources().getColor(R.color.white));
        AdDefaults.shareImage(activity, sdcardPath,getString(com.wang.avi.R.string.app_name));
    }

    /**
     * Does nothing if the path is not a regular file. Otherwise the media scanner supplies a
     * content Uri, and an ATTACH_DATA chooser is offered for it. If starting that throws, a plain
     * ACTION_VIEW of the image is tried instead.
     */
    public void setAsWallpaper(String picPath) {
        try {
            File imageFile = new File(picPath);
            if (imageFile.isFile()) {
                MediaScannerConnection.scanFile(getActivity(), new String[]{imageFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(final String path, final Uri uri) {
                        try {
                            // The scan callback does not arrive on the UI thread, so the progress
                            // update and activity starts are moved onto it.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setProgress(false, getResources().getColor(R.color.colorPrimary));

                                    Logger.log(logTag, "picUri : " + String.valueOf(uri));
                                    try {
                                        Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);

                                        wallpaperIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                        wallpaperIntent.setDataAndType(uri, "image/*");
                                        wallpaperIntent.putExtra("mimeType", "image/*");
                                        startActivity(Intent.createChooser(wallpaperIntent, "Set as:"));
                                    } catch (Exception e) {
                                        Logger.logException(e);

                                        try {
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_VIEW);
                                            intent.setDataAndType(uri, "image/*");
                                            startActivity(intent);
                                        } catch (Exception ex) {
                                            Logger.logException(ex);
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
     * Hands the path back under the sdcardPath extra with RESULT_OK and closes this screen.
     */
    public void finishWithPath(String sdcardPath) {

        // Prepare data intent
        Intent data = new Intent();
        data.putExtra("sdcardPath", sdcardPath);
        // Activity finished ok, return the data
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * action 1 means a delete happened and navigation must be recomputed; any other value
     * refreshes the list and count, and shows the image at pageIndex if none is shown. Without
     * storage permission the list becomes empty and totalCount becomes 0.
     */
    public void reloadImages(final int action)
    {
        // Posting delays the work until the current message finishes, so a call from onCreate runs
        // after onCreate returns and after its first load attempt.
        handler.post(new Runnable() {

            @Override
            public void run() {
                imageList.clear();
                if (hasStoragePermission()) {
                    imageList.addAll(AppUtils.getMyWorks());
                }
                totalCount = imageList.size();
                if (action == 1) {
                    // delete
                    updateNavigation();
                } else if (currentImage == null) {
                    loadCurrentImage();
                }
            }
        });
    }

    /**
     * Hides any progress, then shares the current file if it has a path; shareImage shows progress
     * again.
     */
    public void onShareClick() {
        setProgress(false, getResources().getColor(R.color.colorPrimary));
        if (currentImage.path != null && currentImage.path.length() != 0) {
            shareImage(getActivity(), currentImage.path);
        } else {
            dialogManager.showMessage(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning activity result hides the progress indicator, whatever request it belongs
        // to.
        setProgress(false, getResources().getColor(R.color.colorPrimary));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_details_workgallery);
        apiService = ApiClient.getRetrofit().create(ApiService.class);

        initViews();
        getIntentData();
        initImageLoader();

        // The list fills asynchronously, so the loadCurrentImage call below may find it empty and
        // the reload shows the image then; an image passed in the intent is shown directly instead.
        reloadImages(0);

        adCount = AdDefaults.getAdCount(getActivity());

        if (currentImage != null) {
            displayImage();
        } else {
            loadCurrentImage();
        }

        // The banner is set up only if a network is available when the screen is created.
        if (AppUtils.isNetworkAvailable(getActivity())) {

            initBanner(R.id.adLayout);
        }


    }


}
