/*
 * RecyclerView row holder that looks up the card, emoji label and name label views once when the
 * row is created, and keeps a reference to the owning EffectAdapter.
 */
package app.listeners;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.zalledex.ringtone.R;

public final class EffectViewHolder extends RecyclerView.ViewHolder {
    public final TextView emojiText;
    public final TextView nameText;
    public final EffectAdapter adapter;
    public final MaterialCardView cardView;

    public EffectViewHolder(EffectAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        // The casts require these ids to name a MaterialCardView and two TextViews in the row
        // layout.
        this.cardView = (MaterialCardView) view.findViewById(R.id.card_effect);
        this.emojiText = (TextView) view.findViewById(R.id.tv_effect_emoji);
        this.nameText = (TextView) view.findViewById(R.id.tv_effect_name);
    }
}
