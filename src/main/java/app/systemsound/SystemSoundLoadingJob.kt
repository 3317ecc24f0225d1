package app.systemsound

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.zalledex.ringtone.ui.systemsound.SystemSoundManagerActivity

// kinds 0 and 2 collect the state and the events; kinds 1 and 3 run them bound to the activity's lifecycle.
class SystemSoundLoadingJob(private val activity: SystemSoundManagerActivity, private val kind: Int) {

    /**
     * Kind 1 wraps kind 0 and any kind other than 0 to 2 wraps kind 2, so state and events are
     * collected separately.
     */
    suspend fun start() {
        when (kind) {
            0 -> activity.viewModel.state.collect(SystemSoundUiCollector(activity, 0))
            1 -> activity.repeatOnLifecycle(Lifecycle.State.STARTED) { SystemSoundLoadingJob(activity, 0).start() }
            2 -> activity.viewModel.events.collect(SystemSoundUiCollector(activity, 1))
            else -> activity.repeatOnLifecycle(Lifecycle.State.STARTED) { SystemSoundLoadingJob(activity, 2).start() }
        }
    }
}
