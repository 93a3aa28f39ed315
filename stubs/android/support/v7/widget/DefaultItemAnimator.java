// Stand-in for the Android support library's android.support.v7.widget.DefaultItemAnimator: the
// item animator RecyclerViews get; no animations are run here, changes show at once.
package android.support.v7.widget;

public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
}
