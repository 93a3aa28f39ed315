/*
 * Downloads the image of one ImageSelection into a file in the directory from
 * AppUtils.ensureExternalStorageDir while a full-screen progress dialog is shown. onPreExecute
 * tells the state listener and shows the dialog, whose close button cancels the task.
 * doInBackground streams the response in 1 KB chunks and publishes the byte total, and
 * handleProgress turns each total into a percentage for the dialog. Every ending, normal or
 * cancelled, goes through showResult, which dismisses the dialog, removes the file on failure and
 * reports to the result listener, and then onWorkFinished is sent. fileName, fileLength and the
 * percent fields carry state between these phases.
 */
package dhn.test.android.download;

import android.app.Activity;
import android.app.WallpaperManager;
import android.os.AsyncTask;

import com.dhn.piercing.photo.editor.R;

import dhn.test.android.model.ImageSelection;
import dhn.test.android.model.ImageUrls;
import dhn.test.android.util.Logger;
import dhn.test.android.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class ImageDownloadTask extends AsyncTask {

    private DownloadProgressDialog progressDialog;
    private DownloadStateListener stateListener;
    private String TAG = "DownloadImageFile";
    private Activity activity;
    /**
     * Taken from the Content-Length header; it is -1 when the server gives none, which skips the
     * download. Also the divisor for the percentages.
     */
    private long fileLength;
    private ImageSelection item;
    private InputStream inputStream;
    private OutputStream outputStream;
    private String fileName;
    private DownloadResultListener resultListener;
    /**
     * Cleared on cancellation; handleResult reports failure whenever it is false.
     */
    private volatile boolean active = true;
    /**
     * percent is the latest computed value and lastPercent the highest one sent to the dialog.
     * lastPercent only grows, so the dialog is updated only when the value rises.
     */
    private int percent;
    private int lastPercent = 0;
    private int action = 1;

    public ImageDownloadTask(Activity activity, ImageSelection item, int action, DownloadResultListener resultListener,DownloadStateListener stateListener) {
        this.activity = activity;
        this.item = item;
        this.action = action;
        this.resultListener = resultListener;
        this.stateListener = stateListener;
    }

    /**
     * Dismisses the dialog if it is still showing. On failure, an existing file is passed to
     * AppUtils.removeFromDownload. The result listener is called only when both the listener and
     * the item are set.
     */
    private void showResult(boolean success){
        try {
            if(progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception e) {
            Logger.logException(e);
        }

        if(success) {
            Logger.log(TAG, "Wallpaper has been download successfully.");
        }else{
            try {
                if(activity != null){
                    if(fileName != null) {
                        // Rebuilds the path downloadFile wrote to. fileName is still null if the
                        // background work never began, and then nothing is removed.
                        File f = new File(AppUtils.ensureExternalStorageDir(activity, false), fileName);
                        if (f.exists()) {
                            AppUtils.removeFromDownload(activity, f);
                            Logger.log(TAG, "Wallpaper failed to download.");
                        }
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        if(resultListener != null){
            if(item != null) {
                resultListener.onDownloadResult(success, item);
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        active = false;
        Logger.log(TAG, "onCancelled running::" + active);
        showResult(false);
        // A cancelled task never reaches handleResult, so the state listener is told here.
        stateListener.onWorkFinished();
    }

    @Override
    protected void onPostExecute(Object success) {
        // downloadFile returns a Boolean, so this cast holds.
        handleResult((Boolean) success);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            stateListener.onStart();

            // onPreExecute already runs on the UI thread, where Activity.runOnUiThread executes
            // the runnable at once.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String msg = "";
                    if(action == 2){
                        msg = item.shareAfterDownload ? activity.getString(R.string.Preparing_to_share) : activity.getString(R.string.Download_image);
                    }else {
                        msg = item.shareAfterDownload ? activity.getString(R.string.Preparing_to_share) : activity.getString(R.string.Download_image);
                    }

                    progressDialog = new DownloadProgressDialog(activity, msg, new DialogCancelListener() {
                        @Override
                        public void onDialogCancel(Boolean result) {
                            Logger.log(TAG, "dialogCancelListener::" + result);
                            // cancel(true) interrupts the background thread, stops the read loop
                            // through isCancelled, and makes AsyncTask deliver onCancelled instead
                            // of onPostExecute.
                            if (result)
                                cancel(true);
                        }
                    });

                    // Back presses and outside touches can't close the dialog, so the close button
                    // is the user's only way to cancel from it.
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            });
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Runs on the background thread; params must be a String[] or the cast throws.
        return downloadFile((String[]) params);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        // Totals are published as a Long[], so this cast holds.
        handleProgress((Long[]) values);
    }

    /**
     * Returns true only when the server reported a length and the read loop ended without an
     * exception. Any exception is logged and yields false.
     */
    protected Boolean downloadFile(String... aurl) {

        int count;
        boolean success = false;

        stateListener.onWorkStarted();
        try {
            // The name depends only on category and id, so downloading the same image again
            // targets the same file.
            fileName = "Piercing Photo Editor_" + item.image.category + "_" + item.image.id + ".jpg";
            {
                Logger.log(TAG, "starting downloading..." + fileName);

                URLConnection urlconn = null;
                try {
                    // The device's desired wallpaper size is passed to ImageUrls so the requested
                    // image fits it. That call takes height before width.
                    WallpaperManager wm = WallpaperManager.getInstance(activity);
                    int deviceWidth = wm.getDesiredMinimumWidth();
                    int deviceHeight = wm.getDesiredMinimumHeight();

                    URL url = new URL(ImageUrls.getWallpaperUrl(activity,item.image,deviceHeight,deviceWidth));
                    Logger.log(TAG,"url:" + url);

                    urlconn = url.openConnection();
                    try {
                        urlconn.setRequestProperty("accept", "*/*");
                        urlconn.setRequestProperty("connection", "close");
                        urlconn.setRequestProperty("connection", "Keep-Alive");
                        String mUserAgent = AppUtils.getStringPreference(activity, "User_Agent", "");
                        urlconn.setRequestProperty("User-Agent", mUserAgent);
                        urlconn.setDoOutput(true);
                        urlconn.setDoInput(true);
                        // Connecting and each read give up after 60 seconds with an exception,
                        // which leads to a false result.
                        urlconn.setConnectTimeout(60000);
                        urlconn.setReadTimeout(60000);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }

                    urlconn.connect();

                    long total = 0;
                    fileLength = urlconn.getContentLength();
                    Logger.log(TAG, "Length of file: " + fileLength);

                    try {
                        if( urlconn instanceof HttpURLConnection ) {
                            HttpURLConnection httpConnection = (HttpURLConnection)urlconn;
                            // The code is only logged. For 4xx and 5xx responses,
                            // HttpURLConnection.getInputStream throws, which ends in a false
                            // result.
                            int code = httpConnection.getResponseCode();
                            Logger.log(TAG, "Length of code: " + code);
                        } else {
                            Logger.log(TAG, "error - not a http request!");
                        }
                    } catch(Exception e) {
                        Logger.logException(e);
                    }

                    // Without a known length, no file is created and success stays false.
                    if (fileLength != -1) {
                        inputStream = urlconn.getInputStream();

                        File f = new File(AppUtils.ensureExternalStorageDir(activity, false), fileName);

                        Logger.log(TAG, "Saving Path:" + f.getPath());
                        f.createNewFile();

                        outputStream = new FileOutputStream(f);

                        byte data[] = new byte[1024];

                        // Reads until end of stream (-1) or until the task is cancelled. success
                        // is set either way, but a cancelled task's result goes to onCancelled,
                        // not onPostExecute.
                        while ( !isCancelled()) {

                            count = inputStream.read(data,0, data.length);

                            if (count < 0) {
                                break;
                            }
                            // For example, reads of 1024, 1024 and 512 bytes give a total of 2560.
                            // The total is published before the chunk is written.
                            total += count;

                            // publishing the progress; the array itself is passed so onProgressUpdate receives a Long[]
                            publishProgress(new Long[]{total});

                            outputStream.write(data, 0, count);

                        }
                        success = true;
                    }

                    // The streams are flushed and closed here on the normal path; after an
                    // exception the finally block below closes them.
                    if(outputStream != null) {
                        outputStream.flush();
                        outputStream.close();
                    }
                    if(inputStream != null)
                        inputStream.close();
                } catch (Exception e) {
                    Logger.logException(e);
                } finally {

                    // Closes whatever is still open after the normal-path close or after an
                    // exception, and drops the HTTP connection.
                    try {
                        if (outputStream != null)
                            outputStream.close();
                        if (inputStream != null)
                            inputStream.close();
                        if (urlconn != null && urlconn instanceof HttpURLConnection)
                            ((HttpURLConnection)urlconn).disconnect();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                if (success) {
                    Logger.log(TAG, "successfully to download");
                    return true;
                } else {
                    Logger.log(TAG, "failed to download");
                    return false;
                }

            }
        } catch (Exception e) {
            Logger.logException(e);
            return false;
        }
    }

    /**
     * Runs on the UI thread. For example, 5120 of 10240 bytes gives 5120 * 100 / 10240 = 50. The
     * product is computed as a long, so large files don't overflow before the division.
     */
    protected void handleProgress(Long... progress) {
        super.onProgressUpdate(progress);
        try {
            // Guards the division. With fileLength -1 nothing is published anyway, because the
            // loop never runs.
            if (fileLength != 0) {
                percent = (int) (progress[0] * 100 / fileLength);
                if (percent > lastPercent) {
                    Logger.log(TAG, "percent:" + percent);
                    lastPercent = percent;

                    // Already on the UI thread, so the runnable runs at once and reads the percent
                    // value just set.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (progressDialog != null && progressDialog.isShowing())
                                    progressDialog.updateProgress(percent);
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    });

                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Handles a completed task: a cleared active flag forces a failure report. onWorkFinished is
     * sent even if the reporting throws.
     */
    protected void handleResult(Boolean success) {
        super.onPostExecute(success);
        try {
            Logger.log(TAG, "onPostExecute running::" + active);
            if(active) {
                showResult(success);
            }else{
                showResult(false);
            }
            if (isCancelled()) {
                Logger.log(TAG, "onPostExecute cancel task::" + active);
                active = false;
                Logger.log(TAG, "onCancelled running::" + active);
                showResult(false);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        stateListener.onWorkFinished();
    }

    /**
     * onStart comes from onPreExecute on the UI thread, onWorkStarted from downloadFile on the
     * background thread, and onWorkFinished once the task ends, from handleResult or onCancelled.
     */
    public interface DownloadStateListener {
        void onStart();
        void onWorkStarted();
        void onWorkFinished();
    }

}
