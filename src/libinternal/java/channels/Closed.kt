/*
 * Marks a closed channel and carries its close cause; markers with equal causes are equal.
 */
package channels

internal class Closed(
    @JvmField
    val cause: Throwable?
) : ClosedMarker() {
    override fun equals(other: Any?): Boolean = other is Closed && cause == other.cause
    override fun hashCode(): Int = cause.hashCode()
    override fun toString(): String = "Closed($cause)"
}
