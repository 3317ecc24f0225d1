/*
 * Feeds a RecyclerView with voice-effect cards in one of two layouts, chosen by the constructor
 * that built the adapter: viewType 0 for the text-to-speech screen, 1 for the voice changer.
 * onCreateViewHolder inflates the matching row layout, and onBindViewHolder fills in the name and
 * description, colors the card and outlines the entry whose effect equals selectedKey.
 * Highlighting is decided only at bind time, so a row shows a new selection once it is bound
 * again.
 */
package app.listeners;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.R;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.color.MaterialColors;
import com.zalledex.ringtone.voicechanger.WaveformView;

import app.voice.EffectEntry;
import app.voice.EffectViewHolder;
import app.voice.VoiceEffect;
import voicechanger.VoiceChangerCallbacks;

import java.util.ArrayList;

public final class EffectAdapter extends RecyclerView.Adapter {
    /**
     * Holds EffectEntry objects, and binding casts each element to that type.
     */
    public final ArrayList items;
    public final Object listener;
    /**
     * Set only by the constructors and shared by every row, so it picks the layout for the whole
     * list rather than per item.
     */
    public final int viewType;
    /**
     * Light card backgrounds cycled by position; position 7 uses index 7 % 6 = 1.
     */
    public final int[] colors = {0xFFE3F2FD, 0xFFF3E5F5, 0xFFE8F5E9, 0xFFFFF3E0, 0xFFFFEBEE, 0xFFE0F2F1};
    /**
     * The entry whose effect is the same constant as this value is drawn as selected; it starts as
     * NONE.
     */
    public VoiceEffect selectedKey = VoiceEffect.NONE;

    /**
     * Voice-changer constructor; it selects viewType 1, the layout with the waveform.
     */
    public EffectAdapter(ArrayList items, VoiceChangerCallbacks listener) {
        this.viewType = 1;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public final int getItemCount() {
        // Both branches return the full item count.
        switch (viewType) {
            case 0:
                return items.size();
            default:
                return items.size();
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        int viewType = this.viewType;
        int bar = 0;
        ArrayList entries = this.items;
        switch (viewType) {
            case 0:
                app.listeners.EffectViewHolder effectViewHolder = (app.listeners.EffectViewHolder) holder;
                EffectEntry effectEntry = (EffectEntry) entries.get(i);
                EffectAdapter effectAdapter = effectViewHolder.adapter;
                MaterialCardView materialCardView = effectViewHolder.cardView;
                effectViewHolder.emojiText.setText(effectEntry.label);
                TextView textView = effectViewHolder.nameText;
                textView.setText(effectEntry.id);
                // Masks the night-mode bits of uiMode; in night mode the card uses the theme
                // surface color instead of the palette.
                if ((effectViewHolder.itemView.getContext().getResources().getConfiguration().uiMode & 48) == 32) {
                    materialCardView.setCardBackgroundColor(MaterialColors.getColor(effectViewHolder.itemView, R.attr.colorSurface));
                } else {
                    materialCardView.setCardBackgroundColor(effectAdapter.colors[i % effectAdapter.colors.length]);
                }
                // The selected row gets a 6-pixel stroke and text in the theme primary color,
                // while other rows lose the stroke.
                if (effectEntry.type == effectAdapter.selectedKey) {
                    materialCardView.setStrokeWidth(6);
                    int color = MaterialColors.getColor(effectViewHolder.itemView, com.zalledex.ringtone.R.attr.colorPrimary);
                    materialCardView.setStrokeColor(color);
                    textView.setTextColor(color);
                } else {
                    materialCardView.setStrokeWidth(0);
                    textView.setTextColor(MaterialColors.getColor(effectViewHolder.itemView, R.attr.colorOnSurface));
                }
                materialCardView.setOnClickListener(new RowClickListener(3, effectViewHolder, effectEntry));
                return;
            default:
                EffectViewHolder effectViewHolder2 = (EffectViewHolder) holder;
                EffectEntry effectEntry2 = (EffectEntry) entries.get(i);
                WaveformView waveformView = effectViewHolder2.waveformView;
                View view = effectViewHolder2.selectedOverlay;
                effectViewHolder2.emojiView.setText(effectEntry2.label);
                TextView textView2 = effectViewHolder2.nameView;
                textView2.setText(effectEntry2.id);
                // This layout picks its background from the holder's adapter position rather than
                // the bind index i.
                int adapterPosition = effectViewHolder2.getAdapterPosition();
                EffectAdapter effectAdapter2 = effectViewHolder2.adapter;
                int[] colorList = effectAdapter2.colors;
                int length = adapterPosition % colorList.length;
                MaterialCardView materialCardView2 = effectViewHolder2.cardBackground;
                materialCardView2.setCardBackgroundColor(colorList[length]);
                // The selected row shows the indicator and restarts the waveform animation;
                // removing the callbacks before posting keeps at most one copy of the runnable
                // queued.
                if (effectEntry2.type == effectAdapter2.selectedKey) {
                    materialCardView2.setStrokeWidth(10);
                    view.setVisibility(View.VISIBLE);
                    Runnable animation = waveformView.animationRunnable;
                    waveformView.removeCallbacks(animation);
                    waveformView.post(animation);
                    textView2.setTextColor(effectViewHolder2.itemView.getContext().getResources().getColor(R.color.design_default_color_primary, null));
                } else {
                    // Unselected rows hide the indicator (GONE), stop the animation and set five
                    // bar heights to 0.2 before redrawing.
                    materialCardView2.setStrokeWidth(0);
                    view.setVisibility(View.GONE);
                    waveformView.removeCallbacks(waveformView.animationRunnable);
                    while (bar < 5) {
                        waveformView.barHeights[bar] = 0.2f;
                        bar++;
                    }
                    waveformView.invalidate();
                    textView2.setTextColor(-9079435);
                }
                materialCardView2.setOnClickListener(new RowClickListener(6, effectViewHolder2, effectEntry2));
                return;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Ignores the requested view type and inflates the layout that matches the adapter's own
        // viewType.
        switch (viewType) {
            case 0:
                return new app.listeners.EffectViewHolder(this, LayoutInflater.from(viewGroup.getContext()).inflate(com.zalledex.ringtone.R.layout.item_tts_voice_effect, viewGroup, false));
            default:
                return new EffectViewHolder(this, LayoutInflater.from(viewGroup.getContext()).inflate(com.zalledex.ringtone.R.layout.item_voice_effect, viewGroup, false));
        }
    }

    /**
     * Constructor for the text-to-speech screen; it selects viewType 0.
     */
    public EffectAdapter(ArrayList items, TtsActivityCallbacks callbacks) {
        this.viewType = 0;
        this.items = items;
        this.listener = callbacks;
    }
}
