/*
 * Robolectric tests for the photo-source screen. The gallery test answers the picker with a file
 * URI and follows the resulting editor intent into DashActivity, checking that the photo becomes
 * the only entry in the shared LocalBaseActivity.imageArray history. The camera test walks through
 * the storage permission request and the capture intent with a content output URI. It then sends a
 * result before anything was written there, which must give a toast and start nothing, and another
 * after writing, which must open the editor on a same-length copy in the app's folder. The last
 * test checks where config-reply dialogs appear and that the screen stops listening for them once
 * destroyed.
 */
package dhn.test.com.photosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;

import com.dhn.piercing.photo.editor.R;

import dhn.test.android.util.AppConstants;
import dhn.test.android.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SelectphotoActivityTest {

    /**
     * Shared application used for permissions, package info, preferences and the content resolver.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aPickedPhotoOpensInTheEditor() throws Exception {
        // Runs the editor's first-run setup so the DashActivity opened at the end of this test
        // starts from that state.
        new DashActivityTest().firstRun();
        File photo = DashActivityTest.writePhoto(new File(AppConstants.EXTERNAL_ROOT, "DCIM/picked.png"));
        SelectphotoActivity select = Robolectric.setupActivity(SelectphotoActivity.class);
        select.findViewById(R.id.ll_gallery).performClick();

        ShadowActivity.IntentForResult picker = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // receiveResult routes the fake answer to onActivityResult under this same request code,
        // so the code the screen uses must be the one asserted here.
        assertEquals(292, picker.requestCode);
        shadowOf(select).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        Intent edit = shadowOf(select).getNextStartedActivity();
        assertEquals(DashActivity.class.getName(), edit.getComponent().getClassName());
        // The editor receives a plain file path in "image_uri", not the file URI the picker
        // returned.
        assertEquals(photo.getPath(), edit.getStringExtra("image_uri"));
        assertTrue(select.isFinishing());

        DashActivity dash = DashActivityTest.openEditor(edit);
        // imageArray is static history shared across screens; one entry means the picked photo was
        // recorded as the starting image.
        assertEquals(1, LocalBaseActivity.imageArray.size());
        ImageView image = dash.findViewById(R.id.img_main_background);
        DashActivityTest.assertColour(DashActivityTest.PHOTO, DashActivityTest.centre(image));
        DashActivityTest.assertColour(DashActivityTest.PHOTO, DashActivityTest.centre(LocalBaseActivity.imageArray.get(0)));
    }

    @Test
    public void theCameraAsksForStorageFirstAndAPhotoItDidNotWriteIsReported() throws Exception {
        DashActivityTest.deviceStorage();
        SelectphotoActivity select = Robolectric.setupActivity(SelectphotoActivity.class);
        select.findViewById(R.id.ll_camera).performClick();
        // With storage not granted, the camera tap only asks for permission: the single
        // start-for-result is the platform's permission request and no capture intent follows.
        assertEquals(AppConstants.CAMERA_PERMISSION_CODE, shadowOf(select).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(select).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(select).getNextStartedActivityForResult());
        shadowOf(select).clearNextStartedActivities();

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The callback gets empty arrays, yet the capture intent still follows, so the decision
        // rests on the permissions granted just above rather than on the arrays.
        select.onRequestPermissionsResult(AppConstants.CAMERA_PERMISSION_CODE, new String[0], new int[0]);
        ShadowActivity.IntentForResult camera = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(191, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output location is a content URI, so the camera writes through a provider instead of
        // into a raw file path.
        assertEquals("content", output.getScheme());
        shadowOf(select).clearNextStartedActivities();

        // A result with nothing yet written at the output URI; after the looper runs, the screen
        // must show the missing-picture toast and start nothing.
        shadowOf(select).receiveResult(camera.intent, Activity.RESULT_OK, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(select.getString(R.string.Picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(select).getNextStartedActivity());

        // The camera writes the photo through the provider's URI, then answers.
        File photo = DashActivityTest.writePhoto(new File(app.getCacheDir(), "shot.png"));
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            Files.copy(photo.toPath(), out);
        }
        // The same result again, now with the bytes in place, leads to the editor.
        shadowOf(select).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Intent edit = shadowOf(select).getNextStartedActivity();
        assertEquals(DashActivity.class.getName(), edit.getComponent().getClassName());
        File taken = new File(edit.getStringExtra("image_uri"));
        // The copy sits in a folder named after the app, and the equal length shows the whole
        // photo arrived there.
        assertTrue(taken.getParent().endsWith("Piercing Photo Editor"));
        try (FileInputStream in = new FileInputStream(taken)) {
            assertEquals(photo.length(), in.getChannel().size());
        }
    }

    @Test
    public void aConfigReplyHandedOnWhileThePhotoScreenIsOpenShowsItsDialogThere() throws Exception {
        // Edit Photo is tapped before the day's config reply is in; the server answers status 3 for
        // an installed version below its minimum.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        // A last-meta date far in the past keeps the day's config reply pending when the photo
        // screen opens.
        AppUtils.putStringPreference(app, "LAST_META_DATE", "01-01-2000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ivSelectPic).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        ActivityController<SelectphotoActivity> first = Robolectric.buildActivity(SelectphotoActivity.class, open).setup();
        // The reply arrives asynchronously, so the test polls until a dialog exists.
        StickerActivityTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.no_service_available), shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the dialog finishes the photo screen it was shown on while MainActivity
        // behind it stays.
        assertTrue(first.get().isFinishing());
        assertFalse(main.isFinishing());
        // Destroying the first screen before opening the second keeps its receiver from showing a
        // dialog of its own.
        first.destroy();

        // An update reply, handed on as MainActivity hands it on.
        ActivityController<SelectphotoActivity> second = Robolectric.buildActivity(SelectphotoActivity.class).setup();
        // The action and extra keys are built from the package name, and the JSON asks for version
        // 9, above the installed 0 set earlier.
        Intent update = new Intent(app.getPackageName() + ".UPDATE_ACTION").putExtra(app.getPackageName() + ".SPLASH_DATA",
                "{\"statusCode\":1,\"metaValues\":{\"updateApp\":2,\"versionCode\":9,\"updateUrl\":\"https://store.example/app\"}}");
        // LocalBroadcastManager returns true only when a registered receiver matched, so this also
        // proves the open screen is listening.
        assertTrue(LocalBroadcastManager.getInstance(app).sendBroadcast(update));
        shadowOf(Looper.getMainLooper()).idle();
        alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.update_forced_message), shadowOf(alert).getMessage().toString());
        // The update message comes in a dialog that cannot be cancelled.
        assertFalse(shadowOf(alert).isCancelable());

        second.destroy();
        // False here shows that destroying the screen unregistered its receiver.
        assertFalse(LocalBroadcastManager.getInstance(app).sendBroadcast(update));
    }
}
