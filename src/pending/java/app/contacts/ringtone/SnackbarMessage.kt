package app.contacts.ringtone

/**
 * actionLabel and action both default to null for a message that has no action.
 */
data class SnackbarMessage(
    val message: String,
    val actionLabel: String? = null,
    val action: (() -> Unit)? = null
)
