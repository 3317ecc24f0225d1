/*
 * Shows a flat list of header rows and ringtone rows in a RecyclerView, choosing the layout and
 * holder by item type. The one row whose uri matches selectedUri gets a stop icon, and every other
 * ringtone row gets a play icon. The selection lives here rather than in the items, so
 * setSelectedUri must be called whenever playback changes, and it redraws only the affected rows.
 * Row taps go to onSelectListener and play-button taps go to onPlayListener.
 */
package app.contacts.ringtone

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zalledex.ringtone.R

class RingtoneAdapter(
    val onSelectListener: (Ringtone2) -> Unit,
    val onPlayListener: (Ringtone2) -> Unit
) : ListAdapter<RingtoneItem, RecyclerView.ViewHolder>(ItemDiffCallback(2)) {

    /**
     * Uri of the row drawn as playing; null means no row shows the stop icon.
     */
    private var selectedUri: String? = null

    fun setSelectedUri(uri: String?) {
        val oldUri = selectedUri
        selectedUri = uri
        // Refresh the rows whose play/stop icon changes
        currentList.forEachIndexed { index, item ->
            if (item is Ringtone2) {
                // Switching from A to B redraws just the rows for A and B, and both are rebound
                // against the new selectedUri.
                if (item.uri == oldUri || item.uri == uri) {
                    notifyItemChanged(index)
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Anything that is not a HeaderItem gets the ringtone layout, and onBindViewHolder casts
        // holders along this same split.
        return when (getItem(position)) {
            is HeaderItem -> TYPE_HEADER
            else -> TYPE_RINGTONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_HEADER -> {
                val view = inflater.inflate(R.layout.item_ringtone_header, parent, false)
                HeaderViewHolder(view)
            }

            else -> {
                val view = inflater.inflate(R.layout.item_ringtone, parent, false)
                RingtoneViewHolder(this, view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = getItem(position)) {
            is HeaderItem -> {
                val headerHolder = holder as HeaderViewHolder
                headerHolder.headerView.text = item.title
            }

            is Ringtone2 -> {
                val ringtoneHolder = holder as RingtoneViewHolder
                val ringtone = item
                val isSelected = ringtone.uri == selectedUri

                ringtoneHolder.titleView.text = ringtone.title
                ringtoneHolder.iconView.setImageResource(
                    if (ringtone.fromApp) R.drawable.ic_ringtone_app else R.drawable.ic_ringtone
                )

                // Set play button state based on selection
                ringtoneHolder.playButton.setImageResource(
                    if (isSelected) R.drawable.ic_stop else R.drawable.ic_play
                )

                // Listeners are set on every bind, so a recycled holder reports the ringtone it
                // now shows, not the one it showed before.
                ringtoneHolder.itemView.setOnClickListener { onSelectListener(ringtone) }
                ringtoneHolder.playButton.setOnClickListener { onPlayListener(ringtone) }
            }
        }
    }

    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_RINGTONE = 1
    }
}
