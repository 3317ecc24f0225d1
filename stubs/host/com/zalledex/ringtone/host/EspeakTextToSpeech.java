/*
 * Stand-in for the device's text-to-speech engine: the host's engine never reports that it started
 * and writes the text itself into synthesizeToFile's file. This one reports the start, offers
 * Debian's espeak-ng voices, renders real speech WAV with espeak-ng at the chosen voice, pitch and
 * rate, and fires the utterance callbacks (start, done or error) from a worker thread as an engine
 * does.
 */
package com.zalledex.ringtone.host;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

@Implements(TextToSpeech.class)
public class EspeakTextToSpeech extends ShadowTextToSpeech {
    private static final String[][] VOICES = {{"en-us", "en", "US"}, {"en-gb", "en", "GB"}, {"de", "de", "DE"}, {"fr-fr", "fr", "FR"}, {"es", "es", "ES"}};
    private float pitch = 1f;
    private float rate = 1f;
    private Voice voice;

    @Implementation
    @Override
    protected void __constructor__(Context context, TextToSpeech.OnInitListener listener, String engine, String packageName, boolean useFallback) {
        super.__constructor__(context, listener, engine, packageName, useFallback);
        if (listener != null) new Handler(Looper.getMainLooper()).post(() -> listener.onInit(TextToSpeech.SUCCESS));
    }

    @Implementation
    @Override
    protected Set<Voice> getVoices() {
        Set<Voice> voices = new LinkedHashSet<>();
        for (String[] v : VOICES) {
            voices.add(new Voice(v[0], new Locale(v[1], v[2]), Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, null));
        }
        return voices;
    }

    @Implementation
    @Override
    protected int setVoice(Voice voice) {
        this.voice = voice;
        super.setVoice(voice);
        return TextToSpeech.SUCCESS;
    }

    @Implementation
    @Override
    protected int isLanguageAvailable(Locale locale) {
        for (String[] v : VOICES) {
            // Only the language is compared, so any country gives LANG_COUNTRY_AVAILABLE; a real
            // engine reports LANG_AVAILABLE when the country is not supported.
            if (v[1].equals(locale.getLanguage())) return TextToSpeech.LANG_COUNTRY_AVAILABLE;
        }
        return TextToSpeech.LANG_NOT_SUPPORTED;
    }

    @Implementation
    @Override
    protected int setLanguage(Locale locale) {
        super.setLanguage(locale);
        return isLanguageAvailable(locale);
    }

    @Implementation
    protected int setPitch(float pitch) {
        this.pitch = pitch;
        return TextToSpeech.SUCCESS;
    }

    @Implementation
    protected int setSpeechRate(float rate) {
        this.rate = rate;
        return TextToSpeech.SUCCESS;
    }

    private String espeakVoice() {
        if (voice != null) return voice.getName();
        Locale l = getCurrentLanguage();
        return l == null ? "en-us" : l.getLanguage();
    }

    /** Renders text to a WAV file with espeak-ng; false when it failed. */
    private boolean render(CharSequence text, File out) {
        try {
            Process p = new ProcessBuilder("espeak-ng", "-v", espeakVoice(), "-p", String.valueOf(Math.max(0, Math.min(99, Math.round(50 * pitch)))),
                    "-s", String.valueOf(Math.max(80, Math.round(175 * rate))), "-w", out.getAbsolutePath(), text.toString())
                    .redirectErrorStream(true).start();
            p.getInputStream().transferTo(java.io.OutputStream.nullOutputStream());
            return p.waitFor() == 0 && out.length() > 44;
        } catch (IOException e) {
            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    private void report(String utteranceId, boolean ok) {
        UtteranceProgressListener l = getUtteranceProgressListener();
        if (l == null) return;
        l.onStart(utteranceId);
        if (ok) {
            l.onDone(utteranceId);
        } else {
            l.onError(utteranceId, TextToSpeech.ERROR_SYNTHESIS);
        }
    }

    @Implementation
    @Override
    protected int synthesizeToFile(CharSequence text, Bundle params, File file, String utteranceId) throws IOException {
        super.synthesizeToFile(text, params, file, utteranceId);
        new Thread(() -> report(utteranceId, render(text, file)), "tts-synthesis").start();
        return TextToSpeech.SUCCESS;
    }

    @Implementation
    @Override
    protected int speak(CharSequence text, int queueMode, Bundle params, String utteranceId) {
        super.speak(text, queueMode, params, utteranceId);
        // Nothing is played: start and done are reported at once for any text, while a real engine
        // reports done after the audio ends.
        new Thread(() -> report(utteranceId, true), "tts-speak").start();
        return TextToSpeech.SUCCESS;
    }
}
