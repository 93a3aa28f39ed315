/*
 * Downloads the sticker zip chosen by packIndex into APP_ROOT_PATH/stickers and unpacks it into
 * that folder, in two chained AsyncTasks. onPreExecute resolves the paths and shows the dialog.
 * downloadZip copies the bytes on a worker thread, then onDownloadComplete dismisses the dialog
 * and, unless failed is set, starts an anonymous task that shows the dialog again and runs unzip.
 * zipPath, extractDir and failed carry state between the stages. The listener is told onStart
 * once, onDownloadStarted several times, and onExtractionFinished only after both stages succeed.
 */
package dhn.test.com.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import dhn.test.android.download.CustomDownloadingDialog;
import dhn.test.android.download.DialogCancelListener;
import dhn.test.android.util.AdDefaults;
import dhn.test.android.util.AppConstants;
import dhn.test.android.util.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Downloads the sticker pack at packIndex into APP_ROOT_PATH/stickers and unpacks it there.
 * packIndex must be a valid index into both AdDefaults.STICKER_FILE_NAMES and AdDefaults.STICKER_URLS.
 */
public class StickerDownloadTask extends AsyncTask {

    private final Context context;
    /**
     * The same index reads STICKER_FILE_NAMES for the local name and STICKER_URLS for the source,
     * so the arrays must be parallel.
     */
    private final int packIndex;
    private String zipPath;
    private String extractDir;
    private CustomDownloadingDialog progressDialog;
    /**
     * progressDialog exists only when this is true, and all later dialog calls test it.
     */
    private boolean showProgress = false;
    // Set by a failed download or extraction, so the listener is not told the pack is ready.
    private boolean failed = false;
    private StickerListener listener;
    private File baseDirectory;
    private String baseDir;
    private String folderName = "stickers";
    private ArrayList<File> fileList = new ArrayList<File>();
    private int lastIndex = -1;
    private int fileCount = 0;
    /**
     * Within one successful run, onDownloadStarted fires four times on mixed threads (downloadZip
     * and extractInBackground on workers, onDownloadComplete and the extraction's onPreExecute on
     * the UI thread), and twice after a failed download.
     */
    public interface StickerListener {
         void onStart();
        void onDownloadStarted();
        void onExtractionFinished();

    }


