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

    private final String frames = AppConstants.basePath + "frames/";

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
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
        writeImage(frames + "05_basic/a.data", Color.RED, 60, 10);
        writeImage(frames + "06_thin/b.data", Color.GREEN, 60, 4);

        Activity activity = Robolectric.buildActivity(FramesActivity.class).setup().get();

        assertTrue(tabs(activity).containsAll(Arrays.asList("Basic", "Thin")));
        assertEquals(Arrays.asList("More"), tabs(activity).subList(2, 3));
        View more = clickTab(activity, "More");
        assertEquals(activity.getString(R.string.download_frames_msg), ((TextView) more.findViewById(R.id.txt_msg)).getText().toString());
    }

    @Test
    public void framesPackDownloadAddsFramesAndLeavesNoArchive() throws Exception {
        writeImage(frames + "05_basic/a.data", Color.RED, 60, 10);
        ActivityController<FramesActivity> controller = Robolectric.buildActivity(FramesActivity.class).setup();

        Activity activity = downloadNextPack(controller, "data/uploads/app_resources/other_frames.zip");

        assertEquals(3, tabs(activity).size());
        assertTrue(tabs(activity).containsAll(Arrays.asList("Basic", "Wood", "Gold")));
        assertEquals(2, StickerActivityTest.grid(clickTab(activity, "Wood")).getChildCount());
        assertFalse(new File(frames + "frames.zip").exists());
        assertEquals(3, AppUtils.getIntPreference(activity, AdDefaults.downloadKeys[0], 0));
    }

    @Test
    public void chosenFrameComesBackOverThePhotoAndIntoTheHistory() throws Exception {
        File photo = writeImage(AppConstants.APP_ROOT_PATH + "photo.png", Color.BLUE, 200);
        writeImage(frames + "05_basic/a.data", Color.RED, 60, 10);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DashActivity.class).putExtra("image_uri", photo.getPath());
        DashActivity dash = DashActivityTest.openEditor(open);

        dash.findViewById(R.id.im_frames).performClick();
        ShadowActivity.IntentForResult request = shadowOf(dash).getNextStartedActivityForResult();
        assertEquals(222, request.requestCode);
        FramesActivity framesScreen = Robolectric.buildActivity(FramesActivity.class, request.intent).setup().get();
        RecyclerView grid = StickerActivityTest.grid(clickTab(framesScreen, "Basic"));
        grid.getChildAt(0).findViewById(R.id.frmImage01).performClick();
        assertTrue(framesScreen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(framesScreen).getResultCode());

        shadowOf(dash).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(framesScreen).getResultIntent());
        waitFor(() -> LocalBaseActivity.imageArray.size() == 2);

        View overlay = dash.findViewById(R.id.frame);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertTrue(overlay.getBackground() instanceof NinePatchDrawable);
        Bitmap framed = BitmapFactory.decodeStream(new FileInputStream(LocalBaseActivity.imageArray.get(1).replace("file://", "")));
        assertEquals(Color.RED, framed.getPixel(2, 2));
        assertEquals(Color.BLUE, framed.getPixel(framed.getWidth() / 2, framed.getHeight() / 2));
    }
}
