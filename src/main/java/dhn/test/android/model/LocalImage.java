package dhn.test.android.model;

/**
 * A picture the editor saved (My Work).
 */
public class LocalImage {
    public String id;
    /**
     * This is a bare file path without a scheme.
     */
    public String path;
    public long timestamp;
}
