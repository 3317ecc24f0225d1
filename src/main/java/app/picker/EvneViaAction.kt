package app.picker

import androidx.recyclerview.widget.RecyclerView
import model.ContactFilterParams
import com.zalledex.ringtone.ui.picker.EvneViaActivity

/**
 * Item and position actions of [EvneViaActivity]; [kind] selects the action.
 * Actions that only store the selected item return `false`, the others return [Unit].
 */
class EvneViaAction(private val activity: EvneViaActivity, private val kind: Int) : (Any?) -> Any {
    /**
     * Kinds 2 and 5 only store the item and return false. All other kinds return Unit.
     */
    override fun invoke(arg: Any?): Any {
        when (kind) {
            0 -> {
                // The argument must be a Long or a ClassCastException is thrown. Its value is not
                // used; the duration is always cleared.
                arg as Long
                activity.viewModel.setDuration(null)
                return Unit
            }

            1 -> {
                val item = arg as ContactFilterParams
                activity.handleItemClick(item)
                return Unit
            }

            2 -> {
                val item = arg as ContactFilterParams
                activity.selectedItem = item
            }

            3 -> {
                val item = arg as ContactFilterParams
                activity.handleItemClick(item)
                return Unit
            }

            4 -> {
                val item = arg as ContactFilterParams
                activity.handleItemClick(item)
                return Unit
            }

            5 -> {
                val item = arg as ContactFilterParams
                activity.selectedItem = item
            }

            6 -> {
                val item = arg as ContactFilterParams
                activity.handleItemClick(item)
                return Unit
            }

            // Edits the item at the given position of the visible adapter.
            else -> {
                val position = arg as Int
                var item: ContactFilterParams? = null
                // The adapter follows showingContacts, so the position is read from the list
                // currently shown.
                val adapter: RecyclerView.Adapter<*>? = if (activity.showingContacts) {
                    activity.contactAdapter
                } else {
                    activity.musicAdapter
                }

                // Adapters of any other type, or a null adapter, make this a no-op.
                if (adapter != null) {
                    if (adapter is TrackListAdapter) {
                        // Out-of-range positions are ignored silently rather than throwing.
                        if (position >= 0 && position < adapter.currentList.size) {
                            item = adapter.getItemAt(position)
                        }
                        if (item != null) activity.editRingtone(item)
                    } else if (adapter is TrackPagingAdapter) {
                        if (position >= 0 && position < adapter.itemCount) {
                            // A null item from the paging adapter is skipped, so no edit starts.
                            item = adapter.getItemAt(position) as ContactFilterParams?
                        }
                        if (item != null) activity.editRingtone(item)
                    }
                }
                return Unit
            }
        }
        return false
    }
}
