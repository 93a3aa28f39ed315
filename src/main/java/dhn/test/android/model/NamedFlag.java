package dhn.test.android.model;

/**
 * A colour swatch: color is the colour string, enabled marks the chosen one.
 */
public class NamedFlag {
    public String color;
    public boolean enabled;

    public NamedFlag(String color, boolean enabled) {
        this.color = color;
        this.enabled = enabled;
    }
}
