package dhn.test.android.model;

/**
 * A colour swatch: label is the colour string, enabled marks the chosen one.
 */
public class NamedFlag {
    public String label;
    public boolean enabled;

    public NamedFlag(String label, boolean enabled) {
        this.label = label;
        this.enabled = enabled;
    }
}
