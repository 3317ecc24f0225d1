/*
 * Handles two callbacks for ContactManagerActivity: the result of a ringtone picker and the
 * outcome of a permission request. A picker result becomes a ringtone URI string and goes to the
 * view model. It first goes to the activity's pending group, otherwise to its pending contacts,
 * and the target used is cleared afterwards. A contacts permission result either loads contacts or
 * shows the denied message, and each outcome is logged to Firebase Analytics.
 */
package app.contacts.ringtone

import android.app.Activity
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.zalledex.ringtone.ui.contact.ContactManagerActivity
import app.permission.PermissionListener
import app.permission.PermissionType

internal class ContactPickerHandler(
    private val activity: ContactManagerActivity,
) : PermissionListener, ActivityResultCallback<ActivityResult> {

    override fun onActivityResult(result: ActivityResult) {
        val data = result.data
        // A cancelled pick returns here and leaves both pendingTarget and contacts set.
        if (result.resultCode != Activity.RESULT_OK) return
        // The single-argument getParcelableExtra is deprecated from API 33.
        @Suppress("DEPRECATION")
        val pickedUri: Uri? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // If the picked-URI extra is absent, the intent's own data URI is used instead.
            data?.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri::class.java)
        } else {
            data?.getParcelableExtra<Uri>(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)
        } ?: data?.data
        // A missing URI or one RingtoneManager.isDefault accepts is passed on as null.
        val ringtoneUri = pickedUri?.toString()?.takeUnless {
            pickedUri.let { RingtoneManager.isDefault(it) }
        }

        // A pending group takes priority; the return skips the pending contacts branch, which
        // stays as it is.
        activity.pendingTarget?.let { id ->
            activity.viewModel.assignRingtoneToGroup(id, ringtoneUri)
            activity.pendingTarget = null
            return
        }

        activity.contacts?.let { ids ->
            if (ids.size == 1) {
                // One id is assigned directly; with more, the view model's current selection is
                // used, not the stored ids.
                activity.viewModel.assignRingtoneToSelectedContact(ids[0], ringtoneUri)
            } else {
                val selectedIds = activity.viewModel.uiState.value.selectedContactIds
                // With no selection nothing is assigned, but contacts is still cleared below.
                if (selectedIds.isNotEmpty()) {
                    activity.viewModel.assignRingtoneForAllSelected(selectedIds.toList(), ringtoneUri)
                }
            }
            activity.contacts = null
        }
    }

    override fun onRequestHandled(type: PermissionType, granted: Boolean) {
        // Results for other permission types are ignored.
        if (type != PermissionType.CONTACTS) return
        if (granted) {
            activity.viewModel.loadContacts()
            activity.firebaseAnalytics.logEvent(
                "Permission",
                Bundle().apply { putString("Contact", "Granted") },
            )
            return
        }
        activity.showPermissionDenied()
        activity.firebaseAnalytics.logEvent(
            "Permission",
            Bundle().apply { putString("Contact", "Denied") },
        )
    }
}
