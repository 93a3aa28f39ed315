/*
 * Shows a title-less, full-screen dialog with a transparent, undimmed window that reports download
 * progress on a bar only, with a greyed close button. Views are found in onCreate, so
 * updateProgress does nothing before the dialog is shown. Closing only notifies the cancel
 * listener and dismisses the dialog; stopping the work is left to the listener, as
 * ImageDownloadTask does by cancelling itself.
 */
package dhn.test.android.download;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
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

public class DownloadProgressDialog extends Dialog {

    /**
     * Used for error reports about the window and to load the title typeface.
     */
    private Activity activity;
    private ProgressBar progressBar;
    private ImageView closeButton;
    private String title;
    private String TAG = "DownloadingProgressDialog";
    private DialogCancelListener listener;

    public DownloadProgressDialog(Activity activity, String title, DialogCancelListener listener) {
        super(activity);
        this.activity = activity;
        this.title = title;
        this.listener = listener;
    }

    /**
     * Only the bar changes, since this dialog has no percentage text. Calls made before onCreate
     * find a null bar and are ignored.
     */
    public void updateProgress(int percent){
        try {
            if(progressBar != null){
                progressBar.setProgress(percent);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The fullscreen flag hides the status bar while the dialog is up.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception ex) {
            Logger.reportException(activity,TAG, ex);
        }

        setContentView(R.layout.dialog_download_image_pg_bar);


        try {
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // Clearing FLAG_DIM_BEHIND keeps the screen behind the dialog at full brightness.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } catch (Exception ex) {
            Logger.reportException(activity,TAG, ex);
        }

        TextView titleView = (TextView) findViewById(R.id.txt_roung_pg_title);
        titleView.setTypeface(AppUtils.loadCustomTypeface(activity));
        if(title != null){
            titleView.setText(title);
        }

        closeButton = (ImageView) findViewById(R.id.imgClose);
        int color = Color.parseColor("#7f7e7e");
        // MULTIPLY blends the icon's pixels with the grey colour, tinting it grey.
        closeButton.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        progressBar = (ProgressBar) findViewById(R.id.roung_pg_bar);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the button neither notifies nor dismisses.
                if(listener != null) {
                    listener.onDialogCancel(true);
                    dismiss();
                }
            }
        });

    }

}
