/*
 * Runs the main photo editing screen. The image from the launching intent is fitted to the view,
 * and every committed state is kept as a temp file path on imageArray, with imageArrayRedo as the
 * redo stack. Seek bar adjustments are previewed as colour filters on backgroundImage, and lookup
 * filters are rendered off the UI thread with GPUImage. Text, frame, sticker and piercing work is
 * done in other activities, with results arriving through onActivityResult or an ACTION_DASH
 * broadcast. Pending edits enter history only when a view is captured on save. Frame assets are
 * unpacked from the APK into storage when a stored file count calls for it.
 */
package dhn.test.com.photosuit;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.NinePatchDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dhn.piercing.photo.editor.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import dhn.test.android.color.ColorFilterUtils;
import dhn.test.android.drawable.NinePatchUtils;
import dhn.test.android.model.Choice;
import dhn.test.android.model.TitledFlag;
import dhn.test.android.util.AppConstants;
import dhn.test.android.util.AppUtils;
import dhn.test.android.util.Logger;
import dhn.test.com.adapter.EffectAdapter;
import dhn.test.com.adapter.FrameAdapter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DashActivity extends LocalBaseActivity {
    /**
     * Log tag taken from the runtime class's simple name, so a subclass would log under its own
     * name rather than under DashActivity.
     */
    private final String logTag2 = this.getClass().getSimpleName();
    SeekBar seekBar;
    /**
     * Set when an edit is recorded or shown, and cleared only after SaveLayoutTask writes the
     * final picture. onBackPressed uses it to choose between the save dialog and closing at once.
     */
    boolean hasEdits = false;
    TextView adjustLabel;
    ImageView tickButton;
    ImageView closeAdjustButton;
    ImageView selectedAdjustImage;
    ImageView backgroundImage;
    LinearLayout filterMenu;
    private LinearLayout frameMenu;
    private RelativeLayout canvasView;
    ImageView filterButton;
    private ImageView frameOverlay;
    ImageView saveButton;
    ImageView undoButton;
    ImageView resetButton;
    ImageView redoButton;
    private FrameLayout mainFrame;
    LinearLayout mainMenu;
    LinearLayout adjustMenu;
    LinearLayout insideAdjustMenu;
    ImageView adjustButton;
    LinearLayout brightnessLayout;
    LinearLayout saturationLayout;
    LinearLayout exposureLayout;
    LinearLayout hueLayout;
    LinearLayout temperatureLayout;
    RecyclerView effectList;
    private ImageView stickerButton;
    private LinearLayout pixelMenu;
    private ImageView textButton;
    /**
     * Each saved field receives the current value of its adjustment when that adjustment's panel
     * opens. This happens before resetSeekBarRange moves the seek bar back to neutral.
     */
    private int savedBrightness;
    private int savedTemperature;
    private int savedHue;
    private int savedExposure;
    private int savedSaturation;
    ImageView piercingButton;
    private Button nextButton;
    /*
     * Image adjustment vars
     */
    private boolean brightnessMode = false;
    /**
     * Together with brightnessMode above, these flags pick the adjustment the seek bar drives.
     * Every panel click calls resetAdjustmentModes before setting its own flag, so at most one is
     * true at a time. The seek listener and resetSeekBarRange test them in a fixed order.
     */
    private boolean exposureMode = false;
    private boolean hueMode = false;
    private boolean saturationMode = false;
    private boolean temperatureMode = false;
    /**
     * currentBitmap is the bitmap fitted to the canvas. baseBitmap is the source FilterTask
     * applies lookup filters to, so repeated filter taps start from the same image instead of
     * stacking.
     */
    private Bitmap currentBitmap;
    private String imagePath;
    private Bitmap baseBitmap;
    private jp.co.cyberagent.android.gpuimage.GPUImage gpuImage;
    private jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter lookupFilter;
    private boolean adjusting = false;
    /**
     * Saved image name
     */
    private String savedFileName;
    /**
     * Set when a lookup filter result is shown but not yet in history. The save button and
     * openPiercing turn it into a history entry through snapshotToHistory, and backing out of the
     * filter panel drops it.
     */
    private boolean needsSnapshot = false;
    /**
     * When true, the next history capture hides the frame overlay once the captured image is
     * displayed. Only snapshotToHistory resets it.
     */
    private boolean overlayPending = false;
    private boolean pixelModeOn = false;
    /**
     * Raised on every seek bar change, including programmatic ones from resetSeekBarRange, since
     * fromUser is not checked. While it is set, save and openPiercing record the adjusted view.
     */
    private boolean adjustmentPending = false;
    /**
     * Previews adjustments live: each progress change replaces backgroundImage's colour filter
     * with one built for the active mode. The bitmap itself is untouched, and the look is kept
     * only when refreshImageView or a history snapshot captures the view.
     */
    SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Logger.info(logTag2, "Adjust Seekbar:- " + progress);
            Logger.log(logTag2, "onProgressChanged: " + brightnessMode + "  " + exposureMode);
            adjustmentPending = true;
            // Only the first true mode is applied. With no mode set, the change still raises
            // adjustmentPending, but no filter is changed.
            if (brightnessMode) {
                Logger.verbose(logTag2, "Brightness Adjust Seekbar");
                brightness = progress;
                // Brightness, saturation, exposure and hue use a 0 to 200 range with 100 as
                // neutral, so the utility gets an offset from -100 to 100. Progress 150 gives +50,
                // progress 40 gives -60, and exactly 100 gives 0.
                backgroundImage.setColorFilter(ColorFilterUtils.adjustBrightness(brightness != 100 ? brightness - 100 : 0));
            } else if (saturationMode) {
                Logger.verbose(logTag2, "Saturation Adjust Seekbar");
                saturation = progress;
                backgroundImage.setColorFilter(ColorFilterUtils.adjustSaturation(saturation != 100 ? saturation - 100 : 0));
            } else if (exposureMode) {
                Logger.verbose(logTag2, "Exposure Adjust Seekbar");
                exposure = progress;
                backgroundImage.setColorFilter(ColorFilterUtils.adjustExposure(exposure != 100 ? exposure - 100 : 0));
            } else if (hueMode) {
                Logger.verbose(logTag2, "Hue Adjust Seekbar");
                hue = progress;
                backgroundImage.setColorFilter(ColorFilterUtils.adjustHue(hue != 100 ? hue - 100 : 0));
            } else if (temperatureMode) {
                Logger.verbose(logTag2, "Temp Adjust Seekbar");
                temperature = progress;
                // Temperature passes the raw progress. resetSeekBarRange gives it a 0 to 510 range
                // starting at 255, so no offset is subtracted here.
                backgroundImage.setColorFilter(ColorFilterUtils.adjustTemperature(temperature));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
    /**
     * These defaults equal the neutral seek bar positions set by resetSeekBarRange: 100 for the
     * four offset-based adjustments and 255 for temperature.
     */
    private int brightness = 100;
    private int exposure = 100;
    private int hue = 100;
    private int saturation = 100;
    private int temperature = 255;
    private LinearLayoutManager layoutManager;
    EffectAdapter effectAdapter;
    private boolean frameModeOn = false;
    private ArrayList<View> menuViews = new ArrayList<>();
    private int currentMode = 1;
    private boolean inAdjustment = false;
    // Handles all menu and toolbar clicks
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Every click first runs the ad hooks. Without storage permission the request is sent
            // and this click is otherwise ignored, because all branches below sit behind
            // requestingPermission.
            handleExitAds();
            rotateAd();

            boolean requestingPermission = false;

            if (!hasStoragePermission()) {
                requestStoragePermission(AppConstants.STORAGE_PERMISSION_REQUEST);
                requestingPermission = true;
            }

            // The view checks are separate if statements rather than an else-if chain, so each one
            // is tested on every click. Only the redo and reset checks at the end are chained.
            if (!requestingPermission) {
                if (view == adjustButton) {
                    hideView(mainMenu);
                    showView(adjustMenu);
                    // enterAdjustment hides the undo, redo and reset buttons while the adjust menu
                    // is open. The save icon marks the button as apply.
                    enterAdjustment();
                    saveButton.setImageResource(R.drawable.ic_save);
                }

                if (view == stickerButton) {

                    final Intent stickerIntent = new Intent(DashActivity.this, StickerActivity.class);
                    // The editor receives the newest history entry, so any filter or adjustment
                    // preview not yet recorded is not included.
                    stickerIntent.putExtra(AppConstants.EXTRA_IMAGE_PATH, imageArray.get(imageArray.size() - 1));

                    // The editor is started only from the ad-closed callback.
                    processDirectAd(getActivity(), new OnAdClosedListener() {
                        @Override
                        public void onAdClosed() {
                            startActivity(stickerIntent);
                        }
                    });

                }

                if (view == textButton) {

                    final Intent textIntent = new Intent(DashActivity.this, TextActivity.class);
                    textIntent.putExtra(AppConstants.EXTRA_IMAGE_PATH, imageArray.get(imageArray.size() - 1));

                    processDirectAd(getActivity(), new OnAdClosedListener() {
                        @Override
                        public void onAdClosed() {
                            // Request code 444 is matched in onActivityResult, which pushes the
                            // returned text_path onto history.
                            startActivityForResult(textIntent, 444);
                        }
                    });

                }

                if (view == filterButton) {
                    hideView(mainMenu);
                    showView(filterMenu);
                    saveButton.setImageResource(R.drawable.ic_save);
                    showFilterPanel();
                }

                if (view == piercingButton) {
                    openPiercing();
                }

                // This button has no field, so it is matched by id. Request code 222 routes the
                // chosen frame to the frame branch of onActivityResult.
                if (view.getId() == R.id.im_frames) {
                    startActivityForResult(new Intent(DashActivity.this, FramesActivity.class), 222);
                }

                // In a sub-menu, the save button applies and closes that panel. From the main
                // menu, it saves the whole framed picture.
                if (view == saveButton) {

                    showUndoRedo();

                    // snapshotToHistory clears both needsSnapshot and adjustmentPending. So when
                    // both are set, the second check fails and only one history entry is added.
                    if (needsSnapshot) {
                        snapshotToHistory(backgroundImage);
                    }
                    if (adjustmentPending) {
                        snapshotToHistory(backgroundImage);
                    }

                    // Each panel branch below turns the indicator off again. In the final-save
                    // branch it stays on until SaveLayoutTask finishes.
                    setProgress(true, getResources().getColor(R.color.colorPrimary));

                    try {
                        saveButton.setImageResource(R.drawable.ic_done);

                        // Panels are tested in order, and only the first visible one is closed.
                        // The filter, frame and adjust branches return to the main menu and
                        // refresh the history buttons.
                        if (filterMenu.getVisibility() == View.VISIBLE) {

                            hideView(filterMenu);
                            showView(mainMenu);
                            setProgress(false, getResources().getColor(R.color.colorPrimary));

                            updateUndoRedoButtons();

                        } else if (frameMenu.getVisibility() == View.VISIBLE) {

                            hideView(frameMenu);
                            showView(mainMenu);
                            setProgress(false, getResources().getColor(R.color.colorPrimary));
                            updateUndoRedoButtons();

                        } else if (adjustMenu.getVisibility() == View.VISIBLE) {

                            hideView(adjustMenu);
                            showView(mainMenu);
                            setProgress(false, getResources().getColor(R.color.colorPrimary));
                            updateUndoRedoButtons();

                        } else if (insideAdjustMenu.getVisibility() == View.VISIBLE) {
                            hideView(insideAdjustMenu);
                            showView(adjustMenu);
                            hideUndoRedo();
                            saveButton.setImageResource(R.drawable.ic_save);
                            setProgress(false, getResources().getColor(R.color.colorPrimary));
                        } else {

                            // After a 500 ms delay and an ad, the whole mainFrame is saved.
                            // SaveLayoutTask(true, false) then opens SaveImageActivity instead of
                            // finishing.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    processDirectAd(getActivity(), new OnAdClosedListener() {
                                        @Override
                                        public void onAdClosed() {
                                            new SaveLayoutTask(true, false)
                                                    .execute(mainFrame);
                                        }
                                    });
                                }
                            }, 500);

                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                // Cancelling an adjustment resets the seek bar to neutral. Each branch calls the
                // same method, which checks the modes itself. The resulting progress change fires
                // seekListener, which puts a neutral filter on the image.
                if (view == closeAdjustButton) {
                    hideView(insideAdjustMenu);
                    showView(adjustMenu);
                    if (brightnessMode) {
                        resetSeekBarRange();
                    } else if (saturationMode) {
                        resetSeekBarRange();
                    } else if (exposureMode) {
                        resetSeekBarRange();
                    } else if (hueMode) {
                        resetSeekBarRange();
                    } else if (temperatureMode) {
                        resetSeekBarRange();
                    }

                }

                // The tick keeps the adjusted look on screen without adding a history entry.
                // adjustmentPending stays set, so the save button records it later.
                if (view == tickButton) {
                    hideView(insideAdjustMenu);
                    showView(adjustMenu);
                    saveButton.setVisibility(View.VISIBLE);
                    hideUndoRedo();

                }

                // refreshImageView first bakes the current colour filter into a new bitmap and
                // clears the filter. The next adjustment is then applied on top of the previous
                // ones rather than replacing them.
                if (view == brightnessLayout) {
                    refreshImageView(backgroundImage);
                    resetAdjustmentModes();
                    brightnessMode = true;
                    hideView(adjustMenu);
                    showView(insideAdjustMenu);
                    selectedAdjustImage.setImageResource(R.drawable.img_brightness);
                    adjustLabel.setText("Brightness");
                    // The value is stored before resetSeekBarRange moves the seek bar to 100,
                    // which through seekListener sets brightness back to 100.
                    savedBrightness = brightness;
                    resetSeekBarRange();
                }

                if (view == saturationLayout) {
                    refreshImageView(backgroundImage);
                    resetAdjustmentModes();
                    saturationMode = true;
                    hideView(adjustMenu);
                    showView(insideAdjustMenu);
                    selectedAdjustImage.setImageResource(R.drawable.img_saturation);
                    adjustLabel.setText("Saturation");

                    savedSaturation = saturation;
                    resetSeekBarRange();
                }

                if (view == exposureLayout) {
                    refreshImageView(backgroundImage);
                    resetAdjustmentModes();
                    exposureMode = true;
                    hideView(adjustMenu);
                    showView(insideAdjustMenu);
                    selectedAdjustImage.setImageResource(R.drawable.img_exposure);
                    adjustLabel.setText("Exposure");
                    savedExposure = exposure;
                    resetSeekBarRange();
                }

                if (view == hueLayout) {
                    refreshImageView(backgroundImage);
                    resetAdjustmentModes();
                    hueMode = true;
                    hideView(adjustMenu);
                    showView(insideAdjustMenu);
                    selectedAdjustImage.setImageResource(R.drawable.img_hue);
                    adjustLabel.setText("Hue");

                    savedHue = hue;
                    resetSeekBarRange();
                }

                if (view == temperatureLayout) {
                    refreshImageView(backgroundImage);
                    resetAdjustmentModes();
                    temperatureMode = true;
                    hideView(adjustMenu);
                    showView(insideAdjustMenu);
                    selectedAdjustImage.setImageResource(R.drawable.img_temp);
                    adjustLabel.setText("Temperature");

                    // Temperature's saved value uses its own scale, where 255 is neutral.
                    savedTemperature = temperature;
                    resetSeekBarRange();
                }

                // Undo moves the top path to the redo stack and shows the new top. With history
                // [start, a, b], b goes to redo and a is displayed.
                if (view == undoButton) {
                    try {
                        // The live frame overlay is cleared. Frames stay visible in history only
                        // inside entries captured by saveLayoutToHistory.
                        frameOverlay.setBackgroundDrawable(null);

                        // Temp history files are named after the history size at capture time, so
                        // a file name can come back with new content. Clearing both caches makes
                        // the loader read the file again.
                        imageLoader.clearMemoryCache();
                        imageLoader.clearDiskCache();

                        // The first entry is the start image and is never moved to the redo stack.
                        if (imageArray.size() > 1) {

                            undoButton.setColorFilter(getActivity().getResources().getColor(R.color.white));
                            imageArrayRedo.add(imageArray.remove(imageArray.size() - 1));

                            Logger.log(logTag2, "imageArray: " + imageArray.size() + " imageArrayRedo: " + imageArrayRedo.size());

                            imageLoader.loadImage(imageArray
                                            .get(imageArray.size() - 1),
                                    new ImageLoadingListener() {

                                        @Override
                                        public void onLoadingStarted(String imageUri, View view) {
                                            setProgress(true, getResources().getColor(R.color.colorPrimary));
                                        }

                                        @Override
                                        public void onLoadingFailed(String imageUri, View view,
                                                      FailReason failReason) {
                                            setProgress(false, getResources().getColor(R.color.colorPrimary));
                                        }

                                        @Override
                                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {
                                            setProgress(false, getResources().getColor(R.color.colorPrimary));
                                            backgroundImage.setImageBitmap(loadedImage);
                                        }

                                        @Override
                                        public void onLoadingCancelled(String imageUri, View view) {
                                            setProgress(false, getResources().getColor(R.color.colorPrimary));
                                        }

                                    });
                        } else {
                            undoButton.setColorFilter(getActivity().getResources().getColor(R.color.undo_reset_disable));
                        }

                        updateUndoRedoButtons();

                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                if (view == redoButton) {
                    try {

                        imageLoader.clearMemoryCache();
                        imageLoader.clearDiskCache();

                        // Redo pops the newest undone path, pushes it back through addImage and
                        // loads it. With redo [b], history [start, a] becomes [start, a, b].
                        if (imageArrayRedo.size() > 0) {

                            addImage(imageArrayRedo.remove(imageArrayRedo.size() - 1));

                            Logger.log(logTag2, "imageArray: " + imageArray.size() + " imageArrayRedo: " + imageArrayRedo.size());

                            imageLoader.loadImage(
                                    imageArray.get(imageArray.size() - 1),
                                    new ImageLoadingListener() {
                                        @Override
                                        public void onLoadingStarted(String imageUri, View view) {
                                            setProgress(true, getResources().getColor(R.color.colorPrimary));
                                        }

                                        @Override
                                        public void onLoadingFailed(String imageUri, View view,
                                                      FailReason failReason) {

                                        }

                                        @Override
                                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {
                                            setProgress(false, getResources().getColor(R.color.colorPrimary));
                                            backgroundImage.setImageBitmap(loadedImage);
                                        }

                                        @Override
                                        public void onLoadingCancelled(String imageUri, View view) {

                                        }
                                    });
                        } else {
                            redoButton.setColorFilter(getActivity().getResources().getColor(R.color.undo_reset_disable));
                        }

                        updateUndoRedoButtons();

                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else if (view == resetButton) {
                    showResetDialog();
                }

            }
        }
    };
    private ImageView pixelImage;
    private RecyclerView frameList;
    private int frameIndex = 0;
    private FrameAdapter frameAdapter;
    private ArrayList<String> framePaths = new ArrayList<>();
    ArrayList<String> historyPaths = new ArrayList<>();
    private ArrayList<Choice> stickerItems = new ArrayList<>();
    private ArrayList<String> stickerNames = new ArrayList<>();
    private int selectedEffect = -1;
    private ArrayList<TitledFlag> effectItems = new ArrayList<>();

    private int saveQuality = 100;
    private String saveFormat = "jpg";
    int frameFileCount = -1;
    int savedFrameCount = 0;
    private String framesFolderName = "frames";
    private File framesDir;
    String framesZipPath;
    String storagePath;
    String framesPath;

    ArrayList<File> frameFiles = new ArrayList<>();

    /**
     * Accepts broadcasts with action ACTION_DASH. A sticker_path extra is pushed onto history as
     * an edit and shown at once. Intents with other extras or no extras are ignored.
     */
    BroadcastReceiver dashReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("ACTION_DASH")) {

                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    if (bundle.containsKey("sticker_path")) {
                        initImageLoader();
                        // frameApplyCount counts frames applied back to back, so any other edit
                        // restarts that count at 0.
                        AppConstants.frameApplyCount = 0;
                        String stickerImagePath = bundle.getString("sticker_path");
                        Logger.log(logTag2, "sticker_path:--NEW " + stickerImagePath);
                        addImage(stickerImagePath);
                        hasEdits = true;
                        Logger.info(logTag2, "imageArray ==> " + imageArray.size());

                        imageLoader.displayImage(stickerImagePath,
                                backgroundImage);
                        updateUndoRedoButtons();

                    }

                }

            }

        }
    };

    /**
     * Binds every view and wires the click and seek listeners to the shared handlers. It must run
     * after setContentView, since findViewById needs the inflated layout.
     */
    private void initViews() {
        stickerButton = (ImageView) findViewById(R.id.im_Sticker);
        stickerButton.setOnClickListener(clickListener);
        piercingButton = (ImageView) findViewById(R.id.im_frame);
        piercingButton.setOnClickListener(clickListener);
        findViewById(R.id.im_frames).setOnClickListener(clickListener);
        filterButton = (ImageView) findViewById(R.id.im_filter);
        filterButton.setOnClickListener(clickListener);
        textButton = (ImageView) findViewById(R.id.im_Text);
        textButton.setOnClickListener(clickListener);
        filterMenu = (LinearLayout) findViewById(R.id.ll_filter);
        frameMenu = (LinearLayout) findViewById(R.id.ll_frame);
        canvasView = (RelativeLayout) findViewById(R.id.canvasView);
        frameOverlay = (ImageView) findViewById(R.id.frame);
        backgroundImage = (ImageView) findViewById(R.id.img_main_background);
        mainFrame = (FrameLayout) findViewById(R.id.layout_main_frame);
        mainMenu = (LinearLayout) findViewById(R.id.ll_main_menu);
        adjustMenu = (LinearLayout) findViewById(R.id.ll_adjustment_menu);
        insideAdjustMenu = (LinearLayout) findViewById(R.id.ll_Inside_Adjust_menu);
        adjustButton = (ImageView) findViewById(R.id.im_Adjustment);
        adjustButton.setOnClickListener(clickListener);
        brightnessLayout = (LinearLayout) findViewById(R.id.ll_img_brightness);
        saturationLayout = (LinearLayout) findViewById(R.id.ll_img_saturation);
        exposureLayout = (LinearLayout) findViewById(R.id.ll_img_exposure);
        hueLayout = (LinearLayout) findViewById(R.id.ll_img_hue);
        temperatureLayout = (LinearLayout) findViewById(R.id.ll_img_temp);
        seekBar = (SeekBar) findViewById(R.id.seekbar_adjust);
        selectedAdjustImage = (ImageView) findViewById(R.id.im_sel_image);
        adjustLabel = (TextView) findViewById(R.id.tv_sel_adjust);
        tickButton = (ImageView) findViewById(R.id.im_adj_tick);
        closeAdjustButton = (ImageView) findViewById(R.id.im_adj_close);
        saveButton = (ImageView) findViewById(R.id.img_save);
        saveButton.setOnClickListener(clickListener);
        undoButton = (ImageView) findViewById(R.id.img_undo);

        resetButton = (ImageView) findViewById(R.id.img_reset);

        redoButton = (ImageView) findViewById(R.id.img_redo);
        effectAdapter = new EffectAdapter(getActivity());
        effectList = (RecyclerView) findViewById(R.id.effect_Layout);
        // A new LinearLayoutManager is made for each list, since one manager instance can be
        // attached to only a single RecyclerView.
        layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        effectList.setLayoutManager(layoutManager);
        effectList.setItemAnimator(new DefaultItemAnimator());
        effectList.setAdapter(effectAdapter);
        frameAdapter = new FrameAdapter(getActivity());
        frameList = (RecyclerView) findViewById(R.id.frame_layout);
        layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        frameList.setLayoutManager(layoutManager);
        frameList.setItemAnimator(new DefaultItemAnimator());
        frameList.setAdapter(frameAdapter);
        pixelImage = (ImageView) findViewById(R.id.pixel);
        pixelMenu = (LinearLayout) findViewById(R.id.pixel_hor);
        layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        // The main menu shows the done icon. Opening a sub-menu switches it to the save icon.
        saveButton.setImageResource(R.drawable.ic_done);

        // Listeners
        undoButton.setOnClickListener(clickListener);
        redoButton.setOnClickListener(clickListener);
        resetButton.setOnClickListener(clickListener);
        seekBar.setOnSeekBarChangeListener(seekListener);
        adjustMenu.setOnClickListener(clickListener);
        closeAdjustButton.setOnClickListener(clickListener);
        tickButton.setOnClickListener(clickListener);
        brightnessLayout.setOnClickListener(clickListener);
        saturationLayout.setOnClickListener(clickListener);
        exposureLayout.setOnClickListener(clickListener);
        hueLayout.setOnClickListener(clickListener);
        temperatureLayout.setOnClickListener(clickListener);

        // Marks only the tapped filter as selected, refreshes the adapter and renders that filter
        // in the background. needsSnapshot is set so that a later save records the filtered view.
        effectAdapter.setListener(new EffectAdapter.OnEffectClickListener() {

            @Override
            public void onEffectClick(final int position) {

                handleExitAds();
                rotateAd();

                for (int i = 0; i < effectItems.size(); i++) {
                    effectItems.get(i).selected = false;
                }
                // The position comes from the adapter and indexes effectItems directly.
                // loadFiltersAsync fills this list with 20 entries.
                effectItems.get(position).selected = true;
                effectAdapter.setEffects(effectItems);

                hasEdits = true;

                // Position 0 shows baseBitmap unchanged. Other positions use lookup table number
                // position minus 1.
                new FilterTask(position).execute();
                needsSnapshot = true;
            }
        });

    }

    /**
     * Puts the seek bar at the neutral point for the active mode: a 0 to 200 range at 100 for four
     * modes, and 0 to 510 at 255 for temperature. With no mode set, the bar is left alone.
     */
    private void resetSeekBarRange() {
        if (brightnessMode) {
            seekBar.setMax(200);
            seekBar.setProgress(100);
        } else if (exposureMode) {
            seekBar.setMax(200);
            seekBar.setProgress(100);
        } else if (hueMode) {
            seekBar.setMax(200);
            seekBar.setProgress(100);
        } else if (saturationMode) {
            seekBar.setMax(200);
            seekBar.setProgress(100);
        } else if (temperatureMode) {
            seekBar.setMax(510);
            seekBar.setProgress(255);
        }
    }

    /**
     * Marks the adjustment session so that the save dialog and back press act on it. Then hides
     * the history buttons and refreshes their enabled state for when they return.
     */
    private void enterAdjustment() {
        inAdjustment = true;
        undoButton.setVisibility(View.INVISIBLE);
        redoButton.setVisibility(View.INVISIBLE);
        resetButton.setVisibility(View.INVISIBLE);
        resetSeekBarRange();
        updateUndoRedoButtons();
    }

    /**
     * Builds the frames folder, the storage root and the frames.zip path under
     * AppConstants.APP_ROOT_PATH, and makes sure the frames folder exists. Starts asset
     * preparation when the count on disk disagrees with the stored one or both are 0.
     */
    private void initFramePaths() {

        framesPath = AppConstants.APP_ROOT_PATH + framesFolderName;
        storagePath = AppConstants.APP_ROOT_PATH;
        framesZipPath = AppConstants.APP_ROOT_PATH + framesFolderName + ".zip";

        framesDir = new File(framesPath);

        try {
            if (!framesDir.exists()) {
                framesDir.mkdirs();
            }
        } catch (Exception e) {
            Logger.log(logTag2, "initPathForFrames: -----" + e.getMessage());
            e.printStackTrace();
        }
        Logger.log(logTag2, "initPathForFrames: " + framesDir);

        frameFileCount = countFrameFiles(framesDir);
        // The stored count defaults to the count just taken. So before anything is stored the two
        // match, and preparation depends on that count being 0.
        savedFrameCount = AppUtils.getIntPreference(this, "FRAME_FILE_TOTAL_COUNT", frameFileCount);
        Logger.verbose(logTag2, "TotalFileCount==>" + frameFileCount);

        // For example, a stored count of 12 against 10 files found, or 0 stored against 0 found,
        // both lead on to the stickers check.
        if (savedFrameCount != frameFileCount || (frameFileCount == 0 && savedFrameCount == 0)) {

            // Even with a count mismatch, assets are prepared again only when frames/stickers is
            // missing.
            File stickersDir = new File(framesDir + "/stickers");

            if (!stickersDir.exists()) {
                this.prepareAssets("frames");
            }
        }

    }

    /**
     * Copies the bundled frame files from assets to storage
     */

    private void copyFramesFromAssets() {

        // Copies each asset found directly under the frames asset folder into the root of
        // APP_ROOT_PATH, not into the frames subfolder. An asset named frames.zip therefore lands
        // at framesZipPath, where extractAssets reads it.
        AssetManager assetManager = getAssets();

        String[] files = null;

        try {

            files = assetManager.list("frames");
        } catch (IOException e) {
            Logger.log("tag", e.getMessage());
        }

        int size = files.length;

        for (int i = 0; i < size; i++) {

            String filename = files[i];

            System.out.println("File name => " + filename);

            InputStream in = null;
            OutputStream out = null;

            try {
                in = assetManager.open("frames/" + filename);
                Logger.log(logTag2, "assets Path : frames/" + filename);
                String toPath = AppConstants.APP_ROOT_PATH + filename;
                out = new FileOutputStream(toPath);
                Logger.log(logTag2, "Storage Path: " + toPath);
                copyStream(in, out);

                copyStream(in, out);
                in.close();
                in = null;
                out.flush();
                out.close();
                out = null;
            } catch (Exception e) {
                Logger.log(logTag2, e.getMessage());
            }

        }

    }

    /*
     * Simple copy stream method
     */

    private void copyStream(InputStream input, OutputStream output)

            throws IOException {

        // Copies in chunks of up to 1024 bytes until read returns -1, writing only the bytes
        // actually read. Neither stream is closed here; the caller closes both.
        int len; // length
        final int BUFFER_SIZE = 1024;
        byte[] buf = new byte[BUFFER_SIZE];
        while ((len = input.read(buf)) != -1) {
            output.write(buf, 0, len);
        }
    }

    private void registerDashReceiver() {
        try {
            // Registration errors are only printed, so the activity keeps running without the
            // receiver.
            registerReceiver(dashReceiver, new IntentFilter("ACTION_DASH"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterDashReceiver() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, and that is caught and printed here.
            unregisterReceiver(dashReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releaseResources() {

    }

    private void showUndoRedo() {
        // Only makes the buttons visible. Whether they respond is set by updateUndoRedoButtons.
        undoButton.setVisibility(View.VISIBLE);
        redoButton.setVisibility(View.VISIBLE);
        resetButton.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the current bitmap and fits it to the view
     *
     * @param b - Bitmap to be set
     */

    private void setCurrentBitmap(Bitmap b) {
        // A null bitmap leaves the current image untouched. Loading the photo is no edit, so the
        // edit flag is left as it is.
        if (b != null) {

            currentBitmap = b;

            // baseBitmap now refers to the same object as currentBitmap. fitImageToView then
            // replaces currentBitmap with a fitted copy, so baseBitmap keeps the unfitted image
            // until showFilterPanel reloads both.
            baseBitmap = currentBitmap;

            backgroundImage.setImageBitmap(currentBitmap);
            // fitImageToView reads the view's measured size, sizes the canvas and saves the fitted
            // bitmap as a history entry through SaveBitmapTask.
            fitImageToView(backgroundImage);
        }
    }

    private void hideView(View v) {
        // GONE also removes the view from layout, so neighbouring panels take its space.
        v.setVisibility(View.GONE);
    }

    /**
     * Loads image from supplied path
     *
     * @param filePath path of the image
     * @param fitView  whether to scale the image to the screen width
     */
    private void loadImage(String filePath, final boolean fitView) {

        // The indicator started here is turned off by SaveBitmapTask once the loaded image has
        // been fitted and saved.
        setProgress(true, getResources().getColor(R.color.white));

        Logger.log(logTag2, "file_path:" + filePath);
        // Both caches are evicted for this path first, so a file replaced on disk under the same
        // path is decoded fresh.
        MemoryCacheUtils.removeFromCache(filePath, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache(filePath, imageLoader.getDiskCache());
        imageLoader.loadImage(filePath, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String s, View view) {
                Logger.log(logTag2, "onLoadingStarted");
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                Logger.log(logTag2, "onLoadingFailed");

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                Logger.log(logTag2, "Image Loaded");
                // With fitView, the bitmap is first scaled to the width from computeScaleFactor.
                // onCreate passes false and leaves fitting to fitImageToView.
                if (fitView) {
                    float ratio = computeScaleFactor(bitmap);
                    Logger.log(logTag2, "onLoadingComplete: scaling Factor::" + ratio);
                    Bitmap scaledBitmap = scaleBitmap(bitmap, ratio);
                    setCurrentBitmap(scaledBitmap);
                } else {
                    setCurrentBitmap(bitmap);
                }

            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                Logger.log(logTag2, "onLoadingCancelled");
            }
        });
    }

    /**
     * Returns the usable width over the bitmap width, where the usable width is the display width
     * minus backgroundImage's left and right margins. A 1080 px display with 20 px margins on each
     * side and a 2080 px wide bitmap gives 1040 / 2080 = 0.5.
     */
    private float computeScaleFactor(Bitmap b) {
        Display display = getWindowManager().getDefaultDisplay();
        int displayWidth = display.getWidth();

        int scrollableAreaWidth;
        int margin = 0;

        // The cast requires backgroundImage's layout params to be FrameLayout params; any other
        // type throws ClassCastException.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) backgroundImage
                .getLayoutParams();

        margin += lp.leftMargin;
        margin += lp.rightMargin;

        scrollableAreaWidth = displayWidth - margin;

        return (float) (scrollableAreaWidth)
                / b.getWidth();
    }

    /**
     * Show given view
     *
     * @param v - view to be shown
     */

    private void showView(View v) {

        v.setVisibility(View.VISIBLE);
    }

    /**
     * Walks the folder tree, adding each subfolder and each file ending in .data to frameFiles and
     * recursing into subfolders, then returns the size of frameFiles. Other files are not counted,
     * and a folder that cannot be listed or is empty adds nothing.
     */
    public int countFrameFiles(File folder) {
        File[] fileList = folder.listFiles();
        if (fileList != null && fileList.length > 0) {
            for (int i = 0; i < fileList.length; i++) {

                if (fileList[i].isDirectory()) {
                    frameFiles.add(fileList[i]);
                    countFrameFiles(fileList[i]);
                } else if(fileList[i].getName().endsWith(".data")){
                    frameFiles.add(fileList[i]);
                }
            }
        }

        return frameFiles.size();
    }

    /**
     * Scales the supplied Bitmap by the given factor
     *
     * @param originalBitmap bitmap to scale
     * @param scaleFactor    factor applied to width and height
     * @return the scaled bitmap
     */

    public Bitmap scaleBitmap(Bitmap originalBitmap, float scaleFactor) {
        // Width and height are truncated after scaling, so a 1001 x 751 bitmap at 0.5 becomes 500
        // x 375.
        int dstWidth = (int) (originalBitmap.getWidth() * scaleFactor);
        int dstHeight = (int) (originalBitmap.getHeight() * scaleFactor);
        return Bitmap.createScaledBitmap(originalBitmap, dstWidth, dstHeight, true);
    }

    /**
     * Fits given bitmap to new given width and height
     *
     * @param b          bitmap to fit
     * @param destWidth  target width
     * @param destHeight target height
     * @return the fitted bitmap on a black background
     */

    public Bitmap fitBitmap(Bitmap b, int destWidth, int destHeight) {
        // Letterboxes b into a destWidth x destHeight bitmap: the image is scaled to fit entirely
        // and centred on black. Zero or negative sizes, or a null bitmap, return b unchanged.
        Logger.verbose(logTag2, "MaxWidth and MaxHeight are " + destWidth + "--" + destHeight);

        if (destWidth > 0 && destHeight > 0 && b != null) {

            int srcWidth = b.getWidth();
            int srcHeight = b.getHeight();

            float widthRatio = (float) destWidth / (float) srcWidth;
            float heightRatio = (float) destHeight / (float) srcHeight;

            // The width ratio is tried first. For a 400 x 300 source into 200 x 200 it gives 0.5
            // and 200 x 150, which fits.
            int tempWidth = (int) Math.floor(srcWidth * widthRatio);
            int tempHeight = (int) Math.floor(srcHeight * widthRatio);

            // If the width ratio overflows, the height ratio is used instead. A 300 x 400 source
            // into 200 x 200 first gives 200 x 266, then 0.5 and 150 x 200.
            if (tempWidth > destWidth || tempHeight > destHeight) {
                tempWidth = (int) Math.floor(srcWidth * heightRatio);
                tempHeight = (int) Math.floor(srcHeight * heightRatio);
            }

            Bitmap useThisForDrawing = Bitmap.createScaledBitmap(b, tempWidth, tempHeight, true);

            Bitmap photo = Bitmap.createBitmap(destWidth,
                    destHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(photo);

            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.FILL);
            // The full canvas is painted black, so the uncovered margins come out black rather
            // than transparent.
            canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);

            float scaledAspect = (float) tempWidth / (float) tempHeight;
            float destAspect = (float) destWidth / (float) destHeight;
            float leftOffset = 0;
            float topOffset = 0;

            // A scaled image whose aspect is at least the target's fills the width and is centred
            // vertically; otherwise it fills the height and is centred horizontally. For 200 x 150
            // in 200 x 200 the top offset is 25, and for 150 x 200 the left offset is 25.
            if (scaledAspect >= destAspect){
                leftOffset = 0;
            }

            else{
                leftOffset = (float) (destWidth - tempWidth) / 2;
            }

            if (scaledAspect >= destAspect){
                topOffset = (float) (destHeight - tempHeight) / 2;
            }

            else{
                topOffset = 0;
            }

            canvas.drawBitmap(useThisForDrawing, leftOffset, topOffset, null);

            b = photo;

        }

        return b;
    }

    /**
     * Set the canvas size
     *
     * @param w - width
     * @param h - height
     */

    public void setCanvasSize(int w, int h) {

        // mainFrame is given exactly the fitted image size and centred, so later captures of the
        // layout match the image bounds.
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(w, h);

        frameLayoutParams.gravity = Gravity.CENTER;

        mainFrame.setLayoutParams(frameLayoutParams);

    }

    /**
     * Records the whole mainFrame, the image plus any frame overlay, as a new history entry. The
     * file work runs on the calling thread and the display update is posted to the UI thread.
     */
    public void saveLayoutToHistory(FrameLayout mainLayout) {

        Log.e(logTag2, "-----loadPrevBitmap: ");

        // Both pending flags are cleared before capture, so a following save does not record the
        // same state again. The new history entry is an edit.
        adjustmentPending = false;
        needsSnapshot = false;
        hasEdits = true;
        Bitmap captureLayout = AppUtils.captureLayout(mainLayout);

        // The temp file is named after the history size before adding, so with three entries it is
        // saved as "3".
        String file_name = String
                .valueOf(imageArray.size());
        addImage(AppUtils.saveTempImage(getActivity(), captureLayout, file_name));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Any null entries are dropped before the top is read, so the display uses the
                // newest real path.
                imageArray.removeAll(Collections.singleton(null));

                imageLoader.displayImage(
                        imageArray.get(imageArray.size() - 1),
                        backgroundImage);
                // The captured file already contains the look, so the live colour filter is
                // removed to avoid applying it twice.
                backgroundImage
                        .setColorFilter(null);

                if (overlayPending) {
                    frameOverlay.setVisibility(View.GONE);
                }

            }
        });
        Log.e(logTag2, "-----------*************************************************loadPrevBitmap: ");

        Logger.info(logTag2,
                "ImageArrayUndo Size ==> "
                        + String.valueOf(imageArray.size()));

    }

    public void refreshImageView(ImageView registeredView) {
        // Acts only when given backgroundImage itself.
        ImageView currentView = backgroundImage;
        if (registeredView == currentView) {
            // The captured bitmap replaces the image and the filter is cleared, which bakes the
            // current preview into the pixels.
            Bitmap captureImage = AppUtils.captureImageView(currentView);
            backgroundImage.setColorFilter(null);
            backgroundImage.setImageBitmap(captureImage);
        }
    }

    /**
     * Copies the bundled assets on a background thread, then runs extractAssets from onPostExecute
     * on the UI thread.
     */
    @Override
    public void prepareAssets(String framesFolderName) {

        new AsyncTask<Void, String, Void>() {

            // loadInBackground, finishLoading and updateProgress are plain helpers, not AsyncTask
            // callbacks. The overridden methods below forward to them.
            protected Void loadInBackground(Void... params) {

                try {

                    DashActivity.this.copyFramesFromAssets();

                } catch (Exception e) {
                    Logger.logException(e);
                }

                return null;
            }

            protected void finishLoading(Void result) {
                super.onPostExecute(result);
                extractAssets();
            }

            protected void updateProgress(String... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                return loadInBackground(voids);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                finishLoading(aVoid);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // File.delete removes a directory only when it is empty, so an existing frames
                // folder with content is kept.
                framesDir.delete();
            }

            @Override
            protected void onProgressUpdate(String... values) {
                updateProgress(values);
            }


        }.execute();

    }

    /**
     * Extracts every accepted entry of the archive into _targetLocation, keeping the entry's
     * relative path.
     */
    @Override
    public void unzip(String _zipFile, String _targetLocation) {

        File zipFile = new File(_zipFile);
        // Any failure, including a missing or corrupt archive, lands in the single catch
        // below. Entries already written before that point stay on disk. The archive, and with it
        // each entry's input stream, is closed on every path.
        try (ZipFile zip = new ZipFile(zipFile)) {

            // mkdir creates only the last folder level, and its result is ignored.
            new File(_targetLocation).mkdir();
            String targetPath = new File(_targetLocation).getCanonicalPath();
            // The trailing separator makes the prefix test below reject a sibling such as
            // /a/root2/x for target /a/root. It also rejects an entry named ../x, which resolves
            // to /a/x.
            if (!targetPath.endsWith(File.separator)) {
                targetPath = targetPath + File.separator;
            }
            Enumeration<? extends ZipEntry> zipFileEntries = zip.entries();

            while (zipFileEntries.hasMoreElements()) {
                ZipEntry entry = zipFileEntries.nextElement();
                String currentEntry = entry.getName();
                File currentDestFile = new File(_targetLocation, currentEntry);

                // skip entries whose name leads outside the target folder
                if (currentDestFile.getCanonicalPath().startsWith(targetPath)) {

                    // Parent folders are created for every accepted entry, so files in nested
                    // paths can be written even when the archive lists no folder entries.
                    currentDestFile.getParentFile().mkdirs();

                    if (!entry.isDirectory()) {
                        BufferedInputStream is = new BufferedInputStream(zip
                                .getInputStream(entry));
                        int bytesRead;
                        // establish buffer for writing file
                        byte data[] = new byte[2048];

                        // read and write until last byte is encountered
                        FileOutputStream fos = new FileOutputStream(currentDestFile);
                        BufferedOutputStream dest = new BufferedOutputStream(fos,
                                2048);
                        // Copies in chunks of up to 2048 bytes until read returns -1. Only the
                        // count actually read is written, so a short final chunk adds no padding.
                        // Both streams are closed even when a read or write fails.
                        try {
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
            }
        } catch (Exception e) {
            Logger.log(logTag2, "ERROR: " + e.getMessage());

        }
    }

    /**
     * Picks the axis that limits the drawable inside the view and scales the other axis to keep
     * the aspect. Then resizes the canvas, letterboxes currentBitmap to that size and saves it as
     * a history entry in the background.
     */
    public void fitImageToView(ImageView imageView) {

        int viewHeight = imageView.getMeasuredHeight();
        int viewWidth = imageView.getMeasuredWidth();
        int drawableHeight = imageView.getDrawable().getIntrinsicHeight();
        int drawableWidth = imageView.getDrawable().getIntrinsicWidth();

        int setWidth;
        int setHeight;

        float heightRatio = (float) viewHeight / (float) drawableHeight;
        float widthRatio = (float) viewWidth / (float) drawableWidth;

        // Example: a 1080 x 1500 view and a 2000 x 1000 drawable give a height ratio of 1.5 and a
        // width ratio of 0.54. So the width stays 1080 and the height is 1000 * 1080 / 2000 = 540.
        // Integer division truncates any fraction.
        if (heightRatio <= widthRatio) {
            setWidth = (drawableWidth * viewHeight) / drawableHeight;
            setHeight = viewHeight;
        } else {
            setHeight = (drawableHeight * viewWidth) / drawableWidth;
            setWidth = viewWidth;
        }

        Logger.log(logTag2, "New Width => " + setWidth + " Height => " + setHeight);

        this.setCanvasSize(setWidth, setHeight);

        // Setting the bitmap and saving it.
        this.currentBitmap = fitBitmap(this.currentBitmap, setWidth, setHeight);

        // At start-up this entry becomes the first one in history, the start image that reset
        // returns to.
        SaveBitmapTask saveBitmapTask = new SaveBitmapTask();
        saveBitmapTask.execute(this.currentBitmap);

    }

    /**
     * Works like saveLayoutToHistory but captures only the given image view, without the frame
     * overlay, and also clears overlayPending. The display update is posted to the UI thread.
     */
    public void snapshotToHistory(ImageView imageView) {
        Log.e(logTag2, "-----loadPrevBitmap: ***** ");
        needsSnapshot = false;
        adjustmentPending = false;
        hasEdits = true;
        Bitmap captureImageView = AppUtils.captureImageView(imageView);
        String file_name = String.valueOf(imageArray.size());
        addImage(AppUtils.saveTempImage(getActivity(), captureImageView, file_name));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imageLoader.displayImage(
                        imageArray.get(imageArray.size() - 1),
                        backgroundImage);
                backgroundImage
                        .setColorFilter(null);
                if (overlayPending) {
                    overlayPending = false;
                    frameOverlay.setVisibility(View.GONE);
                }
            }
        });
        Logger.info(logTag2,
                "ImageArrayUndo Size ==> "
                        + String.valueOf(imageArray.size()));
    }

    /**
     * reset adjustment atributes
     */


    public void resetAdjustmentModes() {
        // Clears every adjustment mode, so the seek listener changes no filter until a mode is set
        // again.
        brightnessMode = false;
        exposureMode = false;
        hueMode = false;
        saturationMode = false;
        temperatureMode = false;
    }

    /**
     * extract given zip file using AsyncTask
     */

    @Override
    public void extractAssets() {

        // Unzips framesZipPath into storagePath in the background. Then, on the UI thread, stores
        // the new frame file count and deletes the zip.
        new AsyncTask<Void, String, Void>() {

            protected Void unzipInBackground(Void... params) {

                try {
                    DashActivity.this.unzip(framesZipPath, storagePath);
                } catch (Exception e) {
                    Logger.logException(e);
                }
                return null;
            }


            protected void finishUnzip(Void result) {
                super.onPostExecute(result);

                // initFramePaths compares the count stored here with the disk count on later
                // launches.
                AppUtils.putIntPreference(DashActivity.this.getActivity(), "FRAME_FILE_TOTAL_COUNT", countFrameFiles(framesDir));


                final File zipFile = new File(framesZipPath);
                zipFile.delete();

                // If the plain delete leaves the file, the canonical path is tried. As a last step
                // Context.deleteFile is used, which removes only a file of that name in the app's
                // private files folder.
                if (zipFile.exists()) {
                    try {
                        zipFile.getCanonicalFile().delete();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (zipFile.exists()) {
                        DashActivity.this.getApplicationContext().deleteFile(zipFile.getName());
                    }
                }

            }

            protected void updateProgress(String... values) {

            }

            @Override
            protected Void doInBackground(Void... voids) {
                return unzipInBackground(voids);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                finishUnzip(aVoid);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected void onProgressUpdate(String... values) {
                updateProgress(values);
            }
        }.execute();

    }

    /**
     * Updates UI for undo redo
     */

    public void updateUndoRedoButtons() {

        Log.e(logTag2, "checkForUndoRedoImage: --- " + imageArray.size());

        // imageArray acts as the undo stack, and its first entry is the original image. Undo is
        // offered only when something lies above that entry. Redo is offered whenever imageArrayRedo,
        // the redo stack, is non-empty.
        if (imageArray.size() > 1) {

            // Each disabled button also loses its click listener, so here tint and clickability
            // change together.
            undoButton.setColorFilter(getResources().getColor(R.color.white));
            undoButton.setOnClickListener(clickListener);

        } else {

            undoButton.setColorFilter(getResources().getColor(R.color.undo_reset_disable));
            undoButton.setOnClickListener(null);

        }

        if (imageArrayRedo.size() > 0) {

            redoButton.setColorFilter(getResources().getColor(R.color.white));
            redoButton.setOnClickListener(clickListener);

        } else {
            redoButton.setColorFilter(getResources().getColor(R.color.undo_reset_disable));
            redoButton.setOnClickListener(null);
        }

        // Reset is offered whenever either stack holds anything beyond the start image.
        if (imageArray.size() > 1 || imageArrayRedo.size() > 0) {

            resetButton.setColorFilter(getResources().getColor(R.color.white));
            resetButton.setOnClickListener(clickListener);

        } else {
            resetButton.setColorFilter(getResources().getColor(R.color.undo_reset_disable));
            resetButton.setOnClickListener(null);

        }

        Logger.info(logTag2, "imageArray.size()==> " + imageArray.size());

        Logger.info(logTag2, "imageArrayRedo.size()==> " + imageArrayRedo.size());
    }

    /**
     * Shows a full-screen save prompt with close, save and exit actions. Their effect depends on
     * inAdjustment: during an adjustment they act on that adjustment, otherwise on the whole
     * photo. If the dialog has no window, nothing is shown.
     */
    public void showSaveDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT); //Controlling width and height.
            View dialogView = this.getLayoutInflater().inflate(R.layout.dialog_save_change, null);
            TextView title = (TextView) dialogView.findViewById(R.id.tvTitleText);
            title.setTypeface(AppUtils.loadCustomTypeface(this.getActivity()));
            ImageView close = (ImageView) dialogView.findViewById(R.id.iv_close_dialog);
            TextView save = (TextView) dialogView.findViewById(R.id.txt_save);
            TextView exit = (TextView) dialogView.findViewById(R.id.txt_exit);
            dialog.setContentView(dialogView);
            dialog.show();

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleExitAds();
                    rotateAd();

                    dialog.dismiss();
                    // Closing only ends the adjustment session and leaves the image as it is.
                    if (inAdjustment) {
                        inAdjustment = false;
                        hideUndoRedo();
                        saveButton.setImageResource(R.drawable.ic_save);

                    }
                }
            });


            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleExitAds();
                    rotateAd();

                    // Counts saves in preferences: a stored 4 becomes 5, and a missing value
                    // starts from 0 and gives 1.
                    int saveCount = AppUtils.getIntPreference(DashActivity.this.getActivity(), "save_image_count", 0) + 1;

                    AppUtils.putIntPreference(DashActivity.this.getActivity(), "save_image_count", saveCount);

                    dialog.dismiss();

                    if (inAdjustment) {
                        hideUndoRedo();
                        // performClick runs the saveButton branch of clickListener at once, which
                        // records pending adjustments and closes the adjust menu. The icon and
                        // flag are set afterwards.
                        saveButton.performClick();
                        saveButton.setImageResource(R.drawable.ic_save);
                        inAdjustment = false;
                    } else {
                        // finishAfterSave is true, so the activity closes after the picture is
                        // written instead of opening the save screen.
                        new SaveLayoutTask(true, true)
                                .execute(mainFrame);

                    }

                }
            });


            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleExitAds();
                    rotateAd();
                    dialog.dismiss();
                    if (inAdjustment) {
                        Log.e(logTag2, "onClick: exit adjustment ");
                        inAdjustment = false;
                        // Exiting an adjustment drops the live preview by showing the top history
                        // entry again with no colour filter.
                        hideView(adjustMenu);
                        imageLoader.displayImage(
                                imageArray.get(imageArray.size() - 1),
                                backgroundImage);
                        backgroundImage
                                .setColorFilter(null);
                    } else {

                        final Intent intent = new Intent(DashActivity.this, MainActivity.class);

                        // These flags clear the task, so MainActivity starts as its only activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        processDirectAd(getActivity(), new OnAdClosedListener() {
                            @Override
                            public void onAdClosed() {
                                startActivity(intent);
                                getActivity().finish();
                            }
                        });

                    }
                }
            });
        }


    }

    /**
     * Handles text results (444) and frame results (222). Other request codes only clear the
     * progress indicator, and results that are not RESULT_OK change nothing else.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log(logTag2, "onActivityResult: request code " + requestCode + " result code: " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        setProgress(false, getResources().getColor(R.color.colorPrimary));
        if (requestCode == 444) {
            if(AppUtils.isNetworkAvailable(getActivity()))
                initBanner(R.id.adLayout);
            if (resultCode == RESULT_OK) {
                if (data != null && data.getExtras() != null) {
                    if (data.getExtras().containsKey("text_path")) {
                        // A text edit ends any run of frame applications.
                        AppConstants.frameApplyCount = 0;
                        String textImagePath = data.getStringExtra("text_path");

                        if (textImagePath != null && textImagePath.length() != 0) {

                            try {

                                // Both caches are cleared so the returned file is read from disk
                                // rather than from a cached copy under the same path.
                                imageLoader.clearDiskCache();
                                imageLoader.clearMemoryCache();

                                // The path is pushed before loading, so updateUndoRedoButtons
                                // below already sees the new entry.
                                addImage(textImagePath);
                                Logger.info(logTag2, "imageArray ==> " + imageArray.size());

                                imageLoader.loadImage(textImagePath,
                                        new ImageLoadingListener() {
                                            @Override
                                            public void onLoadingStarted(String imageUri, View view) {
                                                setProgress(true, getResources().getColor(R.color.white));
                                            }

                                            @Override
                                            public void onLoadingFailed(String imageUri, View view,
                                                          FailReason failReason) {
                                                setProgress(false, getResources().getColor(R.color.white));

                                            }

                                            @Override
                                            public void onLoadingComplete(String imageUri, View view,
                                                          Bitmap loadedImage) {

                                                backgroundImage.setImageBitmap(loadedImage);
                                                hasEdits = true;
                                                setProgress(false, getResources().getColor(R.color.white));
                                            }

                                            @Override
                                            public void onLoadingCancelled(String imageUri, View view) {
                                                setProgress(false, getResources().getColor(R.color.white));
                                            }
                                        });

                                updateUndoRedoButtons();
                            } catch (Exception e) {
                                Logger.logException(e);
                            }

                        }
                    }
                }
            }
        } else if (requestCode == 222) {

            Logger.log(logTag2, "onActivityResult:----- ");
            if (resultCode == RESULT_OK) {

                setProgress(true, getResources().getColor(R.color.white));
                Logger.log(logTag2, "frame--- onActivityResult: *******");
                Logger.log(logTag2, "frame--- onActivityResult: ----" + data.getStringExtra("image_uri"));


                if (data != null && data.getExtras() != null) {
                    if (data.getExtras().containsKey("image_uri")) {
                        // The overlay is shown and emptied before the frame image loads, so the
                        // previous frame is not displayed in the meantime.
                        frameOverlay.setVisibility(View.VISIBLE);
                        frameOverlay.setBackgroundDrawable(null);
                        imageLoader.loadImage(data.getStringExtra("image_uri"),
                                new ImageLoadingListener() {

                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {

                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view,
                                                  FailReason failReason) {

                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                                        frameOverlay.setVisibility(View.VISIBLE);
                                        // The frame bitmap is turned into a nine-patch background,
                                        // so it stretches over the overlay view.
                                        NinePatchDrawable ninePatchDrawable = NinePatchUtils.createNinePatch(getResources(), loadedImage);

                                        frameOverlay.setBackgroundDrawable(ninePatchDrawable);
                                        // frameApplyCount counts frames applied in a row; other
                                        // edits and reset set it back to 0.
                                        AppConstants.frameApplyCount++;
                                        Log.e(logTag2, "  &&&&&&&&&&&&&&&& onLoadingComplete: --- " + AppConstants.frameApplyCount);
                                        // The layout is captured with the frame in place and added
                                        // to history, and then the history buttons are refreshed.
                                        saveLayoutToHistory(mainFrame);
                                        updateUndoRedoButtons();
                                        setProgress(false, getResources().getColor(R.color.white));

                                        // From the second frame in a row onward, the background is
                                        // switched to an older history entry chosen with
                                        // stepsBack.
                                        if (AppConstants.frameApplyCount > 1) {
                                            Log.e(logTag2, "onLoadingComplete after delete: " + imageArray.size());
                                            int stepsBack = AppConstants.frameApplyCount + 1;
                                            // stepsBack counts back frameApplyCount + 1 entries from
                                            // the top of the history. With five entries and
                                            // frameApplyCount 2, stepsBack is 3 and index 2 is
                                            // displayed. The guard skips loading when the index
                                            // would fall below 0.
                                            boolean indexBelowZero = (imageArray.size() - stepsBack) < 0;
                                            Log.e(logTag2, "onLoadingComplete: showIm " + indexBelowZero);

                                            if ((imageArray.size() - stepsBack) >= 0 && stepsBack > 0) {
                                                imageLoader.displayImage(imageArray.get(imageArray.size() - stepsBack), backgroundImage);
                                            }

                                        }
                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {
                                    }
                                });
                    }
                }
            }
        }

    }


    /**
     * Closes the first visible panel in the order filter, pixel, frame, adjust, then single
     * adjustment. With no panel open, unsaved edits bring up the save dialog; otherwise the
     * activity finishes.
     */
    @Override
    public void onBackPressed() {

        // Closing menus
        if (filterMenu.getVisibility() == View.VISIBLE) {
            this.hideView(filterMenu);
            this.showView(mainMenu);
            setProgress(false, getResources().getColor(R.color.colorPrimary));
            saveButton.setImageResource(R.drawable.ic_done);
            // The filter is dropped, so there is nothing left to record.
            needsSnapshot = false;

            // Shows the newest history entry again, which drops any filter preview not yet
            // recorded.
            imageLoader.displayImage(imageArray.get(imageArray.size() - 1), backgroundImage);

            showUndoRedo();
            updateUndoRedoButtons();
        } else if (pixelMenu.getVisibility() == View.VISIBLE) {
            this.hideView(pixelMenu);
            this.showView(mainMenu);
            saveButton.setImageResource(R.drawable.ic_done);
            setProgress(false, getResources().getColor(R.color.colorPrimary));
            updateUndoRedoButtons();

        } else if (frameMenu.getVisibility() == View.VISIBLE) {
            this.hideView(frameMenu);
            setProgress(false, getResources().getColor(R.color.colorPrimary));
            saveButton.setImageResource(R.drawable.ic_done);
            this.showView(mainMenu);
            updateUndoRedoButtons();
        } else if (adjustMenu.getVisibility() == View.VISIBLE) {
            // inAdjustment is set before the dialog opens, so its buttons act on the adjustment
            // session.
            inAdjustment = true;
            this.showSaveDialog();
            setProgress(false, getResources().getColor(R.color.colorPrimary));
            saveButton.setImageResource(R.drawable.ic_done);
            this.showView(mainMenu);
            showUndoRedo();
            updateUndoRedoButtons();
        } else if (insideAdjustMenu.getVisibility() == View.VISIBLE) {
            this.hideView(insideAdjustMenu);
            this.showView(adjustMenu);
            // Only the live filter of the current adjustment is dropped. Earlier adjustments were
            // already baked in by refreshImageView.
            backgroundImage.setColorFilter(null);
        } else {
            if (hasEdits) {
                showSaveDialog();
            } else {
                this.getActivity().finish();
            }
        }
    }

    /**
     * Start-up order: bind views, listen for ACTION_DASH, empty both history stacks, prepare frame
     * assets and the image loader, then load the intent's image. SaveBitmapTask stores that image
     * as the first history entry.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dash);

        initViews();
        registerDashReceiver();

        // Both stacks start empty, so the fitted start image becomes index 0, the entry that reset
        // and undo never remove.
        imageArray.clear();
        imageArrayRedo.clear();
        AppConstants.frameApplyCount = 0;
        Log.e(logTag2, "onCreate: isframeApply " + AppConstants.frameApplyCount);

        nextButton = (Button) findViewById(R.id.btnnext);
        initFramePaths();
        initImageLoader();

        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DashActivity.this, StickerActivity.class);
                intent.putExtra(AppConstants.EXTRA_IMAGE_PATH, imageArray.get(imageArray.size() - 1));
                startActivity(intent);

            }
        });

        // Init
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("image_uri")) {
            imagePath = getIntent().getExtras().getString("image_uri");
            Logger.info(logTag2, "file_path==> " + imagePath);
            if (!imagePath.startsWith("file://")) {
                imagePath = "file://" + imagePath;
            }

        } else {
            finish();
        }

        this.loadImage(imagePath, false); //Load image without scaling

        // Every FilterTask reuses this lookup filter and GPUImage instance.
        lookupFilter = new jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter();

        this.gpuImage = new jp.co.cyberagent.android.gpuimage.GPUImage(
                getActivity());

        if(AppUtils.isNetworkAvailable(getActivity())) {
            initBanner(R.id.adLayout);
        }

        // History is still empty here, so undo, redo and reset start disabled.
        updateUndoRedoButtons();

    }

    @Override
    public void onDestroy() {

        // One try covers all steps, so a failure skips the remaining ones. super.onDestroy runs
        // regardless.
        try {
            unregisterDashReceiver();
            AppUtils.clearTempDirectory();
            hideBanner(true);
            this.releaseResources();
        } catch (Exception e) {
            Logger.logException(e);
        }

        super.onDestroy();

    }

    /**
     * Records any pending filter or adjustment first, then opens the piercing screen after an ad.
     * Only a single history entry results, since the first snapshot clears both flags.
     */
    private void openPiercing() {

        if (needsSnapshot) {
            snapshotToHistory(backgroundImage);
        }
        if (adjustmentPending) {
            snapshotToHistory(backgroundImage);
        }


        Logger.log(logTag2, "-----------************************************************* ApplyFrames: else");

        final Intent piercingIntent = new Intent(DashActivity.this, PiercingActivity.class);

        processDirectAd(this.getActivity(), new OnAdClosedListener() {
            @Override
            public void onAdClosed() {
                startActivity(piercingIntent);
            }
        });

    }


    /**
     * Builds 20 entries named filter_0 to filter_19, none selected. FilterTask renders entry i
     * with drawable lookup(i - 1), and entry 0 means no filter.
     */
    private void addFilters() {
        effectItems.clear();
        for (int i = 1; i <= 20; i++) {
            effectItems.add(new TitledFlag("filter_" + (i - 1), false));
        }
        Logger.log(logTag2, "addFilters: filter res :" + effectItems.size());
    }

    /**
     * Fills effectItems in the background. Then, on the UI thread, marks the first entry selected
     * and hands the list to the adapter. The progress indicator spans the whole run.
     */
    private void loadFiltersAsync() {

        new AsyncTask<Void, String, Void>() {

            protected Void loadInBackground(Void... params) {

                try {
                    addFilters();
                } catch (Exception e) {
                    Logger.logException(e);
                }

                return null;
            }

            protected void finishLoading(Void result) {
                super.onPostExecute(result);
                if (effectItems.size() > 0) {
                    effectItems.get(0).selected = true;
                }
                effectAdapter.setEffects(effectItems);
                setProgress(false, getResources().getColor(R.color.colorPrimary));
            }

            @Override
            protected Void doInBackground(Void... voids) {
                return loadInBackground(voids);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                finishLoading(aVoid);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                setProgress(true, getResources().getColor(R.color.colorPrimary));
            }
        }.execute();

    }

    /**
     * Opens the filter panel: starts loading the filter list and loads the newest history entry
     * into currentBitmap and baseBitmap. Filters therefore apply to the latest committed image.
     */
    private void showFilterPanel() {

        setProgress(true, getResources().getColor(R.color.colorPrimary));

        try {
            loadFiltersAsync();
        } catch (Exception e) {
            Logger.logException(e);
        }

        try {
            imageArray.removeAll(Collections.singleton(null));

            final ImageLoadingListener imageListener = new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    setProgress(true, getResources().getColor(R.color.white));
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    setProgress(false, getResources().getColor(R.color.white));

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    currentBitmap = loadedImage;
                    baseBitmap = loadedImage;
                    setProgress(false, getResources().getColor(R.color.white));

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    setProgress(false, getResources().getColor(R.color.white));
                }
            };

            // The load is asynchronous, so a filter tapped before it completes uses the previous
            // baseBitmap.
            imageLoader.loadImage(
                    imageArray.get(imageArray.size() - 1), imageListener);
            // The history buttons stay hidden while the panel is open; save or back shows them
            // again.
            hideUndoRedo();

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void hideUndoRedo() {
        resetButton.setVisibility(View.INVISIBLE);
        redoButton.setVisibility(View.INVISIBLE);
        undoButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Asks for confirmation and then rolls history back to the start image. The confirm button
     * reuses the txt_save id and cancel reuses the txt_exit id from the layout.
     */
    private void showResetDialog() {
        final Dialog dialog = new Dialog(AppUtils.createDialogThemeWrapper(DashActivity.this.getActivity()));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow()
                    .setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT); //Controlling width and height.
            View dialogView = this.getLayoutInflater().inflate(R.layout.dialog_reset_change, null);
            TextView title = (TextView) dialogView.findViewById(R.id.tvTitleText);
            title.setTypeface(AppUtils.loadCustomTypeface(this.getActivity()));
            ImageView close = (ImageView) dialogView.findViewById(R.id.iv_close_dialog);
            TextView reset = (TextView) dialogView.findViewById(R.id.txt_save);
            TextView cancel = (TextView) dialogView.findViewById(R.id.txt_exit);
            dialog.setContentView(dialogView);
            dialog.show();

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleExitAds();
                    rotateAd();
                    dialog.dismiss();
                }
            });


            reset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppConstants.frameApplyCount = 0;
                    dialog.dismiss();
                    handleExitAds();
                    rotateAd();

                    // Index 0 holds the start image, so it is shown first.
                    imageLoader.displayImage(imageArray.get(0), backgroundImage);

                    // drop the cached copies of every image after the original
                    try {
                        // Starting at index 1 keeps the start image's cached copies.
                        for (int i = 1; i < imageArray.size(); i++) {

                            File imageFile = imageLoader.getDiscCache()
                                    .get(imageArray.get(i));
                            if (imageFile.exists()) {
                                imageFile.delete();
                            }

                            MemoryCacheUtils.removeFromCache(imageArray.get(i), imageLoader.getMemoryCache());

                        }
                    } catch (Exception e) {
                        Log.e(logTag2, "onClick: exception :" + e.getMessage());
                        e.printStackTrace();
                    }

                    // Removes everything above the start image: [start, a, b] becomes [start].
                    imageArray.subList(1, imageArray.size()).clear();
                    imageArrayRedo.clear();

                    frameOverlay.setVisibility(View.GONE);

                    // The buttons are disabled directly, matching what updateUndoRedoButtons does
                    // for a one-entry history and an empty redo stack.
                    undoButton
                            .setColorFilter(getActivity()
                                    .getResources()
                                    .getColor(R.color.undo_reset_disable));
                    undoButton.setOnClickListener(null);
                    redoButton.setColorFilter(getActivity()
                            .getResources()
                            .getColor(R.color.undo_reset_disable));
                    redoButton.setOnClickListener(null);
                    resetButton
                            .setColorFilter(getActivity()
                                    .getResources()
                                    .getColor(R.color.undo_reset_disable));
                    resetButton.setOnClickListener(null);

                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleExitAds();
                    rotateAd();
                    dialog.dismiss();
                }
            });

        }

    }

    /**
     * Renders one lookup filter off the UI thread and shows it on backgroundImage. Index 0 returns
     * baseBitmap as it is, while index 3 loads drawable lookup2 and applies it through GPUImage.
     */
    private class FilterTask extends AsyncTask<Void, String, Bitmap> {

        int filterIndex = 1;
        Bitmap filteredBitmap;

        public FilterTask(int index) {
            this.filterIndex = index;
        }

        protected Bitmap loadInBackground(Void... params) {
            try {

                // Starting from baseBitmap each time means a new filter replaces the previous one
                // instead of stacking on it.
                filteredBitmap = baseBitmap;

                if (this.filterIndex == 0) {
                    filteredBitmap = baseBitmap;

                } else {

                    // The lookup table is found by resource name, so drawable lookup(index - 1)
                    // must exist for every entry that addFilters creates.
                    lookupFilter.setBitmap(BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("lookup" + (this.filterIndex - 1), "drawable", getPackageName())));

                    gpuImage.setImage(filteredBitmap);
                    gpuImage.setFilter(lookupFilter);

                    filteredBitmap = gpuImage.getBitmapWithFilterApplied();

                }

            } catch (Exception e) {
                // If applying fails, filteredBitmap still holds baseBitmap, so the unfiltered
                // image is shown.
                Logger.logException(e);
            }

            return filteredBitmap;
        }

        protected void finishLoading(Bitmap result) {
            super.onPostExecute(result);
            DashActivity.this.setProgress(false, getResources().getColor(R.color.colorPrimary));

            Log.e(logTag2,
                    "---onPostExecute: " + imageArray.size() + " redo " + imageArrayRedo.size());

            // A null result leaves the view unchanged. The result is only displayed; the click
            // handler's needsSnapshot makes a later save record it.
            if (result != null) {
                AppConstants.frameApplyCount = 0;
                backgroundImage.setImageBitmap(result);
            }
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            return loadInBackground(voids);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            finishLoading(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Log.e(logTag2, "---onPreExecute: " + imageArray.size() + " redo " + imageArrayRedo.size());
            DashActivity.this.setProgress(true, getResources().getColor(R.color.colorPrimary));
        }
    }

    /**
     * Saves the fitted bitmap as a temporary history image
     */
    private class SaveBitmapTask extends AsyncTask<Bitmap, String, String> {
        /**
         * Saves the given bitmap as a temp image named after the current history size, on a
         * background thread. finishLoading then pushes its path and shows it.
         */
        protected String loadInBackground(Bitmap... bitmaps) {

            String filePath = null;
            try {

                // With an empty history, the file is named "0".
                String file_name = String.valueOf(imageArray.size());

                if (bitmaps[0] != null) {
                    Logger.log(logTag2, "file_name --> " + file_name);
                    filePath = AppUtils.saveTempImage(DashActivity.this.getActivity(), bitmaps[0], file_name);
                }

            } catch (Exception e) {
                Logger.reportException(DashActivity.this.getActivity(), "SaveFilesTask", e);
            }

            return filePath;
        }

        /**
         * Runs on the UI thread, so the change to imageArray happens there.
         */
        protected void finishLoading(String result) {
            super.onPostExecute(result);

            setProgress(false, getResources().getColor(R.color.colorPrimary));

            DashActivity.this.addImage(result);
            Logger.info(logTag2, "imageArrayU ==> " + imageArray.size());

            Logger.log(logTag2, "****************aaaa---- onPostExecute: ");

            imageLoader.displayImage(
                    imageArray.get(imageArray.size() - 1),
                    backgroundImage);

            setProgress(false, getResources().getColor(R.color.colorPrimary));
        }

        @Override
        protected String doInBackground(Bitmap... bitmaps) {
            return loadInBackground(bitmaps);
        }

        @Override
        protected void onPostExecute(String result) {
            finishLoading(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
    }

    /**
     * Captures the frame layout and saves it as a picture
     */

    private class SaveLayoutTask extends AsyncTask<FrameLayout, String, String> {

        /**
         * finishAfterSave chooses what follows a successful save. True finishes the activity after
         * an ad; false opens SaveImageActivity with request code 100.
         */
        final boolean keepOpen;
        final boolean finishAfterSave;

        public SaveLayoutTask(boolean keepOpen, boolean finishAfterSave) {
            this.keepOpen = keepOpen;
            this.finishAfterSave = finishAfterSave;
        }

        protected String loadInBackground(FrameLayout... mainLayout) {

            String filePath = null;
            try {

                // Captures whole layout

                savedFileName = "Piercing Photo Editor" + "_" + (System.currentTimeMillis() / 1000);

                // The name uses whole seconds, so a time of 1234567890123 ms gives the suffix
                // 1234567890.
                Logger.log(logTag2, "doInBackground: " + savedFileName);

                Bitmap captureLayout = AppUtils.captureLayout(mainLayout[0]);
                // Nothing is written if the capture returns null, and the task then returns null.
                if (captureLayout != null) {
                    filePath = AppUtils.savePicture(DashActivity.this.getActivity(), captureLayout, savedFileName,
                            saveQuality,
                            saveFormat);
                }

            } catch (Exception e) {
                Logger.reportException(DashActivity.this.getActivity(), "SaveFilesTask", e);
            }

            return filePath;
        }

        protected void finishLoading(String result) {
            super.onPostExecute(result);

            try {
                setProgress(false, getResources().getColor(R.color.colorPrimary));

                if (result != null && result.length() != 0) {
                    hasEdits = false;

                    addImage("file://" + result);

                    if (finishAfterSave) {

                        processDirectAd(DashActivity.this
                                .getActivity(), new OnAdClosedListener() {
                            @Override
                            public void onAdClosed() {
                                DashActivity.this.getActivity().finish();

                            }
                        });
                    } else {

                        final Intent intent = new Intent(DashActivity.this, SaveImageActivity.class);
                        intent.putExtra("image_path", result);
                        processDirectAd(DashActivity.this
                                .getActivity(), new OnAdClosedListener() {
                            @Override
                            public void onAdClosed() {
                                DashActivity.this.startActivityForResult(intent, 100);
                            }
                        });


                    }
                }
            } catch (Exception e) {
                // Any exception while handling the result shows the failed-to-save message.
                Toast.makeText(DashActivity.this.getActivity(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                Logger.logException(e);
            }

        }

        @Override
        protected String doInBackground(FrameLayout... mainLayout) {
            return loadInBackground(mainLayout);
        }

        @Override
        protected void onPostExecute(String result) {
            finishLoading(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Progress starts before the capture, and finishLoading turns it off.
            setProgress(true, getResources().getColor(R.color.colorPrimary));
        }
    }
}
