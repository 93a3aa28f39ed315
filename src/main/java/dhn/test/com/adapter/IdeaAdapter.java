/*
 * Shows a grid of idea images, loaded by Glide from each entry's value, where a null entry stands
 * for a progress row. updateItems replaces the entries and stores a parallel Wallpaper list.
 * Tapping an image row runs the hosting IdeasActivity's ad steps. Once the ad closes, it opens
 * ImageDetailsIdea with the tapped position, the entry count and that position's Wallpaper as
 * JSON. Any failure inside the click is caught and logged.
 */
package dhn.test.com.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dhn.piercing.photo.editor.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.wang.avi.AVLoadingIndicatorView;

import dhn.test.android.model.ValueHolder;
import dhn.test.android.model.Wallpaper;
import dhn.test.android.util.Logger;
import dhn.test.com.photosuit.LocalBaseActivity;
import dhn.test.com.wallpaper.IdeasActivity;
import dhn.test.com.wallpaper.ImageDetailsIdea;

import java.util.ArrayList;

public class IdeaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<ValueHolder> ideas = new ArrayList<>();
    Activity activity;
    /**
     * Set only when the host is an IdeasActivity; otherwise it stays null.
     */
    IdeasActivity ideasActivity;
    public final int VIEW_TYPE_ITEM = 0;
    public final int VIEW_TYPE_PROGRESS = 1;
    int firstPosition;
    int lastPosition;
    /**
     * Parallel to ideas: details.get(position) supplies the data sent for the row at that
     * position. Unlike ideas, this is the caller's own list, held by reference.
     */
    ArrayList<Wallpaper> details = new ArrayList<>();

    public IdeaAdapter(Activity activity) {
        this.activity = activity;
        if (this.activity instanceof IdeasActivity) {
            ideasActivity = (IdeasActivity) this.activity;
        }
    }


    @Override
    public int getItemCount() {
        Logger.log("RecyclerAdapter", "getItemCount: " + ideas.size());
        return ideas.size();
    }

    //Returns the view type of the item at position for the purposes of view recycling.
    @Override
    public int getItemViewType(int position) {

        // A null entry maps to the progress row wherever it sits in the list.
        return ideas.get(position) != null ? VIEW_TYPE_ITEM : VIEW_TYPE_PROGRESS;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.idea_item_recycler, parent, false);
            holder = new ImageViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.prograss_bar_layout, parent, false);
            holder = new ProgressViewHolder(v);
        }

        return holder;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Logger.log("RecyclerAdapter", "onBindViewHolder: " + String.valueOf(ideas.get(position)));
        if (holder instanceof ImageViewHolder) {
            final ImageViewHolder imageHolder = (ImageViewHolder) holder;
            // Each tile is a quarter of the screen height, read from the system display metrics; a
            // 1920 px screen gives 480 px tiles.
            imageHolder.frame.getLayoutParams().height = Resources.getSystem().getDisplayMetrics().heightPixels/4;
            imageHolder.frame.requestLayout();

            // Both callbacks return false, so Glide carries on with its own handling of the
            // target. Only a successful load hides the loader.
            Glide.with(activity).load(ideas.get(position).getValue()).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    setProgressVisible(false, imageHolder.loader);
                    return false;
                }

                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    return false;
                }
            }).into(imageHolder.image);
            imageHolder.frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (ideasActivity != null) {
                            Logger.log("RecyclerAdapter", "onClick: ----- IdeaAdapter ");
                            ideasActivity.handleExitAds();
                            ideasActivity.rotateAd();
                        }
                        // position is the value captured when this row was bound.
                        final Intent intent = new Intent(activity, ImageDetailsIdea.class);
                        Bundle bundle = new Bundle();
                        Logger.log("RecyclerAdapter", "onClick: start position :"+position);
                        // Both values are sent as strings. The total counts every entry, progress
                        // entries included, so ten images plus one null entry give "11".
                        bundle.putString("start", position + "");
                        bundle.putString("total", ideas.size() + "");
                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        Logger.log("RecyclerAdapter", "onClick: image Data - "+ details.get(position).name);


                        bundle.putString("Category", gson.toJson(details.get(position)));
                        intent.putExtras(bundle);

                        // The detail screen starts only inside the ad-closed callback, so nothing
                        // opens until processDirectAd reports that the ad closed.
                        ideasActivity.processDirectAd(activity, new LocalBaseActivity.OnAdClosedListener() {
                            @Override
                            public void onAdClosed() {
                                Logger.log("RecyclerAdapter", "onClick: ----- IdeaAdapter.... ");
                                // The host activity's result handling receives the detail screen's
                                // result under request code 9876.
                                activity.startActivityForResult(intent, 9876);
                            }
                        });

                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });

        }
    }

    /**
     * Copies the list into the adapter's own list, so later changes to the caller's list are not
     * seen, and redraws every row, the placeholder row included.
     */
    public void updateItems(ArrayList<ValueHolder> ideas, int firstPosition, int lastPosition,
                            ArrayList<Wallpaper> details) {
        this.firstPosition = firstPosition;
        this.lastPosition = lastPosition;
        this.details = details;
        this.ideas.clear();
        this.ideas.addAll(ideas);
        if (firstPosition == 0) {
            notifyDataSetChanged();
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Acts on the loader passed in, so it changes only that one row.
     */
    public void setProgressVisible(boolean visible, AVLoadingIndicatorView loader) {
        if (visible) {
            Logger.log("RecyclerAdapter", "--------------------progressStatus01: visibility visible");
            loader.setVisibility(View.VISIBLE);
        } else {
            Logger.log("RecyclerAdapter", "--------------------progressStatus01: visibility gone");
            loader.setVisibility(View.GONE);

        }
    }



    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        RoundedImageView image;
        FrameLayout frame;
        AVLoadingIndicatorView loader;
        public ImageViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tvname);
            image = (RoundedImageView) itemView.findViewById(R.id.image01);
            frame = (FrameLayout) this.itemView.findViewById(R.id.frmImage01);
            loader = (AVLoadingIndicatorView) this.itemView.findViewById(R.id.progressBar01);
        }
    }
    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
            // The drawable is read through the enclosing adapter's activity, so this holder can
            // only be made through an adapter instance.
            progressBar.setIndeterminateDrawable(activity.getResources().getDrawable(R.drawable.circular_progress_bar));

        }
    }
}
