package dhn.test.android.model;

/**
 * One idea image: an item of the server's list, or a downloaded file (url is then its path).
 */
public class Wallpaper {
    public String id;
    public String name;
    public String category;
    public String url;
    public long timestamp;
}
