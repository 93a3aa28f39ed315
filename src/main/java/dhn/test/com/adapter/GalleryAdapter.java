/*
 * RecyclerView adapter for a wallpaper gallery. Each bind sizes the row to a quarter of the screen
 * height, loads a sized thumbnail URL with Glide and hides the row's progress indicator when
 * loading succeeds or fails. A click serialises the wallpaper with Gson and, when the host is a
 * GalleryActivity, starts ImageDetailGallery for a result once that activity's processDirectAd
 * callback reports onAdClosed. setItems() copies the list and refreshes everything.
 */
package dhn.test.com.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dhn.piercing.photo.editor.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.wang.avi.AVLoadingIndicatorView;

import dhn.test.android.model.ImageUrls;
import dhn.test.android.model.ValueHolder;
import dhn.test.android.model.Wallpaper;
import dhn.test.android.util.AdDefaults;
import dhn.test.android.util.Logger;
import dhn.test.com.photosuit.LocalBaseActivity;
import dhn.test.com.wallpaper.GalleryActivity;
import dhn.test.com.wallpaper.ImageDetailGallery;

import java.util.ArrayList;

public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ArrayList<Wallpaper> items = new ArrayList<>();
    Activity activity;
    /**
     * Set only when the host activity is a GalleryActivity; a null value means clicks never open
     * the detail screen.
     */
    GalleryActivity galleryActivity;
    /**
     * Computed once in the constructor from the activity and reused for every thumbnail URL.
     */
    private final int thumbnailSize;
    private ArrayList<ValueHolder> frameItems = new ArrayList<>();

    public GalleryAdapter(Activity activity) {
        this.activity = activity;
        if (this.activity instanceof GalleryActivity) {
            galleryActivity = (GalleryActivity) activity;
        }
        thumbnailSize = AdDefaults.getThumbnailSize(activity);
    }

    @Override
    public int getItemCount() {
        // Logs on every call, and RecyclerView calls this often.
        Logger.log("RecyclerAdapter", "getItemCount: " + items.size());
        return items.size();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, so the row layout's parameters are
        // applied.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_recycler, parent, false);
        GalleryHolder holder = new GalleryHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        if (viewHolder instanceof GalleryHolder) {
            final GalleryHolder galleryHolder = (GalleryHolder) viewHolder;
            // Uses system display metrics, so a 1920px tall screen gives 480px rows.
            galleryHolder.imageContainer.getLayoutParams().height = Resources.getSystem().getDisplayMetrics().heightPixels / 4;
            galleryHolder.imageContainer.requestLayout();

            galleryHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Both callbacks return false, so Glide still puts the image or error result into the
            // view itself.
            Glide
                    .with(activity)
                    .load(ImageUrls.getWallpaperSizedUrl(activity, items.get(position), thumbnailSize, true))
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // The exception callback below hides the indicator too.
                            setProgressVisible(false, galleryHolder.progress);
                            return false;
                        }

                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            setProgressVisible(false, galleryHolder.progress);
                            return false;
                        }
                    })
                    .into(galleryHolder.image);

            // position is fixed at bind time and used for both the start index and the wallpaper
            // sent.
            galleryHolder.imageContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Calls the host's handleExitAds and rotateAd before building the intent.
                        if (galleryActivity != null) {
                            galleryActivity.handleExitAds();
                            galleryActivity.rotateAd();
                        }
                        final Intent intent = new Intent(activity, ImageDetailGallery.class);
                        Bundle b = new Bundle();
                        Log.e("RecyclerAdapter", "onClick: start position :" + position);
                        // Start index and total are sent as strings, e.g. "3" and "20".
                        b.putString("start", position + "");
                        b.putString("total", items.size() + "");
                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        Log.e("RecyclerAdapter", "onClick: image Data - " + items.get(position).url);
                        // The selected Wallpaper is passed as the string returned by gson.toJson().
                        b.putString("Category", gson.toJson(items.get(position)));
                        intent.putExtras(b);
                        // The detail screen opens only from the onAdClosed callback, with request
                        // code 9876.
                        if (galleryActivity != null) {
                            galleryActivity.processDirectAd(activity, new LocalBaseActivity.OnAdClosedListener() {
                                @Override
                                public void onAdClosed() {
                                    Log.e("RecyclerAdapter", "onClick: ----- IdeaAdapter.... ");
                                    activity.startActivityForResult(intent, 9876);
                                }
                            });
                        }
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                }
            });
        }
    }

    /**
     * Copies the entries, so later changes to the caller's list do not show until setItems is
     * called again.
     */
    public void setItems(ArrayList<Wallpaper> items) {
        this.items.clear();
        this.items.addAll(items);
        Log.e("RecyclerAdapter", "addAll: " + items.size());
        notifyDataSetChanged();
    }

    /**
     * Used by the Glide callbacks to hide the indicator; true makes it visible.
     */
    public void setProgressVisible(boolean isVisible, AVLoadingIndicatorView progress) {

        if (isVisible) {
            Log.e("RecyclerAdapter", "--------------------progressStatus01: visibility visible");
            progress.setVisibility(View.VISIBLE);
        } else {
            Log.e("RecyclerAdapter", "--------------------progressStatus01: visibility gone");
            progress.setVisibility(View.GONE);
        }
    }

    public class GalleryHolder extends RecyclerView.ViewHolder {
        public TextView title;
        RoundedImageView image;
        FrameLayout imageContainer;
        AVLoadingIndicatorView progress;

        public GalleryHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tvname);
            image = (RoundedImageView) itemView.findViewById(R.id.image01);
            imageContainer = (FrameLayout) this.itemView.findViewById(R.id.frmImage01);
            progress = (AVLoadingIndicatorView) this.itemView.findViewById(R.id.progressBar01);
        }
    }
}
