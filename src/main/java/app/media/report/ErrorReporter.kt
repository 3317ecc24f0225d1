package app.media.report

import android.util.Log

/** Records a caught error that crash reporting should know about. */
object ErrorReporter {
    @JvmStatic
    fun report(e: Throwable) {
        Log.e("ErrorReporter", "Reported error", e)
    }
}
