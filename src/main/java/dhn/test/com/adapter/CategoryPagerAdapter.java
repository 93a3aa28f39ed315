/*
 * Supplies the pages of a ViewPager, one per category. Each page is an inflated row that holds
 * either a three-column sticker grid or, for a page titled "More", a single image. setPages
 * replaces the parallel path and title lists and notifies the pager. Because getItemPosition
 * always answers POSITION_NONE, the pager then rebuilds every page instead of keeping old ones.
 * Each grid page gets its own StickerAdapter, which carries the activity and source tag on to the
 * tap handling.
 */
package dhn.test.com.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dhn.piercing.photo.editor.R;

import java.util.ArrayList;

public class CategoryPagerAdapter extends PagerAdapter {

    /**
     * Sticker paths for each page. Index i here pairs with titles index i, and getCount uses this
     * list's size, so titles must be at least as long.
     */
    ArrayList<ArrayList<String>> pageItems = new ArrayList<>();
    ArrayList<String> titles = new ArrayList<>();
    Activity activity;
    private PageCallback callback;
    public static int lastPosition = 0;
    public static int currentPosition = 0;
    /**
     * Holds only the adapter of the page instantiated most recently; each grid page's RecyclerView
     * keeps its own adapter.
     */
    StickerAdapter stickerAdapter;
    public String sourceTag;

    public CategoryPagerAdapter(Activity activity, String sourceTag) {
        this.activity = activity;
        this.sourceTag = sourceTag;
    }

    @Override
    public int getCount() {
        return pageItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The object is the view that instantiateItem returned, so the row layout's root must be a
        // LinearLayout for this cast to succeed.
        return view == ((LinearLayout) o);
    }

    @Override
    public int getItemPosition(Object object) {
        // Forces the pager to drop and re-create every page after notifyDataSetChanged, so new
        // lists from setPages show even on pages already built.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.row_item_viewpager, container, false);

        RecyclerView rvStickers = (RecyclerView) itemView.findViewById(R.id.recycler_view);
        ImageView moreImage = (ImageView) itemView.findViewById(R.id.tv1);
       final LinearLayout adLayout = (LinearLayout) itemView.findViewById(R.id.adLayout);

        // The title alone decides the page kind, so a page titled "More" ignores its path list.
        if (titles.get(position).equals("More")) {
            moreImage.setVisibility(View.VISIBLE);
            rvStickers.setVisibility(View.GONE);
        } else {
            stickerAdapter = new StickerAdapter(activity, pageItems.get(position), sourceTag);
            rvStickers.setLayoutManager(new GridLayoutManager(activity, 3));
            rvStickers.setHasFixedSize(true);
            rvStickers.setItemAnimator(new DefaultItemAnimator());
            rvStickers.setAdapter(stickerAdapter);
        }
        // A tag such as "View2" lets callers find the view of page 2 inside the pager.
        itemView.setTag("View" + position);
        container.addView(itemView);

        return itemView;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    public void setCallback(PageCallback callback) {
        this.callback = callback;
    }

    public void setPages(ArrayList<ArrayList<String>> pageItems, ArrayList<String> titles) {

        // The caller's lists are copied in, so later changes to them are not seen until setPages
        // runs again.
        this.pageItems.clear();
        this.titles.clear();

        this.pageItems.addAll(pageItems);
        this.titles.addAll(titles);
        notifyDataSetChanged();
    }

    public interface PageCallback {
        default void onItemClick(String imgUrl) {
        }
    }
}
