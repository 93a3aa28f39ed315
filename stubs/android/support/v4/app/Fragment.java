// Stand-in for the Android support library's android.support.v4.app.Fragment, only as far as Glide
// 3.7.0's Glide.with(...) overloads name it. The app itself uses no support fragments: every Glide call
// passes an android.app.Activity, so Glide takes its framework-Fragment path.
package android.support.v4.app;

public class Fragment {
}
