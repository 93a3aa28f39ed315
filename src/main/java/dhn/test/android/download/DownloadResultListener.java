/*
 * Receives whether an image download succeeded, together with the item it concerned.
 */
package dhn.test.android.download;

import dhn.test.android.model.ImageSelection;

public interface DownloadResultListener {
    void onDownloadResult(Boolean result,ImageSelection item);
}
