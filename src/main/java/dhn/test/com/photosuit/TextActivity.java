/*
 * Puts one editable text sticker over a photo and returns a flattened image of the result.
 * onCreate loads the photo from the intent's path and sizes the frame to the photo's aspect ratio
 * once loading ends. It then builds the font, color and shadow galleries, the seek bars and the
 * style radios, creates the TextSticker, and opens the text dialog. Every edit handler changes
 * textSticker and then calls updateLayout, updateSticker and invalidate, in that order. Each tool
 * panel follows an open, tick and close pattern: tick copies the working value into a saved field,
 * and close puts the saved value back.
 */
package dhn.test.com.photosuit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.Layout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dhn.piercing.photo.editor.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import dhn.test.android.model.NamedFlag;
import dhn.test.android.model.ToggleFlag;
import dhn.test.android.stickerview.StickerItem;
import dhn.test.android.stickerview.StickerView;
import dhn.test.android.stickerview.TextSticker;
import dhn.test.android.util.AppConstants;
import dhn.test.android.util.AppUtils;
import dhn.test.android.util.Logger;
import dhn.test.com.adapter.ColorAdapter2;
import dhn.test.com.adapter.FontAdapter;

import java.util.ArrayList;

/**
 * Helpers called here but not defined here, such as getActivity, handleExitAds, rotateAd,
 * processDirectAd, the storage permission calls, initBanner, hideBanner and setProgress, come from
 * LocalBaseActivity. All fields are set up in onCreate before any listener can fire.
 */
public class TextActivity extends LocalBaseActivity {
    RadioButton radioNormal;
    RadioButton radioBold;
    RadioButton radioItalic;
    RadioButton radioBoldItalic;
    SeekBar textSizeSeekBar;
    SeekBar textOpacitySeekBar;
    SeekBar shadowXYSeekBar;
    SeekBar shadowRadiusSeekBar;
    Gallery fontGallery;
    FontAdapter fontAdapter;
    Gallery colorGallery;
    ColorAdapter2 colorAdapter;
    Gallery shadowColorGallery;
    ColorAdapter2 shadowColorAdapter;
    /**
     * Working text color as a string for Color.parseColor. A gallery click updates it, a color
     * tick copies it into savedTextColor, and the sticker is always painted from this field, not
     * from textColorAlt.
     */
    private String textColor;
    private String textColorAlt;
    private String shadowColor;
    /**
     * Color restored by the color close button. onCreate seeds it with the first gallery color,
     * and only the color tick replaces it.
     */
    private String savedTextColor;
    /**
     * Shadow color restored by the shadow close button. It starts equal to shadowColor, and only
     * the shadow tick updates it.
     */
    private String savedShadowColor;
    /**
     * Photo location read from the intent and handed to ImageLoader. It is null when the extra is
     * missing, and in that case nothing is loaded.
     */
    private String imagePath;
    private ImageLoader imageLoader2;
    private LinearLayout saveLayout;

    private ImageView fontCloseButton;
    private ImageView fontTickButton;
    private ImageView colorTickButton;
    private ImageView colorCloseButton;
    private ImageView shadowTickButton;
    private ImageView shadowCloseButton;
    private ImageView textTickButton;
    private ImageView textCloseButton;
    private LinearLayout mainToolsLayout;
    private LinearLayout textFormatLayout;
    private ImageView stickerImage;
    private StickerView stickerView;
    /**
     * The one sticker this screen edits. It is created near the end of onCreate, and every handler
     * assumes it is non-null, which holds because listeners only fire after onCreate returns.
     */
    private TextSticker textSticker;
    private FrameLayout mainFrame;
    /**
     * Last text confirmed in the dialog. A double tap reopens the dialog in edit mode with this
     * text, or as a new entry while it is still null or empty.
     */
    String stickerText;

    /**
     * Working font before any style is applied. The style radios and the dialog build textTypeface
     * from it with Typeface.create, so a font change followed by a style choice keeps both.
     */
    private Typeface currentTypeface;
    private Typeface textTypeface;

    private Dialog progressDialog;
    /**
     * Font snapshot taken when the font panel opens and when a font tick commits a choice. The
     * font close button reapplies it.
     */
    Typeface savedTypeface;

    // Tools
    ImageView saveButton;
    LinearLayout fontLayoutButton;
    LinearLayout colorLayoutButton;
    LinearLayout styleLayoutButton;
    LinearLayout boldFontLayoutButton;
    ImageView fontIcon;
    ImageView colorIcon;
    ImageView styleIcon;
    ImageView boldFontIcon;
    LinearLayout allLayout;
    LinearLayout fontLayout;
    LinearLayout colorLayout;
    LinearLayout textStyleLayout;
    private String tag = this.getClass()
            .getSimpleName();