    /**
     * index is not range-checked; a bad value throws from prepareDirectories in onPreExecute.
     */
    public StickerDownloadTask(Context context, boolean showProgress, int index,StickerListener listener) {
        this.context = context;
        this.showProgress = showProgress;
        this.listener = listener;
        this.packIndex=index;

        if (showProgress) {
            progressDialog = new CustomDownloadingDialog(context, "Downloading Add-on Pack", new DialogCancelListener() {
                @Override
                public void onDialogCancel(Boolean isCanceled) {
                    Logger.logError("DownloadFramesFromServerAsync", "dialogCancelListener::" + isCanceled);
                    if (isCanceled) {
                        // cancel(true) may interrupt the download thread, and the copy loop
                        // stops at its next read once isCancelled() is true.
                        cancel(true);
                    }
                }
            });
            progressDialog.setTask(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }
    }

    @SuppressLint("LongLogTag")
    private void prepareDirectories() {
        // No separator is inserted, so APP_ROOT_PATH must end with one; /sdcard/App/ becomes
        // /sdcard/App/stickers.
        baseDir = AppConstants.APP_ROOT_PATH + folderName;
        extractDir = baseDir;
        // The archive lands inside the extraction folder under its STICKER_FILE_NAMES name and is
        // left there after unzipping.
        zipPath = baseDir + "/" + AdDefaults.STICKER_FILE_NAMES[packIndex];
        baseDirectory = new File(baseDir);

        // A failure to create the folder shows up only when downloadZip opens zipPath and sets
        // failed.
        if (!baseDirectory.exists()) {
            baseDirectory.mkdirs();
        }
    }


    protected Void downloadZip(Void... params) {

        // Called on the worker thread.
        listener.onDownloadStarted();

        try {


            URL url = new URL(AdDefaults.STICKER_URLS[packIndex]);


            // The length comes from this connection, and the bytes come from the separate one
            // opened by url.openStream.
            URLConnection connection = url.openConnection();
            connection.connect();


            // -1 means no length was sent, and progress publishing is then skipped.
            int lengthOfFile = connection.getContentLength();
            Logger.log("ANDRO_ASYNC", "Lenght of file: " + lengthOfFile);


            InputStream input = new BufferedInputStream(url.openStream());

            OutputStream output = new FileOutputStream(zipPath);

            byte data[] = new byte[1024];

            // With total as a long, total * 100 stays in range; 750,000 of 3,000,000 bytes gives
            // 75,000,000 / 3,000,000 = 25.
            long total = 0;
            int count;
            // Checking isCancelled first ends the copy after a cancel, and AsyncTask then calls
            // onCancelled rather than onPostExecute, so unzip never runs.
            while (!isCancelled() && (count = input.read(data)) != -1) {

                total += count;
                if (lengthOfFile > 0) {
                    // Each published value reaches onDownloadProgress on the UI thread through
                    // onProgressUpdate.
                    publishProgress(new String[]{"" + (int) ((total * 100) / lengthOfFile)});
                }

                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();

        } catch (Exception e) {
            failed = true;
            Logger.logException(e);
        }

        return null;
    }




    /**
     * Started on the UI thread by onDownloadComplete, after the download dialog was dismissed.
     */
    public void startExtraction() {


        new AsyncTask() {


            protected Void extractInBackground(Void... voids) {
                // The listener hears onDownloadStarted again here, on the extraction worker
                // thread.
                listener.onDownloadStarted();
                try {
                    unzip(zipPath, extractDir);

                } catch (Exception e) {
                    Logger.logException(e);
                }
                return null;
            }

            // Runs on the UI thread after unzip returns, including on failure. After a successful
            // extraction the listener is told before the dialog is dismissed.
            protected void onExtractDone(Void aVoid) {
                super.onPostExecute(aVoid);

                // Extraction runs only after a successful download, so at this point failed
                // reflects unzip alone.
                if (!failed) {
                    listener.onExtractionFinished();
                }
                if (showProgress) {
                    progressDialog.dismiss();
                }
            }

            protected void onExtractProgress(String... strings) {
                Logger.log("Extract File Async", strings[0]);

                if (showProgress) {

                    progressDialog.updateProgress(Integer.parseInt(strings[0]));
                }
            }

            // These overrides bridge the raw AsyncTask signatures to the typed helpers by casting.
            @Override
            protected Object doInBackground(Object[] params) {
                return extractInBackground((Void[]) params);
            }

            @Override
            protected void onPostExecute(Object result) {
                onExtractDone((Void) result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog dismissed in onDownloadComplete is shown again for the extraction
                // stage.
                listener.onDownloadStarted();
                if (showProgress) {
                    progressDialog.show();
                }
            }

            @Override
            protected void onProgressUpdate(Object[] values) {
                onExtractProgress((String[]) values);
            }
        }.execute(new Void[0]);
    }


    /**
     * Any exception stops the whole extraction, is logged and marks the task failed. Files
     * written before the failure stay on disk.
     */
    public void unzip(String zipFilePath, String location) {
        try {
            File f = new File(zipFilePath);
            ZipFile zipFile = new ZipFile(f);
            File newDir = new File(location);
            // Only the last level is created here; prepareDirectories has already made the full
            // path.
            newDir.mkdir();
            // The trailing separator keeps a folder such as stickers2 from passing the startsWith
            // test meant for stickers/.
            String extractRoot = newDir.getCanonicalPath() + File.separator;
            final Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String zipEntryName = entry.getName();
                // entries whose path, resolved against the extraction folder, leaves that folder are skipped
                File newFile = new File(location, zipEntryName);
                String canonicalPath = newFile.getCanonicalPath();
                // Example: an entry ../../x.png resolves outside /sdcard/App/stickers/ and is
                // skipped, while pack/x.png is kept.
                if (canonicalPath.startsWith(extractRoot)) {
                    newDir = new File(newFile.getParent());
                    // Each entry's parent folder is created on demand, so a directory entry on its
                    // own leaves nothing on disk.
                    if (!newDir.isDirectory()) newDir.mkdirs();
                    if (!entry.isDirectory()) {
                        InputStream inputStream = new BufferedInputStream(zipFile.getInputStream(entry));

                        byte[] buffer = new byte[2048];
                        // A file left by an earlier run with the same name is overwritten.
                        FileOutputStream fout = new FileOutputStream(newFile);
                        BufferedOutputStream bout = new BufferedOutputStream(fout, 2048);

                        int bnum;
                        while ((bnum = inputStream.read(buffer, 0, 2048)) != -1) {
                            bout.write(buffer, 0, bnum);
                        }
                        bout.flush();
                        bout.close();
                        inputStream.close();
                    }
                }
            }
            zipFile.close();
        } catch (Exception e) {
            failed = true;
            Logger.logError("DownloadFramesFromServerAsync", "ERROR: " + e.getMessage());
        }
    }


    /**
     * The dialog is dismissed here and shown again by the extraction task's onPreExecute. A failed
     * download is not extracted.
     */
    protected void onDownloadComplete(Void aVoid) {


        // This runs whether or not the download failed, so the listener hears onDownloadStarted
        // again on the UI thread.
        listener.onDownloadStarted();
        if (showProgress) {
            progressDialog.dismiss();
        }
        // After a failure the dialog is already dismissed and no onExtractionFinished follows.
        if (!failed) {
            startExtraction();
        }
    }

    /**
     * strings[0] holds the integer percentage computed in downloadZip.
     */
    protected void onDownloadProgress(String... strings) {
        Logger.log("Download File Async", strings[0]);

        if (showProgress) {

            progressDialog.updateProgress(Integer.parseInt(strings[0]));
        }
    }


    @Override
    protected Object doInBackground(Object[] params) {
        return downloadZip((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onDownloadComplete((Void) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        prepareDirectories();

        // The dialog appears before listener.onStart, both on the UI thread ahead of
        // doInBackground.
        if (showProgress) {
            progressDialog.show();
        }
        listener.onStart();
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        onDownloadProgress((String[]) values);
    }

}
