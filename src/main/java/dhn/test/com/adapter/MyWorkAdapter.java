/*
 * Shows LocalImage entries in a grid; each tile loads through Glide from the URL that
 * ImageUrls.getLocalImageUrl builds. setItems copies in a new list and redraws. A tap runs the
 * hosting MyworkActivity's ad steps. Once its ad closes, the tap opens ImageDetailWork with the
 * tapped position, the item count and the LocalImage as JSON. Any failure inside the click is
 * caught and logged.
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
import dhn.test.android.model.LocalImage;
import dhn.test.android.util.Logger;
import dhn.test.com.mywork.ImageDetailWork;
import dhn.test.com.mywork.MyworkActivity;
import dhn.test.com.photosuit.LocalBaseActivity;

import java.util.ArrayList;

public class MyWorkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<LocalImage> items = new ArrayList<>();
    Activity activity;
    /**
     * Set only when the host is a MyworkActivity. Both the ad handling and the start of the detail
     * screen depend on it.
     */
    MyworkActivity myworkActivity;

    public MyWorkAdapter(Activity activity) {
        this.activity = activity;
        if (this.activity instanceof MyworkActivity) {
            myworkActivity = (MyworkActivity) this.activity;
        }
    }

    @Override
    public int getItemCount() {
        Logger.log("RecyclerAdapter", "getItemCount: " + items.size());
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is one row type, so viewType is ignored and every holder is a MyWorkViewHolder.
        // The instanceof check in onBindViewHolder therefore always passes.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_recycler, parent, false);
        MyWorkViewHolder holder = new MyWorkViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof MyWorkViewHolder) {
            final MyWorkViewHolder workHolder = (MyWorkViewHolder) holder;
            // Each tile is a quarter of the screen height; a 2400 px screen gives 600 px.
            // CENTER_CROP then fills that frame and cuts off what overflows.
            workHolder.frame.getLayoutParams().height = Resources.getSystem().getDisplayMetrics().heightPixels / 4;
            workHolder.frame.requestLayout();
            workHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Only a successful load hides the loader. Returning false in both callbacks keeps
            // Glide's own handling of the target.
            Glide.with(activity).load(ImageUrls.getLocalImageUrl(activity, items.get(position))).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    setLoaderVisible(false, workHolder.loader);
                    return false;
                }

                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    return false;
                }
            }).into(workHolder.image);

            workHolder.frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (myworkActivity != null) {
                            myworkActivity.handleExitAds();
                            myworkActivity.rotateAd();

                        }
                        final Intent intent = new Intent(activity, ImageDetailWork.class);
                        Bundle bundle = new Bundle();
                        Logger.log("RecyclerAdapter", "onClick: start position :" + position);
                        // Position and total are sent as strings; the third of 12 items sends "2"
                        // and "12".
                        bundle.putString("start", position + "");
                        bundle.putString("total", items.size() + "");
                        com.google.gson.Gson gson = new com.google.gson.Gson();


                        bundle.putString("Category", gson.toJson(items.get(position)));
                        intent.putExtras(bundle);


                        // With no MyworkActivity host, the intent is built but never started.
                        if (myworkActivity != null)
                            myworkActivity.processDirectAd(activity, new LocalBaseActivity.OnAdClosedListener() {
                                @Override
                                public void onAdClosed() {

                                    Logger.log("RecyclerAdapter", "onClick: ----- IdeaAdapter.... ");
                                    // The result comes back to the host activity under request
                                    // code 9876.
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

    public void setItems(ArrayList<LocalImage> items) {
        // The caller's list is copied in, so later edits to it need another setItems call before
        // they show.
        this.items.clear();
        this.items.addAll(items);
        Logger.log("RecyclerAdapter", "addAll: " + items.size());
        notifyDataSetChanged();
    }


    public void setLoaderVisible(boolean visible, AVLoadingIndicatorView loader) {
        if (visible) {
            loader.setVisibility(View.VISIBLE);
        } else {
            loader.setVisibility(View.GONE);

        }
    }

    public class MyWorkViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        RoundedImageView image;
        FrameLayout frame;
        AVLoadingIndicatorView loader;

        public MyWorkViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tvname);
            image = (RoundedImageView) itemView.findViewById(R.id.image01);
            frame = (FrameLayout) this.itemView.findViewById(R.id.frmImage01);
            loader = (AVLoadingIndicatorView) this.itemView.findViewById(R.id.progressBar01);
        }
    }
}
