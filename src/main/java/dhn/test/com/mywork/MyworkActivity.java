/*
 * Lists the user's saved works in a three-column grid, with a placeholder shown when there are
 * none. The list is rebuilt on every onResume, which first sets up the views and a new adapter.
 * loadMyWorks then posts a task that refills workList from AppUtils.getMyWorks when storage
 * permission is granted, passes the list to the adapter and sets the placeholder's visibility.
 */
package dhn.test.com.mywork;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dhn.piercing.photo.editor.R;

import dhn.test.android.model.LocalImage;
import dhn.test.android.util.Logger;
import dhn.test.android.util.AppUtils;
import dhn.test.com.adapter.MyWorkAdapter;
import dhn.test.com.photosuit.LocalBaseActivity;

import java.util.ArrayList;

public class MyworkActivity extends LocalBaseActivity
{
    private int startPos = 0;
    private int endPos = 0;
    private int columnCount = 9;
    private TextView tvTitle;
    private RecyclerView rvMywork;
    private LinearLayout ll_imgNoMedia;
    private TextView imgNoMedia;

    private MyWorkAdapter adapter;
    private GridLayoutManager layoutManager;
    private ArrayList<LocalImage> workList = new ArrayList<>();
    private Handler handler = new Handler();
    /**
     * Shows the placeholder for an empty list and hides it otherwise, changing visibility only
     * when it differs.
     */
    private void updateEmptyView()
    {
        if(workList != null && workList.isEmpty())
        {
            if(ll_imgNoMedia.getVisibility() == View.GONE)
                ll_imgNoMedia.setVisibility(View.VISIBLE);
        }
        else if(ll_imgNoMedia.getVisibility() == View.VISIBLE)
            ll_imgNoMedia.setVisibility(View.GONE);
    }
    private void updateAdapter() {
        adapter.setItems(workList);
    }
    /**
     * Runs from onResume, so each return to this screen puts a fresh adapter and grid layout on
     * the RecyclerView.
     */
    private void initViews()
    {
        imgNoMedia = (TextView) findViewById(R.id.imgNoMedia);
        ll_imgNoMedia = (LinearLayout) findViewById(R.id.ll_imgNoMedia);
        ll_imgNoMedia.setVisibility(View.GONE);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        rvMywork = (RecyclerView)findViewById(R.id.rv_mywork);
        adapter = new MyWorkAdapter(getActivity());
        layoutManager = new GridLayoutManager(getActivity(),3);
        rvMywork.setLayoutManager(layoutManager);
        rvMywork.setItemAnimator(new DefaultItemAnimator());
        rvMywork.setAdapter(adapter);
        setTitles();
    }

    private void setTitles()
    {
        imgNoMedia.setText(R.string.no_download_work);
        tvTitle.setText(R.string.mywork);
    }

    /**
     * Posted to the handler, so it runs after the caller returns. Without storage permission the
     * list stays empty and only the placeholder shows.
     */
    public void loadMyWorks() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                workList.clear();
                if (hasStoragePermission()) {
                    Log.e(logTag, "run: ----- "+AppUtils.getMyWorks().size() );
                    workList.addAll(AppUtils.getMyWorks());
                    showImages();
                }
                updateEmptyView();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setProgress(false, getResources().getColor(R.color.colorPrimary));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mywork);

        // The banner is added only if a network is available when the screen is created.
        if(AppUtils.isNetworkAvailable(getActivity()))
        {
            initBanner(R.id.adLayout);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initViews();
        loadMyWorks();

    }

    /**
     * Passes a non-empty list to the adapter and shows the placeholder for an empty one. With an
     * empty list, reading the first item's path for the log throws IndexOutOfBoundsException,
     * which the catch only logs.
     */
    public void showImages() {
        try {
            Log.e(logTag, "getImages: "+ workList.size());

            if (workList.size() > 0) {
                Logger.log(logTag, "frameData.size():" + workList.size());
                Logger.log(logTag, "start:" + 0);
                if (workList.size() > 0) {
                    Logger.log(logTag, "No Need previous click");

                } else {
                    Logger.log(logTag, "Need previous click");

                }

                updateAdapter();

            } else {
                ll_imgNoMedia.setVisibility(View.VISIBLE);

            }
            Log.e(logTag, "getImages: ----"+workList.get(0).path );

        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }


}
