/*
 * Runs on completion of text-to-speech setup. Mode 0 fills the activity's voice picker with voices
 * matching the engine's language, and any other mode reports that initialization failed. Both
 * paths clear the loading state first.
 */
package app.listeners;

import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import app.filebrowser.FolderItemClickListener;
import app.ui.wrapper.MultiTypeWrapper;
import com.zalledex.ringtone.R;
import com.zalledex.ringtone.tts.TextToSpeechActivity;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public final class VoiceLoadTask implements Runnable {
    public final int mode;
    public final MultiTypeWrapper holder;

    public VoiceLoadTask(MultiTypeWrapper holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                MultiTypeWrapper viewHolder = this.holder;
                ((TextToSpeechActivity) viewHolder.delegate).setLoading(false);
                TextToSpeechActivity activity = (TextToSpeechActivity) viewHolder.delegate;
                TtsManager ttsEngine = activity.ttsEngine;
                // Forces a NullPointerException here if the activity has no engine yet.
                ttsEngine.getClass();
                ArrayList<Voice> voices = new ArrayList<>();
                // If the engine is not ready or has no voices, the list stays empty, which later
                // disables the picker.
                if (ttsEngine.ready) {
                    TextToSpeech tts = ttsEngine.tts;
                    if (tts != null) {
                        Set<Voice> allVoices = tts.getVoices();
                        if (allVoices != null) {
                            // Voices are matched on language only, so every regional variant of
                            // the current language is offered; with no engine language the device
                            // default locale is used.
                            Locale lang = ttsEngine.tts.getLanguage();
                            if (lang == null) {
                                lang = Locale.getDefault();
                            }
                            for (Voice v : allVoices) {
                                Locale voiceLocale = v.getLocale();
                                if (voiceLocale != null && voiceLocale.getLanguage().equals(lang.getLanguage())) {
                                    voices.add(v);
                                }
                            }
                        }
                    }
                }
                // The new list replaces the previous one, so the activity always reflects the
                // latest load.
                activity.voiceList = voices;
                ArrayList<String> names = new ArrayList<>();
                // The default label is inserted first, so each voice's name sits one position
                // after its index in voiceList.
                names.add(activity.getString(R.string.tts_voice_default));
                for (Voice v : activity.voiceList) {
                    names.add(v.getName());
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_dropdown_item_1line, names);
                activity.voiceSpinner.setAdapter(adapter);
                // Passing false sets the text without filtering the dropdown.
                activity.voiceSpinner.setText(activity.getString(R.string.tts_voice_default), false);
                // With no matching voices the picker is disabled and shows only the default label.
                activity.voiceSpinner.setEnabled(!activity.voiceList.isEmpty());
                activity.voiceSpinner.setOnItemClickListener(new FolderItemClickListener(activity, 2));
                TextToSpeechActivity ctx = (TextToSpeechActivity) viewHolder.delegate;
                Toast.makeText(ctx, ctx.getString(R.string.tts_initialized), Toast.LENGTH_SHORT).show();
                break;
            }
            default: {
                TextToSpeechActivity activity = (TextToSpeechActivity) this.holder.delegate;
                activity.setLoading(false);
                activity.showWarning(activity.getString(R.string.tts_error_init_failed));
                break;
            }
        }
    }
}
