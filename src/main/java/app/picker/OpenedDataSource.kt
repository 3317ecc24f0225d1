package app.picker

import android.net.Uri
import java.io.FileDescriptor

/**
 * Call resourceCloser once fileDescriptor is no longer needed.
 */
data class OpenedDataSource(
    val uri: Uri,
    val fileDescriptor: FileDescriptor,
    val startOffset: Long,
    val length: Long,
    val resourceCloser: () -> Unit
)
