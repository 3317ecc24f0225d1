/*
 * Renders view-model output onto the activity's views. State emissions set the permission banner,
 * the progress bar and the three sound rows. Event emissions become snackbars anchored to the ad
 * container. SystemSoundLoadingJob creates one collector per flow: kind 0 for state and kind 1 for
 * events. The state path also writes back into the view model to clear an error once it has been
 * shown.
 */
package app.systemsound

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.google.android.material.snackbar.Snackbar
import com.zalledex.ringtone.R
import com.zalledex.ringtone.ui.systemsound.SystemSoundManagerActivity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

// kind 0 renders the UI state; any other kind shows the one-off result events.
internal class SystemSoundUiCollector(private val activity: SystemSoundManagerActivity, private val kind: Int) : FlowCollector<Any> {

    override suspend fun emit(state: Any) {
        if (kind == 0) {
            val systemSoundUiState = state as SystemSoundUiState
            // View.GONE is 8 and View.VISIBLE is 0, so the banner hides once write permission is
            // held.
            activity.permissionBanner.visibility = if (systemSoundUiState.hasWritePermission) 8 else 0
            activity.progressBar.visibility = if (systemSoundUiState.isLoading) 0 else 8
            for (item in systemSoundUiState.sounds) {
                // Each row is picked by the type's ordinal: 0 ringtone, 1 notification, 2 alarm;
                // any other ordinal throws. A type missing from the list leaves its row unchanged.
                val view = when (item.type.ordinal) {
                    0 -> activity.itemRingtone
                    1 -> activity.itemNotification
                    2 -> activity.itemAlarm
                    else -> throw NoWhenBranchMatchedException()
                }
                val textView = view.findViewById<View>(R.id.tv_title) as TextView
                val textView2 = view.findViewById<View>(R.id.tv_subtitle) as TextView
                val imageButton = view.findViewById<View>(R.id.btn_play) as ImageButton
                val string = when (item.type.ordinal) {
                    0 -> activity.getString(R.string.phone_ringtone)
                    1 -> activity.getString(R.string.notification_sound)
                    2 -> activity.getString(R.string.alarm_sound)
                    else -> throw NoWhenBranchMatchedException()
                }
                textView.text = string
                // The subtitle shows the repository's name for the current sound, and the button
                // shows stop while that item plays.
                textView2.text = item.name
                imageButton.setImageResource(if (item.isPlaying) R.drawable.ic_stop else R.drawable.ic_play)
            }
            // A null error shows nothing; -1 is Snackbar.LENGTH_SHORT.
            systemSoundUiState.error?.let { error ->
                Snackbar.make(activity.coordinatorLayout, error, -1).setAnchorView(activity.adViewContainer).show()
                // The error is shown once, then cleared from the state.
                activity.viewModel.mutableState.update { it.copy(error = null) }
            }
        } else {
            when (state) {
                is SoundSetSuccess -> {
                    // The type name comes from the same ordinal mapping and is inserted into the
                    // success message.
                    val string2 = when (state.type.ordinal) {
                        0 -> activity.getString(R.string.ringtone)
                        1 -> activity.getString(R.string.notification)
                        2 -> activity.getString(R.string.alarm)
                        else -> throw NoWhenBranchMatchedException()
                    }
                    Snackbar.make(activity.coordinatorLayout, activity.getString(R.string.system_sound_set_success, string2), -1).setAnchorView(activity.adViewContainer).show()
                }
                is SoundSetFailure -> {
                    // A failure uses 0, Snackbar.LENGTH_LONG, and offers a grant-permission
                    // action.
                    Snackbar.make(activity.coordinatorLayout, R.string.system_sound_set_failed, 0).setAnchorView(activity.adViewContainer).setAction(R.string.grant_permission, ActivityClickListener(activity, 3)).show()
                }
                else -> throw NoWhenBranchMatchedException()
            }
        }
    }
}
