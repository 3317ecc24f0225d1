/*
 * Defers reading the activity's view model store or creation extras until the function is called,
 * rather than when it is created.
 */
package app.picker

import com.zalledex.ringtone.ui.picker.EvneViaActivity

// Supplies the activity's ViewModelStore (kind 0) or its default creation extras.
class EvneViaStoreProvider(val target: EvneViaActivity, val kind: Int) : () -> Any {

    override fun invoke(): Any {
        when (kind) {
            0 -> {
                return target.viewModelStore
            }
            else -> {
                return target.defaultViewModelCreationExtras
            }
        }
    }
}
