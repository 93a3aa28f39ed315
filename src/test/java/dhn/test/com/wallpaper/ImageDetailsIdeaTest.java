/*
 * Tests the idea viewer that a tile on the ideas screen opens, using IdeasActivityTest's helpers
 * to reach it and GalleryScreens for waits and pixel checks. With the scanner and wallpaper
 * shadows in place, it covers paging past the loaded page to the last idea, downloading and then
 * deleting as the download icon flips, and cancelling from the progress dialog. It also covers
 * share and set-as, each of which first saves the idea and then starts a chooser.
 */
package dhn.test.com.wallpaper;

import static dhn.test.com.wallpaper.GalleryScreens.await;
import static dhn.test.com.wallpaper.GalleryScreens.chosen;
import static dhn.test.com.wallpaper.GalleryScreens.idea;
import static dhn.test.com.wallpaper.GalleryScreens.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.dhn.piercing.photo.editor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import dhn.test.android.util.AppConstants;

/**
 * Scanner answers each scanned path with its file Uri. Wallpapers reports a desired size of 1080
 * by 1920.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GalleryScreens.Scanner.class, GalleryScreens.Wallpapers.class})
public class ImageDetailsIdeaTest {

    @Before
    public void storage() {
        GalleryScreens.deviceStorage();
    }

    /** Taps the idea at position on the first page of the ideas screen and opens the viewer it starts. */
    static ImageDetailsIdea open(int position) throws Exception {
        IdeasActivity ideas = IdeasActivityTest.open();
        // tiles leaves out the loading row, so a list index equals the idea's position.
        IdeasActivityTest.tiles(ideas, 20).get(position).findViewById(R.id.frmImage01).performClick();
        // The viewer is started for a result, and its intent is replayed into buildActivity so the
        // viewer receives the same extras.
        Intent viewer = shadowOf(ideas).getNextStartedActivityForResult().intent;
        ImageDetailsIdea detail = Robolectric.buildActivity(ImageDetailsIdea.class, viewer).setup().get();
        await(() -> shows(detail, position));
        return detail;
    }

    static boolean shows(ImageDetailsIdea detail, int position) {
        return GalleryScreens.shows(detail.findViewById(R.id.imgFullPhoto), idea(position));
    }

    /** Where a download of the idea at position is saved. */
    static File saved(int position) {
        // The idea's name must contain a hyphen. A file "a-b.png" gives the path "Piercing Photo
        // Editor/Piercing Photo Editor_a_b.jpg" under the external root.
        String[] name = idea(position).getName().replace(".png", "").split("-");
        return new File(AppConstants.EXTERNAL_ROOT,
                "Piercing Photo Editor/Piercing Photo Editor_" + name[0] + "_" + name[1] + ".jpg");
    }

    static int icon(ImageDetailsIdea detail) {
        // getCreatedFromResId gives the resource the shown drawable came from, so tests can
        // compare icons by resource id.
        return shadowOf(((ImageView) detail.findViewById(R.id.imgDownload)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void pagesNextAndPreviousAlsoPastTheFirstPage() throws Exception {
        // Starting at 18 means the second Next crosses from 19, the last of page one, to 20, which
        // is not loaded yet.
        ImageDetailsIdea detail = open(18);
        detail.findViewById(R.id.frm_next).performClick();
        await(() -> shows(detail, 19));
        // The next item is not loaded yet: the viewer fetches the second page for it.
        detail.findViewById(R.id.frm_next).performClick();
        await(() -> shows(detail, 20));
        for (int position = 21; position <= 24; position++) {
            detail.findViewById(R.id.frm_next).performClick();
            int expected = position;
            await(() -> shows(detail, expected));
        }
        // The last idea is the end.
        detail.findViewById(R.id.frm_next).performClick();
        // Settling instead of waiting, because the check is that nothing changes after the last
        // Next.
        settle();
        assertTrue(shows(detail, 24));
        detail.findViewById(R.id.frm_previous).performClick();
        await(() -> shows(detail, 23));
    }

    @Test
    public void downloadWritesTheFileAndTurnsTheButtonToDeleteWhichRemovesIt() throws Exception {
        ImageDetailsIdea detail = open(0);
        assertEquals(R.drawable.ic_down_white, icon(detail));
        detail.findViewById(R.id.frmDownload).performClick();
        // At this moment the latest dialog is the download progress dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals(detail.getString(R.string.Download_image),
                ((TextView) progress.findViewById(R.id.txt_roung_pg_title)).getText().toString());
        // The progress dialog closing marks the end of the download.
        await(() -> !progress.isShowing());
        // A byte-for-byte copy of the png, even though the saved name ends in .jpg.
        assertArrayEquals(Files.readAllBytes(idea(0).toPath()), Files.readAllBytes(saved(0).toPath()));
        assertEquals(R.drawable.btn_delete, icon(detail));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(detail.getString(R.string.Downloaded_successfully),
                ((TextView) done.findViewById(android.R.id.message)).getText().toString());

        // With the file present, the same button now deletes it.
        detail.findViewById(R.id.frmDownload).performClick();
        assertFalse(saved(0).exists());
        assertEquals(R.drawable.ic_down_white, icon(detail));
    }

    @Test
    public void closingTheDownloadDialogCancelsAndLeavesNoFile() throws Exception {
        ImageDetailsIdea detail = open(0);
        detail.findViewById(R.id.frmDownload).performClick();
        // The close icon sits on the progress dialog that the click just showed.
        ShadowDialog.getLatestDialog().findViewById(R.id.imgClose).performClick();
        // Settling lets any pending download work run, so the absence below cannot be a timing
        // effect.
        settle();
        assertFalse(saved(0).exists());
        assertEquals(R.drawable.ic_down_white, icon(detail));
    }

    @Test
    public void shareAndSetAsDownloadFirstAndSendTheFile() throws Exception {
        ImageDetailsIdea detail = open(0);
        detail.findViewById(R.id.frmShare).performClick();
        assertEquals(detail.getString(R.string.Preparing_to_share), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.txt_roung_pg_title)).getText().toString());
        // The share path downloads first, so the test waits for the file and for its progress
        // dialog to close.
        await(() -> saved(0).exists() && !ShadowDialog.getLatestDialog().isShowing());
        Intent share = chosen(detail);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(saved(0).getName(), stream.getLastPathSegment());

        // Idea 1 is not downloaded yet, so set-as must save it before starting its chooser.
        detail.findViewById(R.id.frm_next).performClick();
        await(() -> shows(detail, 1));
        detail.findViewById(R.id.frmSetAsWallpaper).performClick();
        await(() -> saved(1).exists() && !ShadowDialog.getLatestDialog().isShowing());
        Intent setAs = chosen(detail);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals(saved(1).getPath(), setAs.getData().getPath());
        // The set-as intent carries the saved file's path as its data and a generic image type.
        assertEquals("image/*", setAs.getType());
    }
}
