/*
 * Shows downloaded piercing stickers in tabs and manages downloading more sticker packs. onCreate
 * walks the sticker folder under the app root and groups the .data files by category directory. It
 * then names the tabs after the directories, appends a More tab and hands groups and titles to
 * CategoryPagerAdapter. scanStickerDir counts the top-level sticker folders, and checkNextLink
 * compares that count with the counts stored per download link to choose linkIndex and keep or
 * drop the More tab. Selecting More fetches the next pack's size in FileSizeTask and wires its
 * button to startDownload, which downloads, stores the new folder count and recreates the activity
 * so everything is scanned again.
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
import dhn.test.com.download.PiercStickerDownloadTask;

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

public class PiercingActivity extends LocalBaseActivity {

    /**
     * Set to true when the More tab is selected; static, so it outlives this activity instance.
     */
    public static boolean moreVisible = false;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Folder under AppConstants.APP_ROOT_PATH that holds one subfolder per sticker category.
     */
    private String stickerDir = "pierc_sticker/";
    private String categoryFilter;
    CategoryPagerAdapter pagerAdapter;
    private String stickerRootPath;
    private File rootDir;
    /**
     * Index into the per-link arrays in AdDefaults (URLs, file names, count keys) for the pack to
     * fetch next. checkNextLink sets it; FileSizeTask and startDownload read it.
     */
    private int linkIndex = 0;
    /**
     * One list of file URLs per tab, matched to categoryTitles by index.
     */
    ArrayList<ArrayList<String>> stickerGroups;
    PiercStickerDownloadTask downloadTask;
    private ArrayList<String> categoryTitles = new ArrayList<>();
    private ArrayList<String> fileUrls = new ArrayList<>();

    private ArrayList<File> directoryFiles = new ArrayList<>();
    private ArrayList<String> subDirNames = new ArrayList<>();

    ArrayList<String> categoryDirs = new ArrayList<>();
    ArrayList<String> stickerUrls = new ArrayList<>();
    ArrayList<String> thumbUrls = new ArrayList<>();
    TextView fileSizeText;
    LinearLayout adLayout2;
    FileSizeTask sizeTask;
    /**
     * Only the value 1 makes FileSizeTask open the download dialog; any other value just updates
     * the size text.
     */
    int downloadMode = 0;
    /**
     * Number of direct subfolders of the sticker folder, as counted by scanStickerDir.
     */
    int stickerCount;

    /**
     * Rounds with banker's rounding on the exact binary value of the float. 2.675f is stored as
     * about 2.67499995, so roundFloat(2.675f, 2) gives 2.67. 0.125f is an exact tie and rounds to
     * the even digit, 0.12.
     */
    public static float roundFloat(float value, int decimalPlace) {
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(decimalPlace, RoundingMode.HALF_EVEN);
        return bd.floatValue();
    }

    /**
     * Shared result list of filterByCategory, cleared at the start of every call.
     */
    ArrayList<String> matchedNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker);

        // Rebuilt from scratch in each onCreate; recreate() after a download runs this again on a
        // new instance.
        stickerGroups = new ArrayList<>();

        adLayout2 = (LinearLayout) findViewById(R.id.adLayout);

        Intent intent = getIntent();
        if (intent.hasExtra(AppConstants.EXTRA_CATEGORY)) {
            this.categoryFilter = intent.getStringExtra(AppConstants.EXTRA_CATEGORY);
        }

        AppUtils.initImageLoader(getApplicationContext());


        // Set up the ViewPager with the sections adapter.
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter gets the optional category from the intent, which stays null when the extra
        // is absent.
        pagerAdapter = new CategoryPagerAdapter(this, categoryFilter);
        viewPager.setAdapter(pagerAdapter);


        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);





        // The folder is read twice: collectFiles here for the file URLs, and scanStickerDir below
        // for the folder count.
        stickerRootPath = AppConstants.APP_ROOT_PATH + stickerDir;

        Logger.log("PiercingActivity", "onCreate: rootpath - " + stickerRootPath);
        rootDir = new File(stickerRootPath);

        // Also fills categoryDirs, which the grouping loop below needs, so this call must come
        // first.
        fileUrls = collectFiles(rootDir);
        AppUtils.initImageLoader(getActivity());

        //Filter image list by folder name and create list of paging item

        for (int i = 0; i < categoryDirs.size(); i++) {

            // Copied into a new list because filterByCategory returns its shared list, which the
            // next call clears.
            ArrayList<String> eachDirImages = new ArrayList<>();
            eachDirImages.addAll(filterByCategory(fileUrls.toArray(new String[fileUrls.size()]), categoryDirs.get(i)));
            stickerGroups.add(eachDirImages);
        }

        /*
         * set Tab Title from Directory Name*/
        setCategoryTitles();


        // Titles exist only for directories with an underscore in the name, so a non-empty title
        // list means categoryDirs has an entry at index 0. The More tab reuses the first
        // category's files as its page content.
        if (categoryTitles.size() != 0 && !categoryTitles.get(categoryTitles.size() - 1).equals("More")) {
            categoryTitles.add("More");
            stickerGroups.add(filterByCategory(fileUrls.toArray(new String[fileUrls.size()]), categoryDirs.get(0)));

        }

        // Pages are set here and again at the end of checkNextLink, which may still change the
        // titles.
        updatePager(viewPager);

        // Must run after the titles are built, because checkNextLink reads and edits the last
        // title.
        scanStickerDir();

        pagerAdapter.setCallback(new CategoryPagerAdapter.PageCallback() {

        });
        viewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("PiercingActivity", "onClick: ");

            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Logger.log("PiercingActivity", "onPageSelected: " + position);
                // The selected page is kept in a static field of the adapter.
                CategoryPagerAdapter.lastPosition = position;
                if (categoryTitles.get(position).equals("More")) {
                    moreVisible = true;
                    Logger.log("PiercingActivity", "onPageSelected: More :: ");
                    // Locates the page view by the tag View followed by its position, e.g. View4
                    // for the fifth tab.
                    View view = viewPager.findViewWithTag("View" + position);
                    ImageView moreDwnldBtn = (ImageView) view.findViewById(R.id.tv1);

                    LinearLayout lnMoreDownload = (LinearLayout) view.findViewById(R.id.lnmoreDownload);
                    fileSizeText = (TextView) view.findViewById(R.id.tvfilesize);
                    lnMoreDownload.setVisibility(View.VISIBLE);
                    Logger.log("PiercingActivity", "onPageSelected: ------- ");

                    // The size lookup needs the network, so it is skipped offline; the button is
                    // still wired, and startDownload then reports the missing connection.
                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        sizeTask = new FileSizeTask();
                        sizeTask.execute();
                    }

                    moreDwnldBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            startDownload();

                        }
                    });

                } else {
                    // Any tab other than More makes the banner container visible.
                    adLayout2.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The banner is requested only when a network is available.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            initBanner(R.id.adLayout);
        }
    }

    /**
     * Pushes the current groups and titles into the adapter and tells it to redraw its pages.
     */
    private void updatePager(ViewPager viewPager) {

        Logger.log("PiercingActivity", "setupViewPager: ----" + stickerGroups.size() + " " + categoryTitles.size());

        pagerAdapter.setPages(stickerGroups, categoryTitles);
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a dialog with no title and a transparent background that offers to download the next
     * pack. fileSize is the size in MB as text; an empty string hides the size line.
     */
    private void showDownloadDialog(final String fileSize) {
        final Dialog dialog = new Dialog(getActivity(), R.style.DialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            lp.copyFrom(window.getAttributes());
            window.setAttributes(lp);

            View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_download_sticker, null);

            TextView tvTitle = (TextView) v.findViewById(R.id.tvTitleText);
            tvTitle.setTypeface(AppUtils.loadCustomTypeface(getActivity()));
            ImageView iv_close_dialog = (ImageView) v.findViewById(R.id.iv_close_dialog);

            TextView txt_now = (TextView) v.findViewById(R.id.txt_now);
            TextView txt_later = (TextView) v.findViewById(R.id.txt_later);
            TextView txt_msg_mb = (TextView) v.findViewById(R.id.txt_msg_mb);
            try {
                // A font that fails to load is only printed, and the dialog opens with the default
                // font.
                txt_now.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-Medium.ttf"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (fileSize.isEmpty()) {
                txt_msg_mb.setVisibility(View.GONE);
            } else {
                txt_msg_mb.setText(getString(R.string.download_sub_mb_msg) + " " + fileSize + " MB");
            }
            dialog.setContentView(v);

            // Showing a dialog on a finishing activity can fail with a leaked or invalid window,
            // so it is skipped then; the listeners below are still attached.
            if (!getActivity().isFinishing())
                dialog.show();

            iv_close_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Both buttons first run handleExitAds and rotateAd; only Now goes on to
            // startDownload.
            txt_now.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleExitAds();
                    rotateAd();
                    dialog.dismiss();
                    startDownload();
                }
            });
            txt_later.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleExitAds();
                    rotateAd();
                    dialog.dismiss();
                }
            });

        }
    }


    /*
     * Walks the download links from the given index, compares the stored sticker
     * count of each link with the counted sticker folders and decides which link
     * is downloaded next and whether the "More" tab is shown. */
    private void checkNextLink(int index) {

        if (index >= AdDefaults.STICKER_COUNT_KEYS.length) {
            /**
             * If all links are downloaded
             * More page will be removed*/
            if (categoryTitles.get(categoryTitles.size() - 1).equals("More")) {
                stickerGroups.remove(stickerGroups.size() - 1);
                categoryTitles.remove("More");

                updatePager(viewPager);
            }
            // noMoreDown is stored as true only when the walk passes the last link; every other
            // call stores false.
            AppUtils.putBooleanPreference(getActivity(), "noMoreDown", true);
        } else {

            AppUtils.putBooleanPreference(getActivity(), "noMoreDown", false);

        }

        if (index < AdDefaults.STICKER_COUNT_KEYS.length) {

            Logger.log("PiercingActivity", "Link Number ==>> " + index);


            // Worked example with three links whose stored counts are 5, 9 and 0, and stickerCount
            // 9. Index 0 and index 1 are satisfied (9 >= 5, 9 >= 9) and recurse. Index 2 has no
            // stored count, so linkIndex becomes 2 and a More title is ensured.
            Logger.log("PiercingActivity", "FileCount==>" + index + " - " + AppUtils.getIntPreference(getActivity(), AdDefaults.STICKER_COUNT_KEYS[index], 0));
            // A stored count of 0 means the link was never downloaded, so it is not treated as
            // satisfied even when stickerCount is 0 or more.
            if (stickerCount >= AppUtils.getIntPreference(getActivity(), AdDefaults.STICKER_COUNT_KEYS[index], 0) && AppUtils.getIntPreference(getActivity(), AdDefaults.STICKER_COUNT_KEYS[index], 0) != 0) {

                Logger.log("PiercingActivity", "--==stickerSizeINN==--" + stickerCount);
                Logger.log("PiercingActivity", "--==PrefDirSize==--" + AppUtils.getIntPreference(getActivity(), AdDefaults.STICKER_COUNT_KEYS[index], 0));

                if (categoryTitles.get(categoryTitles.size() - 1).equals("more")) {
                    categoryTitles.remove("more");
                }
                // Each recursion advances one link, so the depth is bounded by the number of count
                // keys.
                checkNextLink(index + 1);
            } else if (stickerCount < AppUtils.getIntPreference(getActivity(), AdDefaults.STICKER_COUNT_KEYS[index], 0)) {

                Logger.log("PiercingActivity", "--==PrefDirSize==--" + AppUtils.getIntPreference(getActivity(), AdDefaults.STICKER_COUNT_KEYS[index], 0));
                Logger.log("PiercingActivity", "--==stickerSizeOUT=<<<=--" + stickerCount);
                // Below the stored count, the halfway test decides. With a stored count of 10,
                // stickerCount 6 (<= 10/2 + 1 = 6) is treated as lost packs: every stored count is
                // reset to 0 and the next download starts again at link 0. With stickerCount 7,
                // this link becomes linkIndex and the next link is checked.
                if (stickerCount <= (AppUtils.getIntPreference(getActivity(), AdDefaults.STICKER_COUNT_KEYS[index], 0) / 2) + 1) {
                    if (categoryTitles.size() != 0 && !categoryTitles.get(categoryTitles.size() - 1).equals("More")) {
                        categoryTitles.add("More");
                    }
                    linkIndex = 0;
                    for (int i = 0; i < AdDefaults.STICKER_COUNT_KEYS.length; i++) {
                        AppUtils.putIntPreference(getActivity(), AdDefaults.STICKER_COUNT_KEYS[i], 0);
                    }
                } else {
                    if (categoryTitles.get(categoryTitles.size() - 1).equals("more")) {
                        categoryTitles.remove("more");

                    }
                    // A later link in the recursion may overwrite linkIndex again.
                    linkIndex = index;
                    checkNextLink(index + 1);
                }
            } else {

                // A stored count of 0 lands here: this link was never downloaded, so it becomes
                // the next download and a More title is ensured.
                linkIndex = index;
                Logger.log("PiercingActivity", "--==stickerSizeOUT==--" + stickerCount);
                Logger.log("PiercingActivity", "--==PrefDirSize==--" + AppUtils.getIntPreference(getActivity(), AdDefaults.STICKER_COUNT_KEYS[index], 0));
                if (categoryTitles.size() != 0) {
                    if (!categoryTitles.get(categoryTitles.size() - 1).equals("More")) {
                        categoryTitles.add("More");
                    }

                }
            }
            Logger.log("PiercingActivity", "CheckForNextDownloadLink: " + categoryTitles.size() + " " + stickerGroups.size());

            // Hands the edited titles to the adapter without notifyDataSetChanged; only the
            // removal branch above calls updatePager.
            pagerAdapter.setPages(stickerGroups, categoryTitles);
        }
    }

    /**
     * Counts the sticker folders, then runs the link check starting from the first link.
     */
    private void scanStickerDir() {
        stickerRootPath = AppConstants.APP_ROOT_PATH + stickerDir;
        //scan total sticker count
        File rootDir = new File(stickerRootPath);
        directoryFiles.clear();
        // A missing folder gives 0, and with any stored count above 0 that always takes the reset
        // branch in checkNextLink.
        stickerCount = countDirectories(rootDir);

        checkNextLink(0);
    }

    /**
     * Uses at most the first 50 directory names. A name such as 01_hoops becomes the title Hoops:
     * the text after the first underscore, with its first letter upper-cased. Names without an
     * underscore get no title, so titles and page lists line up only when every directory name has
     * one.
     */
    private void setCategoryTitles() {
        categoryTitles.clear();
        for (int i = 0; i < 50; i++) {
            if (categoryDirs.size() > i) {
                if (categoryDirs.get(i).contains("_")) {
                    String temp = categoryDirs.get(i).substring(categoryDirs.get(i).indexOf("_") + 1);
                    String text = temp.substring(0, 1).toUpperCase() + temp.substring(1);
                    categoryTitles.add(text);
                    Logger.log("PiercingActivity", "setTextforCategory: text:::" + text);

                }
            }
        }
    }

    /**
     * Downloads the pack at linkIndex. When extraction ends, the zip is deleted, the new folder
     * count is stored under that link's key, and the activity is recreated so onCreate scans the
     * files again. Without a network only a message is shown.
     */
    private void startDownload() {
        if (AppUtils.isNetworkAvailable(getActivity())) {

         Logger.log("PiercingActivity", "DownloadSticker:------------------ "+linkIndex);

            downloadTask = new PiercStickerDownloadTask(getActivity(), true, linkIndex, new PiercStickerDownloadTask.PiercStickerListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onDownloadStarted() {


                }

                @Override
                public void onExtractionFinished() {
                    stickerRootPath = AppConstants.APP_ROOT_PATH + stickerDir;
                    File rootDir = new File(stickerRootPath);
                    directoryFiles.clear();
                    try {
                        File zipFile = new File(AppConstants.APP_ROOT_PATH + stickerDir + AdDefaults.PIERCING_FILE_NAMES[linkIndex]);

                        zipFile.delete();


                        // This stored count is what checkNextLink later compares with
                        // stickerCount. For example, 12 folders after extracting link 1 stores 12
                        // under key 1, and link 1 then counts as satisfied while at least 12
                        // folders exist.
                        int sizeAfterDownload = countDirectories(rootDir);
                        Logger.log("PiercingActivity", "--==stickerSizeAfterDownload==--" + sizeAfterDownload);
                        AppUtils.putIntPreference(getActivity(), AdDefaults.STICKER_COUNT_KEYS[linkIndex], sizeAfterDownload);

                        // recreate() rebuilds the activity, so the lists filled in onCreate start
                        // empty again; the image caches are cleared so images are loaded afresh
                        // from the new files.
                        getActivity().recreate();
                        imageLoader.clearMemoryCache();
                        imageLoader.clearDiskCache();
                    } catch (Exception e) {
                        Logger.log("PiercingActivity", "onTaskCompleted: ---" + e.getMessage());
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
     * Reads the size of the next pack before it is downloaded. onPreExecute shows progress,
     * doInBackground reads the Content-Length of the URL at linkIndex, and onPostExecute converts
     * it to MB for the More page and, in mode 1, the dialog.
     */
    class FileSizeTask extends AsyncTask<Void, Integer, Float> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setProgress(true, getResources().getColor(R.color.white));
        }

        @Override
        protected Float doInBackground(Void... params) {

            URL url = null;
            try {
                // Uses the linkIndex current when the task runs, so it gives the right link only
                // after scanStickerDir has run.
                url = new URL(AdDefaults.PIERCING_URLS[linkIndex]);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            URLConnection connection = null;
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


            // The content length is -1 when the server does not send it, so the size shown is then
            // 0.0 MB.
            float length = connection.getContentLength();
            ((HttpURLConnection) connection).disconnect();
            // Returned in bytes; the conversion to MB happens on the UI thread in onPostExecute.
            return length;
        }

        @Override
        protected void onPostExecute(Float result) {
            // Bytes become MB through two divisions by 1024: 1,572,864 bytes gives 1.5, and
            // 5,242,880 gives 5.0.
            float sizeInMB = result / 1024;
            sizeInMB = sizeInMB / 1024;

            // Two decimals: 3,000,000 bytes is about 2.861 MB and shows as 2.86.
            float roundedSizeInMB=roundFloat(sizeInMB,2);

            fileSizeText.setText(getResources().getString(R.string.download_sub_mb_msg)+" "+roundedSizeInMB+" MB");

            if (downloadMode == 1) {
                showDownloadDialog(roundedSizeInMB + "");
            } else {
                // The stored size for this link is compared as text, e.g. "2.86" against "2.86";
                // the result only chooses which log line is written.
                if (!AppUtils.getStringPreference(getActivity(), AdDefaults.STICKER_SIZE_KEYS[linkIndex], "0").equals(roundedSizeInMB + "")) {
                    Logger.log("PiercingActivity", "MMMMBBBB" + roundedSizeInMB + "");
                } else {
                    Logger.log("PiercingActivity", "ELSE MMMMBBBB" + roundedSizeInMB + "");
                }

            }
            setProgress(false, getResources().getColor(R.color.colorPrimary));
        }
    }


    /**
     * Counts only the direct subfolders of parentDir and keeps their names in subDirNames, which
     * it clears first; files and deeper folders are ignored. listFiles returns null for a missing
     * or unreadable folder, which gives 0.
     */
    public int countDirectories(File parentDir) {
        subDirNames.clear();
        File[] files = parentDir.listFiles();
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {

                if (files[i].isDirectory()) {
                    subDirNames.add(files[i].getName());
                }

            }
        }

        return subDirNames.size();
    }

    /**
     * Returns every URL that contains categoryName anywhere in its text, in input order. The test
     * is a plain substring match, so a category name that occurs inside another folder or file
     * name matches those paths too. The result is the shared matchedNames list, emptied by the
     * next call, so a caller that keeps it must copy it.
     */
    public ArrayList<String> filterByCategory(String[] urls, String categoryName) {
        matchedNames.clear();
        String[] filteredArrayList = new String[urls.length];
        int i = 0, j = 0;
        while (i < urls.length) {
            if (urls[i].contains(categoryName)) {
                matchedNames.add(urls[i]);
                filteredArrayList[j] = urls[i];
                j++;
            }
            i++;

        }
        return matchedNames;
    }


    public ArrayList<String> collectFiles(File parentDir) {
        File[] files = parentDir.listFiles();
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {

                // If the file object is a directory, call this function recursively

                if (files[i].isDirectory()) {
                    // Added before recursing, so a parent folder comes before its subfolders in
                    // categoryDirs.
                    categoryDirs.add(files[i].getName());
                    collectFiles(files[i]);
                } else {
                    if (files[i].getName().endsWith(".data")) {
                        if (files[i].getName().endsWith("thumb.data")) {
                            thumbUrls.add("file://" + files[i].getAbsolutePath());

                            // Sorted case-insensitively after each insertion, so thumbUrls stays
                            // in name order throughout the walk.
                            Collections.sort(thumbUrls, new Comparator() {
                                @Override
                                public int compare(Object left, Object right) {
                                    return compareNames((String) left, (String) right);
                                }

                                public int compareNames(String string1, String string2) {
                                    return string1.compareToIgnoreCase(string2);
                                }
                            });
                        } else {
                            stickerUrls.add("file://" + files[i].getAbsolutePath());
                        }
                    }
                }

            }
        }
        Logger.log("PiercingActivity", "getfile: file List : " + stickerUrls.size());

        // Files without the .data ending were skipped, so only sticker files reach the returned
        // list.
        return stickerUrls;
    }

}
