/*
 * Callback that the download dialogs' close buttons call, passing true.
 */
package dhn.test.android.download;

public interface DialogCancelListener {

    void onDialogCancel(Boolean result);
}
