/*
 * Holds the views of one effect card in the effect list, looked up once when the holder is made.
 * It also keeps a reference to its EffectAdapter. The card background, emoji, name, selection
 * overlay and waveform are found by their layout ids.
 */
package app.voice;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.zalledex.ringtone.R;
import com.zalledex.ringtone.voicechanger.WaveformView;

import app.listeners.EffectAdapter;

public final class EffectViewHolder extends RecyclerView.ViewHolder {
    /**
     * Set from the constructor argument and never reassigned.
     */
    public final EffectAdapter adapter;
    public final MaterialCardView cardBackground;
    public final TextView emojiView;
    public final TextView nameView;
    public final View selectedOverlay;
    public final WaveformView waveformView;

    public EffectViewHolder(EffectAdapter effectAdapter, View view) {
        super(view);
        this.adapter = effectAdapter;
        this.cardBackground = (MaterialCardView) view.findViewById(R.id.card_bg);
        this.emojiView = (TextView) view.findViewById(R.id.tv_effect_emoji);
        this.nameView = (TextView) view.findViewById(R.id.tv_effect_name);
        // Looked up as a plain View, with no cast.
        this.selectedOverlay = view.findViewById(R.id.layout_selected_overlay);
        this.waveformView = (WaveformView) view.findViewById(R.id.waveform_view);
    }
}
