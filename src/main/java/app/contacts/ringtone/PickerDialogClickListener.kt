/*
 * Handles picks in several dialogs, with the variant and the two constructor arguments fixed when
 * the dialog is built. target is cast to the activity or callback that the variant serves and
 * extra to that branch's data, so a mismatched pair fails with a ClassCastException on click. For
 * variants 0 and 4, which 0 opens the app's own RingtonePickerActivity and which 1 opens the
 * system ringtone picker, with results returning through the activity's launcher.
 * Ringtone-changing branches store the target contact ids on the activity before a picker opens,
 * and reset branches hand the work to a coroutine in a lifecycle or view-model scope.
 */
package app.contacts.ringtone

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.media.RingtoneManager
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.ringtone.IndexCallback
import com.zalledex.ringtone.R
import com.zalledex.ringtone.ui.contact.ContactManagerActivity
import com.zalledex.ringtone.ui.contact.GroupDetailActivity
import com.zalledex.ringtone.ui.contact.RingtonePickerActivity
import com.zalledex.ringtone.ui.picker.EvneViaActivity
import com.zalledex.ringtone.ui.systemsound.SystemSoundManagerActivity
import kotlinx.coroutines.launch
import model.ContactFilterParams
import model.ContactItem
import app.systemsound.RingtoneType

/*
 * Dialog click handlers, selected by `variant`:
 * 0 = ringtone source for ContactManagerActivity, 1 = contact action in ContactManagerActivity,
 * 2 = member action in GroupDetailActivity, 3 = EvneViaActivity confirmation,
 * 4 = ringtone source for SystemSoundManagerActivity, otherwise = color picked from HSV values.
 */
class PickerDialogClickListener(
    private val variant: Int,
    private val target: Any,
    private val extra: Any
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // Indices other than 0 and 1 fall through every inner when without effect; variant 3 and
        // the color branch ignore which.
        when (variant) {
            0 -> {
                val activity = target as ContactManagerActivity
                // extra may be null; a null or empty value makes the system picker preselect the
                // default ringtone, and otherwise it is parsed as the URI to preselect.
                val photoUri = extra as String?
                when (which) {
                    0 -> {
                        try {
                            activity.resultLauncher.launch(Intent(activity, RingtonePickerActivity::class.java))
                        } catch (e: Exception) {
                            Log.e("ContactManagerActivity", "Failed to launch app ringtone picker", e)
                            Toast.makeText(activity, R.string.error_no_ringtone_picker, Toast.LENGTH_SHORT).show()
                        }
                    }
                    1 -> {
                        val intent = Intent(RingtoneManager.ACTION_RINGTONE_PICKER).apply {
                            putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true)
                            putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE)
                            // Silent is not offered for contact ringtones, unlike the system-sound
                            // picker further down, which shows it.
                            putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false)
                            putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
                                if (photoUri.isNullOrEmpty()) RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
                                else Uri.parse(photoUri)
                            )
                        }
                        try {
                            activity.resultLauncher.launch(intent)
                        } catch (e: Exception) {
                            Log.e("ContactManagerActivity", "Failed to launch system ringtone picker", e)
                            Toast.makeText(activity, R.string.error_no_ringtone_picker, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
            1 -> {
                val activity = target as ContactManagerActivity
                val member = extra as ContactItem
                when (which) {
                    0 -> {
                        // Sets up the same activity state as a multi-contact apply: a one-item
                        // contact list with pendingTarget cleared. It then passes the contact's
                        // current customRingtone to chooseRingtoneSource.
                        activity.contacts = listOf(member.id)
                        activity.pendingTarget = null
                        activity.chooseRingtoneSource(member.customRingtone)
                    }
                    1 -> {
                        val viewModel = activity.viewModel
                        // The job runs in viewModelScope, so it continues after the dialog closes
                        // and is cancelled only when the view model is cleared.
                        viewModel.viewModelScope.launch(
                            block = ContactRingtoneJob(viewModel, member.id, null, null, 0)
                        )
                    }
                }
            }
            2 -> {
                val activity = target as GroupDetailActivity
                val member = extra as ContactItem
                when (which) {
                    0 -> {
                        // Targets a single member and clears setAllRingtones before the picker
                        // opens, passing the member's current ringtone along.
                        activity.selectedMembers = listOf(member.id)
                        activity.setAllRingtones = false
                        activity.launchRingtonePicker(member.customRingtone)
                    }
                    1 -> {
                        // Runs in lifecycleScope, so the reset is cancelled if the activity is
                        // destroyed before it finishes; RingtoneResetCoroutine receives the member
                        // id.
                        activity.lifecycleScope.launch(
                            block = RingtoneResetCoroutine(activity, member.id, null)
                        )
                    }
                }
            }
            3 -> {
                val activity = target as EvneViaActivity
                val params = extra as ContactFilterParams
                // The confirmation ignores which, so any button routed to this listener calls
                // deleteMusic with the stored filter params.
                activity.deleteMusic(params, null)
            }
            4 -> {
                val activity = target as SystemSoundManagerActivity
                val type = extra as RingtoneType
                when (which) {
                    0 -> {
                        try {
                            activity.pickerLauncher.launch(Intent(activity, RingtonePickerActivity::class.java))
                        } catch (e: Exception) {
                            Log.e("SystemSoundManagerAct", "Failed to launch app ringtone picker", e)
                            Toast.makeText(activity, R.string.error_no_ringtone_picker, Toast.LENGTH_SHORT).show()
                        }
                    }
                    1 -> {
                        // The when has no else branch, so each RingtoneType value must map to a
                        // RingtoneManager type here.
                        val ringtoneType = when (type) {
                            RingtoneType.RINGTONE -> RingtoneManager.TYPE_RINGTONE
                            RingtoneType.NOTIFICATION -> RingtoneManager.TYPE_NOTIFICATION
                            RingtoneType.ALARM -> RingtoneManager.TYPE_ALARM
                        }
                        launchSystemPicker(activity, ringtoneType)
                    }
                }
            }
            else -> {
                val listener = target as IndexCallback
                val hsv = extra as FloatArray
                // HSVToColor reads hue, saturation and value from the first three floats and
                // returns an opaque color with alpha 0xFF, which is handed to the callback.
                listener.onValueSelected(Color.HSVToColor(hsv))
            }
        }
    }

    private fun launchSystemPicker(activity: SystemSoundManagerActivity, ringtoneType: Int) {
        // getActualDefaultRingtoneUri returns the current system setting for this type, possibly
        // null, and the picker uses it as its preselection.
        val currentUri = RingtoneManager.getActualDefaultRingtoneUri(activity, ringtoneType)
        val intent = Intent(RingtoneManager.ACTION_RINGTONE_PICKER).apply {
            putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true)
            putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, ringtoneType)
            putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true)
            putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, currentUri)
        }
        try {
            activity.pickerLauncher.launch(intent)
        } catch (e: Exception) {
            Log.e("SystemSoundManagerAct", "Failed to launch system ringtone picker", e)
            Toast.makeText(activity, R.string.error_no_ringtone_picker, Toast.LENGTH_SHORT).show()
        }
    }
}
