/*
 * Robolectric tests that run the frame picker on its own and together with the photo editor. Frame
 * images written under the frames folder become tabs named after their folder, so "05_basic" shows
 * as "Basic", and a "More" tab offers a downloadable pack. A chosen frame goes back to the editor
 * as an activity result and is drawn over the photo. Helpers from StickerActivityTest write the
 * images, read tab titles, click tabs and run downloads. The storage folder and the static
 * LocalBaseActivity.imageArray are shared by every test, so both are cleared before and after each
 * one.
 */
package dhn.test.com.photosuit;

import static dhn.test.com.photosuit.StickerActivityTest.clickTab;
import static dhn.test.com.photosuit.StickerActivityTest.downloadNextPack;
import static dhn.test.com.photosuit.StickerActivityTest.tabs;
import static dhn.test.com.photosuit.StickerActivityTest.waitFor;
import static dhn.test.com.photosuit.StickerActivityTest.writeImage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dhn.piercing.photo.editor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

import dhn.test.android.util.AdDefaults;
import dhn.test.android.util.AppConstants;
import dhn.test.android.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class FramesActivityTest {

    /**
     * Root of the frame folders. Each subfolder holds one tab's frames, and the downloaded archive
     * is also written here.
     */
    private final String frames = AppConstants.APP_ROOT_PATH + "frames/";

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both the files and the static history outlive a test. Without this, an earlier test's
        // folders would add tabs and its history entries would shift indexes such as
        // imageArray.get(1) below.
        AppUtils.deleteRecursively(new File(AppConstants.APP_ROOT_PATH));
        LocalBaseActivity.imageArray.clear();
    }

    @After
    public void tearDown() {
        AppUtils.deleteRecursively(new File(AppConstants.APP_ROOT_PATH));
        LocalBaseActivity.imageArray.clear();
    }

    @Test
    public void tabsFollowTheFrameFolders() throws Exception {
        // One frame image in each of two folders. The folder names, not the file names, give the
        // tab titles Basic and Thin.
        writeImage(frames + "05_basic/a.data", Color.RED, 60, 10);
        writeImage(frames + "06_thin/b.data", Color.GREEN, 60, 4);

        Activity activity = Robolectric.buildActivity(FramesActivity.class).setup().get();

        // Only membership of the folder tabs is checked, because their order isn't asserted, while
        // More must sit third, after the two folder tabs.
        assertTrue(tabs(activity).containsAll(Arrays.asList("Basic", "Thin")));
        assertEquals(Arrays.asList("More"), tabs(activity).subList(2, 3));
        View more = clickTab(activity, "More");
        // The More tab's page shows the download message rather than a frame grid.
        assertEquals(activity.getString(R.string.download_frames_msg), ((TextView) more.findViewById(R.id.txt_msg)).getText().toString());
    }

    @Test
    public void framesPackDownloadAddsFramesAndLeavesNoArchive() throws Exception {
        writeImage(frames + "05_basic/a.data", Color.RED, 60, 10);
        ActivityController<FramesActivity> controller = Robolectric.buildActivity(FramesActivity.class).setup();

        // downloadNextPack fetches the given archive path and hands back the activity once the
        // download has run.
        Activity activity = downloadNextPack(controller, "data/uploads/app_resources/other_frames.zip");

        // Three tabs means Basic plus the pack's Wood and Gold, with no More tab, so a downloaded
        // pack is no longer offered.
        assertEquals(3, tabs(activity).size());
        assertTrue(tabs(activity).containsAll(Arrays.asList("Basic", "Wood", "Gold")));
        assertEquals(2, StickerActivityTest.grid(clickTab(activity, "Wood")).getChildCount());
        // The archive is saved as frames.zip in the frames folder and has to be gone once it is
        // extracted.
        assertFalse(new File(frames + "frames.zip").exists());
        assertEquals(3, AppUtils.getIntPreference(activity, AdDefaults.FRAME_COUNT_KEYS[0], 0));
    }

    @Test
    public void aDownloadedPackWhoseFoldersWereDeletedOpensAndIsOfferedAgain() {
        // The stored count claims the first pack was downloaded (3), but no frame folders exist on
        // disk.
        AppUtils.putIntPreference(RuntimeEnvironment.getApplication(), AdDefaults.FRAME_COUNT_KEYS[0], 3);

        Activity activity = Robolectric.buildActivity(FramesActivity.class).setup().get();

        // No folders gives no tabs, and the count is put back to 0, the same value a
        // never-downloaded pack has.
        assertTrue(tabs(activity).isEmpty());
        assertEquals(0, AppUtils.getIntPreference(activity, AdDefaults.FRAME_COUNT_KEYS[0], 0));
    }

    @Test
    public void failedFramesDownloadKeepsThePackOnOffer() throws Exception {
        writeImage(frames + "05_basic/a.data", Color.RED, 60, 10);
        ActivityController<FramesActivity> controller = Robolectric.buildActivity(FramesActivity.class).setup();
        // mkdirs makes frames.zip a directory, so opening it as a file fails and the download
        // fails with it.
        new File(frames + "frames.zip").mkdirs(); // the archive can't be written

        StickerActivityTest.downloadAndWait(controller.get());

        // After the failure the More tab remains and the pack's count stays at 0.
        assertTrue(tabs(controller.get()).contains("More"));
        assertEquals(0, AppUtils.getIntPreference(controller.get(), AdDefaults.FRAME_COUNT_KEYS[0], 0));
    }

    /** The colour at x on the middle row of the picture as the editor shows it, frame overlay included. */
    private static int shownAt(DashActivity dash, int x) {
        // drawn renders the whole main frame layout, so the sampled colour includes the frame
        // overlay view on top of the photo.
        Bitmap shown = DashActivityTest.drawn(dash.findViewById(R.id.layout_main_frame));
        return shown.getPixel(x, shown.getHeight() / 2);
    }

    /**
     * Frames → the first frame of the tab → back in the editor, as the user picks one; waits until the
     * picture shows edge at its left edge and band 12 px in.
     */
    private static void applyFrame(DashActivity dash, String tab, int edge, int band) throws Exception {
        // Applying a frame must add exactly one history entry, so the size is taken before the
        // click.
        int before = LocalBaseActivity.imageArray.size();
        dash.findViewById(R.id.im_frames).performClick();
        ShadowActivity.IntentForResult request = shadowOf(dash).getNextStartedActivityForResult();
        // The editor opens the picker for a result with request code 222.
        assertEquals(222, request.requestCode);
        FramesActivity framesScreen = Robolectric.buildActivity(FramesActivity.class, request.intent).setup().get();
        RecyclerView grid = StickerActivityTest.grid(clickTab(framesScreen, tab));
        // Tapping the first cell's image picks that frame, and the picker has to finish with
        // RESULT_OK.
        grid.getChildAt(0).findViewById(R.id.frmImage01).performClick();
        assertTrue(framesScreen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(framesScreen).getResultCode());

        // The shadow matches the result to its request by the intent the editor started, so
        // request.intent itself is passed back.
        shadowOf(dash).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(framesScreen).getResultIntent());
        // Saving and redrawing finish later, so waitFor polls first for the new history entry and
        // then for the colours at x 2 and 12.
        waitFor(() -> LocalBaseActivity.imageArray.size() == before + 1);
        waitFor(() -> shownAt(dash, 2) == edge && shownAt(dash, 12) == band);
    }

    private static DashActivity openEditor() throws Exception {
        // A blue 200 px photo passed by path. Its blue is what shows inside a frame's border.
        File photo = writeImage(AppConstants.APP_ROOT_PATH + "photo.png", Color.BLUE, 200);
        return DashActivityTest.openEditor(new Intent(RuntimeEnvironment.getApplication(), DashActivity.class)
                .putExtra("image_uri", photo.getPath()));
    }

    @Test
    public void chosenFrameComesBackOverThePhotoAndIntoTheHistory() throws Exception {
        writeImage(frames + "05_basic/a.data", Color.RED, 60, 10);
        DashActivity dash = openEditor();

        // Basic's border covers x 2 (red) but not x 12, where the blue photo shows.
        applyFrame(dash, "Basic", Color.RED, Color.BLUE);

        View overlay = dash.findViewById(R.id.frame);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertTrue(overlay.getBackground() instanceof NinePatchDrawable);
        Bitmap framed = BitmapFactory.decodeStream(new FileInputStream(LocalBaseActivity.imageArray.get(1).replace("file://", "")));
        assertEquals(Color.RED, framed.getPixel(2, 2));
        assertEquals(Color.BLUE, framed.getPixel(framed.getWidth() / 2, framed.getHeight() / 2));
    }

    @Test
    public void framesInARowLeaveThePhotoWithOnlyTheNewestFrameOnScreenAndInTheSave() throws Exception {
        // Wide's thicker border still covers x 12 (red), while Thin's and Gold's don't.
        writeImage(frames + "05_wide/a.data", Color.RED, 60, 16);
        writeImage(frames + "06_thin/b.data", Color.GREEN, 60, 8);
        writeImage(frames + "07_gold/c.data", Color.YELLOW, 60, 8);
        DashActivity dash = openEditor();

        applyFrame(dash, "Wide", Color.RED, Color.RED);
        // After Thin, x 12 reads blue. If Wide's red stayed under the new frame, it would still
        // show there.
        applyFrame(dash, "Thin", Color.GREEN, Color.BLUE);
        applyFrame(dash, "Gold", Color.YELLOW, Color.BLUE);

        // Earlier picker requests are cleared, so the next started activity is the one the save
        // opens.
        shadowOf(dash).clearNextStartedActivities();
        dash.findViewById(R.id.img_save).performClick();
        waitFor(() -> shadowOf(dash).peekNextStartedActivity() != null);
        // The save starts an activity whose "image_path" extra names the saved file.
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(dash).getNextStartedActivity().getStringExtra("image_path"));
        // Yellow at x 2 and blue at x 12 mean only the Gold frame went into the saved image.
        DashActivityTest.assertColour(Color.YELLOW, saved.getPixel(2, saved.getHeight() / 2));
        DashActivityTest.assertColour(Color.BLUE, saved.getPixel(12, saved.getHeight() / 2));
    }
}
