/*
 * Reports a value that was unexpectedly null where the caller then gives up quietly, such as a
 * fragment's getActivity() after it was detached.
 */
package app.log;

import android.util.Log;

public final class CoroutineLog {
    private CoroutineLog() {
    }

    public static void logNull(String expression) {
        Log.w("CoroutineLog", expression + " returned null");
    }
}
