// Stand-in for the Android support library's android.support.v4.app.FragmentActivity: a plain
// framework Activity (the screens use only the framework Activity API, findViewById included).
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
