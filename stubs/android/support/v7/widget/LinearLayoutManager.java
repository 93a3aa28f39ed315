// Stand-in for the Android support library's android.support.v7.widget.LinearLayoutManager: lays a
// RecyclerView's items out one after another, vertically or horizontally, from the start edge or (reverse
// layout) from the end edge. Only the items in view are bound; scrolling moves the first row shown.
package android.support.v7.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    final int orientation;
    final boolean reverseLayout;
    /** Start position of each row (one item each here, several in a grid), then the item count. */
    private int[] rows = new int[1];
    private int rowCount;
    /** The first row in view, and how many pixels of it lie before the start edge. */
    private int firstRow;
    private int firstOffset;
    /** Room along the scrolling direction (0 when unbounded), and the size and measure mode across it. */
    private int space;
    private int crossSize;
    private int crossMode;
    /** Width of the items across the scrolling direction, summed over the last row measured. */
    private int rowCross;
    private boolean canScroll;

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        // Any orientation other than VERTICAL lays out horizontally here, while the library
        // rejects values other than HORIZONTAL and VERTICAL.
        this.orientation = orientation;
        this.reverseLayout = reverseLayout;
    }

    @Override
    public boolean canScrollVertically() {
        return orientation == VERTICAL;
    }

    /** Adapter position of the first item at least partly in view, or RecyclerView.NO_POSITION. */
    public int findFirstVisibleItemPosition() {
        boolean vertical = orientation == VERTICAL;
        int start = vertical ? rv.getPaddingTop() : rv.getPaddingLeft();
        int end = vertical ? rv.getHeight() - rv.getPaddingBottom() : rv.getWidth() - rv.getPaddingRight();
        for (int i = 0; i < rv.shown.size(); i++) {
            View view = rv.shown.valueAt(i).itemView;
            if ((vertical ? view.getBottom() : view.getRight()) > start && (vertical ? view.getTop() : view.getLeft()) < end) {
                return rv.shown.keyAt(i);
            }
        }
        return RecyclerView.NO_POSITION;
    }

    /** Columns of a grid (1 here). */
    int spans() {
        return 1;
    }

    /** Columns the item at position takes. */
    int spanSize(int position) {
        return 1;
    }

    /** Groups the items into rows: a row takes items while their span sizes fit in spans(). */
    private void countRows() {
        int count = getItemCount();
        rows = new int[count + 1];
        rowCount = 0;
        int used = spans();
        for (int position = 0; position < count; position++) {
            int size = Math.min(spanSize(position), spans());
            if (used + size > spans()) {
                rows[rowCount++] = position;
                used = 0;
            }
            used += size;
        }
        rows[rowCount] = count;
    }

    /** Offset across the scrolling direction where span column i begins. */
    private int border(int i) {
        return crossSize * i / spans();
    }

    /** Binds and measures the items of row; returns the row's extent along the scrolling direction. */
    private int measureRow(int row) {
        boolean vertical = orientation == VERTICAL;
        int extent = 0;
        int span = 0;
        rowCross = 0;
        for (int position = rows[row]; position < rows[row + 1]; position++) {
            View view = rv.holderFor(position).itemView;
            MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();
            int size = Math.min(spanSize(position), spans());
            int cell = crossMode == View.MeasureSpec.UNSPECIFIED ? 0 : border(span + size) - border(span);
            span += size;
            int crossSpec = ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(cell, crossMode),
                    vertical ? lp.leftMargin + lp.rightMargin : lp.topMargin + lp.bottomMargin,
                    vertical ? lp.width : lp.height);
            int mainSpec = mainSpec(vertical ? lp.height : lp.width,
                    vertical ? lp.topMargin + lp.bottomMargin : lp.leftMargin + lp.rightMargin);
            if (vertical) {
                view.measure(crossSpec, mainSpec);
                extent = Math.max(extent, view.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
                rowCross += view.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            } else {
                view.measure(mainSpec, crossSpec);
                extent = Math.max(extent, view.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
                rowCross += view.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            }
        }
        return extent;
    }

    /** Along the scrolling direction an item takes its own size; match_parent fills the view when bounded. */
    private int mainSpec(int dimension, int margins) {
        if (dimension >= 0) {
            return View.MeasureSpec.makeMeasureSpec(dimension, View.MeasureSpec.EXACTLY);
        }
        if (dimension == ViewGroup.LayoutParams.MATCH_PARENT && space > 0) {
            return View.MeasureSpec.makeMeasureSpec(Math.max(0, space - margins), View.MeasureSpec.EXACTLY);
        }
        return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }

    /** A size not set exactly wraps the items: along the scrolling direction as many as fit (all if unbounded). */
    @Override
    int[] measure(int widthSpec, int heightSpec) {
        boolean vertical = orientation == VERTICAL;
        int mainSpec = vertical ? heightSpec : widthSpec;
        int crossSpec = vertical ? widthSpec : heightSpec;
        int mainPadding = vertical ? rv.getPaddingTop() + rv.getPaddingBottom() : rv.getPaddingLeft() + rv.getPaddingRight();
        int crossPadding = vertical ? rv.getPaddingLeft() + rv.getPaddingRight() : rv.getPaddingTop() + rv.getPaddingBottom();
        int mainMode = View.MeasureSpec.getMode(mainSpec);
        int main = View.MeasureSpec.getSize(mainSpec);
        crossMode = View.MeasureSpec.getMode(crossSpec);
        crossSize = Math.max(0, View.MeasureSpec.getSize(crossSpec) - crossPadding);
        space = mainMode == View.MeasureSpec.EXACTLY ? Math.max(0, main - mainPadding) : 0;
        int cross = crossSize + crossPadding;
        if (mainMode != View.MeasureSpec.EXACTLY || crossMode != View.MeasureSpec.EXACTLY) {
            countRows();
            int limit = mainMode == View.MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : main - mainPadding;
            int total = 0;
            int widest = 0;
            for (int row = 0; row < rowCount && total < limit; row++) {
                total += measureRow(row);
                widest = Math.max(widest, rowCross);
            }
            if (mainMode != View.MeasureSpec.EXACTLY) {
                main = Math.min(total, limit) + mainPadding;
            }
            if (crossMode != View.MeasureSpec.EXACTLY) {
                cross = (crossMode == View.MeasureSpec.AT_MOST ? Math.min(widest, crossSize) : widest) + crossPadding;
            }
        }
        return vertical ? new int[]{cross, main} : new int[]{main, cross};
    }

    @Override
    void layoutItems() {
        boolean vertical = orientation == VERTICAL;
        space = vertical ? rv.getHeight() - rv.getPaddingTop() - rv.getPaddingBottom()
                : rv.getWidth() - rv.getPaddingLeft() - rv.getPaddingRight();
        crossSize = vertical ? rv.getWidth() - rv.getPaddingLeft() - rv.getPaddingRight()
                : rv.getHeight() - rv.getPaddingTop() - rv.getPaddingBottom();
        crossMode = View.MeasureSpec.EXACTLY;
        countRows();
        firstRow = Math.max(0, Math.min(firstRow, rowCount - 1));
        int end = place();
        if (end < space && (firstRow > 0 || firstOffset > 0)) {
            // Items went away below: scroll back so that the last one ends at the end edge.
            moveFirstRow(end - space);
            place();
        }
    }

    /** Places the rows from the first row in view on, as far as there is room; returns where they end. */
    private int place() {
        boolean vertical = orientation == VERTICAL;
        int at = -firstOffset;
        int row = firstRow;
        for (; row < rowCount && at < space; row++) {
            int extent = measureRow(row);
            int span = 0;
            for (int position = rows[row]; position < rows[row + 1]; position++) {
                View view = rv.shown.get(position).itemView;
                MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();
                int cross = border(span) + (vertical ? lp.leftMargin : lp.topMargin);
                int main = (reverseLayout ? space - at - extent : at) + (vertical ? lp.topMargin : lp.leftMargin);
                span += Math.min(spanSize(position), spans());
                int left = rv.getPaddingLeft() + (vertical ? cross : main);
                int top = rv.getPaddingTop() + (vertical ? main : cross);
                view.layout(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
            }
            at += extent;
        }
        int from = rows[firstRow];
        int to = rows[row];
        for (int i = rv.shown.size() - 1; i >= 0; i--) {
            if (rv.shown.keyAt(i) < from || rv.shown.keyAt(i) >= to) {
                rv.removeHolderAt(i);
            }
        }
        canScroll = firstRow > 0 || firstOffset > 0 || at > space || row < rowCount;
        return at;
    }

    /** Moves the first row in view by delta pixels (towards the later items when positive), within the items. */
    private void moveFirstRow(int delta) {
        int offset = firstOffset + delta;
        while (offset < 0 && firstRow > 0) {
            offset += measureRow(--firstRow);
        }
        offset = Math.max(0, offset);
        int extent;
        while (firstRow < rowCount - 1 && offset >= (extent = measureRow(firstRow))) {
            offset -= extent;
            firstRow++;
        }
        firstOffset = offset;
    }

    @Override
    void scrollItems(int dx, int dy) {
        int delta = orientation == VERTICAL ? dy : dx;
        countRows();
        moveFirstRow(reverseLayout ? -delta : delta);
    }

    @Override
    void scrollToStart() {
        firstRow = 0;
        firstOffset = 0;
    }

    @Override
    boolean canScroll() {
        return canScroll;
    }
}
