/*
 * Robolectric tests for the text tool. Each test writes a 300 by 200 light-grey photo to the cache
 * and clears both history lists. startText opens TextActivity on it, waits for its image and lets
 * the text dialog appear, and enterText submits a string. render draws the sticker view into a
 * bitmap so each change can be compared pixel by pixel. The tests cover returning text to
 * DashActivity as a new history entry, each font, colour, opacity, shadow and style control
 * changing the drawing, closing a panel restoring the previous look, and the empty-text,
 * no-storage, cancel and back-key paths.
 */
package dhn.test.com.photosuit;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.dhn.piercing.photo.editor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;
import java.util.function.IntPredicate;

import dhn.test.android.model.ToggleFlag;
import dhn.test.android.stickerview.StickerView;
import dhn.test.android.util.AppConstants;
import dhn.test.android.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class TextActivityTest {

    /**
     * Pixel tests: OPAQUE_RED needs full alpha. A blended pixel with alpha 230, red 220 and green
     * 30 fails OPAQUE_RED but passes RED, which only needs some alpha and red above twice the
     * larger of green and blue.
     */
    private static final IntPredicate OPAQUE_RED = c -> Color.alpha(c) == 255 && Color.red(c) > 200
            && Color.green(c) < 110 && Color.blue(c) < 110;
    private static final IntPredicate RED = c -> Color.alpha(c) > 20 && Color.red(c) > 60
            && Color.red(c) > 2 * Math.max(Color.green(c), Color.blue(c));
    private static final IntPredicate BLUE = c -> Color.alpha(c) > 20 && Color.blue(c) > 60
            && Color.blue(c) > 2 * Color.red(c);

    private final Application app = RuntimeEnvironment.getApplication();
    private File photo;
    private TextActivity text;
    private StickerView stickerView;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Both history lists are static, so they are emptied before every test.
        LocalBaseActivity.imageArray.clear();
        LocalBaseActivity.imageArrayRedo.clear();
        photo = new File(app.getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.LTGRAY);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @After
    public void tearDown() {
        AppUtils.deleteRecursively(new File(AppConstants.APP_ROOT_PATH));
    }

    @Test
    public void textEnteredAndApplied_isTheEditorsNewestHistoryEntry() throws Exception {
        Intent dashIntent = new Intent(app, DashActivity.class).putExtra("image_uri", photo.getAbsolutePath());
        DashActivity dash = Robolectric.buildActivity(DashActivity.class, dashIntent).setup().get();
        // DashActivity records the opened photo as its first history entry, which is the base the
        // text result is appended to.
        waitFor(() -> LocalBaseActivity.imageArray.size() == 1);

        dash.findViewById(R.id.im_Text).performClick();
        idle(0);
        ShadowActivity.IntentForResult started = shadowOf(dash).getNextStartedActivityForResult();
        // The same request code comes back with the result, since receiveResult reuses the started
        // intent's code.
        assertEquals(444, started.requestCode);
        startText(started.intent);
        enterText("Hello", false);
        text.findViewById(R.id.ll_img_save).performClick();
        assertTrue(text.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());

        // TextActivity's result is handed to DashActivity as the platform would after the text
        // screen finishes.
        shadowOf(dash).receiveResult(started.intent, shadowOf(text).getResultCode(), shadowOf(text).getResultIntent());
        String path = shadowOf(text).getResultIntent().getStringExtra("text_path");
        assertEquals(2, LocalBaseActivity.imageArray.size());
        assertEquals(path, LocalBaseActivity.imageArray.get(1));
        Bitmap saved = BitmapFactory.decodeFile(Uri.parse(path).getPath());
        // Light grey has red 204, so opaque pixels with red below 60 can only come from the drawn
        // text.
        assertTrue(count(saved, c -> Color.red(c) < 60 && Color.alpha(c) == 255) > 50);
        Bitmap first = BitmapFactory.decodeFile(Uri.parse(LocalBaseActivity.imageArray.get(0)).getPath());
        // The original photo has no such pixels, so the text was written into a new file and not
        // into the photo.
        assertEquals(0, count(first, c -> Color.red(c) < 60 && Color.alpha(c) == 255));
    }

    @Test
    public void fontColourOpacityShadowAndStyle_changeTheRenderedText() {
        startText(textIntent());
        enterText("Hello", true);
        Bitmap last = render();

        click(R.id.ll_img_font);
        pickRegularFont();
        last = assertChanged(last);
        click(R.id.im_font_tick);

        click(R.id.ll_img_textColor);
        pick(R.id.colorGallery, 2);
        last = assertChanged(last);
        // The third colour of the gallery gives fully opaque red text.
        assertTrue(count(last, OPAQUE_RED) > 50);
        this.<SeekBar>view(R.id.textOpacitySeekBar).setProgress(90);
        last = assertChanged(last);
        // After the opacity change, no fully opaque red remains, but partly transparent red still
        // does.
        assertEquals(0, count(last, OPAQUE_RED));
        assertTrue(count(last, RED) > 50);
        click(R.id.im_col_tick);

        click(R.id.ll_img_textStyle);
        pick(R.id.shadowcolorGallery, 6);
        this.<SeekBar>view(R.id.shadwoXYSeekBar).setProgress(100);
        last = assertChanged(last);
        // With the sixth shadow colour and the offset bar at 100, a blue shadow shows beside the
        // text.
        assertTrue(count(last, BLUE) > 50);
        this.<SeekBar>view(R.id.shadowRadiosSeekBar).setProgress(0);
        last = assertChanged(last);
        click(R.id.im_shadow_tick);

        click(R.id.ll_img_normal_bold_font);
        // Bold, italic and bold-italic must each render differently from the style before.
        for (int radio : new int[]{R.id.radio_bold, R.id.radio_italic, R.id.radio_boldItalic}) {
            click(radio);
            last = assertChanged(last);
        }
        this.<SeekBar>view(R.id.seekBar).setProgress(10);
        assertChanged(last);
    }

    @Test
    public void closingAPanel_restoresWhatWasThereBefore() {
        startText(textIntent());
        enterText("Hello", false);
        Bitmap before = render();
        click(R.id.ll_img_normal_bold_font);
        click(R.id.radio_bold);
        Bitmap bold = render();
        click(R.id.im_text_close);
        // Closing the style panel undoes the bold that was tried in it.
        assertTrue(render().sameAs(before));

        click(R.id.ll_img_font);
        pickRegularFont();
        click(R.id.im_font_close);
        assertTrue(render().sameAs(before));
        // The next style change builds on the restored font, not on the cancelled one.
        click(R.id.ll_img_normal_bold_font);
        click(R.id.radio_bold);
        assertTrue(render().sameAs(bold));
        click(R.id.im_text_close);

        click(R.id.ll_img_textColor);
        pick(R.id.colorGallery, 2);
        click(R.id.im_col_close);
        assertTrue(render().sameAs(before));

        click(R.id.ll_img_textStyle);
        pick(R.id.shadowcolorGallery, 2);
        this.<SeekBar>view(R.id.shadwoXYSeekBar).setProgress(100);
        click(R.id.im_shadow_close);
        assertTrue(render().sameAs(before));
        // Moving a shadow bar afterwards keeps the restored shadow colour.
        click(R.id.ll_img_textStyle);
        this.<SeekBar>view(R.id.shadwoXYSeekBar).setProgress(90);
        // No red pixels after moving the offset, so the cancelled shadow colour did not return.
        assertEquals(0, count(render(), RED));
    }

    @Test
    public void noTextOrNoStorage_returnsNothing() {
        startText(textIntent());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Done with an empty field shows a toast and leaves the dialog open.
        dialog.findViewById(R.id.done).performClick();
        assertEquals("Please Enter Text", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        enterText("Hello", false);

        // Without write permission, saving asks for it instead of finishing.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.ll_img_save);
        assertFalse(text.isFinishing());
        assertNotNull(shadowOf(text).getLastRequestedPermission());

        startText(textIntent());
        // Cancel on a fresh text screen's dialog ends the screen with RESULT_CANCELED.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertTrue(text.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(text).getResultCode());
    }

    @Test
    public void backInTheDialogOfADoubleTappedText_keepsTheScreenAndTheText() {
        startText(textIntent());
        enterText("Hello", false);
        Bitmap before = render();
        // The centre of the text sticker in view coordinates, so both taps land on it.
        float[] middle = {stickerView.getCurrentSticker().getWidth() / 2f, stickerView.getCurrentSticker().getHeight() / 2f};
        stickerView.getCurrentSticker().getMatrix().mapPoints(middle);
        // Two down-up pairs at the same point form the double tap that reopens the text dialog.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            stickerView.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, middle[0], middle[1], 0));
        }

        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("Hello", ((EditText) edit.findViewById(R.id.text)).getText().toString());
        // Back closes only the dialog; the screen stays open and the rendering is unchanged.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(300);
        assertFalse(edit.isShowing());
        assertFalse(text.isFinishing());
        assertTrue(render().sameAs(before));
    }

    private Intent textIntent() {
        return new Intent(app, TextActivity.class).putExtra(AppConstants.EXTRA_IMAGE_PATH, "file://" + photo.getAbsolutePath());
    }

    private void startText(Intent intent) {
        text = Robolectric.buildActivity(TextActivity.class, intent).setup().get();
        stickerView = text.findViewById(R.id.sticker_view);
        ImageView image = text.findViewById(R.id.img_sticker);
        waitFor(() -> image.getDrawable() != null);
        // Advances the clock 1100 ms so delayed setup work, such as showing the text dialog, has
        // run.
        idle(1100);
    }

    private void enterText(String value, boolean keyboardDone) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.text);
        field.setText(value);
        if (keyboardDone) {
            // Submits with the keyboard's done action when asked, or with the dialog's done button
            // otherwise.
            field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        } else {
            dialog.findViewById(R.id.done).performClick();
        }
        assertFalse(dialog.isShowing());
        idle(0);
    }

    private <T extends android.view.View> T view(int id) {
        return text.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        // Each click is followed by 300 ms of main-looper time so delayed work posted by the tap
        // runs before the next check.
        idle(300);
    }

    private void pick(int galleryId, int position) {
        Gallery gallery = view(galleryId);
        // Gallery children are indexed from the first visible item, so position 6 with first
        // visible 2 is child 4.
        gallery.performItemClick(gallery.getChildAt(position - gallery.getFirstVisiblePosition()), position,
                gallery.getItemIdAtPosition(position));
    }

    /**
     * Another font than the first, not the bold face copied as Ubuntu-Medium, so that bold shows.
     */
    private void pickRegularFont() {
        Gallery fonts = view(R.id.fontGallery);
        // Starts at 1 so the first font is never chosen, then skips every name containing
        // "Medium".
        int position = 1;
        while (((ToggleFlag) fonts.getItemAtPosition(position)).name.contains("Medium")) {
            position++;
        }
        pick(R.id.fontGallery, position);
    }

    private Bitmap render() {
        // The view must already have a non-zero size, since an empty bitmap cannot be created.
        Bitmap bitmap = Bitmap.createBitmap(stickerView.getWidth(), stickerView.getHeight(), Bitmap.Config.ARGB_8888);
        stickerView.draw(new Canvas(bitmap));
        return bitmap;
    }

    private Bitmap assertChanged(Bitmap last) {
        Bitmap now = render();
        // Fails unless the drawing differs from the previous one, and returns the new drawing for
        // the next comparison.
        assertFalse(now.sameAs(last));
        return now;
    }

    private static int count(Bitmap bitmap, IntPredicate test) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int n = 0;
        for (int pixel : pixels) {
            if (test.test(pixel)) {
                n++;
            }
        }
        return n;
    }

    private static void idle(long ms) {
        // Advances the main looper clock by ms and runs every task due by then; 0 runs only what
        // is already due.
        ShadowLooper.idleMainLooper(ms, MILLISECONDS);
    }

    private static void waitFor(BooleanSupplier done) {
        // Up to 400 rounds of 25 ms, about 10 seconds, each running the main looper's due tasks
        // without moving its clock forward.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
