/*
 * ListAdapter version of the track row adapter: it holds a complete list, so it has no placeholder
 * rows. Binding highlights search matches in titles and writes artist and m:ss duration into the
 * subtitle. setPlayingId stores the playing id and active flag, then refreshes the old and new
 * rows with a "playing_state" payload. The payload overload handles that payload by calling
 * updatePlaybackIcon without arguments rather than rebinding the row.
 */
package app.picker

import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import app.contacts.ringtone.ItemDiffCallback as SelectDiffCallback
import com.zalledex.ringtone.R
import com.zalledex.ringtone.widget.fastscroller.FastScrollRecyclerView
import model.ContactFilterParams

class MusicSelectAdapter(
    val clickListener: PlaybackProgressListener,
    val longClickListener: PlaybackProgressListener,
    val progressListener: PlaybackProgressListener
) : ListAdapter<ContactFilterParams, MusicSelectViewHolder>(
    SelectDiffCallback(3)
), FastScrollRecyclerView.SectionedAdapter {

    /**
     * Null means no track is playing; it is matched against item.id to find rows to refresh.
     */
    var playingId: Long? = null
    var active: Boolean = false
    var filterText: String = ""

    /** The search text highlighted in the titles. */
    var searchQuery: String
        get() = filterText
        set(value) { filterText = value }

    /**
     * Non-null, unlike the paging variant; an index outside currentList throws.
     */
    fun getItemAt(position: Int): ContactFilterParams = getItem(position)

    fun setPlayingId(id: Long?, active: Boolean) {
        val oldId = playingId
        playingId = id
        this.active = active

        // Refreshes the previous row only when the playing id changed or was cleared; the next
        // block covers the new or unchanged row.
        if (oldId != null && (id == null || oldId != id)) {
            // Returns -1 when the track is no longer in the list, and then no notification is
            // sent.
            val oldIndex = currentList.indexOfFirst { it.id == oldId }
            if (oldIndex >= 0) notifyItemChanged(oldIndex, "playing_state")
        }
        if (id != null) {
            val newIndex = currentList.indexOfFirst { it.id == id }
            if (newIndex >= 0) notifyItemChanged(newIndex, "playing_state")
        }
    }

    override fun getSectionName(position: Int): String {
        // Without this bound check, the fast scroller could pass a stale position and getItem
        // would throw.
        if (position < 0 || position >= currentList.size) return ""
        val c = getItem(position)
        val name = c.title
        if (name.isEmpty()) return ""
        val firstChar = name[0]
        // For example, "mozart" gives "M", "2 Step" gives "#" and an empty title gives "".
        return if (firstChar.isDigit()) "#" else firstChar.uppercaseChar().toString()
    }

    override fun onBindViewHolder(holder: MusicSelectViewHolder, position: Int) {
        val item = getItem(position)
        val selected = item.id
        val currentPlaying = playingId
        val active = active
        val isPlaying = currentPlaying != null && selected == currentPlaying

        holder.track = item
        holder.itemView.tag = item
        holder.titleView.text = item.title.let { title ->
                if (filterText.isNotEmpty()) {
                    val spannable = SpannableString(title)
                    var start = 0
                    val highlightColor = holder.itemView.context.getColor(R.color.media_item_icon_playing)

                    // For title "aaa" and filter "aa", one span covers 0 to 2, and the search
                    // restarts at 2, where no match is found, so the matches never overlap.
                    while (true) {
                        val idx = title.indexOf(filterText, start, ignoreCase = true)
                        if (idx == -1) break
                        val end = idx + filterText.length
                        spannable.setSpan(
                            ForegroundColorSpan(highlightColor),
                            idx,
                            end.coerceAtMost(title.length),
                            android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        start = end
                        if (start >= title.length) break
                    }
                    spannable
                } else {
                    title
                }
            }

        val artist = item.artist.ifEmpty {
            holder.itemView.context.getString(R.string.unknownArtistName)
        }
        val durMs = item.duration

        // For example, 61500 ms truncates to 61 s and shows as "1:01".
        val durSec = durMs / 1000
        val durStr = "%d:%02d".format(durSec / 60, durSec % 60)
        // Subtitle: artist and duration
        holder.subtitleView.text = "$artist • $durStr"

        holder.bindTrack(item)

        holder.updatePlaybackIcon()

        holder.itemView.isSelected = false
        holder.itemView.isActivated = false
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MusicSelectViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.media_select_row_v2_material, parent, false)
        return MusicSelectViewHolder(this, view)
    }

    override fun onBindViewHolder(
        holder: MusicSelectViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // With no payload, super forwards to the full two-argument bind above.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
            return
        }

        val item = getItem(position)
        val selected = item.id
        val currentPlaying = playingId

        // Unknown payload objects fall through the when and are ignored.
        payloads.forEach { change ->
            when (change) {
                "selection_state" -> {
                    holder.itemView.isSelected = false
                    holder.itemView.isActivated = false
                }
                "playing_state" -> {
                    holder.updatePlaybackIcon()
                }
            }
        }
    }
}
