/*
 * Paging adapter that binds track rows: search matches are highlighted in titles, artist and m:ss
 * duration go in the subtitle, and the playing row is marked. setPlayingId stores the playing id
 * and active flag, then refreshes only the affected rows with a "playing_state" payload. The
 * payload overload of onBindViewHolder handles that payload by updating only the playback icon.
 * Null placeholders from paging appear as dimmed, disabled loading rows. getSectionName supplies
 * the fast scroller's labels.
 */
package app.picker

import app.contacts.ringtone.ItemDiffCallback as SelectDiffCallback
import com.google.android.material.color.MaterialColors
import com.zalledex.ringtone.R
import com.zalledex.ringtone.widget.fastscroller.FastScrollRecyclerView
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import model.ContactFilterParams

class MaterialMusicSelectAdapter(
    val clickListener: PlaybackProgressListener,
    val longClickListener: PlaybackProgressListener,
    val progressListener: PlaybackProgressListener
) : PagingDataAdapter<ContactFilterParams, MaterialSelectViewHolder>(
    SelectDiffCallback(4)
), FastScrollRecyclerView.SectionedAdapter {

    /**
     * Compared with item.id on every bind; null means no row shows as playing.
     */
    var playingId: Long? = null
    var active: Boolean = false
    /**
     * Empty disables highlighting; searchQuery reads and writes this same field.
     */
    var filterText: String = ""

    /** The search text highlighted in the titles. */
    var searchQuery: String
        get() = filterText
        set(value) { filterText = value }

    /**
     * Returns null for a placeholder that is not loaded yet.
     */
    fun getItemAt(position: Int): ContactFilterParams? = getItem(position)

    fun setPlayingId(id: Long?, active: Boolean) {
        val oldId = playingId
        playingId = id
        this.active = active

        // An unchanged id skips this block, and the next block still refreshes that row for a
        // changed active flag.
        if (oldId != null && (id == null || oldId != id)) {
            // The scan covers only loaded items and gives -1 when the old track is not among them,
            // so no refresh is sent.
            val oldIndex = snapshot().indexOfFirst { it?.id == oldId }
            if (oldIndex >= 0) notifyItemChanged(oldIndex, "playing_state")
        }
        if (id != null) {
            val newIndex = snapshot().indexOfFirst { it?.id == id }
            if (newIndex >= 0) notifyItemChanged(newIndex, "playing_state")
        }
    }

    /**
     * For example, "abba" gives "A" and "9 Lives" gives "#". A negative or out-of-range position,
     * a placeholder or an empty title gives "".
     */
    override fun getSectionName(position: Int): String {
        if (position < 0) return ""
        val snapshot = snapshot()
        if (position >= snapshot.size) return ""
        val c = snapshot[position] ?: return ""
        val name = c.title
        if (name.isEmpty()) return ""
        val firstChar = name[0]
        return if (firstChar.isDigit()) "#" else firstChar.uppercaseChar().toString()
    }

    override fun onBindViewHolder(holder: MaterialSelectViewHolder, position: Int) {
        // Placeholder item: show a disabled loading row
        val item = getItem(position)
        if (item == null) {
            // Clearing track and tag keeps a recycled holder from holding an item it no longer
            // shows.
            holder.track = null
            holder.itemView.tag = null
            holder.titleView.text = holder.itemView.context.getString(R.string.loading)
            holder.subtitleView.text = ""
            holder.iconView.setImageResource(2131231016)
            holder.cardView?.let { card ->
                card.setCardBackgroundColor(
                    MaterialColors.getColor(
                        card, com.google.android.material.R.attr.colorSurfaceContainerLow
                    )
                )
            }
            holder.itemView.isEnabled = false
            holder.itemView.alpha = 0.5f
            return
        }

        val selected = item.id
        val currentPlaying = playingId
        val active = active
        val isPlaying = currentPlaying != null && selected == currentPlaying

        // A holder that last showed a placeholder is disabled and dimmed, so both values are
        // restored here.
        holder.itemView.isEnabled = true
        holder.itemView.alpha = 1.0f
        holder.track = item
        holder.itemView.tag = item
        holder.titleView.text = item.title.let { title ->
                if (filterText.isNotEmpty()) {
                    val spannable = SpannableString(title)
                    var start = 0
                    val highlightColor = holder.itemView.context.getColor(R.color.media_item_icon_playing)

                    // Finds matches that do not overlap, ignoring case. For title "Love Love" and
                    // filter "love": the span covers 0 to 4, the search resumes at 4, the next
                    // span covers 5 to 9, and start reaches 9, the title length, so the loop
                    // stops.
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

        // Integer division truncates. For example, 185999 ms becomes 185 s, shown as "3:05".
        val durSec = durMs / 1000
        val durStr = "%d:%02d".format(durSec / 60, durSec % 60)
        // Subtitle: artist and duration
        holder.subtitleView.text = "$artist • $durStr"

        holder.bindTrack(item)
        holder.updatePlaybackIcon(isPlaying, active)

        // Rows are never left selected or activated, whatever state a recycled view held.
        holder.itemView.isSelected = false
        holder.itemView.isActivated = false
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MaterialSelectViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.media_select_row_v2_material, parent, false)
        return MaterialSelectViewHolder(this, view)
    }

    override fun onBindViewHolder(
        holder: MaterialSelectViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // An empty payload list means a full bind, which super sends to the two-argument
        // onBindViewHolder.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
            return
        }

        // Null-safe: skip partial bind for null placeholder items
        val item = getItem(position) ?: return
        val selected = item.id
        val currentPlaying = playingId

        // Payloads other than these two strings are ignored. "selection_state" only clears the
        // flags.
        payloads.forEach { change ->
            when (change) {
                "selection_state" -> {
                    holder.itemView.isSelected = false
                    holder.itemView.isActivated = false
                }
                "playing_state" -> {
                    holder.updatePlaybackIcon(currentPlaying != null && selected == currentPlaying, active)
                }
            }
        }
    }
}
