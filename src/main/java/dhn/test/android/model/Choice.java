package dhn.test.android.model;

/**
 * A frame thumbnail: title is its image address, selected marks the chosen one.
 */
public class Choice {
    public String title;
    public boolean selected;
}
