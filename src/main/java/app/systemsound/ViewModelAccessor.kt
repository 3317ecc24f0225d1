package app.systemsound

import com.zalledex.ringtone.ui.systemsound.SystemSoundManagerActivity

// Supplies the factory, the store or the creation extras for the activity's view model.
class ViewModelAccessor(private val activity: SystemSoundManagerActivity, private val kind: Int) : () -> Any {

    /**
     * Each call reads the activity again, and any kind other than 0 or 1 yields the creation
     * extras.
     */
    override fun invoke(): Any = when (kind) {
        0 -> activity.defaultViewModelProviderFactory
        1 -> activity.viewModelStore
        else -> activity.defaultViewModelCreationExtras
    }
}
