import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start command (README, "Start"): `mvn -q test -Dtest=StartApp`. Robolectric builds the app
 * from its manifest and creates its Application; this starts the launcher activity as Android
 * does, lets the app run with its clock in step with the wall clock until its delayed start-up
 * work and the server's replies are in and the screen has settled, and writes the screen to
 * start.png in the build folder.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is taken from the manifest's launcher intent, so renaming the start activity
        // needs no change here.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        // At least 8 s, then until the screen has stayed the same for 2 s (30 s at most).
        Bitmap screen = null;
        // Each round covers 500 ms: ten 50 ms real sleeps, each followed by 50 ms of main-looper
        // time. This keeps the app's clock in step with the threads that wait on the network.
        for (int elapsed = 0, still = 0; elapsed < 8000 || (still < 2000 && elapsed < 30000); elapsed += 500) {
            for (int step = 0; step < 10; step++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            }
            Bitmap now = capture(activity);
            // Any change resets the quiet time, and an unchanged round adds 500 ms, so four
            // unchanged rounds in a row end the wait.
            still = screen != null && now.sameAs(screen) ? still + 500 : 0;
            screen = now;
        }
        // robolectric.properties sits in the test classes folder; two levels up is the build
        // folder (target/test-classes leads to target).
        File buildDir = new File(StartApp.class.getResource("/robolectric.properties").toURI()).getParentFile().getParentFile();
        try (FileOutputStream out = new FileOutputStream(new File(buildDir, "start.png"))) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The activity's window with the dialog shown over it, if any. */
    private static Bitmap capture(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        // Only the latest dialog is drawn over the screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            // Dims the screen behind the dialog, then draws the dialog centred on it.
            canvas.drawColor(0x99000000);
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        return bitmap;
    }
}
