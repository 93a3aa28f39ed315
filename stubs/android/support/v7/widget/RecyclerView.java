// Stand-in for the Android support library's android.support.v7.widget.RecyclerView: a list or grid
// whose item views its Adapter creates (onCreateViewHolder) and binds (onBindViewHolder); its
// LayoutManager places the items in view, and it scrolls by dragging or scrollBy. Items that leave the
// view are dropped (no recycling pool), and a notified change binds the affected items again. No
// animations.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;

public class RecyclerView extends ViewGroup {

    public static final int NO_POSITION = -1;
    public static final long NO_ID = -1;

    Adapter adapter;
    LayoutManager layout;
    private boolean hasFixedSize;
    /** Holders of the items in the view, by adapter position. */
    final SparseArray<ViewHolder> shown = new SparseArray<>();
    /** Holders set aside by notifyDataSetChanged, to be bound again wherever an item of their type is needed. */
    private final ArrayList<ViewHolder> scrap = new ArrayList<>();
    private final int touchSlop;
    private float lastTouch;
    private boolean dragging;
    private final Runnable relayout = new Runnable() {
        @Override
        public void run() {
            layoutItems();
        }
    };

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setLayoutManager(LayoutManager layout) {
        if (this.layout != null) {
            this.layout.rv = null;
        }
        this.layout = layout;
        // A null layout manager throws here, while the library accepts null and lays nothing out.
        layout.rv = this;
        requestLayout();
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.views.remove(this);
        }
        removeAllViews();
        shown.clear();
        scrap.clear();
        this.adapter = adapter;
        if (adapter != null) {
            adapter.views.add(this);
        }
        if (layout != null) {
            layout.scrollToStart();
        }
        requestLayout();
    }

    /** Ignored; changes show at once here. */
    public void setItemAnimator(ItemAnimator animator) {
    }

    /** With a fixed size, a changed item is bound again without a new layout of the parents. */
    public void setHasFixedSize(boolean hasFixedSize) {
        this.hasFixedSize = hasFixedSize;
    }

    /** Item position changed, or all items for -1: their holders are bound again at the next layout. */
    void itemsChanged(int position) {
        if (position < 0) {
            for (int i = 0; i < shown.size(); i++) {
                shown.valueAt(i).bound = false;
                scrap.add(shown.valueAt(i));
            }
            shown.clear();
        } else if (shown.get(position) != null) {
            shown.get(position).bound = false;
        }
        if (hasFixedSize && position >= 0) {
            removeCallbacks(relayout);
            post(relayout);
        } else {
            requestLayout();
        }
    }

    /** The bound holder for position, added to this view if it is not in it yet. */
    ViewHolder holderFor(int position) {
        ViewHolder holder = shown.get(position);
        if (holder == null) {
            int type = adapter.getItemViewType(position);
            for (int i = 0; i < scrap.size() && holder == null; i++) {
                if (scrap.get(i).viewType == type) {
                    holder = scrap.remove(i);
                }
            }
            if (holder == null) {
                holder = adapter.onCreateViewHolder(this, type);
                holder.viewType = type;
            }
            shown.put(position, holder);
        }
        if (!holder.bound) {
            holder.bound = true;
            adapter.onBindViewHolder(holder, position);
        }
        if (holder.itemView.getParent() == null) {
            LayoutParams lp = holder.itemView.getLayoutParams();
            addViewInLayout(holder.itemView, -1, lp != null ? lp : generateDefaultLayoutParams(), true);
        }
        return holder;
    }

    void removeHolderAt(int index) {
        removeViewInLayout(shown.valueAt(index).itemView);
        shown.removeAt(index);
    }

    void layoutItems() {
        if (layout != null && adapter != null) {
            layout.layoutItems();
        }
        for (ViewHolder holder : scrap) {
            removeViewInLayout(holder.itemView);
        }
        scrap.clear();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (layout == null || adapter == null) {
            super.onMeasure(widthSpec, heightSpec);
            return;
        }
        int[] size = layout.measure(widthSpec, heightSpec);
        setMeasuredDimension(size[0], size[1]);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutItems();
    }

    /** Scrolls the items along the layout's direction (the other coordinate is ignored). */
    @Override
    public void scrollBy(int x, int y) {
        if (layout != null && adapter != null && isLaidOut()) {
            layout.scrollItems(x, y);
            layoutItems();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return drag(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        drag(e);
        return true;
    }

    /** Follows a finger along the layout's direction once it has moved past the touch slop. */
    private boolean drag(MotionEvent e) {
        if (layout == null) {
            return false;
        }
        boolean vertical = layout.canScrollVertically();
        float position = vertical ? e.getY() : e.getX();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouch = position;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(position - lastTouch) > touchSlop && layout.canScroll()) {
                    dragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    int delta = Math.round(lastTouch - position);
                    scrollBy(vertical ? 0 : delta, vertical ? delta : 0);
                    lastTouch = position;
                }
                break;
            // Lifting the finger stops the scroll at once, with no fling after it as in the
            // library.
            default:
                boolean wasDragging = dragging;
                dragging = false;
                return wasDragging;
        }
        return dragging;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Item views get MarginLayoutParams here, not the library's RecyclerView.LayoutParams.
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        /** The views showing this adapter's items. */
        final ArrayList<RecyclerView> views = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return NO_ID;
        }

        public final void notifyDataSetChanged() {
            for (RecyclerView view : views) {
                view.itemsChanged(-1);
            }
        }

        public final void notifyItemChanged(int position) {
            for (RecyclerView view : views) {
                view.itemsChanged(position);
            }
        }
    }

    public abstract static class ViewHolder {

        public final View itemView;
        int viewType;
        boolean bound;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }

    /** Places the items: which ones are in view, and where. */
    public abstract static class LayoutManager {

        RecyclerView rv;

        /** Item views now in the RecyclerView. */
        public int getChildCount() {
            return rv != null ? rv.getChildCount() : 0;
        }

        /** Items in the adapter. */
        public int getItemCount() {
            return rv != null && rv.adapter != null ? rv.adapter.getItemCount() : 0;
        }

        public boolean canScrollVertically() {
            return false;
        }

        /** The RecyclerView's size for these measure specs, binding and measuring the items it takes. */
        abstract int[] measure(int widthSpec, int heightSpec);

        /** Binds, measures and places the items in view; drops the others. */
        abstract void layoutItems();

        abstract void scrollItems(int dx, int dy);

        abstract void scrollToStart();

        /** Whether the items reach past the view's edges. */
        abstract boolean canScroll();
    }

    /** Animates item changes in the original; here changes show at once. */
    public abstract static class ItemAnimator {
    }
}
