/*
 * Robolectric tests for the screen shown after a picture is saved. Each test runs
 * DashActivityTest's first-run setup, writes a picture into the editor's output folder and opens
 * SaveImageActivity with that path in the "image_path" extra. The sharing test registers one extra
 * activity that accepts image sends, so only that share button of the three checked stays visible.
 * It then checks that both the chooser and the direct share carry a stream whose bytes equal the
 * saved file. The navigation test checks that close restarts MainActivity on a cleared task and
 * that back only finishes.
 */
package dhn.test.com.photosuit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.dhn.piercing.photo.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SaveImageActivityTest {

    /** The picture as DashActivity saves it, and the screen as DashActivity opens it. */
    private SaveImageActivity open(File[] saved) throws Exception {
        new DashActivityTest().firstRun();
        // saved is an out-parameter: slot 0 receives the written file so the caller can compare
        // the shared bytes against it.
        saved[0] = DashActivityTest.writePhoto(new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "Piercing Photo Editor/Piercing Photo Editor_1.jpg"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveImageActivity.class)
                .putExtra("image_path", saved[0].getPath());
        // setup() runs create, start and resume, so the share buttons' visibility is already
        // decided when the test reads it.
        return Robolectric.buildActivity(SaveImageActivity.class, intent).setup().get();
    }

    /**
     * Reads the stream through the content resolver rather than as a path, so the check covers
     * whatever URI the screen actually hands to the receiving app.
     */
    private byte[] streamOf(Intent share) throws Exception {
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(stream)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void sharingSendsTheSavedFileToAnyAppOrToAnInstalledOne() throws Exception {
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.ShareActivity");
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("image/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(whatsapp);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(whatsapp, send);
        File[] saved = new File[1];
        SaveImageActivity screen = open(saved);
        byte[] bytes = Files.readAllBytes(saved[0].toPath());

        assertEquals(View.GONE, screen.findViewById(R.id.share_facebook).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.share_twitter).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.share_whatup).getVisibility());

        screen.findViewById(R.id.share_other).performClick();
        // getNextStartedActivity removes the entry it returns, so this call yields the chooser and
        // the next one yields the direct share.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT, and that inner intent's stream
        // is what gets checked.
        assertArrayEquals(bytes, streamOf(chooser.getParcelableExtra(Intent.EXTRA_INTENT)));

        screen.findViewById(R.id.share_whatup).performClick();
        Intent direct = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.whatsapp", direct.getPackage());
        assertArrayEquals(bytes, streamOf(direct));
    }

    @Test
    public void closeGoesHomeAndBackReturnsToTheEditor() throws Exception {
        SaveImageActivity screen = open(new File[1]);
        screen.findViewById(R.id.iv_close).performClick();
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(screen.isFinishing());
        // Drops any remaining recorded starts so the final null check only reflects what the back
        // tap starts.
        shadowOf(screen).clearNextStartedActivities();

        SaveImageActivity again = open(new File[1]);
        again.findViewById(R.id.iv_back).performClick();
        assertTrue(again.isFinishing());
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }
}
