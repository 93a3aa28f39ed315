/*
 * Robolectric tests of the photo editor DashActivity: each test writes a generated photo under
 * external storage, opens the editor on it, taps controls by view id and checks the colours drawn
 * or saved, along with the static lists LocalBaseActivity.imageArray and imageArrayRedo. Helpers
 * drive the main looper in 100 ms steps, with short real sleeps for background work, until a
 * condition holds. Every test begins from firstRun, which grants storage and empties the app
 * folder.
 */
package dhn.test.com.photosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.dhn.piercing.photo.editor.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import dhn.test.android.util.AppConstants;
import dhn.test.android.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DashActivityTest {

    /**
     * Every channel stays below 255 after the +50 the brightness tests expect, so no channel
     * clips.
     */
    static final int PHOTO = Color.rgb(120, 80, 40);

    /** External storage mounted, with Pictures in it, as on a device; the app folder empty. */
    static void deviceStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // EXTERNAL_ROOT was computed from Environment when AppConstants loaded; pointing the
        // shadowed directories at the same path keeps the constant paths and fresh Environment
        // lookups in agreement.
        ShadowEnvironment.setExternalStorageDirectory(new File(AppConstants.EXTERNAL_ROOT).toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(new File(AppConstants.EXTERNAL_ROOT).toPath());
        // Clearing the app folder removes whatever earlier tests left there.
        AppUtils.deleteRecursively(new File(AppConstants.APP_ROOT_PATH));
    }

    /** A first run with storage granted. */
    @Before
    public void firstRun() {
        // Granted on the shadow application before any activity is built, so the screens'
        // permission checks succeed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        deviceStorage();
    }

    /** A photo of one colour, as a camera or gallery app leaves it in storage. */
    static File writePhoto(File file) throws Exception {
        return writePhoto(file, PHOTO, PHOTO);
    }

    /** A photo whose left half has one colour and its right half another. */
    static File writePhoto(File file, int left, int right) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap photo = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        photo.eraseColor(left);
        Canvas canvas = new Canvas(photo);
        // Only x 80 to 160 is painted over, so columns 0 to 79 keep the left colour; with equal
        // colours the photo is uniform.
        canvas.clipRect(80, 0, 160, 120);
        canvas.drawColor(right);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality value, so the file holds the exact colours.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Runs posted work, AsyncTasks and image loads until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds: each advances the main looper 100 ms of virtual time and sleeps 10
        // ms of real time so worker threads can finish; a condition still false after that fails
        // the assertion.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Waits until the image loader has no display pending for the editor's picture. */
    static void settle(DashActivity dash) throws InterruptedException {
        ImageView image = dash.findViewById(R.id.img_main_background);
        // A null loading Uri means the loader has no display task pending for that view.
        waitFor(() -> ImageLoader.getInstance().getLoadingUriForView(image) == null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The editor laid out before the photo is decoded, as on a device, where decoding takes longer. */
    static DashActivity openEditor(Intent intent) throws InterruptedException {
        // Paused so setup lays the editor out before any decode; resumed in finally so a failing
        // setup does not leave the singleton paused for later tests.
        ImageLoader.getInstance().pause();
        DashActivity dash;
        try {
            dash = Robolectric.buildActivity(DashActivity.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        } finally {
            ImageLoader.getInstance().resume();
        }
        // Waits until the history holds exactly one entry, the state every test starts editing
        // from.
        waitFor(() -> LocalBaseActivity.imageArray.size() == 1);
        settle(dash);
        return dash;
    }

    static DashActivity openEditor() throws Exception {
        return openEditor(PHOTO, PHOTO);
    }

    static DashActivity openEditor(int left, int right) throws Exception {
        // The photo is passed as a plain path in the "image_uri" extra.
        File photo = writePhoto(new File(AppConstants.EXTERNAL_ROOT, "DCIM/photo.png"), left, right);
        return openEditor(new Intent(RuntimeEnvironment.getApplication(), DashActivity.class)
                .putExtra("image_uri", photo.getPath()));
    }

    /** The view as drawn, colour filter included. */
    static Bitmap drawn(View view) {
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b;
    }

    /** The colour at the centre of the view as drawn, colour filter included. */
    static int centre(View view) {
        Bitmap b = drawn(view);
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** The colours drawn at the middle of the view's left and right halves. */
    static int[] halves(View view) {
        Bitmap b = drawn(view);
        // Samples at a quarter and three quarters of the width, e.g. x 270 and 810 for a 1080-wide
        // view, well inside each half.
        return new int[]{b.getPixel(b.getWidth() / 4, b.getHeight() / 2), b.getPixel(b.getWidth() * 3 / 4, b.getHeight() / 2)};
    }

    static int centre(String fileUri) throws Exception {
        byte[] bytes = Files.readAllBytes(new File(Uri.parse(fileUri).getPath()).toPath());
        Bitmap b = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    static boolean near(int expected, int actual) {
        // Up to 8 per channel either way, alpha ignored: rgb(170, 130, 90) is near rgb(165, 136,
        // 90) but not rgb(179, 130, 90); the margin absorbs JPEG loss and rounding in colour math.
        return Math.abs(Color.red(expected) - Color.red(actual)) <= 8
                && Math.abs(Color.green(expected) - Color.green(actual)) <= 8
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 8;
    }

    static void assertColour(int expected, int actual) {
        assertTrue(String.format("expected #%06X, was #%06X", expected & 0xffffff, actual & 0xffffff),
                near(expected, actual));
    }

    /** Waits for a load that ends in setImageBitmap, then checks the picture's colour. */
    static void awaitColour(int expected, View view) throws InterruptedException {
        // Up to 200 rounds of 100 ms, ending early once the centre is within near's margin.
        for (int i = 0; i < 200 && !near(expected, centre(view)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertColour(expected, centre(view));
    }

    static void click(DashActivity dash, int id) throws InterruptedException {
        // performClick returns false when the view has no click listener, so tapping a control
        // without one fails here.
        assertTrue(dash.findViewById(id).performClick());
        settle(dash);
    }

    /** Brightness moved to the given bar position, ticked, and kept by the save button. */
    static void brighten(DashActivity dash, int progress) throws InterruptedException {
        // The same taps the adjustment test makes one by one; each waits for settle, so later taps
        // see the previous state.
        click(dash, R.id.im_Adjustment);
        click(dash, R.id.ll_img_brightness);
        ((SeekBar) dash.findViewById(R.id.seekbar_adjust)).setProgress(progress);
        click(dash, R.id.im_adj_tick);
        click(dash, R.id.img_save);
    }

    /** Opens the filter panel, taps the filter at position and returns the picture's new centre colour. */
    static int applyFilter(DashActivity dash, int position) throws InterruptedException {
        click(dash, R.id.im_filter);
        tapFilter(dash, position);
        return centre(dash.findViewById(R.id.img_main_background));
    }

    /** Taps the filter at position in the open panel and waits until the picture has changed. */
    static void tapFilter(DashActivity dash, int position) throws InterruptedException {
        ViewGroup effects = dash.findViewById(R.id.effect_Layout);
        // Filter entries may appear after the panel opens, so it waits until the position exists.
        waitFor(() -> effects.getChildCount() > position);
        Bitmap before = drawn(dash.findViewById(R.id.img_main_background));
        effects.getChildAt(position).performClick();
        // Waits for a change in the drawn pixels, so tapping a filter that leaves the picture as
        // it is times out.
        waitFor(() -> !drawn(dash.findViewById(R.id.img_main_background)).sameAs(before));
    }

    @Test
    public void firstRunUnpacksTheBundledPacksIntoTheAppFolder() throws Exception {
        DashActivity dash = openEditor();
        File zip = new File(AppConstants.APP_ROOT_PATH + "frames.zip");
        // The test takes the removal of frames.zip from the app folder as the end of unpacking.
        waitFor(() -> !zip.exists());
        for (String category : new String[]{"stickers/01_roses", "pierc_sticker/01_hoops", "frames/01_plain"}) {
            File[] items = new File(AppConstants.APP_ROOT_PATH + category).listFiles();
            assertEquals(category, 3, items.length);
            assertTrue(items[0].getName().endsWith(".data"));
        }
        // The stored total is expected to be 4, while the frames category folder itself lists 3
        // files.
        assertEquals(4, AppUtils.getIntPreference(dash, "FRAME_FILE_TOTAL_COUNT", 0));
    }

    @Test
    public void anAdjustmentChangesThePixelsAndTickKeepsIt() throws Exception {
        DashActivity dash = openEditor();
        ImageView image = dash.findViewById(R.id.img_main_background);
        assertColour(PHOTO, centre(image));

        click(dash, R.id.im_Adjustment);
        click(dash, R.id.ll_img_brightness);
        SeekBar bar = dash.findViewById(R.id.seekbar_adjust);
        assertEquals(100, bar.getProgress());
        bar.setProgress(150);
        // Moving from the neutral 100 to 150 adds 50 per channel: 120, 80, 40 becomes 170, 130,
        // 90.
        int bright = Color.rgb(170, 130, 90);
        assertColour(bright, centre(image));

        click(dash, R.id.im_adj_tick);
        // Tick keeps the adjustment menu open; only save returns to the main menu.
        assertEquals(View.VISIBLE, dash.findViewById(R.id.ll_adjustment_menu).getVisibility());
        click(dash, R.id.img_save);
        assertEquals(View.VISIBLE, dash.findViewById(R.id.ll_main_menu).getVisibility());
        // Save adds a second history entry, a file whose centre already has the brightened colour,
        // so the colour filter is cleared yet the picture looks the same.
        assertEquals(2, LocalBaseActivity.imageArray.size());
        assertColour(bright, centre(LocalBaseActivity.imageArray.get(1)));
        assertNull(image.getColorFilter());
        assertColour(bright, centre(image));
    }

    @Test
    public void closeReturnsTheBarToNeutralWhichLeavesThePictureAsItWas() throws Exception {
        DashActivity dash = openEditor();
        ImageView image = dash.findViewById(R.id.img_main_background);
        click(dash, R.id.im_Adjustment);
        click(dash, R.id.ll_img_temp);
        SeekBar bar = dash.findViewById(R.id.seekbar_adjust);
        // Temperature uses a 0 to 510 bar with 255 as neutral, unlike brightness with its 100.
        assertEquals(510, bar.getMax());
        assertEquals(255, bar.getProgress());
        assertColour(PHOTO, centre(image));
        bar.setProgress(510);
        assertTrue(Color.red(centre(image)) > Color.red(PHOTO) + 20);

        // Close puts the bar back to 255 and undoes the change without any save.
        click(dash, R.id.im_adj_close);
        assertEquals(255, bar.getProgress());
        assertColour(PHOTO, centre(image));
    }

    @Test
    public void filtersKeepThePictureEachInItsOwnWayOriginalGivesItBackAndBackDropsThem() throws Exception {
        int green = Color.rgb(40, 170, 60);
        int pink = Color.rgb(240, 140, 190);
        // Different halves let the test tell filters apart by how each region changes.
        DashActivity dash = openEditor(green, pink);
        ImageView image = dash.findViewById(R.id.img_main_background);
        applyFilter(dash, 3);
        int[] third = halves(image);
        assertFalse(near(third[0], third[1]) || near(green, third[0]) || near(pink, third[1]));
        // A filter on its own adds no history entry.
        assertEquals(1, LocalBaseActivity.imageArray.size());

        tapFilter(dash, 1);
        int[] first = halves(image);
        assertFalse(near(first[0], first[1]) || near(green, first[0]) || near(pink, first[1]));
        // Filters 1 and 3 must differ in at least one half.
        assertFalse(near(third[0], first[0]) && near(third[1], first[1]));

        tapFilter(dash, 0);
        assertColour(green, halves(image)[0]);
        assertColour(pink, halves(image)[1]);

        tapFilter(dash, 2);
        // Back from the filter panel drops the unsaved filter 2 and returns to the main menu.
        dash.onBackPressed();
        assertEquals(View.VISIBLE, dash.findViewById(R.id.ll_main_menu).getVisibility());
        waitFor(() -> near(green, halves(image)[0]) && near(pink, halves(image)[1]));
    }

    @Test
    public void undoRedoAndResetMoveThroughTheHistory() throws Exception {
        DashActivity dash = openEditor();
        ImageView image = dash.findViewById(R.id.img_main_background);
        View undo = dash.findViewById(R.id.img_undo);
        View redo = dash.findViewById(R.id.img_redo);
        // Undo and redo are enabled by attaching and removing their click listeners, which the
        // test reads as their state.
        assertFalse(undo.hasOnClickListeners());
        brighten(dash, 120);
        int first = centre(image);
        brighten(dash, 140);
        int second = centre(image);
        assertTrue(Color.red(second) > Color.red(first) + 20);
        assertEquals(3, LocalBaseActivity.imageArray.size());

        click(dash, R.id.img_undo);
        // Undo moves the newest entry onto the redo list.
        assertEquals(2, LocalBaseActivity.imageArray.size());
        assertEquals(1, LocalBaseActivity.imageArrayRedo.size());
        awaitColour(first, image);
        click(dash, R.id.img_undo);
        // The second undo reaches the opened photo and leaves undo without a listener.
        awaitColour(PHOTO, image);
        assertFalse(undo.hasOnClickListeners());

        click(dash, R.id.img_redo);
        awaitColour(first, image);
        // After two undos the redo list held two entries; one redo leaves one, so redo keeps its
        // listener.
        assertEquals(1, LocalBaseActivity.imageArrayRedo.size());
        assertTrue(redo.hasOnClickListeners());

        click(dash, R.id.img_reset);
        // Reset asks for confirmation; txt_save confirms it, leaving only the opened photo and an
        // empty redo list.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_save).performClick();
        settle(dash);
        assertEquals(1, LocalBaseActivity.imageArray.size());
        assertEquals(0, LocalBaseActivity.imageArrayRedo.size());
        awaitColour(PHOTO, image);
        assertFalse(undo.hasOnClickListeners());
        assertFalse(redo.hasOnClickListeners());
    }

    @Test
    public void saveWritesThePictureAndOpensSaveImageActivity() throws Exception {
        DashActivity dash = openEditor();
        brighten(dash, 150);
        // brighten already pressed save once to leave the adjustment menu; this press from the
        // main menu writes the file.
        click(dash, R.id.img_save);
        waitFor(() -> shadowOf(dash).peekNextStartedActivity() != null);

        Intent next = shadowOf(dash).getNextStartedActivity();
        assertEquals(SaveImageActivity.class.getName(), next.getComponent().getClassName());
        File saved = new File(next.getStringExtra("image_path"));
        assertTrue(saved.getName().startsWith("Piercing Photo Editor_") && saved.getName().endsWith(".jpg"));
        assertColour(Color.rgb(170, 130, 90), centre("file://" + saved));
        assertEquals("file://" + saved, LocalBaseActivity.imageArray.get(LocalBaseActivity.imageArray.size() - 1));
    }

    @Test
    public void leavingWithEditsAsksToSaveAndSaveWritesThePictureBeforeClosing() throws Exception {
        DashActivity dash = openEditor();
        int filtered = applyFilter(dash, 3);
        click(dash, R.id.img_save);
        // Save inside the filter panel keeps the filter as a second entry.
        assertEquals(2, LocalBaseActivity.imageArray.size());
        dash.onBackPressed();
        // Back with edits shows a dialog; txt_save chooses to save.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_save).performClick();
        waitFor(dash::isFinishing);
        String saved = LocalBaseActivity.imageArray.get(LocalBaseActivity.imageArray.size() - 1);
        assertTrue(saved.endsWith(".jpg"));
        assertColour(filtered, centre(saved));
        // Unlike save from the main menu, saving on the way out finishes the editor without
        // starting SaveImageActivity.
        assertNull(shadowOf(dash).getNextStartedActivity());
    }
}
