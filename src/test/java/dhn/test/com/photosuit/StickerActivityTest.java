/*
 * Robolectric tests for the sticker and piercing picker screens and the sticker editor. Each test
 * starts and ends with storage permissions granted, the app's root folder deleted and the shared
 * history list emptied. Tabs come from category folders of image files written by writeImage. tabs
 * reads titles from the tab strip, clickTab taps one and returns the matching pager page, and
 * downloadNextPack uses the More tab to fetch and unpack the next pack, waiting with waitFor while
 * the main looper advances. Further tests cover failed and offline downloads, and check that tint,
 * level and saving in the sticker editor change real pixels.
 */
package dhn.test.com.photosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dhn.piercing.photo.editor.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import dhn.test.android.stickerview.StickerView;
import dhn.test.android.util.AdDefaults;
import dhn.test.android.util.AppConstants;
import dhn.test.android.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class StickerActivityTest {

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Files under the app root survive between tests, so each test starts and ends with that
        // folder removed.
        AppUtils.deleteRecursively(new File(AppConstants.APP_ROOT_PATH));
        LocalBaseActivity.imageArray.clear();
    }

    @After
    public void tearDown() {
        AppUtils.deleteRecursively(new File(AppConstants.APP_ROOT_PATH));
        LocalBaseActivity.imageArray.clear();
    }

    /**
     * With border equal to size, every pixel lies within the border of an edge, so the whole
     * square is filled with the colour.
     */
    static File writeImage(String path, int color, int size) throws Exception {
        return writeImage(path, color, size, size);
    }

    /** Writes a plain image file, as a pack holds them: a square of color, or a frame border that wide. */
    static File writeImage(String path, int color, int size, int border) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // The value before the comparison is the pixel's distance to the nearest edge;
                // with size 40 and border 5, pixel (3, 20) is 3 from the left edge and coloured,
                // while (10, 20) is 10 away and left transparent.
                bitmap.setPixel(x, y, Math.min(Math.min(x, y), Math.min(size - 1 - x, size - 1 - y)) < border ? color : Color.TRANSPARENT);
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 20 seconds of wall time, advancing the main looper clock 100 ms per
        // round and sleeping 10 ms so background threads can progress; on timeout the final assert
        // fails.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    static List<String> tabs(Activity activity) {
        // The tab view's first child is taken as the strip, and each of its children is read as a
        // TextView title.
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            titles.add(((TextView) strip.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    static View clickTab(Activity activity, String title) {
        // A title that is not shown gives -1, getChildAt(-1) returns null, and the click then
        // throws a NullPointerException.
        int position = tabs(activity).indexOf(title);
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pager pages are tagged "View" plus their position, so the page for the clicked tab is
        // found by that tag.
        return activity.findViewById(R.id.viewpager).findViewWithTag("View" + position);
    }

    static RecyclerView grid(View page) {
        return page.findViewById(R.id.recycler_view);
    }

    /**
     * Waits for the More tab to show the size of the pack the server serves at servedPath, taps its
     * download button and waits for the pack to be unpacked and the tabs rebuilt.
     */
    static Activity downloadNextPack(ActivityController<? extends Activity> controller, String servedPath) throws Exception {
        Activity before = controller.get();
        View more = clickTab(before, "More");
        TextView size = more.findViewById(R.id.tvfilesize);
        // Expected size in megabytes of the file served at that path: 1572864 bytes gives 1.5.
        float megabytes = new File("stubs/server/data/files/" + servedPath).length() / 1024f / 1024f;
        String prefix = before.getString(R.string.download_sub_mb_msg) + " ";
        // Waits until the label reads the prefix, a number and " MB", with the number close enough
        // to the file's size that rounding in the display is absorbed.
        waitFor(() -> size.getText().toString().startsWith(prefix) && size.getText().toString().endsWith(" MB")
                && Math.abs(Float.parseFloat(size.getText().toString().substring(prefix.length()).replace(" MB", "")) - megabytes) < 0.006f);
        more.findViewById(R.id.tv1).performClick();
        // The wait ends once the controller holds a different activity instance, which is how the
        // rebuilt screen is detected.
        waitFor(() -> controller.get() != before);
        return controller.get();
    }

    @Test
    public void tabsFollowTheCategoryFolders() throws Exception {
        String root = AppConstants.APP_ROOT_PATH + "stickers/";
        // Folder 05_basic becomes the Basic tab; it holds three files, one of them a thumb.
        writeImage(root + "05_basic/a.data", Color.RED, 40);
        writeImage(root + "05_basic/b.data", Color.RED, 40);
        writeImage(root + "05_basic/bthumb.data", Color.RED, 10);
        writeImage(root + "06_extra/c.data", Color.BLUE, 40);

        Activity activity = Robolectric.buildActivity(StickerActivity.class).setup().get();

        List<String> titles = tabs(activity);
        assertEquals(3, titles.size());
        assertTrue(titles.containsAll(Arrays.asList("Basic", "Extra")));
        assertEquals("More", titles.get(2));
        // Three files in the folder but two grid items, so the thumb is not listed as a sticker of
        // its own.
        assertEquals(2, grid(clickTab(activity, "Basic")).getChildCount());
    }

    @Test
    public void packsDownloadedFromTheServerAddTheirTabs() throws Exception {
        writeImage(AppConstants.APP_ROOT_PATH + "stickers/05_basic/a.data", Color.RED, 40);
        // A piercing category exists too, so the piercing screen later opens with a Basic tab.
        writeImage(AppConstants.APP_ROOT_PATH + "pierc_sticker/07_basic/a.data", Color.RED, 40);

        ActivityController<StickerActivity> stickers = Robolectric.buildActivity(StickerActivity.class).setup();
        Activity activity = downloadNextPack(stickers, "packs/stickers_pack1.zip");
        // Category order is not asserted, so titles are compared after sorting, with More kept
        // last.
        assertEquals(Arrays.asList("Basic", "Hearts", "Stars", "More"), sorted(tabs(activity)));
        assertEquals(3, grid(clickTab(activity, "Hearts")).getChildCount());
        // The downloaded archive is gone once it has been unpacked.
        assertFalse(new File(AppConstants.APP_ROOT_PATH + "stickers/" + AdDefaults.STICKER_FILE_NAMES[0]).exists());
        // The first count preference records the first pack's three stickers, matching the three
        // items in Hearts.
        assertEquals(3, AppUtils.getIntPreference(activity, AdDefaults.STICKER_COUNT_KEYS[0], 0));

        // The last pack leaves no More tab behind.
        activity = downloadNextPack(stickers, "packs/stickers_pack2.zip");
        assertEquals(Arrays.asList("Basic", "Flames", "Hearts", "Skulls", "Stars"), sorted(tabs(activity)));

        ActivityController<PiercingActivity> piercings = Robolectric.buildActivity(PiercingActivity.class).setup();
        activity = downloadNextPack(piercings, "packs/piercings_pack1.zip");
        assertTrue(tabs(activity).containsAll(Arrays.asList("Basic", "Studs", "Spikes", "More")));
    }

    @Test
    public void aDownloadedPackWhoseFoldersWereDeletedOpensAndIsOfferedAgain() {
        for (Class<? extends Activity> screen : Arrays.asList(StickerActivity.class, PiercingActivity.class)) {
            // The count says a pack was downloaded, but none of its folders exist.
            AppUtils.putIntPreference(RuntimeEnvironment.getApplication(), AdDefaults.STICKER_COUNT_KEYS[0], 3);

            Activity activity = Robolectric.buildActivity(screen).setup().get();

            // No tabs at all, and the count is reset to 0 so the pack is offered again.
            assertTrue(tabs(activity).isEmpty());
            assertEquals(0, AppUtils.getIntPreference(activity, AdDefaults.STICKER_COUNT_KEYS[0], 0));
        }
    }

    private static List<String> sorted(List<String> titles) {
        List<String> list = new ArrayList<>(titles);
        // A null comparator sorts by natural order; More is then moved to the end if it was
        // present.
        list.sort(null);
        if (list.remove("More")) {
            list.add("More");
        }
        return list;
    }

    /** Taps the More tab's download and waits until its progress dialog is gone. */
    static void downloadAndWait(Activity activity) throws Exception {
        clickTab(activity, "More").findViewById(R.id.tv1).performClick();
        // The latest dialog right after the tap is the download's progress dialog, which the wait
        // watches until it closes.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void packsThatFailToDownloadOrUnpackStayOnOffer() throws Exception {
        writeImage(AppConstants.APP_ROOT_PATH + "stickers/05_basic/a.data", Color.RED, 40);
        writeImage(AppConstants.APP_ROOT_PATH + "pierc_sticker/07_basic/a.data", Color.RED, 40);
        List<Class<? extends Activity>> screens = Arrays.asList(StickerActivity.class, PiercingActivity.class);
        // The URL arrays are static and shared with other tests, so their served values are saved
        // here and put back in the finally block.
        String[] served = {AdDefaults.STICKER_URLS[0], AdDefaults.PIERCING_URLS[0]};
        // The server answers 404 for a pack it doesn't have.
        AdDefaults.STICKER_URLS[0] = AdDefaults.PIERCING_URLS[0] = "https://files.example/packs/none.zip";
        try {
            for (Class<? extends Activity> screen : screens) {
                downloadAndWait(Robolectric.buildActivity(screen).setup().get());
                // A failed download leaves the count at 0, so the pack stays on offer.
                assertEquals(0, AppUtils.getIntPreference(RuntimeEnvironment.getApplication(), AdDefaults.STICKER_COUNT_KEYS[0], 0));
            }
        } finally {
            AdDefaults.STICKER_URLS[0] = served[0];
            AdDefaults.PIERCING_URLS[0] = served[1];
        }
        // Paths of one entry inside each served pack, for the stickers screen and the piercing
        // screen in that order.
        String[] entries = {AppConstants.APP_ROOT_PATH + "stickers/12_stars/sticker3.data",
                AppConstants.APP_ROOT_PATH + "pierc_sticker/22_spikes/sticker3.data"};
        for (int i = 0; i < screens.size(); i++) {
            Activity activity = Robolectric.buildActivity(screens.get(i)).setup().get();
            new File(entries[i]).mkdirs(); // the pack arrives, but this entry of it can't be written
            downloadAndWait(activity);
            // Unpacking fails at the blocked entry and the count again stays 0.
            assertEquals(0, AppUtils.getIntPreference(RuntimeEnvironment.getApplication(), AdDefaults.STICKER_COUNT_KEYS[0], 0));
        }
    }

    @Test
    public void offlineDownloadGivesTheConnectionAlert() throws Exception {
        writeImage(AppConstants.APP_ROOT_PATH + "stickers/05_basic/a.data", Color.RED, 40);
        Activity activity = Robolectric.buildActivity(StickerActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both mobile and Wi-Fi are reported as disconnected.
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, false));
        }

        clickTab(activity, "More").findViewById(R.id.tv1).performClick();

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(activity.getString(R.string.connection_not_available), shadowOf(alert).getMessage().toString());
        // The alert is shown and no archive was written.
        assertFalse(new File(AppConstants.APP_ROOT_PATH + "stickers/" + AdDefaults.STICKER_FILE_NAMES[0]).exists());
    }

    @Test
    public void placedAndSavedStickerBecomesTheEditorsNewestHistoryEntry() throws Exception {
        // Blue photo and red sticker, so both colours can be found separately in the saved result.
        File photo = writeImage(AppConstants.APP_ROOT_PATH + "photo.png", Color.BLUE, 200);
        writeImage(AppConstants.APP_ROOT_PATH + "stickers/05_basic/a.data", Color.RED, 40);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DashActivity.class).putExtra("image_uri", photo.getPath());
        DashActivity dash = DashActivityTest.openEditor(open);

        dash.findViewById(R.id.im_Sticker).performClick();
        Intent started = shadowOf(dash).getNextStartedActivity();
        assertEquals(StickerActivity.class.getName(), started.getComponent().getClassName());
        StickerActivity stickers = Robolectric.buildActivity(StickerActivity.class, started).setup().get();
        RecyclerView grid = grid(clickTab(stickers, "Basic"));
        // Tapping the first sticker finishes the picker and starts the sticker editor.
        grid.getChildAt(0).findViewById(R.id.frmImage01).performClick();
        Intent edit = shadowOf(stickers).getNextStartedActivity();
        assertTrue(stickers.isFinishing());

        StickerEditActivity editor = Robolectric.buildActivity(StickerEditActivity.class, edit).setup().get();
        StickerView stickerView = editor.findViewById(R.id.sticker_view);
        waitFor(() -> stickerView.getCurrentSticker() != null);
        // Advances the clock one more second so delayed work queued after the sticker loaded runs
        // before saving.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        editor.findViewById(R.id.img_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(editor.isFinishing());
        // The saved composite follows the photo as the second history entry.
        assertEquals(2, LocalBaseActivity.imageArray.size());
        String newest = LocalBaseActivity.imageArray.get(1);
        Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(newest.replace("file://", "")));
        int[] pixels = new int[saved.getWidth() * saved.getHeight()];
        saved.getPixels(pixels, 0, saved.getWidth(), 0, 0, saved.getWidth(), saved.getHeight());
        // Red and blue pixels both present show that the sticker was drawn onto the photo.
        assertTrue(Arrays.stream(pixels).anyMatch(p -> p == Color.RED));
        assertTrue(Arrays.stream(pixels).anyMatch(p -> p == Color.BLUE));
    }

    /** The sticker editor's intent for a black sticker on a white photo in the history. */
    private static Intent editorIntent() throws Exception {
        // A white photo is placed in the history as the base image the editor draws over.
        LocalBaseActivity.imageArray.add(writeImage(AppConstants.APP_ROOT_PATH + "photo.png", Color.WHITE, 200).getPath());
        File sticker = writeImage(AppConstants.APP_ROOT_PATH + "stickers/05_basic/a.data", Color.BLACK, 40);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StickerEditActivity.class)
                .putExtra("sticker_path", "file://" + sticker.getPath()).putExtra("isFromTattoo", true);
        return intent;
    }

    @Test
    public void tintAndLevelChangeTheStickersPixels() throws Exception {
        Intent intent = editorIntent();
        StickerEditActivity editor = Robolectric.buildActivity(StickerEditActivity.class, intent).setup().get();
        StickerView stickerView = editor.findViewById(R.id.sticker_view);
        waitFor(() -> stickerView.getCurrentSticker() != null);

        RecyclerView colors = editor.findViewById(R.id.rv_sticker_color);
        assertEquals(View.VISIBLE, colors.getVisibility());
        // Tapping the third colour swatch must tint the sticker with the third entry of the colour
        // array, read at the sticker's centre.
        colors.getChildAt(2).performClick();
        assertEquals(Color.parseColor(editor.getResources().getStringArray(R.array.sticker_colorArray)[2]), centre(stickerView));

        ((SeekBar) editor.findViewById(R.id.seekbar_adjust)).setProgress(0);
        // Moving the level bar to 0 makes the sticker's centre fully transparent.
        assertEquals(Color.TRANSPARENT, centre(stickerView));
    }

    @Test
    public void tintAndLevelTouchedBeforeTheStickerHasLoadedLeaveTheEditorWorking() throws Exception {
        Intent intent = editorIntent();
        // ImageLoader is a singleton, so pausing it holds back the sticker load while tint and
        // level are touched, and resume sits in finally so no later load stays paused.
        ImageLoader.getInstance().pause();
        StickerEditActivity editor;
        try {
            editor = Robolectric.buildActivity(StickerEditActivity.class, intent).setup().get();
            ((RecyclerView) editor.findViewById(R.id.rv_sticker_color)).getChildAt(2).performClick();
            ((SeekBar) editor.findViewById(R.id.seekbar_adjust)).setProgress(100);
        } finally {
            ImageLoader.getInstance().resume();
        }

        StickerView stickerView = editor.findViewById(R.id.sticker_view);
        waitFor(() -> stickerView.getCurrentSticker() != null);
        // After the late load, the editor is still open.
        assertFalse(editor.isFinishing());
    }

    /** The colour the sticker view draws at the middle of its current sticker. */
    private static int centre(StickerView view) {
        // Width and height are at least 1, so a view not yet laid out still gives a bitmap to draw
        // into.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        float[] middle = {view.getCurrentSticker().getWidth() / 2f, view.getCurrentSticker().getHeight() / 2f};
        // Maps the sticker's own centre through its matrix into view coordinates before reading
        // the pixel.
        view.getCurrentSticker().getMatrix().mapPoints(middle);
        return bitmap.getPixel((int) middle[0], (int) middle[1]);
    }
}
