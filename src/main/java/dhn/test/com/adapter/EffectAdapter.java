/*
 * Supplies a list of effect thumbnails loaded from drawable resources named by each entry's title.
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

import dhn.test.android.model.TitledFlag;
import dhn.test.android.util.Logger;

import java.util.ArrayList;

/**
 * RecyclerView adapter for effect thumbnails whose TitledFlag title names a drawable resource.
 * setEffects() clears the ImageLoader caches, copies the list and refreshes; each bind resolves
 * the drawable by name, toggles the selection icon and attaches a click handler that reports the
 * row's position to the listener. The listener is read at bind time, so it must be set before rows
 * are bound or the list re-set.
 */
public class EffectAdapter extends RecyclerView.Adapter {

    public static int TYPE_ITEM = 1;
    public OnEffectClickListener listener;
    private String tag = this.getClass().getSimpleName();
    private ArrayList<TitledFlag> effects = new ArrayList<>();
    private Activity activity;
    private LayoutInflater inflater;

    public EffectAdapter(Activity activity) {
        this.activity = activity;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        return effects.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFrameHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindEffect((FrameHolder) viewHolder, position);
    }

    /**
     * Clears the image first so a recycled row never shows the previous thumbnail. getIdentifier
     * returns 0 for an unknown name, which leaves the row blank.
     */
    public void bindEffect(FrameHolder holder, int position) {
        try {
            holder.thumbnail.setImageResource(0);
            holder.thumbnail.setImageBitmap(null);
            holder.thumbnail.setImageResource(activity.getResources().getIdentifier(effects.get(position).title, "drawable", activity.getPackageName()));

            if (effects.get(position).selected) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectedIcon.setVisibility(View.GONE);
            }
            // Captures the position at bind time. setEffects() rebinds every row, which keeps it
            // current.
            holder.setClickListener(position, listener);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    public void setListener(OnEffectClickListener listener) {
        this.listener = listener;
    }

    /**
     * Clears both ImageLoader caches before replacing the list; any failure is logged and the list
     * may be left unchanged.
     */
    public void setEffects(ArrayList<TitledFlag> effects) {
        try {
            ImageLoader.getInstance().clearDiskCache();
            ImageLoader.getInstance().clearMemoryCache();

            this.effects.clear();
            this.effects.addAll(effects);
            this.notifyDataSetChanged();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates without a parent, so the layout's root layout parameters are not applied.
     */
    public FrameHolder createFrameHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.row_item_frames, null);
        return new FrameHolder(view);
    }

    class FrameHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail, selectedIcon;

        public FrameHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.iv_main_gallery);
            selectedIcon = (ImageView) itemView.findViewById(R.id.iv_selected);
        }

        /**
         * Position and listener are fixed when the row is bound; a null listener makes the click
         * do nothing.
         */
        public void setClickListener(final int position, final OnEffectClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onEffectClick(position);
                }
            });
        }

    }

    public interface OnEffectClickListener {
        public void onEffectClick(int pos);
    }
}
