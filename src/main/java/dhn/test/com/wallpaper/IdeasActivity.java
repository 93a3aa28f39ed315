/*
 * Shows a paged, three-column grid of idea images fetched from a server, and opens GalleryActivity
 * for picking a saved photo. fetchPage posts a form request with an item offset and page size. A
 * successful response appends the returned Wallpaper items to imageList and round-trips the list
 * and total through MyApplication. displayImages then turns the new range into URL holders in
 * itemList and passes them to the adapter. A trailing null in itemList marks that more items
 * remain, and the scroll listener asks for the next offset when the last position is visible;
 * isLoading and allLoaded hold back further requests.
 */
package dhn.test.com.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

import com.dhn.piercing.photo.editor.R;
import com.google.gson.Gson;

import dhn.test.android.CustomGridLayoutManager;
import dhn.test.android.model.ImageUrls;
import dhn.test.android.model.ValueHolder;
import dhn.test.android.model.Wallpaper;
import dhn.test.android.model.WallpaperResponse;
import dhn.test.android.util.AppConstants;
import dhn.test.android.util.AppUtils;
import dhn.test.android.util.Logger;
import dhn.test.com.adapter.IdeaAdapter;
import dhn.test.com.network.ApiClient;
import dhn.test.com.network.ApiService;
import dhn.test.com.photosuit.LocalBaseActivity;
import dhn.test.com.photosuit.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class IdeasActivity extends LocalBaseActivity {

    private ApiService apiService;

    private RecyclerView recyclerView;
    private IdeaAdapter adapter;
    private TextView emptyText;

    private ArrayList<Wallpaper> imageList = new ArrayList<>();
    /**
     * Set while a request is pending and cleared in both callbacks. The scroll listener checks it
     * so that repeated scroll events don't start overlapping requests.
     */
    private boolean isLoading;
    /**
     * Size handed to ImageUrls.getWallpaperSizedUrl when building each grid cell's URL.
     */
    private int thumbSize = 720;
    CustomGridLayoutManager gridLayoutManager;
    /**
     * One ValueHolder per shown image, in imageList order, plus an optional trailing null
     * placeholder. Without the null, its size equals the number of images shown.
     */
    ArrayList<ValueHolder> itemList = new ArrayList<>();
    /**
     * Holds the item offset of the latest request: it is sent as the page parameter and reused as
     * the start passed to displayImages.
     */
    int currentPage;
    boolean handleImage = false;
    String pickAction = Intent.ACTION_PICK;
    /**
     * Total reported by the server. displayImages compares the size of itemList against it to
     * decide allLoaded.
     */
    int totalCount = 0;
    private boolean allLoaded = false;
    private ImageView galleryButton;
    private int pageSize = 20;
    private int totalPhotos = 0;
    NestedScrollView scrollView;

    /**
     * start is the imageList index of the first new image. Example with totalCount 50: the first
     * page gives 20 images, so start 0 fills itemList to 20, which is below 50, and a null is
     * added (21 entries). The next response grows imageList to 40, so displayImages(20) drops the
     * null, adds entries 20 to 39 and, still below 50, adds a null again.
     */
    private void displayImages(int start) {

        Log.e(logTag, "displayImages: " + imageList.size() + " " + imageList.toString());

        int end = imageList.size();
        if (end > 0) {
            if (start != 0) {
                // Removes the placeholder left by the previous page before appending, so the null
                // only ever sits at the end.
                if (itemList.get(itemList.size() - 1) == null) {
                    Log.e(logTag, "Remove Image displayImages: " + (itemList.size() - 1));
                    itemList.remove((itemList.size() - 1));
                    Log.e(logTag, "displayImages: ----idea data siz::: " + itemList.size() + " total images " + totalCount);
                }
            }

            for (int i = start; i < end; i++) {
                ValueHolder item = new ValueHolder();
                item.setValue(ImageUrls.getWallpaperSizedUrl(getActivity(), imageList.get(i), thumbSize, false));
                Log.e(logTag, "displayImages: " + ImageUrls.getWallpaperSizedUrl(getActivity(), imageList.get(i), thumbSize, false));
                itemList.add(item);
            }

            // a trailing null entry stands for the row shown while more items remain
            if (itemList.size() >= totalCount) {
                // Once every reported item is shown no placeholder is added, and allLoaded stops
                // the scroll listener from fetching again.
                allLoaded = true;
            } else {
                itemList.add(null);
            }

            Log.e(logTag, "displayImages: count --- " + imageList.get(0).name + " " + start + " " + (end - 1));

            // The adapter receives the whole item list together with the inclusive range start to
            // end-1 of newly added images, plus the source wallpapers.
            adapter.updateItems(itemList, start, end - 1, imageList);
        }
    }

    private void initViews() {
        emptyText = (TextView) findViewById(R.id.imgNoMedia);
        recyclerView = (RecyclerView) findViewById(R.id.rv_idea);
        galleryButton = (ImageView) findViewById(R.id.ic_gallery);

        adapter = new IdeaAdapter(getActivity());
        gridLayoutManager = new CustomGridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // The lookup asks the adapter for each position's view type, so the adapter must already
        // be created. This lets the trailing placeholder span the full row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = adapter.getItemViewType(position);
                // Every view type other than VIEW_TYPE_ITEM takes the full row width;
                // VIEW_TYPE_ITEM cells take one of the three columns.
                boolean fullRow = type != adapter.VIEW_TYPE_ITEM;
                return fullRow ? gridLayoutManager.getSpanCount() : 1;

            }
        });


        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Ad handling runs on every tap, before the permission check. Without storage
                // permission, the tap only asks for it and the gallery is not opened.
                handleExitAds();
                rotateAd();

                if (!hasStoragePermission()) {
                    requestStoragePermission(AppConstants.STORAGE_PERMISSION_REQUEST);
                } else {
                    try {
                        hideBanner(true);
                        // The gallery is started for a result with request code 9824, with the
                        // pick action and the handleImage flag as extras. When a network is
                        // available, it opens only after the direct ad closes.
                        final Intent intent = new Intent(getActivity(), GalleryActivity.class);
                        intent.putExtra("action", pickAction);
                        intent.putExtra("isHandleimage", handleImage);
                        if (AppUtils.isNetworkAvailable(getActivity())) {
                            processDirectAd(getActivity(), new OnAdClosedListener() {
                                @Override
                                public void onAdClosed() {
                                    startActivityForResult(intent, 9824);
                                }
                            });
                        } else {
                            startActivityForResult(intent, 9824);
                        }

                    } catch (Exception exception) {
                        Logger.logException(exception);
                    }

                }
            }
        });
    }

    /**
     * Replaces imageList with the ideas stored in the application and takes totalPhotos from there
     * too. fetchPage calls it right after saveToApp.
     */
    public void loadFromApp(Context context) {
        try {
            // Throws ClassCastException if the application is not MyApplication; the catch leaves
            // imageList as it was.
            MyApplication app = (MyApplication) context.getApplicationContext();
            imageList.clear();
            imageList.addAll(app.getIdeas());
            totalPhotos = app.getTotalCount();
            Log.e(logTag, "getImageData: " + totalPhotos);
        } catch (Exception exception) {
            Logger.logException(exception);
        }

    }

    /**
     * Stores the list and the total in the application object so that loadFromApp can read them
     * back. A failing cast is logged and nothing is stored.
     */
    public void saveToApp(Context context, ArrayList<Wallpaper> imageList, int totalPhotos) {
        try {
            MyApplication app = (MyApplication) context.getApplicationContext();
            app.setIdeas(imageList);
            app.setTotalCount(totalPhotos);
        } catch (Exception exception) {
            Logger.logException(exception);
        }
    }

    /**
     * page is the offset of the first item wanted: 0 on the first load, and the count of shown
     * images after that. It is also the start passed to displayImages once the response arrives.
     */
    public void fetchPage(int page) {
        // The progress indicator is turned off at the end of onResponse, in onFailure and in the
        // no-network branch; isLoading stays set while the request is pending.
        setProgress(true, getResources().getColor(R.color.white));
        currentPage = page;

        if (AppUtils.isNetworkAvailable(getActivity())) {
            isLoading = true;

            try {
                // Request parameters carry the offset and pageSize, 20, as strings. An exception
                // while building or enqueuing the request is caught with nothing logged.
                HashMap<String, String> params = ImageUrls.buildImageParams(
                        getActivity(), String.valueOf(currentPage), String.valueOf(pageSize));
                apiService.postFormForResult(ImageUrls.getIdeasUrl(getActivity()), params).enqueue(new Callback<WallpaperResponse>() {
                    @Override
                    public void onResponse(Call<WallpaperResponse> call, Response<WallpaperResponse> response) {
                        isLoading = false;
                        // An error status has no body: it is handled as a failed request.
                        if (response.body() == null) {
                            onFailure(call, new HttpException(response));
                            return;
                        }
                        Log.e(logTag, "onResponse: Response data : " + new Gson().toJson(response.body()));
                        Log.e(logTag, "onResponse: total wall photo " + response.body().totalCount);
                        if (response.body().totalCount != null) {
                            // totalCount is updated from every body that carries it, before the
                            // status code is checked, so displayImages works with the latest
                            // total.
                            totalCount = Integer.parseInt(response.body().totalCount);
                        }
                        try {
                            // Status 0 shows the empty text. Status 3 also records the service as
                            // stopped and shows a message. Status 1 or 2 with data hides the empty
                            // text, clears the stopped flag and appends the new items. Anything
                            // else hides the empty text.
                            if (response != null && response.body().statusCode == 0) {
                                if (emptyText.getVisibility() == View.GONE) {
                                    emptyText.setVisibility(View.VISIBLE);
                                }
                            } else if (response != null && response.body().statusCode == 3) {
                                if (emptyText.getVisibility() == View.GONE) {
                                    emptyText.setVisibility(View.VISIBLE);
                                }
                                AppUtils.putBooleanPreference(getActivity(), AppConstants.SERVICE_STOPPED, true);
                                dialogManager.showMessage(getActivity(), getString(R.string.no_service_available), false, true);

                            } else if (response != null && (response.body().statusCode == 1 || response.body().statusCode == 2)
                                    && response.body().data != null && !response.body().data.isEmpty()) {
                                Log.e(logTag, "onResponse: response " + String.valueOf(response.body()));
                                Log.e(logTag, "onResponse: imageData size: " + response.body().data.size());
                                if (emptyText.getVisibility() == View.VISIBLE) {
                                    emptyText.setVisibility(View.GONE);
                                }
                                AppUtils.putBooleanPreference(getActivity(), AppConstants.SERVICE_STOPPED, false);

                                totalPhotos = Integer.valueOf(response.body().totalCount);

                                for (int i = 0; i < response.body().data.size(); i++) {
                                    imageList.add(response.body().data.get(i));
                                }

                            } else {
                                if (emptyText.getVisibility() == View.VISIBLE) {
                                    emptyText.setVisibility(View.GONE);
                                }
                            }

                            // Every branch that doesn't throw ends here. The list is saved to and
                            // reloaded from the application, then the items from currentPage
                            // onward are shown and the progress indicator is turned off.
                            saveToApp(getActivity(), imageList, totalPhotos);

                            loadFromApp(getActivity());
                            displayImages(currentPage);
                            setProgress(false, getResources().getColor(R.color.white));

                        } catch (Exception exception) {
                            Logger.logException(exception);

                        }
                    }

                    @Override
                    public void onFailure(Call<WallpaperResponse> call, Throwable t) {
                        Log.e(logTag, "onFailure: ");
                        isLoading = false;
                        try {
                            setProgress(false, getResources().getColor(R.color.white));
                            dialogManager.showMessage(getActivity(), getString(R.string.no_service_available));
                        } catch (Exception exception) {
                            Logger.logException(exception);
                        }
                    }
                });
            } catch (Exception exception) {
            }
        } else {
            // Without a network, no request is sent and isLoading is left as it was.
            setProgress(false, getResources().getColor(R.color.white));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature is requested before setContentView. initViews and the ApiService are
        // set up before the first fetchPage, because its callbacks use emptyText and the adapter.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_dashboard);
        scrollView = (NestedScrollView) findViewById(R.id.nestedScrollView);
        initViews();
        apiService = ApiClient.getRetrofit().create(ApiService.class);
        if (AppUtils.isNetworkAvailable(getActivity())) {
            fetchPage(0);
        } else {
            dialogManager.showMessage(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
        }

        // Fires the load check only on downward scrolls that reach the bottom, that is, when
        // scrollY is at least the last child's height minus the viewport height.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (v.getChildAt(v.getChildCount() - 1) != null) {
                    if (scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight()) &&
                            scrollY > oldScrollY) {
                        Logger.log(logTag, "scrolled22==>");
                        // Example: 21 adapter positions (20 images and the null), with 9 visible
                        // starting at position 12. Since 9 + 12 equals 21, fetchPage(20) asks for
                        // items from offset 20.
                        int visibleItemCount = gridLayoutManager.getChildCount();
                        int totalItemCount = gridLayoutManager.getItemCount();
                        int pastVisiblesItems = gridLayoutManager.findFirstVisibleItemPosition();
                        Logger.log(logTag, "user_scroll__" + isLoading +
                                "_visible_" + visibleItemCount + "_past_visible_" + pastVisiblesItems);
                        // Loads more only when the last adapter position is visible and no page
                        // is pending; totalItemCount - 1 skips the null placeholder, giving the
                        // number of real images as the next start.
                        if ((visibleItemCount + pastVisiblesItems) == totalItemCount) {
                            if (!allLoaded && !isLoading) {
                                fetchPage((totalItemCount - 1));
                            }
                        } else {
                            Logger.log(logTag, "loadMorePhotos==>else");
                        }
                    }
                }

            }
        });
        // The ad banner is set up only when a network is available at creation time.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            initBanner(R.id.adLayout);
        }

    }


}
