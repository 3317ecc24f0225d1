/*
 * Long-click handler shared by contact rows and two music picker lists, with kind deciding how
 * target and item are cast. Kind 0 defers to the contact adapter's onItemLongClick. The picker
 * kinds fetch the entry at the holder's current position, pass it to the adapter's longClickAction
 * and then open the view's context menu.
 */
package app.contacts.ringtone;

import android.view.View;

import model.ContactFilterParams;
import model.ContactItem;

import app.picker.MaterialMusicSelectAdapter;
import app.picker.EvneViaAction;
import app.picker.MusicSelectAdapter;
import app.picker.PlaylistViewHolder;
import app.picker.TrackViewHolder;

public final class ItemLongClickListener implements View.OnLongClickListener {
    /**
     * 0 for contacts, 1 for TrackViewHolder with MusicSelectAdapter, and anything else for
     * PlaylistViewHolder with MaterialMusicSelectAdapter.
     */
    public final int kind;
    public final Object target;
    public final Object item;

    public ItemLongClickListener(int i, Object obj, Object obj2) {
        this.kind = i;
        this.target = obj;
        this.item = obj2;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        switch (this.kind) {
            case 0:
                ContactAdapter contactAdapter = (ContactAdapter) this.target;
                ContactItem contactItem = (ContactItem) this.item;
                // The callback's result decides whether the long click counts as consumed.
                return contactAdapter.getOnItemLongClick().invoke(contactItem);
            case 1:
                TrackViewHolder trackViewHolder = (TrackViewHolder) this.target;
                MusicSelectAdapter musicSelectAdapter = (MusicSelectAdapter) this.item;
                int bindingAdapterPosition = trackViewHolder.getBindingAdapterPosition();
                // -1 means the holder currently has no adapter position, so nothing happens.
                if (bindingAdapterPosition != -1) {
                    ContactFilterParams contactFilterParams = musicSelectAdapter.getItemAt(bindingAdapterPosition);
                    EvneViaAction evneViaAction = musicSelectAdapter.getLongClickListener();
                    // A null entry here throws NullPointerException, whereas the playlist branch
                    // below skips a null entry.
                    contactFilterParams.getClass();
                    evneViaAction.invoke(contactFilterParams);
                    view.showContextMenu();
                }
                break;
            default:
                PlaylistViewHolder playlistViewHolder = (PlaylistViewHolder) this.target;
                MaterialMusicSelectAdapter materialMusicSelectAdapter = (MaterialMusicSelectAdapter) this.item;
                int bindingAdapterPosition2 = playlistViewHolder.getBindingAdapterPosition();
                if (bindingAdapterPosition2 != -1) {
                    ContactFilterParams contactFilterParams2 = materialMusicSelectAdapter.getItemAt(bindingAdapterPosition2);
                    if (contactFilterParams2 != null) {
                        materialMusicSelectAdapter.getLongClickListener().invoke(contactFilterParams2);
                        view.showContextMenu();
                    }
                }
                break;
        }
        // Picker kinds always report the long click as consumed, even when the position was -1 and
        // nothing ran.
        return true;
    }
}
