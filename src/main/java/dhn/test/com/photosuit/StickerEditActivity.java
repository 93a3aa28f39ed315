/*
 * Lets the user place a sticker image over a photo, move and zoom it, tint it from a colour list
 * and set its opacity with a seek bar, then save the combined picture. onCreate calls initViews,
 * which reads the intent extras, starts loading the photo and the sticker in the background, and
 * builds the colour list. When the photo arrives, fitStickerToView shrinks the frame, the photo
 * and the sticker layer to the photo's aspect ratio, so a capture of mainFrame holds just the
 * picture. The save button and the dialog's Save both capture that frame and store it as a
 * temporary image. They then broadcast ACTION_STICKER_FINISH, followed by ACTION_DASH carrying the
 * saved path, and finish. stickerDrawable is shared by the loading, colour and opacity code and
 * stays null until the sticker has loaded.
 */
package dhn.test.com.photosuit;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dhn.piercing.photo.editor.R;

import dhn.test.android.model.NamedFlag;
import dhn.test.android.stickerview.StickerDrawable;
import dhn.test.android.stickerview.StickerItem;
import dhn.test.android.stickerview.StickerView;
import dhn.test.android.util.AppUtils;
import dhn.test.android.util.Logger;
import dhn.test.com.adapter.ColorAdapter;

import java.util.ArrayList;

/**
 * The activity is its own seek bar listener, so slider changes arrive in onProgressChanged and are
 * applied as the sticker's alpha.
 */
public class StickerEditActivity extends LocalBaseActivity implements SeekBar.OnSeekBarChangeListener {
    private final String tag = getClass().getSimpleName();
    private String imagePath, stickerPath;
    private ImageView stickerImage;
    private FrameLayout mainFrame;
    private StickerView stickerView;
    private SeekBar levelSeekBar;
    private LinearLayout seekbarLayout;
    ImageView saveButton;
    ColorAdapter colorAdapter;
    String defaultFlag, transparentColor;
    ArrayList<NamedFlag> colorItems = new ArrayList<>();
    StickerDrawable stickerDrawable;
    private RecyclerView colorList;
    Bitmap stickerBitmap;
    String savedFlag = "0";
    /**
     * confirmOnExit decides whether Back opens the save dialog; only the sticker delete callback
     * clears it.
     */
    private boolean fromTattoo, confirmOnExit = true;
    /**
     * Index of the highlighted colour; starting at 5 means sticker_colorArray needs at least six
     * entries, or get(5) in initViews throws IndexOutOfBoundsException. The sticker is not tinted
     * until a colour is tapped.
     */
    int selectedColorIndex = 5;

