/*
 * Raises a failure found while decoding or mixing audio as an IllegalStateException (the same as
 * Kotlin's error(message)), so the caller's task ends and reports the error instead of going on.
 */
package logging;

public final class CoroutineLog {
    private CoroutineLog() {
    }

    public static void reportFailure(String message) {
        throw new IllegalStateException(message);
    }

    public static void reportError(String message) {
        throw new IllegalStateException(message);
    }

    public static void error(String message) {
        throw new IllegalStateException(message);
    }
}
