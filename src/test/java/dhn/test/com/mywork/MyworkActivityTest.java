/*
 * Robolectric tests of the saved-pictures list and its viewer, run with the GalleryScreens.Scanner
 * shadow; each test starts from GalleryScreens.deviceStorage and hands the activities and expected
 * files to GalleryScreens helpers.
 */
package dhn.test.com.mywork;

import static dhn.test.com.wallpaper.GalleryScreens.copy;
import static dhn.test.com.wallpaper.GalleryScreens.works;

import com.dhn.piercing.photo.editor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import dhn.test.com.wallpaper.GalleryScreens;

/** The pictures the editor saved and their viewer (ImageDetailWork). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GalleryScreens.Scanner.class)
public class MyworkActivityTest {

    @Before
    public void storage() {
        GalleryScreens.deviceStorage();
    }

    @Test
    public void listsTheSavedPicturesNewestFirstAndTheViewerPagesDeletesSharesAndSets() throws Exception {
        // Rounded down to whole seconds, so each time handed to copy is a multiple of 1000 ms.
        long now = System.currentTimeMillis() / 1000 * 1000;
        // Other files in the folder are not the app's pictures.
        copy(3, new File(works(), "IMG_0001.png"), now);
        // The three app pictures are passed newest first, each 10 s apart, with both .jpg and .png
        // names.
        GalleryScreens.listAndView(MyworkActivity.class, ImageDetailWork.class, R.string.mywork,
                copy(10, new File(works(), "Piercing Photo Editor_1700000003.jpg"), now - 10000),
                copy(5, new File(works(), "Piercing Photo Editor_1700000002.png"), now - 20000),
                copy(0, new File(works(), "Piercing Photo Editor_1700000001.png"), now - 30000));
    }

    @Test
    public void showsItsEmptyStateWithoutPictures() throws Exception {
        GalleryScreens.emptyList(MyworkActivity.class, R.string.no_download_work);
    }
}
