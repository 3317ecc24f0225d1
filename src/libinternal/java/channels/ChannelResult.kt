/*
 * Holds a channel receive outcome in one field: either the received element or a Closed marker.
 */
package channels

@JvmInline
internal value class ChannelResult<out T>(
    @Suppress("PropertyName") @PublishedApi internal val holder: Any?
) {
    companion object {
        @JvmField
        @PublishedApi internal val EMPTY: ClosedMarker = ClosedMarker()
    }

    override fun toString(): String = if (holder is Closed) holder.toString() else "Value($holder)"
}
