/*
 * Drives the ideas screen, which fills a three-column grid inside a nested scroll view with pages
 * of 20 ideas plus a trailing loading row. The helpers open the screen after its first page, strip
 * the loading row from the grid's cells, and compare a tile's centre pixel with the idea file at
 * the same name-sorted position. One test scrolls to the bottom, expects the second page to be
 * loaded once up to 25 ideas, and expects no request after that. Two offline tests mark
 * connectivity disconnected, one after the first page and one before the screen opens.
 */
package dhn.test.com.wallpaper;

import static dhn.test.com.wallpaper.GalleryScreens.await;
import static dhn.test.com.wallpaper.GalleryScreens.idea;
import static dhn.test.com.wallpaper.GalleryScreens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dhn.piercing.photo.editor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IdeasActivityTest {

    @Before
    public void storage() {
        GalleryScreens.deviceStorage();
    }

    /** The ideas screen with its first page shown: 20 ideas and the loading row. */
    static IdeasActivity open() throws Exception {
        IdeasActivity ideas = Robolectric.buildActivity(IdeasActivity.class).setup().get();
        // 21 children means the 20 tiles of the first page plus the loading row.
        GalleryScreens.cells((ViewGroup) ideas.findViewById(R.id.rv_idea), 21);
        return ideas;
    }

    /** The idea cells of the grid in reading order, without the loading row. */
    static List<View> tiles(IdeasActivity ideas, int count) throws Exception {
        ViewGroup grid = ideas.findViewById(R.id.rv_idea);
        // Passing the current child count lets the wait pass at once, so this call only sorts the
        // cells into reading order.
        List<View> cells = GalleryScreens.cells(grid, grid.getChildCount());
        // Only idea tiles contain frmImage01, so this drops the loading row and the count below
        // checks tiles alone.
        cells.removeIf(cell -> cell.findViewById(R.id.frmImage01) == null);
        assertEquals(count, cells.size());
        return cells;
    }

    /**
     * The position indexes the name-sorted idea folder, which matches the order in which the
     * screen lists ideas.
     */
    static boolean shows(View tile, int position) {
        return GalleryScreens.shows(tile.findViewById(R.id.image01), idea(position));
    }

    @Test
    public void firstPageShowsAndScrollingLoadsTheNextUntilTheTotal() throws Exception {
        IdeasActivity ideas = open();
        List<View> first = tiles(ideas, 20);
        await(() -> shows(first.get(0), 0) && shows(first.get(19), 19));
        // Three columns: the first three tiles share a row, the fourth starts the next.
        assertEquals(first.get(0).getTop(), first.get(2).getTop());
        assertTrue(first.get(3).getTop() > first.get(0).getTop());
        assertEquals(View.GONE, ideas.findViewById(R.id.imgNoMedia).getVisibility());

        NestedScrollView scroll = ideas.findViewById(R.id.nestedScrollView);
        // Scrolling by the content's full height reaches the bottom, which asks for the next page.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        // Back at the bottom while that page loads: it is asked for once.
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        ViewGroup grid = ideas.findViewById(R.id.rv_idea);
        // After 25 children appear, tiles requires all 25 to be idea tiles, which shows that the
        // loading row is gone once the total is reached.
        GalleryScreens.cells(grid, 25);
        List<View> all = tiles(ideas, 25);
        await(() -> shows(all.get(20), 20) && shows(all.get(24), 24));
        // All shown: no loading row, and no more requests.
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        settle();
        // Still 25 after the extra scroll and settle, so no further page was added.
        assertEquals(25, grid.getChildCount());

        // The gallery icon starts GalleryActivity for a result, which
        // getNextStartedActivityForResult then reads.
        ideas.findViewById(R.id.ic_gallery).performClick();
        Intent gallery = shadowOf(ideas).getNextStartedActivityForResult().intent;
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
    }

    /**
     * Marks both mobile and wifi as disconnected in the shadow connectivity manager, so a network
     * check sees no connection.
     */
    static void offline() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
    }

    @Test
    public void offlineScrollToTheBottomLeavesTheScreenTakingTaps() throws Exception {
        IdeasActivity ideas = open();
        // Going offline only after the first page is shown means the bottom scroll asks for the
        // next page without a connection.
        offline();
        NestedScrollView scroll = ideas.findViewById(R.id.nestedScrollView);
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        settle();
        // A touch sent through the window rather than performClick, so it must reach the icon past
        // whatever the screen shows after the failed load.
        GalleryScreens.tap(ideas, ideas.findViewById(R.id.ic_gallery));
        Intent gallery = shadowOf(ideas).getNextStartedActivityForResult().intent;
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
    }

    @Test
    public void offlineShowsTheConnectionAlertAndNoIdeas() throws Exception {
        // Offline before the activity is built, so even the first page load finds no connection.
        offline();
        IdeasActivity ideas = Robolectric.buildActivity(IdeasActivity.class).setup().get();
        settle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(ideas.getString(R.string.connection_not_available),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // No tiles and no loading row, and the assertion below shows that no activity was started.
        assertEquals(0, ((ViewGroup) ideas.findViewById(R.id.rv_idea)).getChildCount());
        assertNull(shadowOf(ideas).getNextStartedActivity());
    }
}
