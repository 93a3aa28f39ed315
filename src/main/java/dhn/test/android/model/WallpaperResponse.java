package dhn.test.android.model;

import java.util.ArrayList;

/**
 * One page of the ideas list; totalCount is the number of items over all pages.
 */
public class WallpaperResponse {
    public int statusCode;
    /**
     * totalCount arrives as a string and must be parsed before it is compared with a count.
     */
    public String totalCount;
    public ArrayList<Wallpaper> data;
}
