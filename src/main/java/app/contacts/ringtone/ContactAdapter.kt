/*
 * Shows ContactItem rows in a RecyclerView through a ListAdapter diffed by ItemDiffCallback(0),
 * and tracks a selection as selectionMode plus selectedIds. setSelection is the path that changes
 * both and decides how much to rebind: every row when the mode flips, otherwise only rows whose
 * membership changed, tagged with a payload. A payload bind refreshes the holder only through
 * bind. A full bind also fills the name, avatar, ringtone label and star, and reattaches the click
 * listeners.
 */
package app.contacts.ringtone

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zalledex.ringtone.R
import model.ContactItem
import kotlin.math.absoluteValue

/**
 * Long-click defaults to returning false, which leaves the event unconsumed. The ringtone icon
 * falls back to the row's click handler.
 */
class ContactAdapter(
    val onItemClick: (ContactItem) -> Unit,
    val onItemLongClick: (ContactItem) -> Boolean = { false },
    val onIconClick: (ContactItem) -> Unit = onItemClick,
    val onSelectedChanged: (ContactItem, Boolean) -> Unit = { _, _ -> }
) : ListAdapter<ContactItem, RecyclerView.ViewHolder>(
    ItemDiffCallback(0)
) {

    // These fields can be read or assigned directly. Assigning them directly skips the
    // notifications that setSelection sends, so visible rows stay unchanged until their next bind.
    @JvmField
    var selectionMode = false
    @JvmField
    var selectedIds: Set<Long> = emptySet()

    fun setSelectionMode(enabled: Boolean) = setSelection(enabled, selectedIds)

    fun setSelectionMode(enabled: Boolean, ids: Set<Long>) = setSelection(enabled, ids)

    fun setSelectedIds(ids: Set<Long>) = setSelection(selectionMode, ids)

    // The new state is stored before notifying, so the rebinds triggered here read the updated
    // mode and ids.
    fun setSelection(enabled: Boolean, ids: Set<Long>) {
        val modeChanged = selectionMode != enabled
        val previousSelected = selectedIds
        selectionMode = enabled
        selectedIds = ids

        // A mode change rebinds every row and returns, skipping the per-row comparison.
        if (modeChanged) {
            notifyDataSetChanged()
            return
        }

        if (previousSelected == ids) return

        // Rebind only the rows whose selection state flipped.
        val changedIds = HashSet<Long>(previousSelected.size + ids.size)
        // Takes the symmetric difference of the two sets: previous {1, 2} and new {2, 3} give {1,
        // 3}, so only those two rows are rebound.
        changedIds.addAll(previousSelected - ids)
        changedIds.addAll(ids - previousSelected)

        // Ids absent from the current list are ignored. Each matching row's notifyItemChanged
        // carries the payload, which routes it to the lighter bind below.
        currentList.forEachIndexed { index, item ->
            if (changedIds.contains(item.id)) {
                notifyItemChanged(index, SELECTION_PAYLOAD)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_contact, parent, false)
        return ContactViewHolder(this, view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // Payloads can arrive merged, hence the contains check. A list without the selection
        // marker, including an empty one, falls through to super, which performs the full bind.
        if (payloads.contains(SELECTION_PAYLOAD)) {
            val contactHolder = holder as ContactViewHolder
            contactHolder.bind(getItem(position))
            return
        }

        super.onBindViewHolder(holder, position, payloads)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val contactHolder = holder as ContactViewHolder
        val item = getItem(position)

        val name = item.name

        contactHolder.nameText.text = name

        // Recycled holders keep their earlier state, so each branch sets the visibility of both
        // avatar views.
        if (item.photoUri != null) {
            contactHolder.avatar.visibility = View.VISIBLE
            contactHolder.avatarText.visibility = View.GONE
            contactHolder.avatar.setImageURI(item.photoUri)
        } else {
            contactHolder.avatar.visibility = View.GONE
            contactHolder.avatarText.visibility = View.VISIBLE

            // Initials come from the first two space-separated parts: "ada lovelace" gives "AL",
            // "Ann" gives "A", and an empty name gives "?". Empty parts count, so " Bob" gives "B"
            // and "Ann  Lee" gives only "A".
            val parts = name.split(" ")
            contactHolder.avatarText.text = when {
                parts.size >= 2 -> {
                    val first = parts[0].firstOrNull()?.uppercaseChar()?.toString() ?: ""
                    val second = parts[1].firstOrNull()?.uppercaseChar()?.toString() ?: ""
                    "$first$second"
                }
                name.isNotEmpty() -> name.first().uppercaseChar().toString()
                else -> "?"
            }

            // hashCode and the remainder can be negative, so absoluteValue keeps the index within
            // 0 to 14. For example, a hash of -7 gives -7 % 15 = -7 and index 7. Equal names
            // always get the same color.
            val colorIndex = (name.hashCode() % AVATAR_COLORS.size).absoluteValue
            contactHolder.avatarText.setBackgroundColor(AVATAR_COLORS[colorIndex])
        }

        // The ringtone text stays visible in both branches; only the icon is hidden for the
        // default. A missing title falls back to a generic label.
        if (item.hasCustomRingtone) {
            contactHolder.ringtoneIcon.visibility = View.VISIBLE
            contactHolder.ringtoneText.visibility = View.VISIBLE

            val ringtoneTitle = item.ringtoneTitle
                ?: contactHolder.itemView.context.getString(R.string.custom_ringtone_set)
            contactHolder.ringtoneText.text = ringtoneTitle
        } else {
            contactHolder.ringtoneIcon.visibility = View.GONE
            contactHolder.ringtoneText.visibility = View.VISIBLE

            contactHolder.ringtoneText.text =
                contactHolder.itemView.context.getString(R.string.default_ringtone_text)
        }

        contactHolder.starIcon.visibility = if (item.starred) View.VISIBLE else View.GONE

        contactHolder.bind(item)

        // Listeners are reset only in a full bind, where each lambda captures this row's current
        // item. Payload binds keep the listeners already attached.
        contactHolder.itemView.setOnClickListener { onItemClick(item) }

        contactHolder.itemView.setOnLongClickListener { onItemLongClick(item) }

        contactHolder.ringtoneIcon.setOnClickListener { onIconClick(item) }
    }

    companion object {
        private const val SELECTION_PAYLOAD = "selection"

        private val AVATAR_COLORS = intArrayOf(
            Color.parseColor("#F44336"),
            Color.parseColor("#E91E63"),
            Color.parseColor("#9C27B0"),
            Color.parseColor("#673AB7"),
            Color.parseColor("#3F51B5"),
            Color.parseColor("#2196F3"),
            Color.parseColor("#03A9F4"),
            Color.parseColor("#00BCD4"),
            Color.parseColor("#009688"),
            Color.parseColor("#4CAF50"),
            Color.parseColor("#8BC34A"),
            Color.parseColor("#FF9800"),
            Color.parseColor("#FF5722"),
            Color.parseColor("#795548"),
            Color.parseColor("#607D8B")
        )

    }
}
