package listener

import android.view.View
import app.contacts.ringtone.SnackbarMessage

/**
 * The action button of a snackbar the contact manager shows: runs the message's action. kind
 * names the screen that built it (2 = the contact manager).
 */
class SnackbarActionListener(
    @JvmField val message: Any?,
    @JvmField val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        (message as SnackbarMessage).action?.invoke()
    }
}
