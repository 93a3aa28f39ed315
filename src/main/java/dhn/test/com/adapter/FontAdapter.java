/*
 * Backs a list of font previews: setFonts() copies ToggleFlag entries and refreshes, and getView()
 * shows "Aa" in each font loaded from assets by the entry's name. Enabled fonts are shown in the
 * seekbar colour and others in white. Rows are reused through a FontHolder stored in the view's
 * tag, and errors while filling a row are logged.
 */
package dhn.test.com.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dhn.piercing.photo.editor.R;

import dhn.test.android.model.ToggleFlag;
import dhn.test.android.util.Logger;

import java.util.ArrayList;

public final class FontAdapter extends BaseAdapter {
    private String tag = this.getClass().getSimpleName();
    private ArrayList<ToggleFlag> fonts = new ArrayList<>();

    private Activity activity;
    private LayoutInflater inflater;

    public FontAdapter(Activity activity) {
        this.activity = activity;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ToggleFlag getFont(int position) {
        return fonts.get(position);
    }

    /**
     * Clears first, so if addAll throws the error is logged and the list stays empty before the
     * refresh.
     */
    public void setFonts(ArrayList<ToggleFlag> fonts) {
        try {
            this.fonts.clear();
            this.fonts.addAll(fonts);
        } catch (Exception e) {
            Logger.logException(e);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fonts.size();
    }

    @Override
    public Object getItem(int position) {
        return getFont(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FontHolder holder;
        // Inflates and looks up views only for a new row; recycled rows read the holder from the
        // tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_item_text, null);
            holder = new FontHolder();

            holder.fontView = (TextView) convertView.findViewById(R.id.txt_font_style);
            holder.selectedView = (ImageView) convertView.findViewById(R.id.iv_selected);
            convertView.setTag(holder);
        } else {
            holder = (FontHolder) convertView.getTag();
        }
        try {
            holder.fontView.setText("Aa");
            // name is an asset path; the typeface is loaded again on every bind, and a missing
            // asset throws and is logged, leaving the row's earlier typeface.
            holder.fontView.setTypeface(Typeface.createFromAsset(activity.getAssets(), fonts.get(position).name));
            if (fonts.get(position).enabled) {
                holder.fontView.setTextColor(activity.getResources().getColor(R.color.seekbarcolor));
            } else {
                holder.fontView.setTextColor(activity.getResources().getColor(R.color.white));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        return convertView;
    }

    public class FontHolder {
        TextView fontView;
        ImageView selectedView;
    }
}
