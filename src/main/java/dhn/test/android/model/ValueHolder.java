package dhn.test.android.model;

/**
 * Holds the image address of one grid cell.
 */
public class ValueHolder {
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
