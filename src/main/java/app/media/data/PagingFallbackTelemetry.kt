/*
 * Immutable record of one paging fallback, whose device model, manufacturer, SDK level and
 * timestamp come from the platform and whose other fields come from the caller.
 */
package app.media.data

import android.os.Build

data class PagingFallbackTelemetry private constructor(
    @JvmField val deviceModel: String,
    @JvmField val manufacturer: String,
    @JvmField val sdkVersion: Int,
    @JvmField val sortOrder: String,
    @JvmField val errorMessage: String?,
    @JvmField val timestamp: Long,
    @JvmField val retrySuccess: Boolean,
    @JvmField val finalItemCount: Int
) {
    /**
     * The only public constructor, so every instance is stamped with the device fields and the
     * time of creation.
     */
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
