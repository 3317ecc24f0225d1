package app.ui.wrapper

import android.util.Log
import androidx.appcompat.widget.SearchView
import androidx.core.os.bundleOf
import app.permission.PermissionListener
import app.permission.PermissionType
import com.zalledex.ringtone.ChooseContactActivity
import com.zalledex.ringtone.myrecorder.SoundRecorder
import app.contacts.ringtone.ContactManagerUiState as ContactListState
import com.zalledex.ringtone.ui.contact.ContactManagerActivity
import com.zalledex.ringtone.ui.contact.RingtonePickerActivity

/**
 * One class carries several behaviours. Each constructor fixes kind and delegate, and each method
 * casts delegate to the type it needs, so calling it on another kind throws ClassCastException.
 * It is the search listener of ChooseContactActivity (kind 9), ContactManagerActivity (27) and
 * RingtonePickerActivity (other kinds), and the permission callback of SoundRecorder.
 */
open class MultiTypeWrapper : SearchView.OnQueryTextListener, PermissionListener {

    // Selects which of the merged behaviours this instance carries
    @JvmField
    val kind: Int

    @JvmField
    var delegate: Any? = null

    /**
     * kind 27 and the default branch turn a null query into ""; kind 9 passes null through.
     */
    override fun onQueryTextChange(s: String?): Boolean {
        when (kind) {
            9 -> {
                val activity = delegate as ChooseContactActivity
                ChooseContactActivity.selectionMode
                activity.filterContacts(s)
            }
            27 -> {
                val viewModel = (delegate as ContactManagerActivity).viewModel
                val s1 = s ?: ""
                val uiState = viewModel.uiState
                // Retries when another writer changed the state between the read and
                // compareAndSet; copy keeps every field except searchQuery.
                while (true) {
                    val current = uiState.value
                    if (uiState.compareAndSet(current, (current as ContactListState).copy(searchQuery = s1))) break
                }
            }
            else -> {
                val activity = delegate as RingtonePickerActivity
                activity.searchText = s ?: ""
                RingtonePickerActivity.refreshList(activity)
            }
        }
        return true
    }

    /**
     * Only kind 9 reacts to this callback; every other kind ignores it.
     */
    override fun onQueryTextSubmit(s: String?): Boolean {
        when (kind) {
            9 -> {
                val activity = delegate as ChooseContactActivity
                ChooseContactActivity.selectionMode
                activity.filterContacts(s)
            }
            else -> return false
        }
        return true
    }

    fun onPermissionDenied(permission: PermissionType) {
        val bundle = bundleOf("Record" to "No")
        bundle.putString("Type", permission.name)
        (delegate as SoundRecorder).analytics.logEvent(bundle, "Permission")
        Log.w("SoundRecorder", "Permission denied: $permission")
    }

    /**
     * The event is logged before recording starts.
     */
    fun onPermissionGranted() {
        val bundle = bundleOf("Record" to "Yes")
        val recorder = delegate as SoundRecorder
        recorder.analytics.logEvent(bundle, "Permission")
        recorder.startRecording()
    }

    constructor(delegate: Any?, kind: Int) {
        this.kind = kind
        this.delegate = delegate
    }

    /** The permission helper's answer: a grant starts the recording, a denial is logged. */
    override fun onRequestHandled(permission: PermissionType, granted: Boolean) {
        if (granted) onPermissionGranted() else onPermissionDenied(permission)
    }
}
