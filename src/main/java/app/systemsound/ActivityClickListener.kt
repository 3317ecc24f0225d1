package app.systemsound

import android.view.View
import com.zalledex.ringtone.ui.systemsound.SystemSoundManagerActivity

/**
 * Snackbar action of the system sound screen: kind 3 asks for write-settings access.
 */
class ActivityClickListener(private val activity: SystemSoundManagerActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            3 -> activity.requestWriteSettings()
        }
    }
}
