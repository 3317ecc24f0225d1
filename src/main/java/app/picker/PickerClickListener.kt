package app.picker

import android.view.View
import com.zalledex.ringtone.ui.picker.EvneViaActivity
import app.permission.PermissionType

/**
 * Standard [View.OnClickListener] for [EvneViaActivity] interactions.
 *
 * The [actionType] parameter selects the action: `0` asks for the storage
 * permission, any other value calls the activity's adapter.
 *
 * @property activity   The enclosing [EvneViaActivity].
 * @property actionType The action type.
 */
class PickerClickListener(
    private val activity: EvneViaActivity,
    private val actionType: Int,
) : View.OnClickListener {

    /**
     * Any actionType other than 0 goes to the adapter. If contactAdapter is null, the click does
     * nothing.
     */
    override fun onClick(v: View) {
        when (actionType) {
            0 -> activity.permissionHelper.requestPermission(PermissionType.STORAGE)
            else -> activity.contactAdapter?.retry()
        }
    }
}
