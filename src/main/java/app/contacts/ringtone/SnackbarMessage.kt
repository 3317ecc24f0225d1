/*
 * Holds a snackbar's text with an optional action label and callback.
 */
package app.contacts.ringtone

data class SnackbarMessage(
    @JvmField val text: String,
    @JvmField val actionLabel: String? = null,
    @JvmField val action: (() -> Unit)? = null
)
