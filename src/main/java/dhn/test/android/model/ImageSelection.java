package dhn.test.android.model;

/**
 * A download request: isLoaded opens the set-as chooser afterwards, hasFailed shares the file.
 */
public class ImageSelection {
    public Wallpaper image;
    public boolean isLoaded;
    public boolean hasFailed;
}
