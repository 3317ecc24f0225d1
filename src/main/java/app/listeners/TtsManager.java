/*
 * Wraps one Android TextToSpeech engine: init() replaces the engine and bumps a generation
 * counter, TtsInitListener marks it ready, and preview() or synthesize() then speak text or write
 * it to a file. Before each job, resolveLanguage() picks a locale from the chosen voice or,
 * without one, from the text's dominant script, using localeUsesScript() to match locales to
 * scripts through ICU looked up by reflection. The engine, ready flag and callback holder are
 * guarded by lock, which preview and synthesize hold for their whole setup. Errors go to
 * previewErrorSink on the UI thread or to the ResultLatch.
 */
package app.listeners;

import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.util.Log;

import com.zalledex.ringtone.tts.TextToSpeechActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import app.ui.wrapper.MultiTypeWrapper;
import app.support.AdapterHolder;
import app.coroutine.DispatchRunnable;

public final class TtsManager {

    /**
     * The current engine; null before the first init and between shutting down an old engine and
     * storing a new one. Written only under lock.
     */
    public TextToSpeech tts;
    /**
     * True only after TtsInitListener saw SUCCESS for the current generation; every init() sets it
     * back to false.
     */
    public volatile boolean ready = false;
    public MultiTypeWrapper callback;
    /**
     * Read once into a local before each dispatch, so a concurrent change cannot null it between
     * the check and the post.
     */
    public volatile AdapterHolder previewErrorSink;
    /**
     * The job set by synthesize(), published through volatile fields so other threads see the
     * latest values.
     */
    public volatile ResultLatch synthesisCallback;
    public volatile File outputFile;
    // Incremented on each init() call so that stale onInit callbacks from
    // recreated TTS instances can be detected and ignored.
    public int initGeneration = 0;
    /**
     * Monitor shared with TtsInitListener and TtsActionRunnable; it orders engine swaps in init()
     * against jobs and init callbacks.
     */
    public final Object lock = new Object();

    public static TtsManager instance;

    // Cached reflective Method handles for ULocale.forLocale/addLikelySubtags/getScript.
    // They are loaded once, under classLock.
    public static final Object classLock = new Object();
    public static volatile Class ULOCALE_CLASS;
    public static volatile Method FOR_LOCALE;
    public static volatile Method ADD_LIKELY_SUBTAGS;
    public static volatile Method GET_SCRIPT;
    // Set on the first load attempt, whether it succeeds or not.
    public static volatile boolean icuChecked = false;

