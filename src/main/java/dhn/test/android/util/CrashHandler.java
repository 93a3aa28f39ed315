package dhn.test.android.util;

import android.support.v4.app.FragmentActivity;

/**
 * Logs an uncaught exception, then hands it on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final FragmentActivity activity;
    private final Thread.UncaughtExceptionHandler previousHandler;

    public CrashHandler(FragmentActivity activity) {
        this.activity = activity;
        // Read before this handler is installed. Read afterwards, it would be this handler itself
        // and forwarding would recurse.
        this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Logger.reportException(activity, "CrashHandler", throwable);
        // Forwarding keeps the platform's crash behaviour; with no earlier handler, the exception
        // stops here.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
