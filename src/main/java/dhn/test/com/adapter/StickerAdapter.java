/*
 * Shows one grid of sticker or frame images; each tile is loaded by Glide from its path, and the
 * path is also shown as text. What a tap does depends on the host activity found in the
 * constructor. A FramesActivity host hands the path back to its caller as a result. A
 * StickerActivity or PiercingActivity host opens StickerEditActivity with the path and the source
 * tag. Every tap goes first through the host's processDirectAd, and the chosen action runs in its
 * ad-closed callback.
 */
package dhn.test.com.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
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
import com.wang.avi.AVLoadingIndicatorView;

import dhn.test.android.util.AppConstants;
import dhn.test.android.util.Logger;
import dhn.test.com.photosuit.DashActivity;
import dhn.test.com.photosuit.FramesActivity;
import dhn.test.com.photosuit.LocalBaseActivity;
import dhn.test.com.photosuit.PiercingActivity;
import dhn.test.com.photosuit.StickerActivity;
import dhn.test.com.photosuit.StickerEditActivity;

import java.util.List;

public class StickerAdapter extends RecyclerView.Adapter {
    Activity activity;
    public final String sourceTag;
    FramesActivity framesActivity;
    StickerActivity stickerActivity;
    PiercingActivity piercingActivity;

    /**
     * Held by reference, so the list passed in is the one this grid reads.
     */
    private List<String> paths;

    public StickerAdapter(Activity activity, List<String> paths, String sourceTag) {
        // The checks run in order, so at most one host field is set. A host of none of these types
        // leaves all three null, and taps then do nothing.
        if (activity instanceof StickerActivity) {
            stickerActivity = (StickerActivity) activity;
        } else if (activity instanceof FramesActivity) {
            framesActivity = (FramesActivity) activity;
        }else if (activity instanceof PiercingActivity) {
            piercingActivity = (PiercingActivity) activity;
        }
        this.activity = activity;
        this.paths = paths;
        this.sourceTag = sourceTag;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int pos) {
        bindPath((StickerViewHolder) viewholder, pos);
    }

    public void bindPath(final StickerViewHolder holder, final int position) {

        // The raw path serves as the tile's name text.
        holder.nameText.setText(paths.get(position));

        // Each tile is a quarter of the screen height; a 1600 px screen gives 400 px.
        holder.frame.getLayoutParams().height = Resources.getSystem().getDisplayMetrics().heightPixels / 4;
        holder.frame.requestLayout();
        // The loader goes once the load has ended, with the picture or without it.
        Glide.with(activity).load(paths.get(position)).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                setLoaderVisible(false, holder.loader);
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                setLoaderVisible(false, holder.loader);
                return false;
            }
        }).into(holder.image);


        holder.frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    if (framesActivity != null) {
                        // This intent only carries the path back through setResult; DashActivity
                        // is not started from here.
                        final Intent intent = new Intent(activity, DashActivity.class);
                        intent.putExtra("image_uri", paths.get(position));
                        Log.e("RecyclerAdapter", "&&&&&&&&&&&&&&&& onClick: ");
                        // The count goes up before the ad runs, so the tap is counted even if the
                        // ad never closes.
                        AppConstants.frameClickCount++;
                        framesActivity.processDirectAd(activity, new LocalBaseActivity.OnAdClosedListener() {
                            @Override
                            public void onAdClosed() {
                                activity.setResult(Activity.RESULT_OK, intent);
                                activity.finish();
                            }
                        });
                    } else if (stickerActivity != null) {

                        final Intent intent = new Intent(activity, StickerEditActivity.class);
                        intent.putExtra("sticker_path", paths.get(position));
                        intent.putExtra(AppConstants.sourceTagKey, sourceTag);
                        // This true, against false in the piercing branch, is the only difference
                        // between the two branches.
                        intent.putExtra("isFromTattoo", true);
                        stickerActivity.processDirectAd(activity, new LocalBaseActivity.OnAdClosedListener() {
                            @Override
                            public void onAdClosed() {
                                // The editor opens and this screen finishes straight away, so this
                                // screen is gone by the time the editor returns.
                                activity.startActivityForResult(intent, 555);
                                activity.finish();
                            }
                        });

                    }else if (piercingActivity != null) {

                        final Intent intent = new Intent(activity, StickerEditActivity.class);
                        intent.putExtra("sticker_path", paths.get(position));
                        intent.putExtra(AppConstants.sourceTagKey, sourceTag);
                        intent.putExtra("isFromTattoo", false);
                        piercingActivity.processDirectAd(activity, new LocalBaseActivity.OnAdClosedListener() {
                            @Override
                            public void onAdClosed() {
                                activity.startActivityForResult(intent, 555);
                                activity.finish();
                            }
                        });

                    }



                } catch (Exception e) {
                    // Any failure during a tap is logged, and the tap does nothing more.
                    Logger.logException(e);
                }

            }
        });
    }

    public void setLoaderVisible(boolean visible, AVLoadingIndicatorView loader) {
        if (visible) {
            loader.setVisibility(View.VISIBLE);
        } else {
            loader.setVisibility(View.GONE);

        }
    }

    public class StickerViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        ImageView image;
        FrameLayout frame;
        AVLoadingIndicatorView loader;

        public StickerViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tvname);
            image = (ImageView) itemView.findViewById(R.id.image01);
            frame = (FrameLayout) this.itemView.findViewById(R.id.frmImage01);
            loader = (AVLoadingIndicatorView) this.itemView.findViewById(R.id.progressBar01);
        }
    }

    public StickerViewHolder createHolder(ViewGroup parent, int viewType) {
        // Uses the same row layout as MyWorkAdapter, so the holder finds the same four views.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_recycler, parent, false);
        StickerViewHolder holder = new StickerViewHolder(v);
        return holder;
    }
}
