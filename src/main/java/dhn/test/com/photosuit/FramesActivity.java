/*
 * Shows the locally stored frame images as one tab per category folder, plus a trailing "More" tab
 * that offers the next downloadable frame pack. onCreate scans the frames root with
 * collectDataUrls, builds one URL list per category name and derives tab titles, then
 * checkLocalFrames compares the local subfolder count with the per-pack counts kept in preferences
 * to choose linkIndex and decide whether "More" stays. Selecting the "More" page runs FileSizeTask
 * to show the remote archive size and wires the download button to startDownload. After
 * extraction, the new folder count is stored under the current pack key and the activity is
 * recreated, so the scan starts over. pageLists and tabTitles are shared between these steps and
 * are handed together to the adapter.
 */
package dhn.test.com.photosuit;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dhn.piercing.photo.editor.R;

import dhn.test.android.util.AdDefaults;
import dhn.test.android.util.AppConstants;
import dhn.test.android.util.AppUtils;
import dhn.test.android.util.Logger;
import dhn.test.com.adapter.CategoryPagerAdapter;
import dhn.test.com.download.FramesDownloadTask;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FramesActivity extends LocalBaseActivity {
    /**
     * One URL list per tab, built in onCreate in the same order as tabTitles; the last entry is
     * the page shown under "More".
     */
    ArrayList<ArrayList<String>> pageLists;
    CategoryPagerAdapter adapter;
    /**
     * Number of immediate subdirectories of the frames root, set by checkLocalFrames and compared
     * against the stored per-pack counts.
     */
    int folderCount;
    ArrayList<String> searchResults=new ArrayList<>();
    private ViewPager viewPager;
    private TabLayout tabs;
    private String rootPath;
    private File rootDir;
    private String category;
    private String framesDir="frames/";
    private ArrayList<String> tabTitles=new ArrayList<>();
    private ArrayList<String> fileUrls = new ArrayList<>();
    private ArrayList<File> folderFiles = new ArrayList<>();
    private ArrayList<String> folderNames = new ArrayList<>();
    ArrayList<String> categoryNames = new ArrayList<>();
    ArrayList<String> dataFileUrls = new ArrayList<>();
    ArrayList<String> thumbUrls = new ArrayList<>();
    /**
     * Index into AdDefaults.FRAME_COUNT_KEYS and FRAME_SIZE_KEYS for the pack to offer next; set
     * by checkDownloadLink and used after extraction to pick the key that receives the new count.
     */
    private int linkIndex=0;
    /**
     * When 1, showFileSize opens the download dialog; any other value only compares the size with
     * the stored one.
     */
    int showDialogFlag=0;
    FileSizeTask sizeTask;
    /**
     * Size label inside the "More" page; onPageSelected assigns it before starting FileSizeTask,
     * whose showFileSize writes to it.
     */
    private TextView sizeText;
    FramesDownloadTask downloadTask;

    /**
     * Fetches the remote archive length on a worker thread and shows it on the UI thread; the
     * progress indicator turned on in onPreExecute is turned off at the end of showFileSize.
     */
    class FileSizeTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setProgress(true, getResources().getColor(R.color.white));
        }

        /**
         * Returns the Content-Length header as a float. URLConnection reports -1 when the server
         * sends no length, so the size shown is then 0.0 MB.
         */
        protected Float fetchFileSize(Void... voids) {

            URL url = null;
            URLConnection connection = null;
            try {
                url = new URL("https://files.example/data/uploads/app_resources/other_frames.zip");
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            try {
                connection = url.openConnection();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                connection.connect();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // getContentLength returns an int; holding it as a float lets the later division keep
            // fractions of a megabyte.
            float fileSizeInBytes = connection.getContentLength();
            ((HttpURLConnection) connection).disconnect();
            return fileSizeInBytes;
        }

        protected void showFileSize(Float fileSizeInBytes) {
            // Convert the bytes to megabytes (1 MB = 1024 * 1024 bytes)
            float fileSizeInMB = fileSizeInBytes / 1024 / 1024;
            // Rounding to two places keeps the label short and gives a stable text form for the
            // string comparison with the stored size below.
            fileSizeInMB = roundToDecimals(fileSizeInMB, 2);
            Logger.log("StickerActivity", "fileSizeInMB ::" + fileSizeInMB);
            sizeText.setText(getResources().getString(R.string.download_sub_mb_msg) + " " + fileSizeInMB+ " MB");
            if (showDialogFlag == 1) {
                showDownloadDialog("" + fileSizeInMB);
            } else {
                // The stored size for the current pack is compared as text; both branches only
                // log.
                if (AppUtils.getStringPreference(getActivity(), AdDefaults.FRAME_SIZE_KEYS[linkIndex], "0").equals("" + fileSizeInMB)) {
                    Logger.log("StickerActivity", "ELSE MMMMBBBB" + fileSizeInMB);
                } else {
                    Logger.log("StickerActivity", "MMMMBBBB" + fileSizeInMB);
                }
            }
            setProgress(false, getResources().getColor(R.color.colorPrimary));
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // execute is called with a Void array, so the raw Object[] parameter can be cast back
            // to Void[].
            return fetchFileSize((Void[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            showFileSize((Float) o);
        }
    }

    /**
     * BigDecimal(float) takes the exact binary value, so HALF_EVEN acts on that: 2.675f is really
     * 2.67499995... and becomes 2.67, while 3.3378601 becomes 3.34.
     */
    public static float roundToDecimals(float value, int decimalPlaces) {
        return new BigDecimal(value).setScale(decimalPlaces, RoundingMode.HALF_EVEN).floatValue();
    }

    /**
     * Hands the current page lists and titles to the adapter and notifies it so the tabs and pages
     * are rebuilt.
     */
    private void setupViewPager( ViewPager viewPager) {
        Logger.log("StickerActivity", "setupViewPager: ----" + pageLists.size() + " " + tabTitles.size());
        adapter.setPages(pageLists, tabTitles);
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds the download prompt; an empty fileSize hides the megabyte line. "Now" dismisses and
     * calls startDownload, while the close icon and "Later" only dismiss.
     */
    private void showDownloadDialog(String fileSize) {
        final Dialog dialog = new Dialog(getActivity(), R.style.DialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // The current window attributes are copied into a fresh params object and applied
            // back.
            WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            wmlp.copyFrom(window.getAttributes());
            window.setAttributes(wmlp);
            LayoutInflater mInflater = getActivity().getLayoutInflater();
            View dView = mInflater.inflate(R.layout.dialog_download_sticker, null);
            TextView titleText = (TextView) dView.findViewById(R.id.tvTitleText);
            titleText.setText(R.string.frames);
            titleText.setTypeface(AppUtils.loadCustomTypeface(getActivity()));
            ImageView crossIcon = (ImageView) dView.findViewById(R.id.iv_close_dialog);
            TextView btnNow = (TextView) dView.findViewById(R.id.txt_now);
            TextView btnLater = (TextView) dView.findViewById(R.id.txt_later);
            TextView downloadMsg = (TextView) dView.findViewById(R.id.txt_msg);
            downloadMsg.setText(R.string.download_frames_msg);
            TextView downloadMsgMb = (TextView) dView.findViewById(R.id.txt_msg_mb);
            try {
                // A font that fails to load is caught so the dialog still shows with the default
                // typeface.
                btnNow.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-Medium.ttf"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (fileSize.isEmpty()) {
                downloadMsgMb.setVisibility(View.GONE);
            } else {
                downloadMsgMb.setText(getString(R.string.download_sub_mb_msg) + " " + fileSize+" MB");
            }
            dialog.setContentView(dView);
            // Showing a dialog on an activity that is finishing fails with a window error, so it
            // is skipped then; the listeners are still attached.
            if (!getActivity().isFinishing()) {
                dialog.show();
            }
            crossIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btnNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    startDownload();
                }
            });
            btnLater.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Walks AdDefaults.FRAME_COUNT_KEYS from the given index. Each key stores the local folder count
     * recorded after that pack was extracted; 0 means it has not been downloaded. linkIndex ends
     * up as the pack to offer next, and the call recurses once per pack that is already present.
     */
    private void checkDownloadLink(int index) {
        // Past the last key means every pack counted as present, so the trailing "More" page and
        // title are dropped and noMoreDown is recorded as true.
        if (index >= AdDefaults.FRAME_COUNT_KEYS.length) {
            if (tabTitles.get(tabTitles.size() - 1).equals("More")) {
                pageLists.remove(pageLists.size() - 1);
                tabTitles.remove("More");
                setupViewPager(viewPager);
            }
            AppUtils.putBooleanPreference(getActivity(), "noMoreDown", true);
        } else {
            AppUtils.putBooleanPreference(getActivity(), "noMoreDown", false);
        }
        if (index < AdDefaults.FRAME_COUNT_KEYS.length) {
            Logger.log("StickerActivity", "Link Number ==>> " + index);
            Logger.log("StickerActivity", "FileCount==>" + index + " - " + AppUtils.getIntPreference(getActivity(), AdDefaults.FRAME_COUNT_KEYS[index], 0));
            // A nonzero stored count that the local folders reach counts as present. Example:
            // stored counts [4, 7, 0] with folderCount 7: index 0 and 1 pass and recurse, index 2
            // is 0, so linkIndex becomes 2.
            if (folderCount >= AppUtils.getIntPreference(getActivity(), AdDefaults.FRAME_COUNT_KEYS[index], 0) && AppUtils.getIntPreference(getActivity(), AdDefaults.FRAME_COUNT_KEYS[index], 0) != 0) {
                Logger.log("StickerActivity", "--==stickerSizeINN==--" + folderCount);
                Logger.log("StickerActivity", "--==PrefDirSize==--" + AppUtils.getIntPreference(getActivity(), AdDefaults.FRAME_COUNT_KEYS[index], 0));
                if (tabTitles.get(tabTitles.size() - 1).equals("more")) {
                    tabTitles.remove("more");
                }
                checkDownloadLink(index + 1);
            } else if (folderCount < AppUtils.getIntPreference(getActivity(), AdDefaults.FRAME_COUNT_KEYS[index], 0)) {
                Logger.log("StickerActivity", "--==PrefDirSize==--" + AppUtils.getIntPreference(getActivity(), AdDefaults.FRAME_COUNT_KEYS[index], 0));
                Logger.log("StickerActivity", "--==stickerSizeOUT=<<<=--" + folderCount);
                // At most half the stored count plus one means the files are treated as lost:
                // linkIndex returns to 0 and every stored count is zeroed. Example: stored 10
                // gives 10 / 2 + 1 = 6, so 6 folders resets, while 7 takes the else branch.
                if (folderCount <= (AppUtils.getIntPreference(getActivity(), AdDefaults.FRAME_COUNT_KEYS[index], 0) / 2) + 1) {
                    if (tabTitles.size() != 0 && !tabTitles.get(tabTitles.size() - 1).equals("More")) {
                        tabTitles.add("More");
                    }
                    linkIndex = 0;
                    for (int i = 0; i < AdDefaults.FRAME_COUNT_KEYS.length; i++) {
                        AppUtils.putIntPreference(getActivity(), AdDefaults.FRAME_COUNT_KEYS[i], 0);
                    }
                } else {
                    if (tabTitles.get(tabTitles.size() - 1).equals("more")) {
                        tabTitles.remove("more");
                    }
                    // The pack stays the one to offer, but later keys are still checked and may
                    // overwrite linkIndex.
                    linkIndex = index;
                    checkDownloadLink(index + 1);
                }
            } else {
                // The stored count is 0, so this pack has not been downloaded; it becomes the one
                // offered and the "More" tab is ensured.
                linkIndex = index;
                Logger.log("StickerActivity", "--==stickerSizeOUT==--" + folderCount);
                Logger.log("StickerActivity", "--==PrefDirSize==--" + AppUtils.getIntPreference(getActivity(), AdDefaults.FRAME_COUNT_KEYS[index], 0));
                if (tabTitles.size() != 0) {
                    if (!tabTitles.get(tabTitles.size() - 1).equals("More")) {
                        tabTitles.add("More");
                    }
                }
            }
            Logger.log("StickerActivity", "CheckForNextDownloadLink: " + tabTitles.size() + " " + pageLists.size());
            // Only passes the updated lists to the adapter; the removal branch above is the one
            // that calls setupViewPager to notify it.
            adapter.setPages(pageLists, tabTitles);
        }
    }

    /**
     * Recounts the top-level folders from scratch and evaluates the packs starting at the first
     * key.
     */
    private void checkLocalFrames() {
        rootPath = AppConstants.APP_ROOT_PATH + framesDir;
        File file = new File(rootPath);
        folderFiles.clear();
        folderCount = countSubfolders(file);
        checkDownloadLink(0);
    }

    /**
     * A title is the text after the first underscore with its first letter upper-cased, for
     * example "03_wedding" gives "Wedding". Names without an underscore get no title, and at most
     * the first 50 category names are read.
     */
    private void setCategoryTabs() {
        tabTitles.clear();
        String text;
        for (int i = 0; i < 50; i++) {
            if (categoryNames.size() > i) {
                if (categoryNames.get(i).contains("_")) {
                    text = categoryNames.get(i).substring(categoryNames.get(i).indexOf("_") + 1);
                    text = text.substring(0, 1).toUpperCase() + text.substring(1);
                    tabTitles.add(text);

                    Logger.log("StickerActivity", "setTextforCategory: text:::" + text);
                }
            }
        }
        Logger.log("StickerActivity", "setTextforCategory: ------" + tabTitles.size());
    }

    /**
     * Without a network connection only a message is shown; of the listener callbacks, only
     * onExtractionFinished acts.
     */
    private void startDownload() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            Logger.log("StickerActivity", "DownloadSticker:------------------ " + linkIndex);

            downloadTask = new FramesDownloadTask(getActivity(), true, new FramesDownloadTask.FramesListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onDownloadStarted() {

                }

                @Override
                public void onExtractionFinished( ) {
                    rootPath = AppConstants.APP_ROOT_PATH + framesDir;
                    File framesRoot = new File(rootPath);
                    folderFiles.clear();
                    int folderCountAfterDownload;

                    try {
                        // Deletes the downloaded archive, recounts the folders and stores that
                        // count under the current pack key, so the next checkDownloadLink pass
                        // treats this pack as present. It then recreates the activity and clears
                        // both image loader caches, so the new files are loaded fresh.
                        File f = new File(AppConstants.APP_ROOT_PATH + framesDir + "frames.zip");
                        f.delete();
                        folderCountAfterDownload = countSubfolders(framesRoot);
                        Logger.log("StickerActivity", "--==stickerSizeAfterDownload==--" + folderCountAfterDownload);
                        AppUtils.putIntPreference(getActivity(), AdDefaults.FRAME_COUNT_KEYS[linkIndex], folderCountAfterDownload);
                        getActivity().recreate();
                        imageLoader.clearMemoryCache();
                        imageLoader.clearDiskCache();
                    } catch (Exception e) {
                        Logger.log("StickerActivity", "onTaskCompleted: ---" + e.getMessage());
                        Logger.logException(e);
                    }


                }
            });
            downloadTask.execute(new Void[0]);
        } else {
            dialogManager.showMessage(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
        }
    }

    /**
     * Fills folderNames as a side effect and counts only direct child directories. A missing
     * directory, where listFiles returns null, gives 0.
     */
    public int countSubfolders(File file) {
        folderNames.clear();
        File[] files = file.listFiles();
        if (files != null && files.length > 0) {
            for (int j = 0; j < files.length; j++) {
                if (files[j].isDirectory()) {
                    folderNames.add(files[j].getName());
                }
            }
        }

        return folderNames.size();
    }

    /**
     * Returns the shared searchResults list, cleared on every call, holding the entries of urls
     * that contain keyword. The result must be copied if it is kept across calls.
     */
    public ArrayList<String> filterContaining(String[] urls, String keyword) {

        int n = 0;
        searchResults.clear();
        String[] sel = new String[urls.length];
        for (int i = 0; i < urls.length; i++) {
            // Plain substring matching: the keyword "flowers" also matches paths under a
            // "flowers2" folder.
            if (urls[i].contains(keyword)) {
                Logger.log("StickerActivity", "content :: " + urls[i]);
                searchResults.add(urls[i]);
                Logger.log("StickerActivity", "count :" + n);
                sel[n] = urls[i];
                n++;
            }
        }
        return searchResults;
    }

    public ArrayList<String> collectDataUrls(File file) {
        File[] files = file.listFiles();
        if (files != null && files.length > 0) {
            for (int j = 0; j < files.length; j++) {
                if (files[j].isDirectory()) {
                    categoryNames.add(files[j].getName());
                    collectDataUrls(files[j]);
                } else {
                    if (files[j].getName().endsWith(".data")) {
                        if (files[j].getName().endsWith("thumb.data")) {
                            thumbUrls.add("file://" + files[j].getAbsolutePath());
                            Collections.sort(thumbUrls, new Comparator() {
                                @Override
                                public int compare(Object o, Object t1) {
                                    return compareStrings((String) o, (String) t1);
                                }

                                public int compareStrings(String value1, String value2) {
                                    return value1.compareToIgnoreCase(value2);
                                }
                            });
                        } else
                            dataFileUrls.add("file://" + files[j].getAbsolutePath());
                    }
                }
            }
        }
        Logger.log("StickerActivity", "getfile: file List : " + dataFileUrls.size());
        return dataFileUrls;
    }

    @Override
    protected  void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker);
        // Created before setupViewPager and checkLocalFrames, which read it.
        pageLists =new ArrayList<>();

        Intent intent = getIntent();
        if (intent.hasExtra(AppConstants.EXTRA_CATEGORY)) {
            category = intent.getStringExtra(AppConstants.EXTRA_CATEGORY);
        }

        AppUtils.initImageLoader(getApplicationContext());
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        adapter = new CategoryPagerAdapter(this, category);
        viewPager.setAdapter(adapter);
        tabs = (TabLayout) findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);
        rootPath=AppConstants.APP_ROOT_PATH+framesDir;
        Logger.log("StickerActivity", "onCreate: rootpath - "+rootPath);
        rootDir=new File(rootPath);
        // fileUrls now refers to the same list as dataFileUrls.
        fileUrls= collectDataUrls(rootDir);
        AppUtils.initImageLoader(getActivity());
        // One page per category name, holding the URLs whose path contains that name. The matches
        // are copied into a new list because filterContaining reuses its result buffer.
        for(int i = 0; i < categoryNames.size(); i++){
            ArrayList<String> list = new ArrayList<>();
            list.addAll(filterContaining(fileUrls.toArray(new String[fileUrls.size()]), categoryNames.get(i)));
            pageLists.add(list);
        }
        setCategoryTabs();
        // Appends the "More" tab; its page reuses the first category's matches.
        if (tabTitles.size() != 0) {
            if (!tabTitles.get(tabTitles.size() - 1).equals("More")) {
                tabTitles.add("More");
                pageLists.add(filterContaining(fileUrls.toArray(new String[fileUrls.size()]), categoryNames.get(0)));
            }
        }
        setupViewPager(viewPager);

        // Runs after the initial setupViewPager because checkDownloadLink may drop the trailing
        // "More" page and set the pager up again.
        checkLocalFrames();

        adapter.setCallback(new CategoryPagerAdapter.PageCallback() {
            @Override
            public void onItemClick(String imgUrl) {

            }

        });

        viewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("StickerActivity", "onClick: ");
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Logger.log("StickerActivity", "onPageSelected: " + position);
                // Records the selected position in the adapter before any "More" handling.
                adapter.lastPosition = position;
                // Only the "More" page is wired up, and only once its view can be found by the tag
                // "View" plus position. sizeText is assigned before FileSizeTask starts so the
                // result lands on this page, and the size is fetched only when a network is
                // available.
                if (tabTitles.get(position).equals("More")) {
                    if (viewPager.findViewWithTag("View" + position) != null) {
                        handleExitAds();
                        rotateAd();
                        View v = viewPager.findViewWithTag("View" + position);
                        ImageView downloadButton = (ImageView) v.findViewById(R.id.tv1);
                        LinearLayout lnmoreDownload = (LinearLayout) v.findViewById(R.id.lnmoreDownload);
                        sizeText= (TextView) v.findViewById(R.id.tvfilesize);
                        TextView tv= (TextView)v.findViewById(R.id.txt_msg);
                        tv.setText(getResources().getString(R.string.download_frames_msg));
                        TextView tvDown= (TextView)v.findViewById(R.id.more_down_click_msg);
                        tvDown.setText(getResources().getString(R.string.click_for_down_frames));
                        lnmoreDownload.setVisibility(View.VISIBLE);
                        Logger.log("StickerActivity", "onPageSelected: ------- ");
                        if (AppUtils.isNetworkAvailable(getActivity())) {
                            sizeTask = new FileSizeTask();
                            sizeTask.execute(new Void[0]);
                        }
                        downloadButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startDownload();
                            }
                        });
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The banner is set up only when a network connection is available at creation.
        if(AppUtils.isNetworkAvailable(getActivity())) {
            initBanner(R.id.adLayout);
        }

    }
}
