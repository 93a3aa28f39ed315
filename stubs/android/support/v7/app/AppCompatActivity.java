// Stand-in for the Android support library's android.support.v7.app.AppCompatActivity: a plain
// framework Activity through FragmentActivity. It doesn't override findViewById, so callers keep the
// framework's generic signature.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
