/*
 * Shows photos saved by the app in a three-column grid, with an empty-state layout when there are
 * none. Each onResume rebuilds the views and a new adapter. It then posts a load to the handler
 * that refills imageList from AppUtils.getSavedPhotos() when storage permission is held. That load
 * hands the list to the adapter and updates the empty layout to match.
 */
package dhn.test.com.wallpaper;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dhn.piercing.photo.editor.R;

import dhn.test.android.model.Wallpaper;
import dhn.test.android.util.AppUtils;
import dhn.test.android.util.Logger;
import dhn.test.com.adapter.GalleryAdapter;
import dhn.test.com.photosuit.LocalBaseActivity;

import java.util.ArrayList;

public class GalleryActivity extends LocalBaseActivity {

    private TextView emptyText, titleView;
    private LinearLayout emptyLayout;
    private RecyclerView recyclerView;
    private GalleryAdapter adapter;
    private GridLayoutManager layoutManager;

    private ArrayList<Wallpaper> imageList = new ArrayList<>();

    private Handler handler = new Handler();
    private int spanCount = 9;
    private int startIndex = 0;
    private int loadedCount = 0;

    private void setTexts() {
        emptyText.setText(R.string.no_download_Idea);
        titleView.setText(R.string.gallery);
    }

    /**
     * Hides the empty layout when the list has items or is null, and shows it only when the list
     * is empty. Each branch checks the current visibility first, so a state that is already right
     * is left alone.
     */
    private void updateEmptyView() {
        if (imageList == null || !imageList.isEmpty()) {
            if (emptyLayout.getVisibility() == View.VISIBLE)
                emptyLayout.setVisibility(View.GONE);
        } else if (emptyLayout.getVisibility() == View.GONE) {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void refreshAdapter() {
        adapter.setItems(imageList);
    }

    /**
     * Called from every onResume, so each resume finds the views again and installs a new adapter
     * and layout manager. The empty layout starts hidden until updateEmptyView decides.
     */
    private void initViews() {
        emptyText = (TextView) findViewById(R.id.imgNoMedia);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_imgNoMedia);
        emptyLayout.setVisibility(View.GONE);

        titleView = (TextView) findViewById(R.id.tvTitle);

        recyclerView = (RecyclerView) findViewById(R.id.rv_mywork);

        adapter = new GalleryAdapter(getActivity());

        layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setAdapter(adapter);

        setTexts();
    }

    public void loadImages() {
        // The load runs later on the handler's queue, after onResume returns. The list is cleared
        // first so a reload never appends to the old set. Without storage permission the list
        // stays empty and neither the adapter nor the empty layout is touched.
        handler.post(new Runnable() {
            @Override
            public void run() {
                imageList.clear();
                if (hasStoragePermission()) {
                    imageList.addAll(AppUtils.getSavedPhotos());
                    showImages();
                    updateEmptyView();
                }
            }
        });
    }

    /**
     * Hands a non-empty list to the adapter, or shows the empty layout. Any exception thrown in
     * this block, including the read of the first item's url, is logged by the catch rather than
     * propagated to the posted runnable.
     */
    public void showImages() {
        try {
            Log.e(logTag, "getImages: " + imageList.size());
            if (imageList.size() > 0) {
                Logger.log(logTag, "frameData.size():" + imageList.size());
                Logger.log(logTag, "start:" + 0);
                if (imageList.size() > 0) {
                    Logger.log(logTag, "No Need previous click");
                } else {
                    Logger.log(logTag, "Need previous click");
                }
                refreshAdapter();
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
            }
            Log.e(logTag, "getImages: ----" + imageList.get(0).url);

        } catch (Exception exception) {
            Logger.logException(exception);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title window feature must be requested before setContentView adds content. The ad
        // banner is set up only when a network is available at creation time.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_mywork);
        if (AppUtils.isNetworkAvailable(getActivity())) {
            initBanner(R.id.adLayout);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initViews();
        loadImages();

    }

}
