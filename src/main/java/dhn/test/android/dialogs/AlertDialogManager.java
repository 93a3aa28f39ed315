package dhn.test.android.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.dhn.piercing.photo.editor.R;

import dhn.test.android.util.Logger;

/**
 * The app's alert dialogs: plain messages, the no-service alert, the storage permission
 * explanation and the update prompt.
 */
public class AlertDialogManager {

    /**
     * A null listener on OK only dismisses the dialog.
     */
    public void showMessage(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void showMessage(Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * With finishActivity set, OK also closes the activity that shows the alert.
     */
    public void showMessage(final Activity activity, String message, boolean cancelable, final boolean finishActivity) {
        // With cancelable false, back and outside touches do nothing, so OK is the only way out.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (finishActivity) {
                            activity.finish();
                        }
                    }
                })
                .show();
    }

    /**
     * Explains why storage access is needed and offers the app's settings page, where it can be
     * granted after the system prompt was refused.
     */
    public void showPermissionDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_title)
                .setMessage(R.string.permission_message)
                .setPositiveButton(R.string.btn_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This opens the system details page for this package, where its
                        // permissions can be changed.
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
    }

    /**
     * Mode 1 offers the update, mode 2 requires it (the prompt cannot be dismissed and the screen
     * closes when the store opens); any other mode shows nothing.
     */
    public void showUpdateDialog(final Activity activity, final int mode, final String url) {
        if (mode != 1 && mode != 2) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.update_title)
                .setMessage(mode == 2 ? R.string.update_forced_message : R.string.update_message)
                .setCancelable(mode == 1)
                .setPositiveButton(R.string.btn_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // startActivity throws when no app can open the address. The error is
                        // logged so that mode 2 still closes the screen below.
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                        // Forced mode closes the screen whether or not the store opened.
                        if (mode == 2) {
                            activity.finish();
                        }
                    }
                });
        // Only the optional prompt gets a Later button; in forced mode Update is the only button,
        // and back cannot dismiss it.
        if (mode == 1) {
            builder.setNegativeButton(R.string.btn_later, null);
        }
        builder.show();
    }
}
