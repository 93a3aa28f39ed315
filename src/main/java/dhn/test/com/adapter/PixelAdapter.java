/*
 * Lists AdItem entries as rows, each with an icon loaded by Glide from the item's image URL and
 * its name as text. setApps copies in a new list and redraws. Each row's click passes its position
 * to the listener given by setListener, and the caller maps that position back to its own AdItem.
 */
package dhn.test.com.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dhn.piercing.photo.editor.R;

import dhn.test.android.model.AdItem;
import dhn.test.android.util.Logger;

import java.util.ArrayList;

public class PixelAdapter extends RecyclerView.Adapter {
    public static int VIEW_TYPE_APP = 1;
    private String tag = getClass().getSimpleName();
    private LayoutInflater inflater;
    public OnAppClickListener listener;
    private ArrayList<AdItem> apps;
    private Activity activity;


    public PixelAdapter(Activity activity) {
        apps = new ArrayList<>();
        this.activity = activity;
        this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int pos) {
        bindApp((MoreAppViewHolder) viewholder, pos);
    }

    /**
     * Any exception while binding is logged. The row keeps whatever state the failing step left it
     * in, and the rest of the list still binds.
     */
    public void bindApp(MoreAppViewHolder holder, int pos) {
        try {
            Glide.with(activity).load(apps.get(pos).imageUrl).into(holder.icon);
            // The listener is captured at this point, so rows bound before setListener keep the
            // old one until they are rebound.
            holder.bind(pos, listener);
            holder.appName.setText(apps.get(pos).adName);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void setListener(OnAppClickListener listener) {
        this.listener = listener;
    }

    public void setApps(ArrayList<AdItem> apps) {
        Logger.log(tag, "addAll: pixel adapter");
        // A null argument throws after clear, which leaves the list empty; the exception is logged
        // and no notify is sent.
        try {
            this.apps.clear();
            this.apps.addAll(apps);
            notifyDataSetChanged();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }



    @Override
    public long getItemId(int pos) {
        // The id equals the position, so ids follow the places of rows, not the apps shown in
        // them.
        return pos;
    }


    public interface OnAppClickListener {
        public void onAppClick(int pos);
    }

    public MoreAppViewHolder createHolder(ViewGroup parent, int viewType) {
        // The row is inflated with no parent, so the XML layout params of its root are not applied
        // and the layout manager supplies defaults.
        View layout = LayoutInflater.from(activity).inflate(R.layout.row_item_moreapp, null);


        MoreAppViewHolder holder = new MoreAppViewHolder(layout);
        return holder;
    }

    class MoreAppViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView appName;


        public MoreAppViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_moreapp);
            appName = (TextView) itemView.findViewById(R.id.tvappName);
        }

        public void bind(final int pos, final OnAppClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onAppClick(pos);
                }
            });

        }

    }

}
