/*
 * The app's click listener for list rows and cards, one class for several lists: kind selects
 * the row type, and first and second are what that row needs. Kind 2 puts a history chip's text
 * back into the text-to-speech input; kind 3 selects a text-to-speech voice effect card.
 */
package app.listeners;

import android.view.View;

import app.voice.EffectEntry;

import com.zalledex.ringtone.tts.TextToSpeechActivity;

public final class RowClickListener implements View.OnClickListener {
    public final int kind;
    public final Object first;
    public final Object second;

    public RowClickListener(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 1: {
                // A ringtone row of RingtoneCategoryActivity: start or stop its preview.
                ((app.ringtone.player.MediaListAdapter) first).onRowClicked((app.ringtone.player.MediaRowHolder) second);
                return;
            }
            case 2: {
                TextToSpeechActivity activity = (TextToSpeechActivity) first;
                String text = (String) second;
                activity.textInput.setText(text);
                activity.textInput.setSelection(text.length());
                return;
            }
            case 3: {
                EffectViewHolder holder = (EffectViewHolder) first;
                EffectEntry entry = (EffectEntry) second;
                EffectAdapter adapter = holder.adapter;
                adapter.selectedKey = entry.type;
                adapter.notifyDataSetChanged();
                ((TtsActivityCallbacks) adapter.listener).activity.effectType = entry.type;
                return;
            }
            case 6: {
                // A voice-changer effect card: the player screen selects it.
                app.voice.EffectViewHolder holder = (app.voice.EffectViewHolder) first;
                ((voicechanger.VoiceChangerCallbacks) holder.adapter.listener).onEffectSelected((EffectEntry) second);
                return;
            }
            case 4: {
                // A music-picker row (plain list): its adapter's click action previews the track.
                app.picker.TrackViewHolder holder = (app.picker.TrackViewHolder) first;
                app.picker.MusicSelectAdapter adapter = (app.picker.MusicSelectAdapter) second;
                int position = holder.getBindingAdapterPosition();
                if (position != -1) {
                    adapter.getClickListener().invoke(adapter.getItemAt(position));
                }
                return;
            }
            case 5: {
                // A music-picker row (paged list); a placeholder row not loaded yet does nothing.
                app.picker.PlaylistViewHolder holder = (app.picker.PlaylistViewHolder) first;
                app.picker.MaterialMusicSelectAdapter adapter = (app.picker.MaterialMusicSelectAdapter) second;
                int position = holder.getBindingAdapterPosition();
                if (position != -1) {
                    model.ContactFilterParams track = adapter.getItemAt(position);
                    if (track != null) {
                        adapter.getClickListener().invoke(track);
                    }
                }
                return;
            }
            default:
                return;
        }
    }
}
