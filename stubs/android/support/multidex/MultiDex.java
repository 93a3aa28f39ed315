// Stand-in for the Android support library's android.support.multidex.MultiDex. On this host every
// class of the app is on one class path, so there is no secondary dex file to install.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {

    private MultiDex() {
    }

    /** Nothing to install here: all classes are already loadable. */
    public static void install(Context context) {
    }
}
