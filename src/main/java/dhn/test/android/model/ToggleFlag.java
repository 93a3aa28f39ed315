package dhn.test.android.model;

/**
 * A font choice: name is the font's asset path, enabled marks the chosen one.
 */
public class ToggleFlag {
    public String name;
    public boolean enabled;

    public ToggleFlag(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }
}