    /**
     * Must run after setContentView, since every view is looked up by id. Both image loads are
     * asynchronous, so this returns before either bitmap is available.
     */
    private void initViews() {
        colorList = (RecyclerView) findViewById(R.id.rv_sticker_color);
        saveButton = (ImageView) findViewById(R.id.img_save);
        levelSeekBar = (SeekBar) findViewById(R.id.seekbar_adjust);
        levelSeekBar.setOnSeekBarChangeListener(this);
        seekbarLayout = (LinearLayout) findViewById(R.id.frm_seekbar_hue);
        stickerImage = (ImageView) findViewById(R.id.img_sticker);
        mainFrame = (FrameLayout) findViewById(R.id.layout_main_frame);
        imageLoader = ImageLoader.getInstance();
        Intent intent = getIntent();
        // getExtras() is dereferenced without a null check, so the activity has to be started with
        // at least one extra or this throws NullPointerException.
        if (intent.getExtras().containsKey("isFromTattoo")) {
            fromTattoo = intent.getExtras().getBoolean("isFromTattoo");
        }
        if (intent.getExtras().containsKey(imagePath)) {
            imagePath = intent.getExtras().getString(imagePath);
        } else {
            // Falls back to the latest path in imageArray; with an empty list, get(-1) would
            // throw.
            imagePath = imageArray.get(imageArray.size() - 1);
        }

        if (!imagePath.startsWith("file://")) {
            imagePath = "file://" + imagePath;
        }

        // Only the tattoo flow shows the colour list, so tinting is reachable only there; the
        // opacity seek bar is available either way.
        if (fromTattoo) {
            colorList.setVisibility(View.VISIBLE);
        } else {
            colorList.setVisibility(View.GONE);
        }
        imageLoader.loadImage(imagePath, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                setProgress(true, getResources().getColor(R.color.white));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                stickerImage.setImageBitmap(loadedImage);
                // Measured sizes are 0 until the first layout pass, which would size the frame to
                // 0 by 0; the one-second delay gives layout time to run before fitStickerToView
                // reads them.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fitStickerToView(stickerImage);
                        setProgress(false, getResources().getColor(R.color.white));
                    }
                }, 1000);

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // On failure or cancel the spinner is hidden, but nothing is resized.
                setProgress(false, getResources().getColor(R.color.white));
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                setProgress(false, getResources().getColor(R.color.white));
            }
        });
        // set color list
        colorItems.clear();
        // Each colour string becomes an unselected NamedFlag, then the one at selectedColorIndex
        // is marked so the adapter highlights it.
        String[] colors = getResources().getStringArray(R.array.sticker_colorArray);
        for (int i = 0; i < colors.length; i++) {
            colorItems.add(new NamedFlag(colors[i], false));
        }
        colorItems.get(selectedColorIndex).enabled = true;
        colorAdapter = new ColorAdapter(this, colorItems);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        colorList.setLayoutManager(layoutManager);
        colorList.setItemAnimator(new DefaultItemAnimator());
        colorList.setAdapter(colorAdapter);

        // The view starts unlocked and unconstrained so the sticker can be dragged and zoomed;
        // both save paths lock it again just before capture.
        stickerView = (StickerView) findViewById(R.id.sticker_view);
        stickerView.setLocked(false);
        stickerView.setConstrained(false);
        stickerView.configure();
        stickerView.setStickerListener(stickerListener);
        stickerView.setOnTouchListener(touchListener);

        // The sticker is optional: without sticker_path nothing is added, stickerDrawable stays
        // null, and the colour and opacity controls do nothing.
        if (intent.getExtras().containsKey("sticker_path")) {
            stickerPath = intent.getStringExtra("sticker_path");
            Logger.log(tag, "stiker_path: " + stickerPath);
            if (!stickerPath.startsWith("file://")) {
                stickerPath = "file://" + stickerPath;
            }
            Logger.log(tag, "stiker_path: " + stickerPath);
            imageLoader.loadImage(stickerPath, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // If this load fails or is cancelled, no sticker is ever added and
                    // stickerDrawable stays null.
                    stickerBitmap = loadedImage;
                    showStickerBitmap(stickerBitmap);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }
    }

    /**
     * Gives the frame, photo and sticker layer the same centred size, so sticker positions line up
     * with the photo and a capture of mainFrame covers exactly the picture.
     */
    public void setLayoutSize(int width, int height) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.CENTER;
        mainFrame.setLayoutParams(params);
        stickerImage.setLayoutParams(params);
        stickerView.setLayoutParams(params);
    }

    /**
     * A null bitmap is ignored. Each call wraps the bitmap in a new StickerDrawable, adds it to
     * the view and makes it the drawable the colour and opacity controls act on. An exception
     * along the way is logged rather than thrown.
     */
    public void showStickerBitmap(Bitmap loadedImage) {
        if (loadedImage != null) {
            try {
                BitmapDrawable d = new BitmapDrawable(getResources(), loadedImage);
                stickerView.setVisibility(View.VISIBLE);
                stickerDrawable = new StickerDrawable(d);
                // The sticker starts fully opaque at 255, which is the drawable's starting alpha.
                stickerDrawable.setAlpha(255);
                stickerView.addSticker(stickerDrawable);
                stickerView.invalidate();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Fits the photo's intrinsic size inside the view's measured box while keeping its aspect
     * ratio; the smaller ratio picks the side that fills the box. For a 1080x1500 view and a
     * 2000x1000 photo, ratioHeight is 1.5 and ratioWidth is 0.54, so height becomes 1080*1000/2000
     * = 540 and the layout is 1080x540. Integer division rounds the computed side down. The
     * ImageView must already hold a drawable.
     */
    public void fitStickerToView(ImageView imgView) {
        int height = imgView.getMeasuredHeight();
        int width = imgView.getMeasuredWidth();
        int orgHeight = imgView.getDrawable().getIntrinsicHeight();
        int orgWidth = imgView.getDrawable().getIntrinsicWidth();
        float ratioHeight = (float) height / orgHeight;
        float ratioWidth = (float) width / orgWidth;

        if (ratioHeight <= ratioWidth) {
            width = (height * orgWidth) / orgHeight;
        } else {
            height = (width * orgHeight) / orgWidth;
        }

        Logger.log(tag, "New Width => " + width + " Height => " + height);
        setLayoutSize(width, height);
        setProgress(false, getResources().getColor(R.color.colorPrimary));
    }

    public void hideSeekbar() {
        seekbarLayout.setVisibility(View.INVISIBLE);
    }

    public void showSeekbar() {
        seekbarLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Sticker gestures drive the seek bar: it hides while the sticker is touched or a zoom starts,
     * and returns when a drag ends.
     */
    StickerView.StickerViewListener stickerListener = new StickerView.StickerViewListener() {

        @Override
        public void onStickerAdded(StickerItem currentSticker) {

        }

        @Override
        public void onStickerTouchedDown(StickerItem currentSticker) {
            hideSeekbar();

        }

        @Override
        public void onStickerDeleted(StickerItem currentSticker) {
            // With confirmOnExit cleared first, onBackPressed skips the save dialog and goes
            // straight to processDirectAd and finish.
            confirmOnExit = false;
            onBackPressed();
        }

        @Override
        public void onStickerDragFinished(StickerItem currentSticker) {
            showSeekbar();

        }

        @Override
        public void onStickerClicked(StickerItem currentSticker) {

        }

        @Override
        public void onStickerZoomStarted(StickerItem currentSticker) {
            hideSeekbar();

        }

        @Override
        public void onStickerZoomFinished(StickerItem currentSticker) {

        }

        @Override
        public void onStickerFlipped(StickerItem currentSticker) {

        }

        @Override
        public void onStickerDoubleTapped(StickerItem currentSticker) {

        }
    };

    /**
     * Returning true consumes every event, so the view's own onTouchEvent would not otherwise run.
     * It is called by hand first so sticker dragging still works, and then the seek bar is hidden
     * on down and move and shown again on up. ACTION_MASK strips the pointer index, so
     * second-finger events fall to default and change nothing.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (v == stickerView) {
                v.onTouchEvent(event);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        hideSeekbar();
                        break;
                    case MotionEvent.ACTION_UP:
                        showSeekbar();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        hideSeekbar();
                        break;
                    default:
                        break;
                }
            }
            return true;
        }
    };


    /**
     * The dialog's buttons are wired only when it has a window. Close just dismisses, and Exit
     * finishes after the direct ad without saving. Save repeats the save button's capture and
     * broadcasts, but shows the direct ad only when both ad checks return false and otherwise
     * finishes at once.
     */
    public void showSaveDialog() {

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            View convertView = getLayoutInflater().inflate(R.layout.dialog_save_change, null);
            TextView title = (TextView) convertView.findViewById(R.id.tvTitleText);
            title.setTypeface(AppUtils.loadCustomTypeface(getActivity()));
            ImageView close = (ImageView) convertView.findViewById(R.id.iv_close_dialog);
            TextView save = (TextView) convertView.findViewById(R.id.txt_save);
            TextView exit = (TextView) convertView.findViewById(R.id.txt_exit);
            dialog.setContentView(convertView);
            dialog.show();
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleExitAds();
                    rotateAd();
                    dialog.dismiss();
                }
            });
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleExitAds();
                    rotateAd();
                    dialog.dismiss();
                    setProgress(true, getResources().getColor(R.color.white));
                    stickerView.setLocked(true);
                    // mainFrame holds both the photo and the sticker layer, so one capture
                    // flattens them; the current imageArray size is passed as the name argument.
                    Bitmap bitmap = AppUtils.captureLayout(mainFrame);
                    String savedPath = AppUtils.saveTempImage(getActivity(), bitmap, String.valueOf(imageArray.size()));

                    // ACTION_STICKER_FINISH goes out at once, while ACTION_DASH, with the new path
                    // under sticker_path, is sent only just before finish, after any ad closes.
                    Intent broadCast = new Intent();
                    broadCast.setAction("ACTION_STICKER_FINISH");
                    sendBroadcast(broadCast);

                    final Intent intent = new Intent();
                    intent.setAction("ACTION_DASH");
                    Bundle bundle = new Bundle();
                    bundle.putString("sticker_path", savedPath);
                    intent.putExtras(bundle);

                    if (!AppUtils.isAdEnabled(getActivity()) && !AppUtils.isBannerAdDisabled(getActivity())) {
                        // Show direct ad here
                        processDirectAd(getActivity(), new OnAdClosedListener() {
                            @Override
                            public void onAdClosed() {
                                setProgress(false, getResources().getColor(R.color.white));
                                sendBroadcast(intent);
                                finish();
                            }
                        });
                    } else {
                        setProgress(false, getResources().getColor(R.color.white));
                        sendBroadcast(intent);
                        finish();
                    }
                }
            });
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleExitAds();
                    rotateAd();
                    dialog.dismiss();
                    // Show direct ad here
                    processDirectAd(getActivity(), new OnAdClosedListener() {
                        @Override
                        public void onAdClosed() {
                            getActivity().finish();
                        }
                    });
                }
            });
        }
    }

    /**
     * Back either offers to save through the dialog or, once the sticker has been deleted,
     * finishes after the direct ad.
     */
    @Override
    public void onBackPressed() {
        if (confirmOnExit) {
            showSaveDialog();
        } else {
            processDirectAd(getActivity(), new OnAdClosedListener() {
                @Override
                public void onAdClosed() {
                    getActivity().finish();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_edit);
        defaultFlag = "0";
        transparentColor = "#00000000";
        // initImageLoader runs before initViews, which fetches the loader instance and starts both
        // loads.
        initImageLoader();
        initViews();
        // Set here because colorAdapter is only created inside initViews; moving this above that
        // call would dereference a null adapter.
        colorAdapter.setListener(new ColorAdapter.OnColorClickListener() {
            @Override
            public void onColorClick(int position) {
                // A tap before the sticker has loaded changes nothing.
                if (stickerDrawable == null) {
                    return;
                }
                // Set flag for last selected item = false
                colorItems.get(selectedColorIndex).enabled = false;
                // Tapping the colour that is already selected clears and then sets the same flag,
                // so it stays highlighted and the tint is applied again.
                colorAdapter.notifyItemChanged(selectedColorIndex);
                // Set flag for new selected item = true
                colorItems.get(position).enabled = true;
                colorAdapter.notifyItemChanged(position);
                // Store current selection position for later use
                selectedColorIndex = position;
                // Apply new color to the sticker
                stickerDrawable.setTintColor(Color.parseColor(colorItems.get(position).color));
                // The tint comes from Color.parseColor, which throws IllegalArgumentException if
                // an array entry is not a format it accepts, such as #RRGGBB; updateSticker and
                // invalidate then redraw the sticker with it.
                stickerView.updateSticker(stickerDrawable);
                stickerView.invalidate();
            }
        });

        // Unlike the dialog's Save, this path always goes through processDirectAd before
        // broadcasting ACTION_DASH and finishing. Only Resources.NotFoundException is caught here.
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                handleExitAds();
                rotateAd();
                try {
                    savedFlag = "1";
                    setProgress(true, getResources().getColor(R.color.white));
                    stickerView.setLocked(true);
                    Bitmap bitmap = AppUtils.captureLayout(mainFrame);
                    String savedPath = AppUtils.saveTempImage(getActivity(), bitmap, String.valueOf(imageArray.size()));

                    Intent broadCast = new Intent();
                    broadCast.setAction("ACTION_STICKER_FINISH");
                    sendBroadcast(broadCast);

                    final Intent intent = new Intent();
                    intent.setAction("ACTION_DASH");
                    Bundle bundle = new Bundle();
                    bundle.putString("sticker_path", savedPath);
                    intent.putExtras(bundle);

                    // Show direct ad here
                    processDirectAd(getActivity(), new OnAdClosedListener() {
                        @Override
                        public void onAdClosed() {
                            setProgress(false, getResources().getColor(R.color.white));
                            sendBroadcast(intent);
                            finish();
                        }
                    });
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        // The banner is set up only when both ad checks return false, the same test the dialog's
        // Save uses to decide on the direct ad.
        if (!AppUtils.isAdEnabled(getActivity()) && !AppUtils.isBannerAdDisabled(getActivity())) {
            initBanner(R.id.adLayout);
        }

    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        savedFlag = "1";
        // As with the colours, there is nothing to adjust before the sticker has loaded; setting
        // the progress from code also triggers this listener.
        if (stickerDrawable == null) {
            return;
        }
        // Progress is passed straight through as the drawable's alpha, so the seek bar's range is
        // the opacity range and 0 makes the sticker fully transparent.
        stickerDrawable.setAlpha(progress);
        stickerView.updateSticker(stickerDrawable);
        stickerView.invalidate();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

}
