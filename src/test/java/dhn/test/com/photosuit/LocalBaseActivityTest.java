/*
 * Robolectric tests of LocalBaseActivity's shared helpers, each run on a freshly set-up activity.
 * They cover processDirectAd handing on to its callback when no ad is shown, and the two stages of
 * requestStoragePermission. They also cover prepareAssets, which copies bundled assets into the
 * app root and extracts and then deletes an archive there. handedOn records whether the callback
 * ran, and the storage folder is deleted after every test.
 */
package dhn.test.com.photosuit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.dhn.piercing.photo.editor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import dhn.test.android.util.AppConstants;
import dhn.test.android.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class LocalBaseActivityTest {

    private LocalBaseActivity activity;
    /**
     * Set only by the callback given to processDirectAd. It is reset before each case because the
     * three cases share it.
     */
    private boolean handedOn;
    private final File storage = new File(AppConstants.APP_ROOT_PATH);

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(LocalBaseActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        AppUtils.deleteRecursively(storage);
    }

    // processDirectAd: every path that shows no ad hands on to the listener at once.

    @Test
    public void processDirectAd_handsOnWhenNoAdIsShown() {
        // None loaded (the ad stand-ins never load one), then ads disabled, then offline.
        assertTrue(AppUtils.isNetworkAvailable(activity));
        // The network is up and ads are enabled here, so the hand-off can only come from no ad
        // being loaded.
        activity.processDirectAd(activity, () -> handedOn = true);
        assertTrue(handedOn);

        handedOn = false;
        // The AD_VIEW_DISABLED preference turns ads off, and the callback must still run at once.
        AppUtils.putBooleanPreference(activity, AppConstants.AD_VIEW_DISABLED, true);
        activity.processDirectAd(activity, () -> handedOn = true);
        assertTrue(handedOn);

        handedOn = false;
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            // Mobile and wifi are both marked disconnected, so no network type reports connected,
            // as the following assert confirms.
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, false));
        }
        assertFalse(AppUtils.isNetworkAvailable(activity));
        activity.processDirectAd(activity, () -> handedOn = true);
        assertTrue(handedOn);
    }

    // requestStoragePermission: both at first, then the app's own dialog after a plain refusal.

    @Test
    public void requestStoragePermission_firstCall_asksForBoth() {
        // No earlier refusal is recorded, so the system request goes out for write and read
        // together under the caller's code.
        activity.requestStoragePermission(AppConstants.REQUEST_MY_WORK);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertEquals(AppConstants.REQUEST_MY_WORK, request.requestCode);
        // On the first call the app shows no dialog of its own.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void requestStoragePermission_afterRefusalWithoutRationale_showsOwnDialog() {
        // Nothing is granted between the two calls, so the first request stands as refused and the
        // second call takes the dialog path.
        activity.requestStoragePermission(AppConstants.REQUEST_MY_WORK);
        activity.requestStoragePermission(AppConstants.REQUEST_IDEAS);

        // The last system request still carries REQUEST_MY_WORK, which shows that no second
        // request was made for REQUEST_IDEAS.
        assertEquals(AppConstants.REQUEST_MY_WORK, shadowOf(activity).getLastRequestedPermission().requestCode);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.permission_message), shadowOf(dialog).getMessage().toString());
    }

    // prepareAssets/unzip: the asset folder is copied, its archive extracted and then deleted.

    @Test
    public void prepareAssets_copiesAssetsAndExtractsArchive_skippingEntryThatLeavesTarget() throws Exception {
        // mkdirs returns false when the folder already exists, so isDirectory accepts that case.
        assertTrue(storage.mkdirs() || storage.isDirectory());
        File zip = new File(storage, "fonts.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("01_hoops/ring.data"));
            out.write("ring".getBytes("UTF-8"));
            // This entry's name climbs out of the extraction folder. It would land at
            // storage/escaped.data if it were written.
            out.putNextEntry(new ZipEntry("../escaped.data"));
            out.write("out".getBytes("UTF-8"));
        }

        // "fonts" names both the asset folder to copy and the archive fonts.zip, which is
        // extracted into storage/fonts.
        activity.prepareAssets("fonts");
        // The work finishes off the test thread, so the loop idles the main looper and sleeps for
        // up to about 5 s (500 × 10 ms) until the archive is deleted.
        for (int i = 0; i < 500 && zip.exists(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // The copied asset file and the extracted entry are both present, while the escaping entry
        // was skipped and the archive removed.
        assertTrue(new File(storage, "OpenSans-Regular.ttf").isFile());
        assertTrue(new File(storage, "fonts/01_hoops/ring.data").isFile());
        assertFalse(new File(storage, "escaped.data").exists());
        assertFalse(zip.exists());
    }
}