    /**
     * Initial text size, 30. The size seek bar writes progress + 5, so progress 25 gives this same
     * value.
     */
    private int textSize = 0x1e;
    /**
     * Shadow offset, used for both x and y in setShadowLayer. The XY seek bar maps its progress to
     * the range starting at -10.
     */
    private int shadowOffset = 0x0;
    /**
     * Shadow blur radius passed to setShadowLayer. onCreate raises it to 10 before the sticker's
     * first shadow is set.
     */
    private int shadowRadius = 0x0;
    /**
     * Picks which color field a gallery click writes. Only textColor is painted, so while this is
     * false a click moves the highlight but leaves the sticker's color as it was.
     */
    private boolean useFirstColor = true;
    private boolean useDefaultColors = true;
    /**
     * Typeface style constant (NORMAL, BOLD, ITALIC or BOLD_ITALIC) last chosen with the radios or
     * reset by the text close button.
     */
    private int styleIndex = Typeface.NORMAL;
    /**
     * Mirror of the radio selection that checkTextStyleRadio reads. Each radio handler sets at
     * most one of the three flags to true.
     */
    boolean isBold = false;
    boolean isBoldItalic = false;
    boolean isItalic = false;
    /**
     * One ToggleFlag per font asset path, where enabled marks the highlighted cell. Gallery
     * positions index this list, so its order has to match what the adapter received through
     * setFonts.
     */
    ArrayList<ToggleFlag> fontItems = new ArrayList<>();
    /**
     * Text and shadow colors are built from the same array but kept in separate lists, so each
     * gallery keeps its own highlight.
     */
    ArrayList<NamedFlag> colorItems = new ArrayList<>();
    ArrayList<NamedFlag> shadowColorItems = new ArrayList<>();
    private boolean showTextMode = true;
    /**
     * When true, back opens the save dialog. Deleting the sticker, or leaving the first text entry
     * by cancel or back, clears it so the screen closes directly.
     */
    private boolean confirmOnBack = true;
    /**
     * Clears every flag before setting the clicked one, so exactly one font stays highlighted.
     */
    AdapterView.OnItemClickListener fontItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            for (int i = 0; i < fontItems.size(); i++) {
                fontItems.get(i).enabled = false;
            }
            fontItems.get(position).enabled = true;
            fontAdapter.setFonts(fontItems);
            // The font file is read from assets on every click; the choice only sticks if the font
            // tick button copies it into savedTypeface.
            currentTypeface = Typeface
                    .createFromAsset(getActivity().getAssets(), fontAdapter.getFont(position).name);
            textSticker.setTypeface(currentTypeface);
            textSticker.updateLayout();
            stickerView.updateSticker(textSticker);
            stickerView.invalidate();
        }
    };

    /**
     * Clears every flag before setting the clicked one, so exactly one text color stays
     * highlighted.
     */
    AdapterView.OnItemClickListener colorItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Log.i("check", "in textcolor text" + position);
            for (int j = 0; j < colorItems.size(); j++) {
                colorItems.get(j).enabled = false;
            }
            colorItems.get(position).enabled = true;
            colorAdapter.setColors(colorItems);
            // For example, clicking position 3 while useFirstColor is true stores that entry's
            // color string in textColor, which is parsed and painted just below.
            if (useFirstColor) {
                textColor = colorAdapter.getColor(position).color;
            } else {
                textColorAlt = colorAdapter.getColor(position).color;
            }
            textSticker.setTextColor(Color.parseColor(textColor));
            textSticker.updateLayout();
            stickerView.updateSticker(textSticker);
            stickerView.invalidate();
            // setTextColor also replaces the paint's alpha. The view draws only after this handler
            // returns, so the seek bar opacity set below is the one shown.
            textSticker.setAlpha(textOpacitySeekBar.getProgress());
        }
    };

    AdapterView.OnItemClickListener shadowColorItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The shadow gallery has its own items, so the text color highlight stays put.
            for (int j = 0; j < shadowColorItems.size(); j++) {
                shadowColorItems.get(j).enabled = false;
            }
            shadowColorItems.get(position).enabled = true;
            shadowColorAdapter.setColors(shadowColorItems);
            shadowColor = shadowColorAdapter.getColor(position).color;
            // Reuses the current radius and offset so only the color changes. With the defaults,
            // radius 10 and offset 0, the shadow sits right under the text and is blurred.
            textSticker
                    .setShadowLayer(shadowRadius, shadowOffset, shadowOffset, Color.parseColor(shadowColor));
            textSticker.updateLayout();
            stickerView.updateSticker(textSticker);
            stickerView.invalidate();
        }
    };

    /**
     * One listener serves all four seek bars and picks the branch by view id. It ignores fromUser,
     * so a setProgress call from code runs the same branch whenever the value changes.
     */
    SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            switch (seekBar.getId()) {
                case R.id.seekBar:
                    textSize = progress + 5;
                    textSticker.setTextSize(textSize);
                    // Line spacing is set again on every size change, so it is in place before
                    // updateLayout measures the text.
                    textSticker.setLineSpacing(20);
                    textSticker.updateLayout();
                    stickerView.updateSticker(textSticker);
                    stickerView.invalidate();
                    break;

                case R.id.shadowRadiosSeekBar:
                    // Integer division coarsens the bar: progress 37 becomes radius 7, and
                    // progress 0 to 4 all give radius 0, which is no shadow.
                    progress = progress / 5;
                    shadowRadius = progress;
                    textSticker.setShadowLayer(shadowRadius, shadowOffset, shadowOffset,
                            Color.parseColor(shadowColor));
                    textSticker.updateLayout();
                    stickerView.updateSticker(textSticker);
                    stickerView.invalidate();
                    break;

                case R.id.shadwoXYSeekBar:
                    progress = progress / 5;
                    // Progress is divided by 5 and then shifted by 10, so the offset can go
                    // negative. Progress 50 gives offset 0, progress 0 gives -10 and progress 100
                    // gives +10.
                    shadowOffset = progress - 10;
                    textSticker.setShadowLayer(shadowRadius, shadowOffset, shadowOffset,
                            Color.parseColor(shadowColor));
                    textSticker.updateLayout();
                    stickerView.updateSticker(textSticker);
                    stickerView.invalidate();
                    break;

                case R.id.textOpacitySeekBar:
                    try {
                        // Progress is used directly as the alpha. The dialog sets the bar's
                        // maximum to 255, so the full range runs from fully transparent to opaque.
                        textSticker.setAlpha(progress);
                        textSticker.updateLayout();
                        stickerView.updateSticker(textSticker);
                        stickerView.invalidate();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                    break;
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
     * One handler serves the save area and every panel button. Each click first runs the ad hooks
     * and the counter preference. Without storage permission it only requests it and drops the
     * click, so the user has to tap again once permission is granted. The buttons compared in the
     * trailing if blocks belong to different panels, so only one branch acts on a given view.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleExitAds();
            rotateAd();

            try {
                AppUtils.putIntPreference(getActivity(), "Common_Counter", 0);
                AppUtils.incrementCommonCounter(getActivity());
            } catch (Exception e) {
                Logger.logException(e);
            }

            boolean permissionRequested = false;
            if (!hasStoragePermission()) {
                requestStoragePermission(AppConstants.STORAGE_PERMISSION_REQUEST);
                permissionRequested = true;
            }

            if (!permissionRequested) {
                if(v == saveLayout) {
                    // The sticker view is locked before mainFrame is drawn into a bitmap.
                    stickerView.setLocked(true);
                    Bitmap bitmap = AppUtils.captureLayout(mainFrame);
                    String textImagePath = AppUtils.saveTempImage(getActivity(), bitmap,
                            String.valueOf(LocalBaseActivity.imageArray.size()));
                    Intent intent = new Intent();
                    intent.putExtra("text_path", textImagePath);

                    // The result is set and the activity finishes only inside the ad-closed
                    // callback, so the screen stays open until processDirectAd calls it.
                    processDirectAd(getActivity(), new OnAdClosedListener() {
                        @Override
                        public void onAdClosed() {
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });

                } else if(v == fontLayoutButton) {
                    showFontTools();

                } else if(v == colorLayoutButton) {
                    showColorTools();

                } else if(v == styleLayoutButton) {
                    showTextStyleTools();

                } else if(v == boldFontLayoutButton) {
                    showTextFormatTools();

                } else if(v == fontTickButton) {
                    // Tick keeps the font chosen in the gallery; close below restores
                    // savedTypeface, which showFontTools stored when the panel opened.
                    savedTypeface = currentTypeface;
                    saveButton.setVisibility(View.VISIBLE);
                    hideView(allLayout);
                    hideView(fontLayout);
                    showView(mainToolsLayout);

                } else if(v == fontCloseButton) {
                    saveButton.setVisibility(View.VISIBLE);
                    hideView(allLayout);
                    hideView(fontLayout);
                    showView(mainToolsLayout);
                    currentTypeface = savedTypeface;
                    textSticker.setTypeface(savedTypeface);
                    textSticker.updateLayout();
                    stickerView.updateSticker(textSticker);
                    stickerView.invalidate();

                }

                // Commits the working color so that a later color close restores this one instead
                // of the earlier choice.
                if (v == colorTickButton) {
                    savedTextColor = textColor;
                    saveButton.setVisibility(View.VISIBLE);
                    hideView(allLayout);
                    hideView(colorLayout);
                    showView(mainToolsLayout);

                }
                if (v == colorCloseButton) {
                    saveButton.setVisibility(View.VISIBLE);
                    hideView(allLayout);
                    hideView(colorLayout);
                    showView(mainToolsLayout);
                    textSticker.setTextColor(Color.parseColor(savedTextColor));
                    // setTextColor also replaces the paint's alpha. The view draws only after this
                    // handler returns, when the seek bar value set back below is in place, so full
                    // alpha is never shown and the text keeps its chosen opacity.
                    textSticker.setAlpha(255);
                    textSticker.updateLayout();
                    stickerView.updateSticker(textSticker);
                    stickerView.invalidate();
                    textSticker.setAlpha(textOpacitySeekBar.getProgress() );
                }
                if (v == shadowCloseButton) {
                    saveButton.setVisibility(View.VISIBLE);
                    hideView(allLayout);
                    hideView(textStyleLayout);
                    showView(mainToolsLayout);
                    shadowRadius = 10;
                    shadowOffset = 50;
                    shadowOffset = 50;
                    // Only the last assignments take effect, leaving radius 10 and offset 0, the
                    // same values onCreate starts with.
                    shadowOffset = 0;
                    shadowRadius = 10;
                    // The working shadow color goes back to the committed one, so the next shadow
                    // seek bar move paints the restored color.
                    shadowColor = savedShadowColor;
                    textSticker.setShadowLayer(shadowRadius, shadowOffset, shadowOffset,
                            Color.parseColor(savedShadowColor));
                    textSticker.updateLayout();
                    stickerView.updateSticker(textSticker);
                    stickerView.invalidate();
                }
                if (v == shadowTickButton) {
                    savedShadowColor = shadowColor;
                    saveButton.setVisibility(View.VISIBLE);
                    hideView(allLayout);
                    hideView(textStyleLayout);
                    showView(mainToolsLayout);
                }
                // Resets the style radios to Normal and rebuilds the typeface with NORMAL from
                // currentTypeface. The exception is when the sticker's typeface compares equal to
                // a freshly loaded OpenSans-Regular asset, in which case that asset font is set
                // instead.
                if (v == textCloseButton) {
                    saveButton.setVisibility(View.VISIBLE);
                    hideView(allLayout);
                    hideView(textFormatLayout);
                    showView(mainToolsLayout);
                    clearTextStyleRadios();
                    isBold = false;
                    isItalic = false;
                    isBoldItalic = false;
                    checkTextStyleRadio();
                    styleIndex = Typeface.NORMAL;
                    Typeface customFont = Typeface.createFromAsset(getActivity().getAssets(),  "fonts/OpenSans-Regular.ttf");
                    Log.e(tag, "onClick: ----"+textSticker.getTypeface());


                    if (textSticker.getTypeface().equals(customFont)) {
                        textSticker.setTypeface(customFont);
                    } else {
                        textTypeface = Typeface.create(currentTypeface, styleIndex);
                        textSticker.setTypeface(textTypeface);
                    }
                    textSticker.updateLayout();
                    stickerView.updateSticker(textSticker);
                    stickerView.invalidate();




                }

                // Keeps whatever style the radios applied; nothing is reverted.
                if (v == textTickButton) {
                    saveButton.setVisibility(View.VISIBLE);
                    hideView(allLayout);
                    hideView(textFormatLayout);
                    showView(mainToolsLayout);
                }
            }
        }
    };
    /**
     * Style used when dialog text is confirmed, so confirming text resets the sticker to the plain
     * style of currentTypeface whatever radio is checked.
     */
    private int defaultStyle = Typeface.NORMAL;
    /**
     * Only deletion and double tap react. The other callbacks are empty.
     */
    StickerView.StickerViewListener stickerListener = new StickerView.StickerViewListener() {
        @Override
        public void onStickerAdded(StickerItem stickerItem) {

        }

        @Override
        public void onStickerClicked(StickerItem stickerItem) {

        }

        @Override
        public void onStickerDeleted(StickerItem stickerItem) {
            // With confirmation cleared, the back handler goes straight to processDirectAd and
            // finishes, skipping the save dialog.
            confirmOnBack = false;
            onBackPressed();
        }

        @Override
        public void onStickerDragFinished(StickerItem stickerItem) {

        }

        @Override
        public void onStickerZoomFinished(StickerItem stickerItem) {

        }

        @Override
        public void onStickerFlipped(StickerItem stickerItem) {

        }

        @Override
        public void onStickerRotated(StickerItem stickerItem) {

        }

        @Override
        public void onStickerTouchedDown(StickerItem stickerItem) {

        }

        @Override
        public void onStickerDoubleTapped(StickerItem stickerItem) {
            // Edit mode prefills the confirmed text. Until some text has been confirmed, a double
            // tap starts a fresh entry.
            if (stickerText != null && !stickerText.isEmpty()) {
                showTextInputDialog(stickerView, false, stickerText);
            } else {
                showTextInputDialog(stickerView, true, "");
            }
        }
    };
    /**
     * Passes each event to the sticker view's own onTouchEvent, then hides the tool area while a
     * finger is down or moving and shows it again on lift. ACTION_MASK strips the pointer index,
     * and ACTION_POINTER_UP does not match ACTION_UP, so the panel comes back only when the last
     * finger lifts. Returning true consumes every event.
     */
    View.OnTouchListener stickerTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v == stickerView) {
                v.onTouchEvent(event);
                switch(event.getAction() & MotionEvent.ACTION_MASK){
                    case MotionEvent.ACTION_DOWN:
                        hideAllView(v);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        hideAllView(v);
                        break;
                    case MotionEvent.ACTION_UP:
                        showAllView(v);
                        break;
                }
                return true;
            }
            return true;
        }
    };

    /**
     * The panel openers hide the save button and the main tools. Every matching tick or close
     * button shows them again.
     */
    private void showTextFormatTools() {
        saveButton.setVisibility(View.GONE);
        showView(allLayout);
        showView(textFormatLayout);
        hideView(mainToolsLayout);

    }

    private void showTextStyleTools() {
        saveButton.setVisibility(View.GONE);
        showView(allLayout);
        showView(textStyleLayout);
        hideView(mainToolsLayout);

    }

    private void showColorTools() {
        saveButton.setVisibility(View.GONE);
        showView(allLayout);
        showView(colorLayout);
        hideView(mainToolsLayout);

    }

    private void showFontTools() {
        // The snapshot lets the close button undo any fonts tried while this panel is open.
        savedTypeface = currentTypeface;

        showView(allLayout);
        showView(fontLayout);
        hideView(mainToolsLayout);
        saveButton.setVisibility(View.GONE);
    }

    /**
     * Dismisses the dialog only if it is showing, then cancels it and drops the reference, so
     * calling this again does nothing. Exceptions are printed, not thrown.
     */
    private void dismissProgressDialog() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                progressDialog.cancel();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows a full-screen text dialog that cannot be cancelled by default. isNewSticker chooses
     * between a hint and prefilled text, chooses whether a keyboard confirm adds or updates the
     * sticker, and decides whether cancel or back leaves the screen. The keyboard done action and
     * the done button both confirm the text, using slightly different sticker view calls.
     */
    private void showTextInputDialog(final StickerView stickerView, final boolean isNewSticker, String text) {
        dismissProgressDialog();
        try {
            final Dialog dialog = new Dialog(getActivity(), R.style.MyAlertDialogStyle);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.entertext_dialog);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Keeps the keyboard open as soon as the dialog appears.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setAttributes(lp);
            // Touches outside and the default back behavior no longer close it. Back is handled by
            // the key listener set below.
            dialog.setCancelable(false);
            ImageView cancelBtn = dialog.findViewById(R.id.cancel);
            ImageView doneBtn = dialog.findViewById(R.id.done);
            final EditText editText = dialog.findViewById(R.id.text);
            if (isNewSticker) {
                editText.setHint("Start Typing");
            } else {
                editText.setText(text);
                // Places the cursor after the last character, for example at 5 for "Hello".
                editText.setSelection(text.length(), text.length());
            }

            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        try {
                            // Empty input shows a toast and leaves the dialog open.
                            if (!editText.getText().toString().equals("")) {
                                try {
                                    stickerText = editText.getText().toString();
                                    textSticker.setText(stickerText);
                                    // Confirming resets the color to black and the alpha to 255.
                                    // Earlier color and opacity choices are replaced, while the
                                    // galleries keep their highlights.
                                    textSticker.setTextColor(Color.BLACK);
                                    textTypeface = Typeface.create(currentTypeface, defaultStyle);
                                    textSticker.setTypeface(textTypeface);
                                    textSticker.setAlpha(255);
                                    textSticker.updateLayout();
                                    stickerView.setConstrained(true);
                                    stickerView.unselectAll();
                                    // The keyboard done action adds the sticker only for a new
                                    // sticker; the done button below adds it through
                                    // setCurrentSticker(textSticker, 0x7).
                                    if (isNewSticker) {
                                        stickerView.addSticker(textSticker);
                                    } else {
                                        stickerView.updateSticker(textSticker);
                                    }
                                    stickerView.setCurrentSticker(textSticker);
                                    stickerView.invalidate();
                                    // The maximum is set before the progress so 255 is not clamped
                                    // to an older, smaller maximum. Because the value changes, the
                                    // seek bar listener also applies alpha 255 again.
                                    textOpacitySeekBar.setMax(255);
                                    textOpacitySeekBar.setProgress(255);
                                    stickerView.setVisibility(View.VISIBLE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (dialog != null)
                                    dialog.dismiss();

                            } else {
                                Toast.makeText(getActivity(), "Please Enter Text", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                    return false;
                }
            });

            // Confirms the same way as the keyboard action and also runs the ad hooks. It always
            // goes through setCurrentSticker, whether the sticker is new or edited.
            doneBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleExitAds();
                    rotateAd();

                    try {
                        if (!editText.getText().toString().equals("")) {

                            try {
                                stickerText = editText.getText().toString();
                                textSticker.setText(stickerText);
                                textSticker.setTextColor(Color.BLACK);

                                textTypeface = Typeface.create(currentTypeface, defaultStyle);
                                textSticker.setTypeface(textTypeface);
                                textSticker.setAlpha(255);
                                textSticker.updateLayout();
                                stickerView.unselectAll();
                                stickerView.setCurrentSticker(textSticker, 0x7);
                                stickerView.setCurrentSticker(textSticker);
                                stickerView.setConstrained(true);
                                stickerView.invalidate();
                                textOpacitySeekBar.setMax(255);
                                textOpacitySeekBar.setProgress(255);
                                stickerView.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        } else {
                            Toast.makeText(getActivity(), "Please Enter Text", Toast.LENGTH_SHORT)
                                    .show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // In edit mode, cancel only closes the dialog and the sticker keeps its earlier text.
            // From the first entry it leaves the screen.
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleExitAds();
                    rotateAd();

                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (isNewSticker) {
                            confirmOnBack = false;
                            // Goes to this class's onBackPressed, which now skips the save dialog
                            // because confirmOnBack was just cleared.
                            getActivity().onBackPressed();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Reacts only on key up so a single back press is handled once; like cancel, it
                    // leaves the screen only from the first text entry.
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                        Log.i("Check", "onKey Back listener is working!!!");
                        dialog.dismiss();
                        if (isNewSticker) {
                            confirmOnBack = false;
                            getActivity().onBackPressed();
                        }
                        return true;
                    }
                    return false;
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unchecks all four radios so that checkTextStyleRadio can check exactly one.
     */
    private void clearTextStyleRadios() {
        radioNormal.setChecked(false);
        radioBold.setChecked(false);
        radioBoldItalic.setChecked(false);
        radioItalic.setChecked(false);

    }

    /**
     * Checks in the order bold, italic, bold italic, and falls back to Normal when no flag is set.
     */
    private void checkTextStyleRadio() {
        if (isBold) {
            radioBold.setChecked(true);
        } else if (isItalic) {
            radioItalic.setChecked(true);
        } else if (isBoldItalic) {
            radioBoldItalic.setChecked(true);
        } else {
            radioNormal.setChecked(true);
        }
    }

    /**
     * One params object, centered, is applied to the frame, the photo view and the sticker view,
     * so all three share the same size and position.
     */
    public void setCanvasSize(int canvasWidth, int canvasHeight) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(canvasWidth, canvasHeight);
        layoutParams.gravity = Gravity.CENTER;
        mainFrame.setLayoutParams(layoutParams);
        stickerImage.setLayoutParams(layoutParams);
        stickerView.setLayoutParams(layoutParams);
    }

    /**
     * Finds the largest size with the photo's aspect ratio that fits the measured view. For a
     * 1080x1500 view and a 2000x1000 image, ratioHeight 1.5 is above ratioWidth 0.54, so the width
     * stays 1080 and the height becomes 1080*1000/2000 = 540. The view must already be measured
     * and hold a drawable.
     */
    public void fitStickerToView(ImageView imageView) {
        int ivHeight = imageView.getMeasuredHeight();
        int ivWidth = imageView.getMeasuredWidth();
        int imageHeight = imageView.getDrawable().getIntrinsicHeight();
        int imageWidth = imageView.getDrawable().getIntrinsicWidth();

        float ratioHeight = (float) ivHeight / imageHeight;
        float ratioWidth = (float) ivWidth / imageWidth;

        int newWidth = ivWidth;
        int newHeight = ivHeight;

        if(ratioHeight <= ratioWidth) {
            // Adjust Width and Height
            newHeight = ivHeight;
            // For example, a 1000x2000 image in a 1080x1500 view gives ratioHeight 0.75 and
            // ratioWidth 1.08, so the height stays 1500 and the width becomes 1500*1000/2000 =
            // 750.
            newWidth = (newHeight * imageWidth) / imageHeight;
        } else {
            // Adjust Width and Height
            newWidth = ivWidth;
            newHeight = (newWidth * imageHeight) / imageWidth;
        }

        Logger.log(tag, "New Width => "+newWidth+" Height => "+newHeight);
        setCanvasSize(newWidth,newHeight);

        setProgress(false, getResources().getColor(R.color.colorPrimary));
    }

    public void applyTextColors(String primaryColor, String whiteColor) {

    }

    /**
     * INVISIBLE keeps the tool area's space, so the layout does not shift while a sticker is
     * dragged, as it would with GONE.
     */
    public void hideAllView(View v) {
        allLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Fades the view to transparent over 100 ms and only then sets GONE. On older API levels it is
     * removed at once without animation.
     */
    public void hideView(final View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.animate()
                    .alpha(0.0f)
                    .setDuration(100)
                    .setListener(new AnimatorListenerAdapter() {
                        public void onAnimationEnd(Animator animator) {
                            super.onAnimationEnd(animator);
                            view.setVisibility(View.GONE);
                        }
                    });
        } else {
            view.setVisibility(View.GONE);
        }

    }

    /**
     * Offers three choices: close goes back to editing, save captures and returns the image like
     * the save area does, and exit finishes without a result once the ad callback runs.
     */
    public void showSaveDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_save_change, null);
            ((TextView) dialogView.findViewById(R.id.tvTitleText)).setTypeface(AppUtils.loadCustomTypeface(getActivity()));
            ImageView closeDialogButton = dialogView.findViewById(R.id.iv_close_dialog);
            TextView saveText = dialogView.findViewById(R.id.txt_save);
            TextView exitText = dialogView.findViewById(R.id.txt_exit);
            dialog.setContentView(dialogView);
            if (dialog != null) {
                dialog.show();
            }
            closeDialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleExitAds();
                    rotateAd();

                    dialog.dismiss();
                }
            });
            saveText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleExitAds();
                    rotateAd();

                    dialog.dismiss();
                    stickerView.setLocked(true);
                    Bitmap bitmap = AppUtils.captureLayout(mainFrame);
                    String textImagePath = AppUtils.saveTempImage(getActivity(), bitmap,
                            String.valueOf(LocalBaseActivity.imageArray.size()));
                    Intent intent = new Intent();
                    intent.putExtra("text_path", textImagePath);
                    processDirectAd(getActivity(), new OnAdClosedListener() {
                        @Override
                        public void onAdClosed() {
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                }
            });
            exitText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleExitAds();
                    rotateAd();

                    dialog.dismiss();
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
     * Asks before leaving unless a delete or a first-entry cancel already cleared confirmOnBack.
     */
    @Override
    public void onBackPressed() {
        if (confirmOnBack)
            showSaveDialog();
        else {
            processDirectAd(getActivity(), new OnAdClosedListener() {
                @Override
                public void onAdClosed() {
                    getActivity().finish();
                }
            });
        }
    }

    /**
     * Order matters: the sticker view, buttons, lists and adapters are prepared first, and the
     * starting colors and font are read from adapter position 0, with text colors also at position
     * 1, so those entries have to exist. The sticker is created after all handlers are in place,
     * and the text dialog opens last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        imageLoader2 = ImageLoader.getInstance();
        stickerImage = findViewById(R.id.img_sticker);

        Intent intent = getIntent();
        imagePath = intent.getStringExtra(AppConstants.EXTRA_IMAGE_PATH);
        Log.e(tag, "onCreate: ---- "+ imagePath);
        // Loading is asynchronous. On success the bitmap is shown, and fitting waits 1000 ms so
        // the image view has time to be measured first.
        if (intent.hasExtra(AppConstants.EXTRA_IMAGE_PATH)) {
            imagePath = intent.getStringExtra(AppConstants.EXTRA_IMAGE_PATH);
            imageLoader2.loadImage(imagePath, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    stickerImage.setImageBitmap(bitmap);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fitStickerToView(stickerImage);
                        }
                    },1000);


                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }


            });

        }


        stickerView = findViewById(R.id.sticker_view);
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        stickerView.configure();
        stickerView.setStickerListener(stickerListener);
        stickerView.setOnTouchListener(stickerTouchListener);

        mainToolsLayout = findViewById(R.id.ll_text_main);
        fontCloseButton = findViewById(R.id.im_font_close);
        fontTickButton = findViewById(R.id.im_font_tick);
        colorTickButton = findViewById(R.id.im_col_tick);
        colorCloseButton = findViewById(R.id.im_col_close);
        shadowTickButton = findViewById(R.id.im_shadow_tick);
        shadowCloseButton = findViewById(R.id.im_shadow_close);
        textTickButton = findViewById(R.id.im_text_tick);
        textCloseButton = findViewById(R.id.im_text_close);

        textCloseButton.setOnClickListener(buttonClickListener);
        textTickButton.setOnClickListener(buttonClickListener);
        shadowCloseButton.setOnClickListener(buttonClickListener);
        shadowTickButton.setOnClickListener(buttonClickListener);
        fontCloseButton.setOnClickListener(buttonClickListener);
        fontTickButton.setOnClickListener(buttonClickListener);
        colorTickButton.setOnClickListener(buttonClickListener);
        colorCloseButton.setOnClickListener(buttonClickListener);

        stickerImage = findViewById(R.id.img_sticker);
        mainFrame = findViewById(R.id.layout_main_frame);

        allLayout = findViewById(R.id.allLayout);
        saveButton = findViewById(R.id.img_save);
        saveLayout = findViewById(R.id.ll_img_save);
        fontIcon = findViewById(R.id.img_font);
        colorIcon = findViewById(R.id.img_textColor);
        styleIcon = findViewById(R.id.img_textStyle);

        textFormatLayout = findViewById(R.id.textFormatLayout);
        fontLayout = findViewById(R.id.fontLayout);
        colorLayout = findViewById(R.id.colorLayout);
        textStyleLayout = findViewById(R.id.textStyleLayout);
        boldFontIcon = findViewById(R.id.img_normal_bold_font);
        fontLayoutButton = findViewById(R.id.ll_img_font);
        colorLayoutButton = findViewById(R.id.ll_img_textColor);
        styleLayoutButton = findViewById(R.id.ll_img_textStyle);
        boldFontLayoutButton = findViewById(R.id.ll_img_normal_bold_font);

        saveLayout.setOnClickListener(buttonClickListener);
        fontLayoutButton.setOnClickListener(buttonClickListener);
        colorLayoutButton.setOnClickListener(buttonClickListener);
        styleLayoutButton.setOnClickListener(buttonClickListener);
        boldFontLayoutButton.setOnClickListener(buttonClickListener);

        fontItems.clear();
        String[] fonts = getResources().getStringArray(R.array.FontFamily);
        for (int i = 0; i < fonts.length; i++) {
            fontItems.add(new ToggleFlag(fonts[i], false));
        }
        // fontItems is replaced by the list AppUtils.shuffle returns before position 0 is
        // highlighted and loaded, so the adapter and the first font both follow that order.
        fontItems = AppUtils.shuffle(fontItems);

        colorItems.clear();
        String[] colors = getResources().getStringArray(R.array.colorArray);
        for (int i = 0; i < colors.length; i++) {
            colorItems.add(new NamedFlag(colors[i], false));
            shadowColorItems.add(new NamedFlag(colors[i], false));
        }

        fontAdapter = new FontAdapter(getActivity());
        fontGallery = findViewById(R.id.fontGallery);
        fontGallery.setAdapter(fontAdapter);
        if (fontItems.size() > 0)fontItems.get(0).enabled = true;
        fontAdapter.setFonts(fontItems);
        fontGallery.setOnItemClickListener(fontItemClickListener);

        colorAdapter = new ColorAdapter2(getActivity());
        colorGallery = findViewById(R.id.colorGallery);
        colorGallery.setAdapter(colorAdapter);
        if (colorItems.size() > 0)colorItems.get(0).enabled = true;
        colorAdapter.setColors(colorItems);
        colorGallery.setOnItemClickListener(colorItemClickListener);
        // The starting color and its saved copy both come from position 0, so a close before any
        // pick restores the first color.
        textColor = colorAdapter.getColor(0).color;
        savedTextColor = textColor;
        textColorAlt = colorAdapter.getColor(1).color;

        shadowColorAdapter = new ColorAdapter2(getActivity());
        shadowColorGallery = findViewById(R.id.shadowcolorGallery);
        shadowColorGallery.setAdapter(shadowColorAdapter);
        if (shadowColorItems.size() > 0)shadowColorItems.get(0).enabled = true;
        shadowColorAdapter.setColors(shadowColorItems);
        shadowColorGallery.setOnItemClickListener(shadowColorItemClickListener);
        // The shadow starts with the same string as the first text color, taken from colorItems
        // rather than shadowColorItems, which were built from the same array.
        shadowColor = colorItems.get(0).color;
        savedShadowColor = shadowColor;

        // The initial font is the asset named by the first entry, and savedTypeface matches it, so
        // closing the font panel before any pick keeps that font.
        currentTypeface = Typeface.createFromAsset(getActivity().getAssets(),
                fontAdapter.getFont(0).name);
        savedTypeface = currentTypeface;

        textSizeSeekBar = findViewById(R.id.seekBar);
        textSizeSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        textOpacitySeekBar = findViewById(R.id.textOpacitySeekBar);
        textOpacitySeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        shadowXYSeekBar = findViewById(R.id.shadwoXYSeekBar);
        shadowXYSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        shadowRadiusSeekBar = findViewById(R.id.shadowRadiosSeekBar);
        shadowRadiusSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        shadowRadius = 10;

        try {
            int c = getResources().getColor(R.color.white);
            saveButton.setColorFilter(c, PorterDuff.Mode.MULTIPLY);
            boldFontIcon.setColorFilter(c, PorterDuff.Mode.MULTIPLY);
            colorIcon.setColorFilter(c, PorterDuff.Mode.MULTIPLY);
            styleIcon.setColorFilter(c, PorterDuff.Mode.MULTIPLY);
            fontIcon.setColorFilter(c, PorterDuff.Mode.MULTIPLY);

        } catch (Exception e) {
            Logger.logException(e);
        }
        try {
            if (useDefaultColors) {
                applyTextColors(textColor, textColor);
            } else {
                applyTextColors(textColor, textColorAlt);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Starts with Normal checked, matching styleIndex and the NORMAL style the dialog applies.
        radioNormal = findViewById(R.id.radio_normal);
        radioBold = findViewById(R.id.radio_bold);
        radioItalic = findViewById(R.id.radio_italic);
        radioBoldItalic = findViewById(R.id.radio_boldItalic);
        radioNormal.setChecked(true);
        radioBold.setChecked(false);
        radioItalic.setChecked(false);
        radioBoldItalic.setChecked(false);

        // Each radio handler sets one flag, checks its radio again through checkTextStyleRadio and
        // derives the styled typeface from currentTypeface. As a result the style stays on top of
        // the chosen font rather than replacing it.
        radioNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearTextStyleRadios();
                isBold = false;
                isItalic = false;
                isBoldItalic = false;
                checkTextStyleRadio();
                styleIndex = Typeface.NORMAL;
                textTypeface = Typeface.create(currentTypeface, styleIndex);
                textSticker.setTypeface(textTypeface);
                textSticker.updateLayout();
                stickerView.updateSticker(textSticker);
                stickerView.invalidate();
            }
        });

        radioBold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearTextStyleRadios();
                isBold = true;
                isItalic = false;
                isBoldItalic = false;
                checkTextStyleRadio();
                styleIndex = Typeface.BOLD;
                textTypeface = Typeface.create(currentTypeface, styleIndex);
                textSticker.setTypeface(textTypeface);
                textSticker.updateLayout();
                stickerView.updateSticker(textSticker);
                stickerView.invalidate();
            }
        });

        radioItalic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearTextStyleRadios();
                isItalic = true;
                isBold = false;
                isBoldItalic = false;
                checkTextStyleRadio();
                styleIndex = Typeface.ITALIC;
                textTypeface = Typeface.create(currentTypeface, styleIndex);
                textSticker.setTypeface(textTypeface);
                textSticker.updateLayout();
                stickerView.updateSticker(textSticker);
                stickerView.invalidate();
            }
        });

        radioBoldItalic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearTextStyleRadios();
                isBoldItalic = true;
                isBold = false;
                isItalic = false;
                checkTextStyleRadio();
                styleIndex = Typeface.BOLD_ITALIC;
                textTypeface = Typeface.create(currentTypeface, styleIndex);
                textSticker.setTypeface(textTypeface);
                textSticker.updateLayout();
                stickerView.updateSticker(textSticker);
                stickerView.invalidate();
            }
        });

        // The sticker starts with default text, black color, full alpha and the default shadow.
        // The dialog replaces the text on confirm, and the sticker is added to the view only then.
        textSticker = new TextSticker(this);
        textSticker.setDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.sticker_transparent_background));
        textSticker.setText("Piercing Photo Editor");
        textSticker.setTextColor(Color.BLACK);
        textSticker.setAlignment(Layout.Alignment.ALIGN_CENTER);
        textSticker.setAlpha(255);
        textSticker.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, Color.parseColor(shadowColor));
        textSticker.updateLayout();

        // The banner is set up only while a network connection is available.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            initBanner(R.id.adLayout);
        }

        // The screen opens straight into first text entry. Cancelling it leaves the activity,
        // because isNewSticker is true.
        showTextInputDialog(stickerView, true, "");

    }



    /**
     * Hides the banner and dismisses any progress dialog before the base class tears down.
     * Failures are logged so that super.onDestroy always runs.
     */
    @Override
    public void onDestroy() {
        try {
            hideBanner(true);

            if (progressDialog != null)
                progressDialog.dismiss();
        } catch (Exception e) {
            Logger.logException(e);
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Brings the tool area back after a drag by resetting only its visibility, with no fade.
     */
    public void showAllView(View v) {
        allLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Animates alpha back to 1 over 100 ms and sets VISIBLE when the animation ends. On older API
     * levels it shows the view at once.
     */
    public void showView(final View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.animate()
                    .alpha(1.0f)
                    .setDuration(100)
                    .setListener(new AnimatorListenerAdapter() {
                        public void onAnimationEnd(Animator animator) {
                            super.onAnimationEnd(animator);
                            view.setVisibility(View.VISIBLE);
                        }
                    });
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }
}
