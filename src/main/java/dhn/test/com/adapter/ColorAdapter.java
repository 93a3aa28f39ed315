/*
 * Shows a list of colour swatches, each a tinted image with a tick icon that shows when its entry
 * is enabled. RecyclerView calls onCreateViewHolder, which inflates the row through createHolder.
 * It then calls onBindViewHolder, which tints and flags the row in bindColor and wires its click
 * to the listener given by setListener. The listener receives only the position, so the caller
 * looks the entry up in its own list.
 */
package dhn.test.com.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dhn.piercing.photo.editor.R;

import dhn.test.android.model.NamedFlag;
import dhn.test.android.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Swatch list of colours; each entry's color must be a colour string that Color.parseColor
 * accepts.
 */
public class ColorAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference, not copied, so changes the caller makes to its list show here after a
     * notify.
     */
    private List<NamedFlag> colors;
    Activity activity;
    private OnColorClickListener listener;

    public ColorAdapter(Activity activity, ArrayList<NamedFlag> colors) {
        this.activity = activity;
        this.colors = colors;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        Logger.log("RecyclerAdapter", "getItemCount: "+colors.size());
        return colors.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int pos) {
        bindColor((ColorViewHolder) viewholder, pos);
    }

    public void bindColor(final ColorViewHolder holder, final int position) {
        // The tick follows only the entry's enabled flag. A click changes nothing here, so the
        // caller must update the flags and notify before a new choice shows.
        if (colors.get(position).enabled) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectedIcon.setVisibility(View.GONE);
        }
        // An unparseable color throws IllegalArgumentException during bind, and nothing here
        // catches it. SRC_ATOP tints the background but keeps its shape.
        holder.colorView.getBackground().setColorFilter(Color.parseColor(colors.get(position).color), PorterDuff.Mode.SRC_ATOP);
        // The listener is read at bind time, so a listener set later reaches only rows bound after
        // that.
        holder.bind(position, listener);
    }


    public class ColorViewHolder extends RecyclerView.ViewHolder {
        ImageView colorView, selectedIcon;

        public ColorViewHolder(View itemView) {
            super(itemView);
            colorView = (ImageView) itemView.findViewById(R.id.iv_color);
            selectedIcon = (ImageView) itemView.findViewById(R.id.iv_selected);
        }

        public void bind(final int pos, final OnColorClickListener listener) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When no listener is set, the click is ignored.
                    if (listener != null)
                        listener.onColorClick(pos);

                }
            });

        }
    }

    public interface OnColorClickListener {
        public void onColorClick(int pos);
    }

    public void setListener(OnColorClickListener listener) {
        this.listener = listener;
    }

    public ColorViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_color, parent, false);
        ColorViewHolder holder = new ColorViewHolder(v);
        Logger.log("RecyclerAdapter", "onCreateViewHolder: ");
        return holder;
    }
}
