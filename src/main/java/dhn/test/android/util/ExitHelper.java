package dhn.test.android.util;

import android.os.SystemClock;

/**
 * "Press back twice to exit": startExitTimer opens a window in which canExit returns true.
 */
public class ExitHelper {

    private static long exitDeadline = 0;

    public static boolean canExit() {
        // uptimeMillis is unaffected by wall-clock changes. Before the first startExitTimer, a
        // deadline of 0 keeps this false.
        return SystemClock.uptimeMillis() < exitDeadline;
    }

    public static void startExitTimer(int millis) {
        exitDeadline = SystemClock.uptimeMillis() + millis;
    }
}
