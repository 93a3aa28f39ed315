/*
 * Builds a tabbed sticker browser from sticker folders on local storage and offers to download
 * further sticker packs. onCreate scans the sticker root with collectFiles, which fills
 * categoryFolders, thumbUrls and dataFileUrls. filterByKeyword then groups the data file URLs into
 * one page list per folder, and buildCategoryTitles derives the tab titles, after which a "More"
 * tab is appended. refreshStickerCount counts sticker folders, and checkDownloadLink walks the
 * per-pack count preferences to pick downloadIndex and decide whether "More" stays. Selecting
 * "More" runs FileSizeTask to fetch the pack size, and downloadSticker runs StickerDownloadTask,
 * records the new folder count and recreates the activity.
 */
package dhn.test.com.photosuit;

import android.app.Dialog;
import android.content.Intent;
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
import dhn.test.com.download.StickerDownloadTask;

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

/**
 * StickerActivity shows the sticker categories with downloadable stickers.
 * Handles viewpager page building, the "More" page and on-demand download dialogs.
 */
public class StickerActivity extends LocalBaseActivity {
    /**
     * Set to true when the "More" tab is selected; no code in this class sets it back to false.
     */
    public static boolean moreSelected = false;
    /**
     * Names of every directory found by collectFiles, nested ones included, in the order listFiles
     * returns them; page i in pageItems is built from entry i.
     */
    ArrayList<String> categoryFolders = new ArrayList<>();
    /**
     * When 1, onSizeLoaded opens the download dialog once the size is known; any other value only
     * compares and logs the size.
     */
    int dialogMode = 0;
    ArrayList<String> dataFileUrls = new ArrayList<>();
    /**
     * Shared result list of filterByKeyword; it is cleared on every call, so a caller that keeps
     * results must copy them first.
     */
    ArrayList<String> filteredNames = new ArrayList<>();
    CategoryPagerAdapter pagerAdapter;
    /** Holds two-dimensional list of page item lists, one inner list per tab. */
    ArrayList<ArrayList<String>> pageItems;
    ArrayList<String> thumbUrls = new ArrayList<>();
    /**
     * Number of direct subfolders of the sticker root, set by refreshStickerCount and compared by
     * checkDownloadLink against each stored pack count.
     */
    int stickerCount;
    LinearLayout adLayout3;
    /**
     * Size label on the "More" page, looked up in onPageSelected before FileSizeTask starts, then
     * written by onSizeLoaded.
     */
    TextView fileSizeText;
    /** Task that downloads the sticker pack at downloadIndex. */
    StickerDownloadTask downloadTask;
    FileSizeTask sizeTask;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private String selectedCategory;
    private ArrayList<String> categoryTitles = new ArrayList<>();
    private ArrayList<String> stickerFiles = new ArrayList<>();
    private ArrayList<File> stickerFileList = new ArrayList<>();
    /**
     * Scratch list reused by countStickerFolders; its size is the returned count.
     */
    private ArrayList<String> folderNames = new ArrayList<>();
    private String stickerPath;
    private File stickerDir;
    /**
     * Relative to AppConstants.APP_ROOT_PATH; the trailing slash lets file names be appended
     * directly, as when the downloaded archive is deleted.
     */
    private String stickersDir = "stickers/";
    /**
     * Shared index into STICKER_COUNT_KEYS, STICKER_URLS, STICKER_FILE_NAMES and
     * STICKER_SIZE_KEYS; chosen by checkDownloadLink and read by the download and size tasks.
     */
    private int downloadIndex = 0;

    /** Rounds a float to the given number of decimal places. */
    public static float roundFloat(float f, int places) {
        // The BigDecimal holds the exact binary value of f, and HALF_EVEN sends ties to the even
        // digit: 0.125f is exact, so roundFloat(0.125f, 2) returns 0.12.
        BigDecimal bigDecimal = new BigDecimal(f);
        bigDecimal = bigDecimal.setScale(places, RoundingMode.HALF_EVEN);
        return bigDecimal.floatValue();
    }