    /**
     * Returns null when the engine may speak and an error string otherwise; both callers treat any
     * non-null result as an error. As a side effect it leaves the engine set to the chosen locale,
     * so callers run it under lock before setting voice, pitch and rate.
     */
    public final String resolveLanguage(String text, Voice voice) {
        if (!ready) {
            return "TTS not initialized";
        }
        if (tts == null) {
            return "TTS not initialized";
        }
        Locale voiceLocale = null;
        // A voice's locale takes priority over the text; a getLocale that throws counts as no
        // voice.
        if (voice != null) {
            try {
                voiceLocale = voice.getLocale();
            } catch (Exception e) {
                Log.w("TTSManager", "Failed to get voice locale", e);
                voiceLocale = null;
            }
        }

        Locale defaultLocale = Locale.getDefault();
        Locale targetLocale;
        if (voiceLocale != null) {
            targetLocale = voiceLocale;
        } else {
            // Without a voice, pick an available locale that writes the text's
            // dominant script; otherwise stay with the default locale.
            targetLocale = defaultLocale;
            Character.UnicodeScript script = null;
            // Counts letters per Unicode script, stepping by code point so a surrogate pair counts
            // once; digits, spaces and punctuation are not letters and COMMON or INHERITED letters
            // are skipped. Example: "Привет, world" gives CYRILLIC 6 and LATIN 5, so the dominant
            // script is CYRILLIC.
            if (text != null && !text.isEmpty()) {
                HashMap<Character.UnicodeScript, Integer> scriptCounts = new HashMap<>();
                int totalLetters = 0;

                for (int i = 0; i < text.length(); ) {
                    int cp = text.codePointAt(i);
                    i += Character.charCount(cp);
                    if (!Character.isLetter(cp)) {
                        continue;
                    }
                    Character.UnicodeScript letterScript = Character.UnicodeScript.of(cp);
                    if (letterScript == Character.UnicodeScript.COMMON || letterScript == Character.UnicodeScript.INHERITED) {
                        continue;
                    }
                    totalLetters++;
                    Integer current = scriptCounts.get(letterScript);
                    scriptCounts.put(letterScript, current == null ? 1 : current + 1);
                }

                if (totalLetters > 0 && !scriptCounts.isEmpty()) {
                    int maxCount = 0;
                    // Strict greater-than keeps the first entry seen at the maximum, and HashMap
                    // order is unspecified, so a tie such as 3 Greek and 3 Latin letters may
                    // resolve either way.
                    for (Map.Entry<Character.UnicodeScript, Integer> entry : scriptCounts.entrySet()) {
                        int count = entry.getValue() == null ? 0 : entry.getValue();
                        if (count > maxCount) {
                            maxCount = count;
                            script = entry.getKey();
                        }
                    }
                }
            }
            // Latin text, and text with no counted letters, keeps the default locale without
            // querying the engine.
            if (tts != null && script != null && script != Character.UnicodeScript.LATIN) {
                Set<Locale> available;
                try {
                    available = tts.getAvailableLanguages();
                } catch (Exception e) {
                    Log.w("TTSManager", "Failed to query available TTS languages", e);
                    available = null;
                }
                if (available != null && !available.isEmpty()) {
                    Locale bestLocale = null;
                    int bestAvailability = Integer.MIN_VALUE;
                    for (Locale locale : available) {
                        if (locale == null || !localeUsesScript(locale, script)) {
                            continue;
                        }
                        try {
                            // isLanguageAvailable gives non-negative values for usable locales,
                            // higher when country and variant also match, so the loop keeps the
                            // most specific usable locale in the script; the negative missing-data
                            // and not-supported codes are excluded.
                            int availability = tts.isLanguageAvailable(locale);
                            if (availability != TextToSpeech.LANG_MISSING_DATA
                                    && availability != TextToSpeech.LANG_NOT_SUPPORTED
                                    && availability > bestAvailability) {
                                bestLocale = locale;
                                bestAvailability = availability;
                            }
                        } catch (Exception e) {
                            // Skip locales the engine cannot report on.
                        }
                    }
                    Objects.toString(defaultLocale);
                    script.toString();
                    Objects.toString(bestLocale);
                    // With no usable locale in the script, the default is kept only if it writes
                    // that script itself; otherwise targetLocale becomes null and unsupported is
                    // reported. An empty or failed language list keeps the default.
                    if (bestLocale != null) {
                        targetLocale = bestLocale;
                    } else if (!localeUsesScript(defaultLocale, script)) {
                        targetLocale = null;
                    }
                }
            }
            if (targetLocale == null) {
                return "ERROR_LANGUAGE_NOT_SUPPORTED";
            }
        }

        Objects.toString(defaultLocale);
        Objects.toString(voiceLocale);
        targetLocale.toString();

        int result = tts.setLanguage(targetLocale);
        targetLocale.toString();
        if (result == TextToSpeech.LANG_MISSING_DATA) {
            targetLocale.toString();
            return "ERROR_LANGUAGE_MISSING_DATA";
        }
        if (result == TextToSpeech.LANG_NOT_SUPPORTED) {
            targetLocale.toString();
            // When the target shares the default's language, as fr_CA against a default fr_FR, the
            // error is returned at once instead of retrying with the default.
            if (defaultLocale != null && targetLocale.getLanguage() != null
                    && targetLocale.getLanguage().equalsIgnoreCase(defaultLocale.getLanguage())) {
                return "ERROR_LANGUAGE_NOT_SUPPORTED";
            }
            // Otherwise the default locale is tried; if it is accepted the method falls through to
            // null and speech goes on in the default language.
            int fallbackResult = tts.setLanguage(defaultLocale);
            Objects.toString(defaultLocale);
            if (fallbackResult == TextToSpeech.LANG_MISSING_DATA) {
                return "ERROR_LANGUAGE_MISSING_DATA";
            }
            if (fallbackResult == TextToSpeech.LANG_NOT_SUPPORTED) {
                return "ERROR_LANGUAGE_NOT_SUPPORTED";
            }
        } else {
            // After a successful setLanguage the engine's voices are scanned for one in the
            // resolved language; every outcome of this scan, including a failed query, returns
            // null.
            TextToSpeech currentTts = tts;
            if (currentTts != null) {
                Set<Voice> availableVoices;
                try {
                    availableVoices = currentTts.getVoices();
                } catch (Exception e) {
                    Log.w("TTSManager", "Failed to query TTS voices", e);
                    return null;
                }
                if (availableVoices == null || availableVoices.isEmpty()) {
                    return null;
                }
                String resolvedLanguage = targetLocale.getLanguage();
                if (resolvedLanguage == null || resolvedLanguage.isEmpty()) {
                    return null;
                }
                for (Voice candidate : availableVoices) {
                    if (candidate == null) {
                        continue;
                    }
                    Locale candidateLocale = candidate.getLocale();
                    if (candidateLocale != null
                            && resolvedLanguage.equalsIgnoreCase(candidateLocale.getLanguage())) {
                        return null;
                    }
                }
            }
            targetLocale.toString();
        }
        return null;
    }

