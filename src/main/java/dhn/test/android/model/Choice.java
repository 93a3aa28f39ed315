package dhn.test.android.model;

/**
 * A frame thumbnail: imageUrl is its address, selected marks the chosen one.
 */
public class Choice {
    public String imageUrl;
    public boolean selected;
}