    private void setupViewPager(ViewPager viewPager) {
        Logger.log("StickerActivity", "setupViewPager: ----" + pageItems.size() + " " + categoryTitles.size());
        // notifyDataSetChanged makes the ViewPager rebuild its pages for the new lists, which also
        // refreshes the tabs linked by setupWithViewPager.
        pagerAdapter.setPages(pageItems, categoryTitles);
        pagerAdapter.notifyDataSetChanged();
    }

    /** Builds and shows download dialog.  */
    private void showDownloadDialog(final String fileSize) {
        final Dialog dialog_msg = new Dialog(getActivity(), R.style.DialogTheme);
        dialog_msg.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The whole dialog is built inside this check, so nothing is shown when the dialog has no
        // window.
        if (dialog_msg.getWindow() != null) {
            dialog_msg.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog_msg.getWindow();
            dialog_msg.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            lp.copyFrom(window.getAttributes());
            window.setAttributes(lp);

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_download_sticker,
                    null);
            TextView tv_titletxt = (TextView) view.findViewById(R.id.tvTitleText);
            tv_titletxt.setTypeface(AppUtils.loadCustomTypeface(getActivity()));
            ImageView iv_closedailog = (ImageView) view.findViewById(R.id.iv_close_dialog);
            TextView tv_now = (TextView) view.findViewById(R.id.txt_now);
            TextView tv_later = (TextView) view.findViewById(R.id.txt_later);
            TextView txt_msg_mb = (TextView) view.findViewById(R.id.txt_msg_mb);
            // A failed font load is caught so the dialog still appears with the default typeface.
            try {
                tv_now.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-Medium.ttf"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // An empty size hides the size line; for example "5.0" shows the download message
            // followed by " 5.0 MB".
            if (fileSize.isEmpty()) {
                txt_msg_mb.setVisibility(View.GONE);
            } else {
                txt_msg_mb.setText((getString(R.string.download_sub_mb_msg)) + " " + fileSize + " MB");
            }
            dialog_msg.setContentView(view);

            // The dialog can be requested after an async size fetch, so it is shown only while the
            // activity is not finishing.
            if (!getActivity().isFinishing()) {
                dialog_msg.show();
            }
            // The close icon only dismisses; unlike the two buttons it neither clears the progress
            // indicator nor runs handleExitAds().
            iv_closedailog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog_msg.dismiss();
                }
            });

            tv_now.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both buttons clear the progress indicator and run handleExitAds() before
                    // closing. Only "now" then starts the download.
                    setProgress(false, getResources().getColor(R.color.colorPrimary));
                    handleExitAds();
                    dialog_msg.dismiss();
                    downloadSticker();
                }
            });

            tv_later.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setProgress(false, getResources().getColor(R.color.colorPrimary));
                    handleExitAds();
                    dialog_msg.dismiss();
                }
            });
        }
    }

    /**
     * Checks if more sticker files should be downloaded
     */
    private void checkDownloadLink(int linkIndex) {
        // Once every link index has been checked, no further download remains. The "More" page is
        // then dropped: the last page list goes first, and then its title.
        if (linkIndex >= AdDefaults.STICKER_COUNT_KEYS.length) {
            if (categoryTitles.get(categoryTitles.size() - 1).equals("More")) {
                pageItems.remove(pageItems.size() - 1);
                categoryTitles.remove("More");
                setupViewPager(viewPager);
            }
            // "noMoreDown" becomes true only once the recursion has passed every link index, and
            // false at every earlier level.
            AppUtils.putBooleanPreference(getActivity(), "noMoreDown", true);
        } else {
            AppUtils.putBooleanPreference(getActivity(), "noMoreDown", false);
        }
        if (linkIndex < AdDefaults.STICKER_COUNT_KEYS.length) {
            Logger.log("StickerActivity", "Link Number ==>> " + linkIndex);
            Logger.log("StickerActivity", "FileCount==>" + linkIndex + " - " + AppUtils.getIntPreference(getActivity(), AdDefaults.STICKER_COUNT_KEYS[linkIndex], 0));

            // A stored nonzero count that stickerCount reaches means that pack is installed, so
            // the next link is checked. For example, with stickerCount 12 and stored counts 5, 12,
            // 0, links 0 and 1 pass and link 2 falls to the final branch.
            if (stickerCount >= AppUtils.getIntPreference(getActivity(), AdDefaults.STICKER_COUNT_KEYS[linkIndex], 0) &&
                    AppUtils.getIntPreference(getActivity(), AdDefaults.STICKER_COUNT_KEYS[linkIndex], 0) != 0) {
                Logger.log("StickerActivity", "--==stickerSizeINN==--" + stickerCount);
                Logger.log("StickerActivity", "--==PrefDirSize==--" + AppUtils.getIntPreference(getActivity(), AdDefaults.STICKER_COUNT_KEYS[linkIndex], 0));
                // No title is added in lowercase, so this check does not match; the title in use
                // is "More".
                if (categoryTitles.get(categoryTitles.size() - 1).equals("more")) {
                    categoryTitles.remove("more");
                }
                checkDownloadLink(linkIndex + 1);
            } else if (stickerCount < AppUtils.getIntPreference(getActivity(), AdDefaults.STICKER_COUNT_KEYS[linkIndex], 0)) {
                Logger.log("StickerActivity", "--==PrefDirSize==--" + AppUtils.getIntPreference(getActivity(), AdDefaults.STICKER_COUNT_KEYS[linkIndex], 0));
                Logger.log("StickerActivity", "--==stickerSizeOUT=<<<=--" + stickerCount);
                // With a stored count of 10, a stickerCount of 6 or fewer (10 / 2 + 1) counts as
                // largely missing, while 7 to 9 moves on to the next link.
                if (stickerCount <= (AppUtils.getIntPreference(getActivity(), AdDefaults.STICKER_COUNT_KEYS[linkIndex], 0) / 2) + 1) {
                    if (categoryTitles.size() != 0 && !categoryTitles.get(categoryTitles.size() - 1).equals("More")) {
                        categoryTitles.add("More");
                    }
                    downloadIndex = 0;
                    for (int i = 0; i < AdDefaults.STICKER_COUNT_KEYS.length; i++) {
                        // Resetting every count key to 0 means the next check sees a zero count at
                        // link 0 and takes the final branch there.
                        AppUtils.putIntPreference(getActivity(), AdDefaults.STICKER_COUNT_KEYS[i], 0);
                    }
                } else {
                    if (categoryTitles.get(categoryTitles.size() - 1).equals("more")) {
                        categoryTitles.remove("more");
                    }
                    // Later recursion levels can overwrite this index if they reach a pack with no
                    // stored count.
                    downloadIndex = linkIndex;
                    checkDownloadLink(linkIndex + 1);
                }
            } else {
                // A stored count of 0 means no download of this pack was recorded, so it becomes
                // the next download, "More" is kept and the recursion stops here.
                downloadIndex = linkIndex;
                Logger.log("StickerActivity", "--==stickerSizeOUT==--" + stickerCount);
                Logger.log("StickerActivity", "--==PrefDirSize==--" + AppUtils.getIntPreference(getActivity(), AdDefaults.STICKER_COUNT_KEYS[linkIndex], 0));
                if (categoryTitles.size() != 0) {
                    if (!categoryTitles.get(categoryTitles.size() - 1).equals("More")) {
                        categoryTitles.add("More");
                    }
                }
            }
            Logger.log("StickerActivity", "CheckForNextDownloadLink: " + categoryTitles.size() + " " + pageItems.size());
            // Runs at every recursion level as the calls unwind, passing the same two lists each
            // time.
            pagerAdapter.setPages(pageItems, categoryTitles);
        }
    }

    private void refreshStickerCount() {
        stickerPath = AppConstants.APP_ROOT_PATH + stickersDir;
        File stickerRoot = new File(stickerPath);
        stickerFileList.clear();
        // Only direct subdirectories are counted, since countStickerFolders does not recurse; the
        // check then starts at link 0.
        stickerCount = countStickerFolders(stickerRoot);
        checkDownloadLink(0);
    }

    /** Builds the tab titles from the category folder names (text after the first underscore, capitalized). */
    private void buildCategoryTitles() {
        categoryTitles.clear();
        // Only the first 50 folders are considered, and a folder name without "_" adds no title,
        // so titles can be fewer than pages.
        for (int i = 0; i < 50; i++) {
            if (categoryFolders.size() > i) {
                if (categoryFolders.get(i).contains("_")) {
                    String input = categoryFolders.get(i).substring(categoryFolders.get(i).indexOf("_") + 1);
                    // For example, a folder named "01_animals" becomes the title "Animals".
                    String output = input.substring(0, 1).toUpperCase() + input.substring(1);
                    categoryTitles.add(output);
                    Logger.log("StickerActivity", "setTextforCategory: text:::" + output);
                }
            }
        }
    }

    /** Starts downloading the sticker pack at downloadIndex when a network is available. */
    private void downloadSticker() {
        // Without a network, a connection message is shown and nothing is downloaded.
        if (AppUtils.isNetworkAvailable(this.getActivity())) {
            Logger.log("StickerActivity", "DownloadSticker:------------------ " + downloadIndex);
            downloadTask = new StickerDownloadTask(getActivity(), true, downloadIndex, new StickerDownloadTask.StickerListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onDownloadStarted() {
                }

                /**
                 * Called when the download task has finished.
                 */
                @Override
                public void onExtractionFinished() {
                    stickerPath = AppConstants.APP_ROOT_PATH + stickersDir;
                    File stickerRoot = new File(stickerPath);
                    stickerFileList.clear();

                    // Deletes the downloaded file and stores the new sticker folder count
                    try {
                        // The stored folder count is what checkDownloadLink compares at the next
                        // start. If the folders now number 8, the key stores 8, and after recreate
                        // stickerCount 8 >= 8 lets that link pass.
                        new File(AppConstants.APP_ROOT_PATH + stickersDir + AdDefaults.STICKER_FILE_NAMES[downloadIndex]).delete();
                        int countAfterDownload = countStickerFolders(stickerRoot);
                        Logger.log("StickerActivity", "--==stickerSizeAfterDownload==--" + countAfterDownload);
                        AppUtils.putIntPreference(getActivity(), AdDefaults.STICKER_COUNT_KEYS[downloadIndex], countAfterDownload);
                        // recreate runs onCreate again, so the folders are rescanned and the pages
                        // rebuilt; the image caches are cleared so images are loaded again from
                        // disk.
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
            dialogManager.showMessage(this.getActivity(),
                    this.getString(R.string.connection_title),
                    this.getString(R.string.connection_not_available));
        }
    }

    /**
     * Returns the number of sticker folders
     */
    public int countStickerFolders(File file) {
        // Clearing first makes the count cover only this call. listFiles returns null for a
        // missing path or a read error, and the count is then 0; plain files are never counted.
        folderNames.clear();
        File[] subDir = file.listFiles();
        if (subDir != null && subDir.length > 0) {
            for (int i = 0; i < subDir.length; i++) {
                if (subDir[i].isDirectory()) {
                    folderNames.add(subDir[i].getName());
                }
            }
        }
        return folderNames.size();
    }

    /**
     * Filters the given list for the category (subfolder).
     */
    public ArrayList<String> filterByKeyword(String[] urls, String keyword) {
        // A match is any occurrence of the keyword in the URL, so a keyword "cat" also matches
        // paths that contain "category".
        filteredNames.clear();
        int i = 0;
        String[] matches = new String[urls.length];
        for (int j = 0; j < urls.length; j++) {
            if (urls[j].contains(keyword)) {
                filteredNames.add(urls[j]);
                matches[i] = urls[j];
                i++;
            }
        }
        return filteredNames;
    }

    /**
     * Scans directories for the .data files
     */
    public ArrayList<String> collectFiles(File dir) {
        // Walks the tree depth-first: each directory's name is added before its contents are
        // scanned. Files not ending in ".data" are ignored, and the returned list is the shared
        // dataFileUrls field.
        File listFile[] = dir.listFiles();
        if (listFile != null && listFile.length > 0) {
            for (int i = 0; i < listFile.length; i++) {

                if (listFile[i].isDirectory()) {
                    categoryFolders.add(listFile[i].getName());
                    collectFiles(listFile[i]);

                } else {
                    if (listFile[i].getName().endsWith(".data")) {
                        if (listFile[i].getName().endsWith("thumb.data")) {
                            thumbUrls.add("file://" + listFile[i].getAbsolutePath());
                            Collections.sort(thumbUrls, new Comparator() {
                                @Override
                                public int compare(Object lhs, Object rhs) {
                                    return compareStrings((String) lhs, (String) rhs);
                                }

                                public int compareStrings(String aCat, String bCat) {
                                    return aCat.compareToIgnoreCase(bCat);
                                }
                            });
                        } else {
                            dataFileUrls.add("file://" + listFile[i].getAbsolutePath());
                        }
                    }
                }
            }
        }
        Logger.log("StickerActivity", "getfile: file List : " + dataFileUrls.size());
        return dataFileUrls;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker);
        // pageItems must exist before the page-building loop fills it.
        pageItems = new ArrayList<>();
        adLayout3 = (LinearLayout) findViewById(R.id.adLayout);

        Intent intent = getIntent();
        // selectedCategory stays null when the extra is absent, and is passed to the adapter
        // as-is.
        if (intent.hasExtra(AppConstants.EXTRA_CATEGORY)) {
            selectedCategory = intent.getStringExtra(AppConstants.EXTRA_CATEGORY);
        }
        AppUtils.initImageLoader(dhn.test.com.photosuit.StickerActivity.this.getApplicationContext());

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new CategoryPagerAdapter(this, selectedCategory);
        viewPager.setAdapter(pagerAdapter);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        stickerPath = AppConstants.APP_ROOT_PATH + stickersDir;
        Logger.log("StickerActivity", "onCreate: rootpath - " + stickerPath);
        stickerDir = new File(stickerPath);
        // Collects the sticker data file URLs and the category folders
        stickerFiles = collectFiles(stickerDir);
        // IMAGE LOADER FOR STICKER
        AppUtils.initImageLoader(getActivity());

        // One page per category folder: page i holds the data URLs whose path contains folder name
        // i.
        for (int i = 0; i < categoryFolders.size(); i++) {
            ArrayList<String> pageSet = new ArrayList<>();
            // The result is copied because filterByKeyword returns its shared list, which the next
            // call clears.
            pageSet.addAll(filterByKeyword(stickerFiles.toArray(new String[stickerFiles.size()]), categoryFolders.get(i)));
            pageItems.add(pageSet);
        }

        buildCategoryTitles();

        // Adds the "More" category which adds a Download dialog
        if (categoryTitles.size() != 0) {
            if (!categoryTitles.get(categoryTitles.size() - 1).equals("More")) {
                categoryTitles.add("More");
                // The "More" page is given the items matched for the first folder, so the page and
                // title counts stay equal.
                pageItems.add(filterByKeyword(stickerFiles.toArray(new String[stickerFiles.size()]), categoryFolders.get(0)));
            }

        }

        // Pages are shown first; refreshStickerCount can then drop the "More" page through
        // checkDownloadLink when no download remains.
        setupViewPager(viewPager);
        refreshStickerCount();

        pagerAdapter.setCallback(new CategoryPagerAdapter.PageCallback() {
        });

        viewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
                // The static lastPosition shares the selected page index with
                // CategoryPagerAdapter.
                CategoryPagerAdapter.lastPosition = position;
                // Activates the download dialog if on the More page
                if (categoryTitles.get(position).equals("More")) {
                    moreSelected = true;
                    Logger.log("StickerActivity", "onPageSelected: More :: ");
                    View moreView = viewPager.findViewWithTag("View" + position);
                    ImageView downloadButton = (ImageView) moreView.findViewById(R.id.tv1);
                    LinearLayout moreLayout = (LinearLayout) moreView.findViewById(R.id.lnmoreDownload);
                    fileSizeText = (TextView) moreView.findViewById(R.id.tvfilesize);
                    moreLayout.setVisibility(View.VISIBLE);
                    Logger.log("StickerActivity", "onPageSelected: ------- ");
                    // Without a network no size is fetched, and the size label keeps its previous
                    // text.
                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        sizeTask = new FileSizeTask();
                        sizeTask.execute();
                    }
                    downloadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            downloadSticker();
                        }
                    });
                } else {
                    // Any page other than "More" makes the ad layout visible; the "More" branch
                    // does not hide it.
                    adLayout3.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The banner is only set up when a network is available.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            initBanner(R.id.adLayout);
        }
    }

    /**
     * This is an AsyncTask which calculates required downloadable file size.
     */
    class FileSizeTask extends AsyncTask<Void, Void, Float> {

        /**
         * Runs on the background thread through doInBackground. It connects to
         * STICKER_URLS[downloadIndex] and returns the content length, which getContentLength
         * reports as -1 when unknown; the int becomes a float.
         */
        protected Float fetchFileSize(Void... voids) {

            URL url = null;
            try {
                url = new URL(AdDefaults.STICKER_URLS[downloadIndex]);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            URLConnection ucon = null;
            try {
                ucon = url.openConnection();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                ucon.connect();
            } catch (IOException e) {
                e.printStackTrace();
            }
            float length = ucon.getContentLength();
            ((HttpURLConnection) ucon).disconnect();
            return length;
        }

        /**
         * Shows the download size on the More page and, in dialog mode, the download dialog.
         */
        protected void onSizeLoaded(Float result) {
            // Bytes are converted to megabytes by two divisions by 1024. For example, 5242880
            // bytes gives 5120 KB, which is 5.0 MB, and -1 (no length) rounds to 0.0.
            float itemFileSizeKb = result / 1024;
            float itemFileSizeMb = itemFileSizeKb / 1024;
            float roundedSizeInMB = roundFloat(itemFileSizeMb, 2);
            fileSizeText.setText(getResources().getString(R.string.download_sub_mb_msg) + " " + roundedSizeInMB + " MB");

            // In dialog mode the rounded size string, for example "5.0", goes into the dialog's
            // message.
            if (dialogMode == 1) {
                showDownloadDialog(roundedSizeInMB + "");
            } else {
                // The fetched size is compared with the string stored under STICKER_SIZE_KEYS,
                // defaulting to "0"; both outcomes only log.
                if (!AppUtils.getStringPreference(getActivity(), AdDefaults.STICKER_SIZE_KEYS[downloadIndex], "0").equals(roundedSizeInMB + "")) {
                    Logger.log("StickerActivity", "MMMMBBBB" + roundedSizeInMB);
                } else {
                    Logger.log("StickerActivity", "ELSE MMMMBBBB" + roundedSizeInMB);
                }
            }
            // Clears the indicator that onPreExecute turned on before the fetch.
            setProgress(false, getResources().getColor(R.color.colorPrimary));
        }

        @Override
        protected Float doInBackground(Void... voids) {
            return fetchFileSize(voids);
        }

        @Override
        protected void onPostExecute(Float result) {
            onSizeLoaded(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the indicator is visible for the
            // whole fetch.
            setProgress(true, getResources().getColor(R.color.white));
        }
    }
}
