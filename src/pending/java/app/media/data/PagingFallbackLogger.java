package app.media.data;

import android.util.Log;

import kotlin.Unit;

/**
 * Logs one warning per fallback telemetry record and returns Unit, so callers get no value back.
 */
public final class PagingFallbackLogger implements p7.l_2 {
    public static final PagingFallbackLogger INSTANCE = new PagingFallbackLogger();

    @Override
    public final Object c(Object obj) {
        PagingFallbackTelemetry pagingFallbackTelemetry = (PagingFallbackTelemetry) obj;
        Log.w("MusicRepositoryImpl", "Paging fallback triggered: device=" + pagingFallbackTelemetry.manufacturer + "/" + pagingFallbackTelemetry.deviceModel + ", sdk=" + pagingFallbackTelemetry.sdkVersion + ", retrySuccess=" + pagingFallbackTelemetry.retrySuccess + ", items=" + pagingFallbackTelemetry.finalItemCount);
        return Unit.INSTANCE;
    }
}
