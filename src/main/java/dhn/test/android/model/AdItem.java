package dhn.test.android.model;

/**
 * One entry of the "more apps" list in the remote config.
 */
public class AdItem {
    public String imageUrl;
    public String adName;
    public String packageName;
}
