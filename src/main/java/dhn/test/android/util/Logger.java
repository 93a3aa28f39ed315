package dhn.test.android.util;

import android.content.Context;
import android.util.Log;

/**
 * Static logging through android.util.Log. Exceptions are logged under the tag "Logger" with their
 * stack trace, unless a tag is given.
 */
public class Logger {
    private static final String TAG = "Logger";

    public static void log(String tag, String msg) {
        // String.valueOf turns a null message into "null" before it reaches Log.
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logException(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void reportException(Context context, String tag, Throwable e) {
        // context is not used; only the caller-given tag sets this apart from logException.
        Log.e(tag, String.valueOf(e), e);
    }
}
