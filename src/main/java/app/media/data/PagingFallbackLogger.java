/*
 * Logs a warning for a paging fallback, with the device, the SDK version, whether the retry
 * succeeded and the final item count.
 */
package app.media.data;

import android.util.Log;

import kotlin.Unit;

public final class PagingFallbackLogger {
    public static final PagingFallbackLogger INSTANCE = new PagingFallbackLogger();

    public final Unit onFallback(Object obj) {
        // Any argument that is not a PagingFallbackTelemetry throws ClassCastException. Returning
        // Unit lets this method serve as a Kotlin function body.
        PagingFallbackTelemetry pagingFallbackTelemetry = (PagingFallbackTelemetry) obj;
        Log.w("MusicRepositoryImpl", "Paging fallback triggered: device=" + pagingFallbackTelemetry.manufacturer + "/" + pagingFallbackTelemetry.deviceModel + ", sdk=" + pagingFallbackTelemetry.sdkVersion + ", retrySuccess=" + pagingFallbackTelemetry.retrySuccess + ", items=" + pagingFallbackTelemetry.finalItemCount);
        return Unit.INSTANCE;
    }
}