    /**
     * Tells whether the locale's likely script is the given UnicodeScript. ICU's ULocale is used
     * through reflection, and addLikelySubtags fills in a script the locale lacks, e.g. ru becomes
     * ru_Cyrl_RU, giving "Cyrl", which matches CYRILLIC. Returns false below Android N, where
     * android.icu is absent, when reflection fails, or when the ICU code is not one of those
     * mapped below.
     */
    public static boolean localeUsesScript(Locale locale, Character.UnicodeScript script) {
        if (locale == null) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String icuScript = null;
            boolean loaded;
            // Double-checked loading: once the volatile icuChecked is set, loaded is derived from
            // the cached handles without taking classLock.
            if (icuChecked) {
                loaded = ULOCALE_CLASS != null && FOR_LOCALE != null
                        && ADD_LIKELY_SUBTAGS != null && GET_SCRIPT != null;
            } else {
                synchronized (classLock) {
                    if (icuChecked) {
                        loaded = ULOCALE_CLASS != null && FOR_LOCALE != null
                                && ADD_LIKELY_SUBTAGS != null && GET_SCRIPT != null;
                    } else {
                        // Set before the attempt so a failed lookup is never retried; a failure
                        // leaves all four handles null and loaded false.
                        icuChecked = true;
                        try {
                            Class<?> cls = Class.forName("android.icu.util.ULocale");
                            Method forLocale = cls.getMethod("forLocale", Locale.class);
                            Method addLikelySubtags = cls.getMethod("addLikelySubtags", cls);
                            Method getScript = cls.getMethod("getScript");
                            ULOCALE_CLASS = cls;
                            FOR_LOCALE = forLocale;
                            ADD_LIKELY_SUBTAGS = addLikelySubtags;
                            GET_SCRIPT = getScript;
                            loaded = true;
                        } catch (Throwable t) {
                            t.toString();
                            ULOCALE_CLASS = null;
                            FOR_LOCALE = null;
                            ADD_LIKELY_SUBTAGS = null;
                            GET_SCRIPT = null;
                            loaded = false;
                        }
                    }
                }
            }
            if (loaded) {
                try {
                    // Each volatile handle is read once into a local, so the null check and the
                    // calls below use the same values.
                    Class<?> ULOCALE_CLASS_ref = ULOCALE_CLASS;
                    Method FOR_LOCALE_ref = FOR_LOCALE;
                    Method ADD_LIKELY_SUBTAGS_ref = ADD_LIKELY_SUBTAGS;
                    Method GET_SCRIPT_ref = GET_SCRIPT;
                    if (ULOCALE_CLASS_ref != null && FOR_LOCALE_ref != null
                            && ADD_LIKELY_SUBTAGS_ref != null && GET_SCRIPT_ref != null) {
                        // forLocale and addLikelySubtags are static, so they are invoked with a
                        // null receiver; getScript is called on the resulting ULocale.
                        Object ulocale = FOR_LOCALE_ref.invoke(null, locale);
                        ulocale = ADD_LIKELY_SUBTAGS_ref.invoke(null, ulocale);
                        String resolvedScript = (String) GET_SCRIPT_ref.invoke(ulocale);
                        if (resolvedScript != null && !resolvedScript.isEmpty()) {
                            icuScript = resolvedScript;
                        }
                    }
                } catch (Throwable t) {
                    t.toString();
                }
            }
            if (icuScript != null) {
                // ICU four-letter script codes map to UnicodeScript values; Hans and Hant both map
                // to HAN, and Jpan accepts HAN, HIRAGANA or KATAKANA because Japanese text mixes
                // all three.
                if ("Latn".equalsIgnoreCase(icuScript)) return script == Character.UnicodeScript.LATIN;
                if ("Cyrl".equalsIgnoreCase(icuScript)) return script == Character.UnicodeScript.CYRILLIC;
                if ("Arab".equalsIgnoreCase(icuScript)) return script == Character.UnicodeScript.ARABIC;
                if ("Deva".equalsIgnoreCase(icuScript)) return script == Character.UnicodeScript.DEVANAGARI;
                if ("Thai".equalsIgnoreCase(icuScript)) return script == Character.UnicodeScript.THAI;
                if ("Hebr".equalsIgnoreCase(icuScript)) return script == Character.UnicodeScript.HEBREW;
                if ("Grek".equalsIgnoreCase(icuScript)) return script == Character.UnicodeScript.GREEK;
                if ("Hang".equalsIgnoreCase(icuScript) || "Kore".equalsIgnoreCase(icuScript))
                    return script == Character.UnicodeScript.HANGUL;
                if ("Hans".equalsIgnoreCase(icuScript) || "Hant".equalsIgnoreCase(icuScript))
                    return script == Character.UnicodeScript.HAN;
                if ("Jpan".equalsIgnoreCase(icuScript))
                    return script == Character.UnicodeScript.HAN
                            || script == Character.UnicodeScript.HIRAGANA
                            || script == Character.UnicodeScript.KATAKANA;
            }
        }

