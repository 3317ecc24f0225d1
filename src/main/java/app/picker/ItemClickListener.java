/*
 * A single click listener class for the overflow button on two kinds of row, chosen by kind. Kind
 * 0 expects a TrackViewHolder with a MusicSelectAdapter, and any other kind expects a
 * PlaylistViewHolder with a MaterialMusicSelectAdapter. A click looks up the row's current track,
 * passes it to the adapter's action and then opens the context menu on the stored row view.
 */
package app.picker;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemClickListener implements View.OnClickListener {
    public final int kind;
    public final RecyclerView.ViewHolder holder;
    public final RecyclerView.Adapter adapter;
    public final View view;

    public ItemClickListener(RecyclerView.ViewHolder holder, RecyclerView.Adapter adapter, View view, int kind) {
        this.kind = kind;
        this.holder = holder;
        this.adapter = adapter;
        this.view = view;
    }

    @Override
    public final void onClick(View view) {
        // kind must match the holder and adapter types, or the casts below throw
        // ClassCastException.
        switch (this.kind) {
            case 0: {
                RecyclerView.ViewHolder holder = (TrackViewHolder) this.holder;
                MusicSelectAdapter adapter = (MusicSelectAdapter) this.adapter;
                int position = holder.getBindingAdapterPosition();
                // -1 means the holder is not bound to an adapter position at the moment, so the
                // click is ignored.
                if (position != -1) {
                    model.ContactFilterParams track = adapter.getItemAt(position);
                    EvneViaAction action = adapter.getLongClickListener();
                    track.getClass();
                    // The track is dispatched first, so the action has it before the context menu
                    // opens.
                    action.invoke(track);
                    this.view.showContextMenu();
                    return;
                }
                return;
            }
            default: {
                RecyclerView.ViewHolder holder = (PlaylistViewHolder) this.holder;
                MaterialMusicSelectAdapter adapter = (MaterialMusicSelectAdapter) this.adapter;
                int position = holder.getBindingAdapterPosition();
                if (position != -1) {
                    model.ContactFilterParams track = adapter.getItemAt(position);
                    // This branch skips null items quietly. The kind 0 branch instead calls
                    // getClass on the item, which fails on null.
                    if (track != null) {
                        EvneViaAction action = adapter.getLongClickListener();
                        action.invoke(track);
                        this.view.showContextMenu();
                    }
                }
                return;
            }
        }
    }
}
