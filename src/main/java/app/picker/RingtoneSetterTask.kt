/*
 * Two suspend callbacks share one class. The constructor that is used fixes the kind and also
 * decides what item and context hold. The scroll branch reads and writes pending-scroll state on
 * the activity across many paging emissions. The ringtone branch makes a single system call and
 * reports success as a Boolean.
 */
package app.picker

import android.media.RingtoneManager
import android.net.Uri
import android.provider.Settings
import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import com.zalledex.ringtone.ui.picker.EvneViaActivity
import com.zalledex.ringtone.widget.fastscroller.FastScrollRecyclerView
import kotlin.jvm.internal.Ref
import app.systemsound.RingtoneType
import ringtone.RingtoneRepository
import java.io.Serializable

// Kind 0 restores the pending scroll position once paging has loaded;
// kind 1 sets the given uri as the default ringtone of the given type.
class RingtoneSetterTask : suspend (Any?) -> Any? {
    val kind: Int
    val target: Any?
    val item: Serializable
    val context: Any

    constructor(target: RingtoneRepository, item: RingtoneType, context: Uri) {
        this.kind = 1
        this.target = target
        this.item = item
        this.context = context
    }

    /**
     * The boolean ref outlives each call and records that a refresh was seen starting. Because of
     * this, the scroll is restored only after a load this collector watched begin.
     */
    constructor(item: Ref.BooleanRef, context: EvneViaActivity) {
        this.kind = 0
        this.target = null
        this.item = item
        this.context = context
    }

    override suspend fun invoke(value: Any?): Any? {
        when (kind) {
            0 -> {
                val activity = context as EvneViaActivity
                val flag = item as Ref.BooleanRef
                val loadStates = value as CombinedLoadStates
                when (loadStates.refresh) {
                    is LoadState.Loading -> {
                        flag.element = true
                    }
                    is LoadState.NotLoading -> {
                        if (flag.element && activity.pendingScrollPosition != -1) {
                            // The scroll is posted only once the adapter holds the pending index,
                            // e.g. position 40 needs at least 41 items. Otherwise the flag stays
                            // set and a later NotLoading tries again.
                            if ((activity.contactAdapter?.itemCount ?: 0) > activity.pendingScrollPosition) {
                                (activity.binding.recyclerView as FastScrollRecyclerView)
                                    .post(EvneViaRunnable(activity, 4))
                                flag.element = false
                            }
                        }
                    }
                    is LoadState.Error -> {
                        // A failed load drops the pending position and offset, so no stale scroll
                        // fires on a later success.
                        flag.element = false
                        activity.pendingScrollPosition = -1
                        activity.pendingScrollOffset = 0
                    }
                }
                return Unit
            }
            else -> {
                val repository = target as RingtoneRepository
                // Without write-settings permission it returns false without trying. Any exception
                // from the system call also yields false, so true means the default was actually
                // set.
                return if (!Settings.System.canWrite(repository.appContext)) {
                    false
                } else {
                    try {
                        RingtoneManager.setActualDefaultRingtoneUri(
                            repository.appContext,
                            (item as RingtoneType).managerType,
                            context as Uri,
                        )
                        true
                    } catch (e: Exception) {
                        false
                    }
                }
            }
        }
    }
}
