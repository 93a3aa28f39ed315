/*
 * Puts a dimmed full-screen overlay with a tinted spinner onto the activity's decor view and takes
 * it off again. The overlay is built once in the constructor, so show() and hide() only attach and
 * detach the same view.
 */
package dhn.test.android.progress;

import android.content.res.ColorStateList;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A full-screen overlay with a spinner in the given colour. While it is shown it takes every touch,
 * so the screen under it cannot be used.
 */
public class ProgressTask {

    private final FragmentActivity activity;
    private final FrameLayout overlay;

    public ProgressTask(FragmentActivity activity, int color) {
        this.activity = activity;
        overlay = new FrameLayout(activity);
        // Being clickable makes the overlay consume every touch, so views underneath get none
        // while it is attached.
        overlay.setClickable(true);
        // The colour is ARGB: translucent black, alpha 0x66 out of 0xFF.
        overlay.setBackgroundColor(0x66000000);
        ProgressBar spinner = new ProgressBar(activity);
        spinner.setIndeterminate(true);
        spinner.setIndeterminateTintList(ColorStateList.valueOf(color));
        overlay.addView(spinner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void show() {
        // The parent check keeps a second show() from adding the view twice, which addView would
        // reject.
        if (overlay.getParent() == null) {
            ((ViewGroup) activity.getWindow().getDecorView()).addView(overlay, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void hide() {
        // Calling hide() when the overlay is not shown does nothing.
        if (overlay.getParent() != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
    }
}
