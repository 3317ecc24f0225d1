package app.media.data

import android.os.Build

/**
 * The primary constructor is private, so device model, manufacturer, SDK level and timestamp are
 * always taken from Build and the clock at creation.
 */
data class PagingFallbackTelemetry private constructor(
    val deviceModel: String,
    val manufacturer: String,
    val sdkVersion: Int,
    val sortOrder: String,
    val errorMessage: String?,
    val timestamp: Long,
    val retrySuccess: Boolean,
    val finalItemCount: Int
) {
    constructor(
        sortOrder: String,
        finalItemCount: Int,
        errorMessage: String?,
        retrySuccess: Boolean
    ) : this(
        Build.MODEL,
        Build.MANUFACTURER,
        Build.VERSION.SDK_INT,
        sortOrder,
        errorMessage,
        System.currentTimeMillis(),
        retrySuccess,
        finalItemCount
    )
}