        return false;
    }

    /**
     * Replaces the engine. Under lock it stores the callback holder, clears ready, takes a new
     * generation and releases the old engine; the new engine is built outside the lock with the
     * application context rather than the activity.
     */
    public final void init(TextToSpeechActivity activity, MultiTypeWrapper cb) {
        int gen;
        synchronized (lock) {
            this.callback = cb;
            this.ready = false;
            gen = ++initGeneration;
            if (tts != null) {
                try {
                    tts.stop();
                } catch (Exception e) {
                    Log.w("TTSManager", "Failed to stop previous TTS during init", e);
                }
                // shutdown sits outside the try, so the old engine is released even when stop
                // throws.
                tts.shutdown();
                tts = null;
            }
        }
        TextToSpeech newTts = new TextToSpeech(activity.getApplicationContext(), new TtsInitListener(this, gen));
        synchronized (lock) {
            // If another init() ran while this engine was being built, its generation is newer, so
            // this engine is shut down here and its listener will find its callback stale.
            if (gen == initGeneration) {
                tts = newTts;
            } else {
                newTts.shutdown();
            }
        }
    }

    /**
     * Acts only on a ready engine and a non-null voice. Java monitors are reentrant, so calling
     * this from preview or synthesize, which already hold lock, does not block.
     */
    public final void applyVoice(Voice voice) {
        synchronized (lock) {
            if (ready && tts != null && voice != null) {
                tts.setVoice(voice);
            }
        }
    }

    public final void preview(String text, float pitch, float rate, Voice voice) {
        synchronized (lock) {
            if (!ready || tts == null) {
                Log.e("TTSManager", "TTS not initialized");
                return;
            }
            // The language is settled before voice, pitch and rate; its error string is posted to
            // previewErrorSink on the UI thread.
            String error = resolveLanguage(text, voice);
            if (error != null) {
                Log.w("TTSManager", "TTS language not supported for preview: " + error);
                AdapterHolder sink = this.previewErrorSink;
                if (sink != null) {
                    ((TextToSpeechActivity) sink.delegate).runOnUiThread(new DispatchRunnable(27, sink, error));
                }
                return;
            }
            applyVoice(voice);
            tts.setPitch(pitch);
            tts.setSpeechRate(rate);
            // QUEUE_FLUSH drops whatever is queued or speaking; preview uses the utterance id
            // preview_id and synthesis uses synthesis_id.
            int result = tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "preview_id");
            if (result == TextToSpeech.ERROR) {
                Log.e("TTSManager", "tts.speak returned ERROR");
                AdapterHolder sink = this.previewErrorSink;
                if (sink != null) {
                    ((TextToSpeechActivity) sink.delegate).runOnUiThread(new DispatchRunnable(27, sink, "TTS speak failed"));
                }
            }
        }
    }

    /**
     * Every failure before the engine accepts the job finishes cb with a message, so cb must not
     * be null.
     */
    public final void synthesize(String text, float pitch, float rate, Voice voice, File file, ResultLatch cb) {
        synchronized (lock) {
            if (!ready || tts == null) {
                cb.finish("TTS not initialized");
                return;
            }
            String error = resolveLanguage(text, voice);
            if (error != null) {
                Log.w("TTSManager", "TTS language not supported for synthesis: " + error);
                cb.finish(error);
                return;
            }
            applyVoice(voice);
            tts.setPitch(pitch);
            tts.setSpeechRate(rate);
            // Stored before synthesizeToFile, so they are already set when the engine takes the
            // job.
            this.synthesisCallback = cb;
            this.outputFile = file;
            Bundle params = new Bundle();
            // The same utterance id goes both in the params Bundle and as the call argument.
            params.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "synthesis_id");
            int result = tts.synthesizeToFile(text, params, file, "synthesis_id");
            // A result other than ERROR only means the engine accepted the request; it says
            // nothing about whether the file was written.
            if (result == TextToSpeech.ERROR) {
                Log.e("TTSManager", "synthesizeToFile returned ERROR");
                cb.finish("Failed to start synthesis");
            }
        }
    }
}
