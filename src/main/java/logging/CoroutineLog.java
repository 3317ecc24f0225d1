/*
 * Logs a failure found while decoding or mixing audio. It only reports: the caller then returns,
 * so the mix or the decoder's open ends without throwing.
 */
package logging;

import android.util.Log;

public final class CoroutineLog {
    private CoroutineLog() {
    }

    public static void reportFailure(String message) {
        Log.e("CoroutineLog", message);
    }

    public static void reportError(String message) {
        Log.e("CoroutineLog", message);
    }

    public static void error(String message) {
        Log.e("CoroutineLog", message);
    }
}
