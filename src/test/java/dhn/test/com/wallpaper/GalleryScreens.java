package dhn.test.com.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dhn.piercing.photo.editor.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import dhn.test.android.util.AppConstants;
import dhn.test.android.util.AppUtils;

/** What the gallery tests share: the device's storage, waiting for the app, and reading the screen. */
public class GalleryScreens {

    /** Storage granted and mounted, as on a device; the app's folders empty. */
    public static void deviceStorage() {
        // Both storage permissions are granted as a user would grant them, so the app's permission
        // checks pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The storage root and the public folders both point at EXTERNAL_ROOT, so paths the app
        // builds from either land in the tests' tree.
        ShadowEnvironment.setExternalStorageDirectory(new File(AppConstants.EXTERNAL_ROOT).toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(new File(AppConstants.EXTERNAL_ROOT).toPath());
        // Emptied before each test: a file left by an earlier test would show up as an extra cell,
        // and copy() cannot overwrite it.
        AppUtils.deleteRecursively(new File(AppConstants.APP_ROOT_PATH));
        AppUtils.deleteRecursively(works());
    }

    /** Where the editor saves the user's pictures (My Work). */
    public static File works() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Piercing Photo Editor");
    }

    /** The server's idea image at position (it pages them sorted by name); each is of one colour. */
    public static File idea(int position) {
        try {
            List<Path> files = new ArrayList<>();
            // Sorted by name, so a position means the same image as in the server's pages.
            Files.list(Paths.get("stubs/server/data/files/ideas")).sorted().forEach(files::add);
            // A position at or past the number of images throws IndexOutOfBoundsException.
            return files.get(position).toFile();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A file with the content of the idea image at position, last changed at the given time. */
    public static File copy(int position, File file, long modified) throws IOException {
        file.getParentFile().mkdirs();
        // Without REPLACE_EXISTING this throws if the file exists; deviceStorage empties the
        // folders first.
        Files.copy(idea(position).toPath(), file.toPath());
        // Set after the copy, which leaves the file changed now; the list screens order newest
        // first by this time.
        file.setLastModified(modified);
        return file;
    }

    /** Lets the app's clock and the wall clock run until the condition holds (replies, loads, tasks). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 20 s of wall clock; each round gives background threads 10 ms and the main
        // looper 20 ms of app time.
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            // Runs main-thread tasks that are posted or fall due within the next 20 ms.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    /** Runs the app for a while, for what must not happen. */
    public static void settle() throws InterruptedException {
        // 40 rounds: about 400 ms of wall clock and 800 ms of app time.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    /** Whether the view, as drawn on screen, shows the image file in its middle. */
    public static boolean shows(View view, File image) {
        // The view must be laid out: a zero width or height makes createBitmap throw.
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        // Only the middle pixel counts, e.g. (540, 960) on a 1080 x 1920 view; each idea image is
        // of one colour.
        int actual = screen.getPixel(view.getWidth() / 2, view.getHeight() / 2);
        // decodeFile returns null for a file it cannot decode, and the next line then fails.
        Bitmap file = BitmapFactory.decodeFile(image.getPath());
        int expected = file.getPixel(file.getWidth() / 2, file.getHeight() / 2);
        // allowing for a 16-bit decode
        return Math.abs(Color.red(expected) - Color.red(actual)) <= 8
                && Math.abs(Color.green(expected) - Color.green(actual)) <= 8
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 8;
    }

    /** The cells of a grid in reading order (rows, then columns), once it has count of them. */
    public static List<View> cells(ViewGroup grid, int count) throws InterruptedException {
        // Exactly count children; a grid that stops short or goes past fails after the 20 s wait.
        await(() -> grid.getChildCount() == count);
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            cells.add(grid.getChildAt(i));
        }
        // Child order need not be screen order, so top, then left decides.
        cells.sort((a, b) -> a.getTop() != b.getTop() ? a.getTop() - b.getTop() : a.getLeft() - b.getLeft());
        return cells;
    }

    /** A finger's tap on the middle of the view, through the activity's window as the screen delivers it. */
    public static void tap(Activity activity, View view) {
        int[] at = new int[2];
        // Window coordinates, since the activity routes the event by position through its whole
        // window.
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up 50 ms apart at one point make a tap, far short of a long press.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A view runs its click as a posted task after the up, so the looper must run.
        ShadowLooper.idleMainLooper();
    }

    /** The intent inside the chooser the app started last. */
    public static Intent chosen(Activity activity) {
        // Taken off the record of started activities; null when none was started, which fails the
        // next line.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * A list screen (Gallery, My Work) with the given files (newest first): it lists them newest
     * first, and its first cell opens the viewer, which pages, deletes the first file and shows the
     * one that moved into its place, then shares that and, back from the share sheet, takes a tap on
     * Next, and offers the next one to be set as.
     */
    public static void listAndView(Class<? extends Activity> listType, Class<? extends Activity> viewerType,
                                   int title, File... files) throws InterruptedException {
        Activity list = Robolectric.buildActivity(listType).setup().get();
        List<View> cells = cells((ViewGroup) list.findViewById(R.id.rv_mywork), files.length);
        // Needs at least three files; every image must be drawn before the order is judged.
        await(() -> shows(cells.get(0).findViewById(R.id.image01), files[0])
                && shows(cells.get(1).findViewById(R.id.image01), files[1])
                && shows(cells.get(2).findViewById(R.id.image01), files[2]));
        assertEquals(list.getString(title), ((TextView) list.findViewById(R.id.tvTitle)).getText().toString());
        assertFalse(list.findViewById(R.id.ll_imgNoMedia).isShown());

        cells.get(0).findViewById(R.id.frmImage01).performClick();
        // Robolectric only records the start; the viewer is built from that intent.
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(viewerType.getName(), open.getComponent().getClassName());
        Activity viewer = Robolectric.buildActivity(viewerType, open).setup().get();
        View photo = viewer.findViewById(R.id.imgFullPhoto);
        await(() -> shows(photo, files[0]));
        for (int i = 1; i < files.length; i++) {
            viewer.findViewById(R.id.frm_next).performClick();
            File next = files[i];
            await(() -> shows(photo, next));
        }
        // Next on the last file must change nothing, so there is no condition to await.
        viewer.findViewById(R.id.frm_next).performClick();
        settle();
        assertTrue("the last stays", shows(photo, files[files.length - 1]));
        for (int i = 1; i < files.length; i++) {
            viewer.findViewById(R.id.frm_previous).performClick();
        }
        await(() -> shows(photo, files[0]));

        viewer.findViewById(R.id.frmDownload).performClick();
        // The file is checked straight after the click; only the photo updates later.
        assertFalse(files[0].exists());
        // The file after the deleted one takes its place: files[1].
        await(() -> shows(photo, files[1]));
        assertTrue(files[1].exists());

        viewer.findViewById(R.id.frmShare).performClick();
        Intent share = chosen(viewer);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(files[1].getName(), ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
        // The chooser was started for a result; handing back a cancel is the return from the share
        // sheet.
        shadowOf(viewer).receiveResult(shadowOf(viewer).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // A real touch, so the screen must take input again after the share sheet.
        tap(viewer, viewer.findViewById(R.id.frm_next));
        await(() -> shows(photo, files[2]));

        viewer.findViewById(R.id.frmSetAsWallpaper).performClick();
        Intent setAs = chosen(viewer);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        // files[2] is next after files[1], since files[0] is gone.
        assertEquals(files[2].getPath(), setAs.getData().getPath());
    }

    /** A list screen without files shows its empty text and no cells. */
    public static void emptyList(Class<? extends Activity> listType, int text) throws InterruptedException {
        Activity list = Robolectric.buildActivity(listType).setup().get();
        // Time for a late load to add cells before they are counted.
        settle();
        assertEquals(0, ((ViewGroup) list.findViewById(R.id.rv_mywork)).getChildCount());
        TextView empty = list.findViewById(R.id.imgNoMedia);
        assertTrue(empty.isShown());
        assertEquals(list.getString(text), empty.getText().toString());
    }

    /**
     * The wallpaper service as on a device, for its desired wallpaper size. (Robolectric's own
     * stand-in for it needs a class SDK 35 lacks, so the app could not reach it at all.)
     */
    @Implements(WallpaperManager.class)
    public static class Wallpapers {
        @Implementation
        protected int getDesiredMinimumWidth() {
            // A fixed size for the app to read as the desired wallpaper.
            return 1080;
        }

        @Implementation
        protected int getDesiredMinimumHeight() {
            return 1920;
        }
    }

    /** The media scanner as on a device: it answers each scanned file with its Uri. */
    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            // Answers every path at once on the calling thread with a file Uri; a null callback is
            // skipped and mimeTypes is not read.
            for (String path : paths) {
                if (callback != null) {
                    callback.onScanCompleted(path, Uri.fromFile(new File(path)));
                }
            }
        }
    }
}
