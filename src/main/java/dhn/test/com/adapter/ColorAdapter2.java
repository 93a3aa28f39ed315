/*
 * Backs a list of colour swatches: setColors() copies NamedFlag entries into the adapter's own
 * list and refreshes, and getView() builds or reuses a row, showing the selection mark for enabled
 * entries and tinting the swatch background with the entry's colour string. Row views are reused
 * through a ColorHolder kept in the view's tag. Errors while filling a row are logged rather than
 * thrown.
 */
package dhn.test.com.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dhn.piercing.photo.editor.R;

import dhn.test.android.model.NamedFlag;
import dhn.test.android.util.Logger;

import java.util.ArrayList;

/**
 * List of colour swatches. Each color is parsed with Color.parseColor, and enabled shows the
 * selection mark.
 */
public final class ColorAdapter2 extends BaseAdapter {
    private String tag = this.getClass().getSimpleName();
    /**
     * The adapter's own list; setColors copies elements in, so later changes to the caller's list
     * do not show here.
     */
    private ArrayList<NamedFlag> colors = new ArrayList<>();

    private Activity activity;
    private LayoutInflater inflater;

    public ColorAdapter2(Activity activity) {
        this.activity = activity;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public NamedFlag getColor(int position) {
        return colors.get(position);
    }

    /**
     * Clears first, so if addAll throws (for example on a null list) the error is logged and the
     * adapter shows an empty list.
     */
    public void setColors(ArrayList<NamedFlag> colors) {
        try {
            this.colors.clear();
            this.colors.addAll(colors);
        } catch (Exception e) {
            Logger.logException(e);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return colors.size();
    }

    @Override
    public Object getItem(int position) {
        return getColor(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when the list is replaced.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ColorHolder holder;
        // A new row is inflated and its views looked up once; recycled rows get the holder back
        // from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_item_color, null);
            holder = new ColorHolder();

            holder.colorView = (ImageView) convertView.findViewById(R.id.iv_color);
            holder.selectedView = (ImageView) convertView.findViewById(R.id.iv_selected);
            convertView.setTag(holder);
        } else {
            holder = (ColorHolder) convertView.getTag();
        }
        try {
            if (colors.get(position).enabled) {
                holder.selectedView.setVisibility(View.VISIBLE);
            } else {
                holder.selectedView.setVisibility(View.GONE);
            }
            // Tints the background with SRC_ATOP; a colour string Color.parseColor cannot read
            // throws, is logged, and the row keeps its earlier tint.
            holder.colorView.getBackground().setColorFilter(Color.parseColor(colors.get(position).color), PorterDuff.Mode.SRC_ATOP);
        } catch (Exception e) {
            Logger.logException(e);
        }

        return convertView;
    }

    public class ColorHolder {
        ImageView colorView, selectedView;
    }
}
