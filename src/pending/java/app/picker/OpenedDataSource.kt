package app.picker

import android.net.Uri
import java.io.FileDescriptor

/**
 * Call close once fd is no longer needed.
 */
data class OpenedDataSource(
    val uri: Uri,
    val fd: FileDescriptor,
    val startOffset: Long,
    val length: Long,
    val close: () -> Unit
)
