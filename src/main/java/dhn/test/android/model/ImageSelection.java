package dhn.test.android.model;

/**
 * A download request: setAsAfterDownload opens the set-as chooser afterwards, shareAfterDownload
 * shares the file.
 */
public class ImageSelection {
    public Wallpaper image;
    public boolean setAsAfterDownload;
    public boolean shareAfterDownload;
}
