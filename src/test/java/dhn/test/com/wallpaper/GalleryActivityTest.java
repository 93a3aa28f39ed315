/*
 * Checks the gallery screen against files in the app's download folder, which setup leaves empty
 * under a mounted external root. Three idea downloads with falling modified times drive the shared
 * list-and-viewer walkthrough, and a saved picture beside them must not be listed. The second test
 * opens the empty folder and expects the no-downloads text.
 */
package dhn.test.com.wallpaper;

import static dhn.test.com.wallpaper.GalleryScreens.copy;

import com.dhn.piercing.photo.editor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import dhn.test.android.util.AppConstants;

/** The downloaded ideas and their viewer (ImageDetailGallery). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GalleryScreens.Scanner.class)
public class GalleryActivityTest {

    @Before
    public void storage() {
        GalleryScreens.deviceStorage();
    }

    @Test
    public void listsTheDownloadsNewestFirstAndTheViewerPagesDeletesSharesAndSets() throws Exception {
        // Truncated to whole seconds, e.g. 1700000000123 becomes 1700000000000, so every modified
        // time below is a whole-second value.
        long now = System.currentTimeMillis() / 1000 * 1000;
        File folder = new File(AppConstants.EXTERNAL_ROOT, "Piercing Photo Editor");
        // A saved picture's name (no category and id) is not a downloaded idea.
        copy(3, new File(folder, "Piercing Photo Editor_1700000000.jpg"), now);
        // The files are passed newest first, as listAndView expects. It waits for exactly three
        // cells, so a listed saved picture would make it time out.
        GalleryScreens.listAndView(GalleryActivity.class, ImageDetailGallery.class, R.string.gallery,
                copy(10, new File(folder, "Piercing Photo Editor_lip_ida13x.jpg"), now - 10000),
                copy(5, new File(folder, "Piercing Photo Editor_ear_ida11x.jpg"), now - 20000),
                copy(0, new File(folder, "Piercing Photo Editor_brow_ida14x.jpg"), now - 30000));
    }

    @Test
    public void showsItsEmptyStateWithoutDownloads() throws Exception {
        GalleryScreens.emptyList(GalleryActivity.class, R.string.no_download_Idea);
    }
}
