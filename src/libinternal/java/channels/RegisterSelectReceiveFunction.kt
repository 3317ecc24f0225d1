package channels

import kotlinx.coroutines.selects.SelectInstance

/**
 * Registers a select instance as a receiver in the next cell of the channel.
 *
 * If the channel is closed for receive, the closed result is stored in the select instance.
 * When the select instance is installed as a waiter, the segment and the cell index
 * are stored in it. Otherwise the retrieved element is stored as the select result.
 */
internal val RECEIVE_SELECT_REGISTER: (BufferedChannel<Any>, SelectInstance<*>, Any?) -> Unit = register@{ channel, select: SelectInstance<*>, _ ->
    var segment = channel.receiveSegment.value
    // Start receiving.
    while (true) {
        // Is this channel closed for receive?
        if (channel.isClosedForReceive) {
            select.selectResult = CLOSED_RESULT
            return@register
        }
        // Increment `receivers` and obtain the index of the cell this operation works on.
        val r = channel.receivers.getAndIncrement()
        // For SEGMENT_SIZE 32, r = 70 maps to segment id 2 and cell 6.
        val id = r / SEGMENT_SIZE
        val i = (r % SEGMENT_SIZE).toInt()
        // Find the segment with the needed `id`; restart if it is unreachable.
        val cellSegment = if (segment.id != id) {
            // Each retry takes a fresh index from receivers, so the cell at r is never tried
            // again.
            channel.findSegmentReceive(id, segment) ?: continue
        } else {
            segment
        }
        // Try to install this receiver into the found cell.
        when (val res = channel.updateCellReceive(cellSegment, i, r, select)) {
            // The select instance waits in the cell; remember where for cancellation.
            SUSPEND -> {
                select.segment = cellSegment
                select.index = i
                return@register
            }
            // The cell could not be used; restart from the found segment.
            FAILED -> {
                // Links to earlier segments are dropped only when senders have already passed
                // index r.
                if (r < channel.sendersCounter) {
                    cellSegment.cleanPrev()
                }
                segment = cellSegment
            }
            // Select registration never produces this result, so reaching it is treated as an
            // error.
            SUSPEND_NO_WAITER -> error("unexpected")
            // Store the retrieved element.
            else -> {
                cellSegment.cleanPrev()
                select.selectResult = res
                return@register
            }
        }
    }
}
