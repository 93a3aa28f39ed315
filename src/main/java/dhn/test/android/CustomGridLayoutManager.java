package dhn.test.android;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * A grid that never scrolls by itself: it sits in a NestedScrollView, which scrolls it whole.
 */
public class CustomGridLayoutManager extends GridLayoutManager {

    public CustomGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean canScrollVertically() {
        // With false the grid never takes vertical drags itself, so they go to the enclosing
        // scroll view.
        return false;
    }
}
