/*
 * Robolectric tests of the home screen. They cover the Intents its tiles start, the rate prompt
 * driven by stored counters, offline handling and the daily config fetch that fills the more-apps
 * grid or raises a no-service alert. They also cover the progress-ad counter and double-back exit.
 * Start-up behaviour depends on preferences, so setUp stores defaults and each test overrides them
 * before it launches. Clicks idle the main looper so posted work runs, then read the next started
 * Intent from the activity's shadow.
 */
package dhn.test.com.photosuit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.dhn.piercing.photo.editor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import dhn.test.android.util.AppConstants;
import dhn.test.android.util.AppUtils;
import dhn.test.com.mywork.MyworkActivity;
import dhn.test.com.wallpaper.IdeasActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The config was fetched today already, so no fetch is due; the first run's prompt count.
        AppUtils.putStringPreference(app, "LAST_META_DATE", today());
        AppUtils.putIntPreference(app, "rate_us_count", 5);
    }

    private static String today() {
        // Uses the dd-MM-yyyy form the tests also store elsewhere, e.g. "01-01-2000", so a stored
        // value equal to this counts as today.
        return AppUtils.formatTimestamp(new Date().getTime(), "dd-MM-yyyy");
    }

    /** Starts the home screen and lets its start-up delays (fetch 2 s, rate prompt 3 s) run. */
    private MainActivity launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three seconds covers both the fetch and the rate-prompt delays.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return main;
    }

    /**
     * Returns null when the click started nothing, which the offline test relies on. Reading the
     * Intent also removes it from the shadow's queue.
     */
    private Intent click(MainActivity main, View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    private Intent click(MainActivity main, int id) {
        return click(main, main.findViewById(id));
    }

    /**
     * Polls up to 600 times at 50 ms, about 30 s, until the fetch rewrites LAST_META_DATE, idling
     * the main looper so a posted result can run. On timeout it returns quietly and the later
     * asserts fail.
     */
    private void awaitFetch(String lastDate) throws InterruptedException {
        for (int i = 0; i < 600 && AppUtils.getStringPreference(app, "LAST_META_DATE", "").equals(lastDate); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void tilesOpenTheirScreens() {
        MainActivity main = launch();
        // Without storage access My Work asks for it first, and opens once it is granted.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, click(main, R.id.ivWork).getAction());
        assertEquals(AppConstants.REQUEST_MY_WORK, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The result arrives with empty arrays and My Work still opens, so the activity goes by
        // the granted permissions, not by grantResults.
        main.onRequestPermissionsResult(AppConstants.REQUEST_MY_WORK, new String[0], new int[0]);
        assertEquals(MyworkActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // With access granted, the tile now opens My Work directly.
        assertEquals(MyworkActivity.class.getName(), click(main, R.id.ivWork).getComponent().getClassName());
        assertEquals(SelectphotoActivity.class.getName(), click(main, R.id.ivSelectPic).getComponent().getClassName());
        assertEquals(IdeasActivity.class.getName(), click(main, R.id.ivIdea).getComponent().getClassName());
        Intent store = click(main, R.id.ivRate);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link ends with "id=" followed by this app's package name.
        assertTrue(store.getDataString().endsWith("id=" + app.getPackageName()));
        assertEquals(Intent.ACTION_CHOOSER, click(main, R.id.ivShare).getAction());
        Intent mail = click(main, R.id.ivFeedback);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The feedback mail goes to the support address as its only recipient.
        assertArrayEquals(new String[]{app.getString(R.string.support_address)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        Intent policy = click(main, R.id.tvprivacy_policy);
        // The privacy screen is built from the Intent that was clicked, to check which page its
        // WebView loads.
        PrivacyPolicy screen = Robolectric.buildActivity(PrivacyPolicy.class, policy).setup().get();
        WebView page = screen.findViewById(R.id.webView);
        assertEquals("https://policy.example/privacy-policy.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void ratePromptShowsAtTheCountAndRatingTurnsItOff() {
        // With a count of 2, the first launch shows no prompt and the second reaches the count.
        AppUtils.putIntPreference(app, "rate_us_count", 2);
        launch();
        assertNull(ShadowDialog.getLatestDialog());

        // At the count: "1 to 3 stars" sends feedback and keeps the prompt for later.
        MainActivity main = launch();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(Intent.ACTION_SEND, click(main, prompt.findViewById(R.id.ll_first3star)).getAction());
        assertFalse(prompt.isShowing());

        launch();
        // The latest dialog is still the dismissed one, so the third launch showed none. The
        // fourth shows it again.
        assertSame(prompt, ShadowDialog.getLatestDialog());
        main = launch();
        prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(Intent.ACTION_VIEW, click(main, prompt.findViewById(R.id.ll_last2star)).getAction());
        // Rating 4 to 5 stars stores -1 as the open count. Three further launches then bring no
        // new dialog.
        assertEquals(-1, AppUtils.getIntPreference(app, "app_open_count", 0));

        for (int i = 0; i < 3; i++) {
            launch();
        }
        assertSame(prompt, ShadowDialog.getLatestDialog());
    }

    @Test
    public void offlineRateShareAndFeedbackOnlyShowTheMessage() {
        MainActivity main = launch();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            // Both mobile and wifi are marked disconnected, so each of the three tiles goes
            // offline.
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        for (int id : new int[]{R.id.ivRate, R.id.ivShare, R.id.ivFeedback}) {
            ShadowToast.reset();
            // Offline, a tile starts no Intent and only shows the connection toast.
            assertNull(click(main, id));
            assertEquals(app.getString(R.string.connection_not_available), ShadowToast.getTextOfLatestToast());
        }
        // The open count stays 1 from the single launch. Unlike rating from the prompt, the
        // offline rate tile doesn't set -1.
        assertEquals(1, AppUtils.getIntPreference(app, "app_open_count", 0));
    }

    @Test
    public void configFetchFillsTheGridAndStatus3RaisesTheAlert() throws Exception {
        // An empty LAST_META_DATE makes the fetch due at launch.
        AppUtils.putStringPreference(app, "LAST_META_DATE", "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View moreApps = main.findViewById(R.id.lnMoreApp);
        // The more-apps section stays hidden until fetched data fills it.
        assertEquals(View.GONE, moreApps.getVisibility());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        awaitFetch("");

        // The reply is cached in "updateappdata" and lists the first app that the grid later
        // opens.
        assertTrue(AppUtils.getStringPreference(app, "updateappdata", "").contains("com.example.tattoo.maker"));
        // The fetched value replaces the rate_us_count of 5 stored in setUp with 3.
        assertEquals(3, AppUtils.getIntPreference(app, "rate_us_count", 0));
        assertEquals(View.VISIBLE, moreApps.getVisibility());
        RecyclerView grid = main.findViewById(R.id.rv_moreApp);
        // Idling lets the RecyclerView lay out its three children.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, grid.getChildCount());
        Intent store = click(main, grid.getChildAt(0));
        assertTrue(store.getDataString().endsWith("id=com.example.tattoo.maker"));

        // An installed version below the server's minimum gets status 3.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        // An old date makes the fetch due again on this launch.
        AppUtils.putStringPreference(app, "LAST_META_DATE", "01-01-2000");
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        awaitFetch("01-01-2000");
        // Status 3 sets SERVICE_STOPPED and shows the no-service alert.
        assertTrue(AppUtils.getBooleanPreference(app, AppConstants.SERVICE_STOPPED, false));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(app.getString(R.string.no_service_available), shadowOf(alert).getMessage().toString());
    }

    @Test
    public void aCachedReplyWithoutMetaValuesLeavesTheGridHidden() {
        // The date set in setUp means no fetch runs, so this cached reply is all the screen has,
        // and with no meta values it lists nothing.
        AppUtils.putStringPreference(app, "updateappdata", "{\"statusCode\":1}");
        assertEquals(View.GONE, launch().findViewById(R.id.lnMoreApp).getVisibility());
    }

    @Test
    public void aProgressAdFallsDueAboutOnceInSevenTaps() {
        MainActivity main = launch();
        int due = 0;
        // Counted as processDirectAd counts it, over the 21 taps after the first grant at the 7th.
        for (int i = 0; i < 28; i++) {
            click(main, R.id.ivSelectPic);
            // An ad is due when progress_ad_count has dropped to ad_counter_progress or below.
            if (i >= 7 && AppUtils.getIntPreference(app, "progress_ad_count", 1) <= AppUtils.getIntPreference(app, "ad_counter_progress", 0)) {
                due++;
            }
        }
        // Exactly one in seven over 21 taps would be 3. The assert accepts any count from 1 to 4.
        assertTrue("due " + due, due > 0 && due <= 4);
    }

    @Test
    public void backTwiceWithinThreeSecondsLeaves() {
        MainActivity main = launch();
        // The first press only shows the exit toast.
        pressBack(main);
        assertFalse(main.isFinishing());
        assertEquals(app.getString(R.string.exit_msg), ShadowToast.getTextOfLatestToast());
        // After 3.1 s the next press counts as a new first press.
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        pressBack(main);
        assertFalse(main.isFinishing());
        // This press comes 2.9 s after the previous one, inside three seconds, so the activity
        // finishes.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        pressBack(main);
        assertTrue(main.isFinishing());
    }

    private static void pressBack(MainActivity main) {
        // A full press, key down then key up, as a real key produces.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
