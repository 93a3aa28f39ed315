package dhn.test.android.model;

/**
 * A filter thumbnail: title is its drawable name, selected marks the chosen one.
 */
public class TitledFlag {
    public String title;
    public boolean selected;

    public TitledFlag(String title, boolean selected) {
        this.title = title;
        this.selected = selected;
    }
}
