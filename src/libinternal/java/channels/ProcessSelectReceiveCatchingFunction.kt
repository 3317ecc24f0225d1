package channels

/**
 * Wraps the select result into a [ChannelResult]; the closed marker becomes
 * [Closed] with the channel's close cause.
 */
internal val PROCESS_CATCHING_SELECT: (BufferedChannel<Any>, Any?, Any?) -> Any = { channel, _, result: Any? ->
    ChannelResult<Any?>(if (result === CLOSED_RESULT) Closed(channel.closeCause) else result)
}
