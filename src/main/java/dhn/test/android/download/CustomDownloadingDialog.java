/*
 * Shows a title-less, full-window dialog with a transparent background that displays a download
 * percentage in both a progress bar and a text label. Its views are looked up in onCreate, so
 * updateProgress has an effect only after the dialog has been shown. When a cancel listener is
 * set, the close button notifies it, dismisses the dialog and cancels the task given through
 * setTask.
 */
package dhn.test.android.download;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dhn.piercing.photo.editor.R;

import dhn.test.android.util.Logger;
import dhn.test.android.util.AppUtils;

public class CustomDownloadingDialog extends Dialog {

    private Context context;
    private TextView progressText;
    private ProgressBar progressBar;
    private ImageView closeButton;
    private String title;
    private String TAG = "CustomDownloadingDialog";
    private DialogCancelListener listener;
    /**
     * Optional; the close button cancels it with interruption.
     */
    private AsyncTask task;

    public CustomDownloadingDialog(Context context, String title, DialogCancelListener listener) {
        super(context);
        this.context = context;
        this.title = title;
        this.listener = listener;
    }

    /**
     * The label shows the value with a percent sign, for example "42 %". Exceptions are logged,
     * not thrown, including any raised when this is called before onCreate has found the views.
     */
    public void updateProgress(int percent){
        try {
            if(progressBar != null){
                progressBar.setProgress(percent);
                Logger.log(TAG,"Progress Value ==> " + percent);
            }
            progressText.setText(String.valueOf(percent) + " %" );

        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    public void setTask(AsyncTask task){
        this.task = task;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The title feature has to be requested before setContentView adds content, which is
            // why this step comes first.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception ex) {
            Logger.reportException(context,TAG, ex);
        }

        setContentView(R.layout.customdownloadingdialog);

        try {

            // Stretches the window to the whole screen; the transparent background leaves only the
            // layout's own drawing visible.
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        } catch (Exception ex) {
            Logger.reportException(context,TAG, ex);
        }

        TextView titleView = (TextView) findViewById(R.id.txt_roung_pg_title);
        titleView.setTypeface(AppUtils.loadCustomTypeface(context));
        if(title != null){
            titleView.setText(title);
        }

        progressText = (TextView)findViewById(R.id.txt_progress);
        closeButton = (ImageView) findViewById(R.id.imgClose);
        progressBar = (ProgressBar) findViewById(R.id.roung_pg_bar);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the button does nothing: the dialog stays open and the task
                // keeps running.
                if(listener != null) {
                    listener.onDialogCancel(true);
                    dismiss();
                    if(task !=null) {
                        task.cancel(true);
                    }
                }
            }
        });

    }

}
