/*
 * RecyclerView adapter for frame thumbnails given as Choice entries with an image URL. Each bind
 * clears the row image, has ImageLoader load the URL into it, shows the selection icon for
 * selected entries and sets a click handler that passes the row position to the listener. The
 * listener is captured per bind, so it must be set before rows are bound.
 */
package dhn.test.com.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dhn.piercing.photo.editor.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import dhn.test.android.model.Choice;
import dhn.test.android.util.Logger;

import java.util.ArrayList;

/**
 * Rows of frame thumbnails. Each Choice imageUrl and its ImageView are passed to
 * ImageLoader.getInstance().displayImage().
 */
public class FrameAdapter extends RecyclerView.Adapter {

    public static int TYPE_ITEM = 1;
    public ThumbnailClickListener listener;
    private String tag = this.getClass().getSimpleName();
    /**
     * The list is only read here; the class shows no setter, so entries must be added through this
     * field or elsewhere.
     */
    private ArrayList<Choice> thumbnails = new ArrayList<>();
    private Activity activity;
    private LayoutInflater inflater;

    public FrameAdapter(Activity activity) {
        this.activity = activity;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        return thumbnails.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createThumbnailHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindThumbnail((ThumbnailHolder) viewHolder, position);
    }

    /**
     * Clears the image so a recycled row does not briefly show an old thumbnail while the new one
     * loads.
     */
    public void bindThumbnail(ThumbnailHolder holder, int position) {
        try {
            holder.thumbnail.setImageResource(0);
            holder.thumbnail.setImageBitmap(null);

            Logger.log(tag, "getView: ------" + this.thumbnails.get(position).imageUrl);
            ImageLoader.getInstance().displayImage(this.thumbnails.get(position).imageUrl, holder.thumbnail);
            if (this.thumbnails.get(position).selected) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectedIcon.setVisibility(View.GONE);
            }
            // Fixes this bind's position; after items move, clicks report the old position until
            // the row is rebound.
            holder.setClickListener(position, listener);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Uses the same row layout as EffectAdapter and inflates without a parent.
     */
    public ThumbnailHolder createThumbnailHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.row_item_frames, null);
        return new ThumbnailHolder(view);
    }

    class ThumbnailHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail, selectedIcon;

        public ThumbnailHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.iv_main_gallery);
            selectedIcon = (ImageView) itemView.findViewById(R.id.iv_selected);
        }

        /**
         * A null listener makes clicks do nothing.
         */
        public void setClickListener(final int position, final ThumbnailClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onThumbnailClick(position);
                }
            });
        }

    }

    public interface ThumbnailClickListener {
        public void onThumbnailClick(int pos);
    }
}
