/*
 * Turns typed text into spoken previews and saved output, with optional voice effects and
 * background music (BGM). onCreate builds the controls, creates two single-thread executors and
 * attaches the process-wide TtsManager. startPreview speaks through the engine directly when there
 * is no effect and no BGM; otherwise generateVoice submits a PreviewSynthesisTask to ttsExecutor,
 * and startBgmPreview submits a SaveSynthesisTask to previewExecutor. The requestCounter ids, the
 * generating and previewing flags, the two players and the hash-keyed cache files are shared state
 * across these paths. onDestroy cancels tasks, bumps the counter, deletes cached files and shuts
 * the engine's TextToSpeech down.
 */
package com.zalledex.ringtone.tts;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.slider.Slider;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.zalledex.ringtone.R;

import app.ads.BaseActivity;

import app.coroutine.DispatchRunnable;

import app.voice.EffectEntry;
import app.voice.VoiceEffect;

import app.dispatch.AdHelper;
import app.dispatch.EffectProcessor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;

import app.permission.PermissionHelper;

import app.listeners.TtsActivityCallbacks;
import app.listeners.ClickListener;
import app.listeners.EffectAdapter;
import app.listeners.RowClickListener;
import app.listeners.PreviewSynthesisTask;
import app.listeners.TtsActionRunnable;
import app.listeners.SaveSynthesisTask;
import app.listeners.SliderChangeListener;
import app.listeners.TtsManager;
import app.listeners.TtsThreadFactory;

import app.support.AdapterHolder;

import app.strings.StringUtils;

import app.ui.wrapper.MultiTypeWrapper;

public class TextToSpeechActivity extends BaseActivity {

    // ── UI ────────────────────────────────────────────────────────────
    public TextInputEditText         textInput;
    public ChipGroup                 historyChips;
    public MaterialAutoCompleteTextView voiceSpinner;
    public RecyclerView              effectsRecycler;
    public EffectAdapter             effectAdapter;
    public Slider                    pitchSlider, rateSlider;
    public Slider                    voiceVolumeSlider, bgmVolumeSlider;
    public SwitchMaterial            duckingSwitch;
    public FloatingActionButton      playFab;
    public View                      loadingOverlay;
    public AdView                    adView;

    // ── Preview Engines ──────────────────────────────────────────────
    public TtsManager                ttsEngine;
    /**
     * Player for the rendered voice file; releaseVoicePlayer stops and nulls it and also releases
     * bgmPlayer.
     */
    public MediaPlayer               voicePlayer;
    public MediaPlayer               bgmPlayer;

    // ── Voice state ───────────────────────────────────────────────────
    public Voice                     selectedVoice;
    /**
     * Voice state read when work starts: generateVoice and startPreview capture selectedVoice,
     * effectType and bgmUri at call time, so later changes affect only the next request.
     */
    public ArrayList<Voice>          voiceList;
    public Uri                       bgmUri;
    /**
     * Read once from a boolean resource in onCreate; when false the BGM card is hidden, bgmUri is
     * nulled, the picker is never registered and every BGM check in this class is short-circuited.
     */
    public boolean                   bgmEnabledFlag;
    public VoiceEffect               effectType      = VoiceEffect.NONE;

    public static final int MODE_NONE      = 0;

    /**
     * Monotonic request id: generateVoice for saves, startPreview on the direct path and onDestroy
     * increment it, so a task holding an older id no longer matches the current value.
     */
    public final AtomicInteger       requestCounter = new AtomicInteger(0);
    public volatile boolean          generating     = false;
    // The request that set generating; a stale request clears the flag only while it is its own.
    public volatile int              generatingRequestId;
    /**
     * Set only on the direct engine path in startPreview and cleared by stopPreview; together with
     * generating it makes isPreviewPlaying report true before any player exists.
     */
    public volatile boolean          previewing     = false;
    /**
     * Preview volumes, clamped to 0..1 by setPreviewVolumes before being applied to the players.
     */
    public float                     voiceVolume    = 1.0f;
    public float                     bgmVolume      = 1.0f;
    public final Handler             mainHandler    = new Handler(Looper.getMainLooper());
    /**
     * Delayed runnable posted by schedulePendingPlay; every path that posts a new one or stops the
     * preview removes the old one from mainHandler first.
     */
    public TtsActionRunnable    pendingPlay;
    /**
     * Two single-thread executors: voice synthesis runs on ttsExecutor, BGM and save work on
     * previewExecutor, so each queue runs its tasks one at a time in submission order.
     */
    public ExecutorService           ttsExecutor;
    public ExecutorService           previewExecutor;
    public Future<?>        voiceFuture;
    public Future<?>        bgmFuture;
    /**
     * Guards voiceFuture and bgmFuture inside cancelVoiceTask and cancelBgmTask.
     */
    public final Object              taskLock       = new Object();
    // ── File cache ────────────────────────────────────────────────────
    public File                      tempVoiceFile;
    public String                    tempVoiceKey;
    public String                    lastEffectKey;
    public File                      effectFile;
    public String                    bgmKey;
    public File                      bgmFile;

    // ── Pending save ──────────────────────────────────────────────────
    public volatile boolean          savePending;
    /**
     * Settings captured for a save in progress; savePending is volatile so it can be read from the
     * worker threads.
     */
    public String                    lastText;
    public float                     rateValue, pitchValue;
    public float                     voiceVolumeValue, bgmVolumeValue;
    public boolean                   autoDucking;
    public String                    lastDisplayName;

    // ── Permission ────────────────────────────────────────────────────
    public PermissionHelper     consentHelper;

    // ── Activity Result ───────────────────────────────────────────────
    public ActivityResultLauncher<String[]> bgmPicker;

    // ─────────────────────────────────────────────────────────────────
    // onCreate
    // ─────────────────────────────────────────────────────────────────

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Both executors are created before any listener is attached, so a click can never submit
        // to a null executor.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_to_speech);

        ttsExecutor = Executors.newSingleThreadExecutor(new TtsThreadFactory(0));
        previewExecutor = Executors.newSingleThreadExecutor(new TtsThreadFactory(1));

        // When the flag is false, the BGM card, button and picker below are hidden, disabled or
        // left unregistered.
        bgmEnabledFlag = getResources().getBoolean(R.bool.config_enable_tts_bgm);

        // Built before the views are found and listeners attached.
        consentHelper = EffectProcessor.createPermissionHelper(this, new TtsActivityCallbacks(this));

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setupAppBar(toolbar, (AppBarLayout) findViewById(R.id.app_bar_layout));
        // Up navigation is handled in onOptionsItemSelected by finishing the activity.
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        View bottomContainer = findViewById(R.id.bottom_container);
        if (bottomContainer != null) {
            AdHelper.fitBottomContainer(bottomContainer);
        }

        View nestedScrollView = findViewById(R.id.nested_scroll_view);
        if (nestedScrollView != null) {
            AdHelper.fitScrollView(nestedScrollView);
        }

        textInput       = findViewById(R.id.et_input_text);
        historyChips    = findViewById(R.id.chip_group_history);
        voiceSpinner    = findViewById(R.id.spinner_voice);
        effectsRecycler = findViewById(R.id.recycler_voice_effects);
        pitchSlider     = findViewById(R.id.slider_pitch);
        rateSlider      = findViewById(R.id.slider_rate);
        voiceVolumeSlider = findViewById(R.id.slider_voice_vol);
        bgmVolumeSlider = findViewById(R.id.slider_bgm_vol);
        duckingSwitch   = findViewById(R.id.switch_auto_ducking);
        playFab         = findViewById(R.id.fab_play_preview);
        loadingOverlay  = findViewById(R.id.overlay_loading);

        // Turning BGM off here also nulls bgmUri, so hasBgmFile in startPreview and bgmSourceUri
        // in generateVoice are false from the first call.
        if (!bgmEnabledFlag) {
            View bgmCard = findViewById(R.id.card_bgm_settings);
            if (bgmCard != null) bgmCard.setVisibility(View.GONE);
            bgmUri = null;
        }

        findViewById(R.id.btn_clear_text).setOnClickListener(new ClickListener(this, 0));

        View btnBgm = findViewById(R.id.btn_select_bgm);
        if (btnBgm != null) {
            if (bgmEnabledFlag) {
                btnBgm.setOnClickListener(new ClickListener(this, 1));
            } else {
                btnBgm.setEnabled(false);
            }
        }

        findViewById(R.id.btn_save).setOnClickListener(new ClickListener(this, 2));

        playFab.setOnClickListener(new ClickListener(this, 3));
        // Sets the initial play or stop icon; nothing is playing yet, so the play icon is shown.
        updatePlayButton();

        // ── Effects RecyclerView ──────────────────────────────────────
        // Restrict to the voice effects offered for TTS
        java.util.Set<VoiceEffect> ttsEffects = new java.util.HashSet<>();
        // Only effect types in this set are shown; an entry from allEffectItems whose type is
        // missing here is dropped by the loop below.
        ttsEffects.add(VoiceEffect.NONE);
        ttsEffects.add(VoiceEffect.CHILD);
        ttsEffects.add(VoiceEffect.CHIPMUNK);
        ttsEffects.add(VoiceEffect.HELIUM);
        ttsEffects.add(VoiceEffect.DEEP);
        ttsEffects.add(VoiceEffect.VILLAIN);
        ttsEffects.add(VoiceEffect.MONSTER);
        ttsEffects.add(VoiceEffect.ROBOT);
        ttsEffects.add(VoiceEffect.MARTIAN);
        ttsEffects.add(VoiceEffect.TELEPHONE);
        ttsEffects.add(VoiceEffect.MEGAPHONE);
        ttsEffects.add(VoiceEffect.CAVE);
        ttsEffects.add(VoiceEffect.ECHO);
        ttsEffects.add(VoiceEffect.FAST);
        ttsEffects.add(VoiceEffect.SLOW);
        ttsEffects.add(VoiceEffect.REVERSE);

        ArrayList<EffectEntry> filtered = new ArrayList<>();
        for (Object entry : AdHelper.allEffectItems()) {
            // The cast assumes every item returned by allEffectItems is an EffectEntry; anything
            // else throws ClassCastException here.
            EffectEntry item = (EffectEntry) entry;
            if (ttsEffects.contains(item.type)) {
                filtered.add(item);
            }
        }

        effectAdapter = new EffectAdapter(filtered, new TtsActivityCallbacks(this));
        // Nested scrolling is turned off because the grid sits inside a scrolling container; the
        // grid has 6 columns in landscape and 4 in portrait, the same rule onConfigurationChanged
        // reapplies.
        effectsRecycler.setNestedScrollingEnabled(false);
        effectsRecycler.setLayoutManager(new GridLayoutManager(
                this, getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 6 : 4));
        effectsRecycler.setAdapter(effectAdapter);

        // Each slider shares SliderChangeListener, told apart by the index passed with it.
        pitchSlider.addOnChangeListener(new SliderChangeListener(this, 2));
        rateSlider.addOnChangeListener(new SliderChangeListener(this, 3));
        voiceVolumeSlider.addOnChangeListener(new SliderChangeListener(this, 0));
        bgmVolumeSlider.addOnChangeListener(new SliderChangeListener(this, 1));

        FrameLayout adContainer = findViewById(R.id.ad_view_container);
        if (adContainer != null) {
            // The ad is set up in a posted runnable, so it runs after the container has been laid
            // out.
            adContainer.post(new DispatchRunnable(24, this, adContainer));
        }

        // ── Prune any leftover TTS preview cache files older than 7 days ──
        try {
            // The cleanup is best effort: any exception is logged and onCreate goes on to set up
            // the engine.
            File cacheDir = getCacheDir();
            File[] files = (cacheDir != null) ? cacheDir.listFiles() : null;
            if (files != null && files.length > 0) {
                long now = System.currentTimeMillis();
                // 7 days × 24 h × 3600 s × 1000 ms = 604800000 ms.
                long sevenDaysMs = 604800000L;
                for (File f : files) {
                    if (f == null || !f.isFile()) continue;
                    String name = f.getName();
                    if (name == null) continue;
                    // Only this activity's preview files are removed: names with the effect or BGM
                    // prefix, plus the single base WAV; other cache files are skipped whatever
                    // their age.
                    boolean isPreview = name.startsWith("tts_preview_effect_")
                            || name.startsWith("tts_preview_bgm_")
                            || name.equals("tts_preview_base.wav");
                    if (isPreview && (now - f.lastModified()) > sevenDaysMs) {
                        //noinspection ResultOfMethodCallIgnored
                        f.delete();
                    }
                }
            }
        } catch (Exception e) {
            Log.w("TextToSpeechActivity", "Failed to prune preview cache", e);
        }

        // Shared TTS engine, created on first use
        TtsManager engine;
        // Lazy singleton guarded by the class lock, so two activities starting at once still share
        // one TtsManager.
        synchronized (TtsManager.class) {
            if (TtsManager.instance == null) {
                TtsManager.instance = new TtsManager();
            }
            engine = TtsManager.instance;
        }
        ttsEngine = engine;
        // The error sink and init callback hold this activity; onDestroy nulls both so the shared
        // engine does not keep it alive.
        engine.previewErrorSink = new AdapterHolder(this, 25);
        // The loading overlay is shown before engine initialisation starts.
        setLoading(true);
        ttsEngine.init(this, new MultiTypeWrapper(this, 24));

        if (bgmEnabledFlag) {
            // Registered during onCreate, as the Activity Result API requires; when BGM is off
            // bgmPicker stays null.
            bgmPicker = registerForActivityResult(
                    new ActivityResultContracts.OpenDocument(),
                    new TtsActivityCallbacks(this)
            );
        }

        SharedPreferences prefs = getSharedPreferences("tts_prefs", MODE_PRIVATE);
        // History chips are rebuilt from preferences, at most three entries.
        ArrayList<String> initialHistory = parseHistory(prefs);
        historyChips.removeAllViews();
        for (String historyText : initialHistory) {
            addHistoryChip(historyText);
        }
    }

    @Override
    public final void onDestroy() {
        if (adView != null) { adView.destroy(); }
        // Tasks are cancelled and both executors interrupted before the counter is bumped, so
        // running tasks are stopped and any result they still post carries an id that no longer
        // matches.
        cancelVoiceTask();
        cancelBgmTask();
        if (ttsExecutor != null) { ttsExecutor.shutdownNow(); ttsExecutor = null; }
        if (previewExecutor != null) { previewExecutor.shutdownNow(); previewExecutor = null; }
        requestCounter.incrementAndGet();
        // stopPreview(true) also hides the loading overlay and stops the engine's current
        // utterance before the players are released.
        stopPreview(true);
        // Only the base voice file and the BGM copy are deleted here; effect files stay in the
        // cache until the seven-day prune in onCreate removes them.
        if (tempVoiceFile != null && tempVoiceFile.exists()) tempVoiceFile.delete();
        if (bgmFile != null && bgmFile.exists()) bgmFile.delete();
        releaseVoicePlayer();
        super.onDestroy();
        // The engine instance is shared and survives, but its TextToSpeech is stopped, shut down
        // and cleared under its lock, ready is reset and its holders of this activity are dropped.
        if (ttsEngine != null) {
            // The engine outlives the activity; its TextToSpeech is stopped and shut down under
            // the engine lock so no other thread uses it mid-teardown, and ready=false makes the
            // next init start fresh.
            synchronized (ttsEngine.lock) {
                TextToSpeech tts = ttsEngine.tts;
                if (tts != null) {
                    tts.stop();
                    ttsEngine.tts.shutdown();
                    ttsEngine.tts = null;
                }
                ttsEngine.ready = false;
                ttsEngine.previewErrorSink = null;
                ttsEngine.callback = null;
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) { finish(); return true; }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() { if (adView != null) adView.pause(); super.onPause(); }
    @Override
    public final void onResume() { super.onResume(); if (adView != null) adView.resume(); }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the column count on rotation: 6 in landscape, 4 otherwise, and relays out
        // only when the count actually changed.
        if (effectsRecycler != null && effectsRecycler.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager layoutManager = (GridLayoutManager) effectsRecycler.getLayoutManager();
            int spanCount = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? 6 : 4;
            if (layoutManager.getSpanCount() != spanCount) {
                layoutManager.setSpanCount(spanCount);
                effectsRecycler.requestLayout();
            }
        }
    }

    /**
     * Each chip carries its own text into its click listener; chips are not checkable, so a tap
     * only fires the listener.
     */
    public final void addHistoryChip(String text) {
        Chip chip = new Chip(this);
        chip.setText(text);
        chip.setClickable(true);
        chip.setCheckable(false);
        chip.setOnClickListener(new RowClickListener(2, this, text));
        historyChips.addView(chip);
    }

    /**
     * Returns up to three distinct non-empty entries, first from the JSON list and otherwise from
     * the older string set. For JSON ["a","a","","b","c","d"] the result is [a, b, c]. A JSON
     * string that parses returns even if the list ends up empty; only a parse failure or a missing
     * or empty value reaches the set.
     */
    public static ArrayList<String> parseHistory(SharedPreferences prefs) {
        ArrayList<String> history = new ArrayList<>();
        String json = prefs.getString("text_history_list", null);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray array = new JSONArray(json);
                // Stops at three entries or at the end of the array, whichever comes first;
                // duplicates and blanks do not count towards the three.
                for (int i = 0; i < array.length() && history.size() < 3; i++) {
                    String value = array.optString(i, "");
                    if (!TextUtils.isEmpty(value) && !history.contains(value)) {
                        history.add(value);
                    }
                }
                return history;
            } catch (Exception ignored) {
                // Fall back to the legacy StringSet representation below.
            }
        }

        java.util.Set<String> legacySet = prefs.getStringSet("text_history", null);
        if (legacySet != null && !legacySet.isEmpty()) {
            // The string set has no defined order, so it is sorted alphabetically first; for
            // {"c","a","d","b"} the result is [a, b, c].
            ArrayList<String> sorted = new ArrayList<>(legacySet);
            Collections.sort(sorted);
            for (int i = 0; i < sorted.size() && history.size() < 3; i++) {
                String value = sorted.get(i);
                if (!TextUtils.isEmpty(value) && !history.contains(value)) {
                    history.add(value);
                }
            }
        }
        return history;
    }

    /**
     * Toggles the full-screen overlay between VISIBLE and GONE; called with true before engine
     * init and before a preview render, and with false by stopPreview(true).
     */
    public final void setLoading(boolean show) {
        loadingOverlay.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    // The save button stays disabled while a save runs; the mix callback or an error enables it.
    public final void setSaving(boolean saving) {
        View saveButton = findViewById(R.id.btn_save);
        if (saveButton != null) saveButton.setEnabled(!saving);
    }

    /**
     * The icon follows isPreviewPlaying, so it shows stop while generating, while speaking
     * directly or while either player reports playing.
     */
    public final void updatePlayButton() {
        if (playFab == null) return;
        boolean playing = isPreviewPlaying();
        int iconRes = playing ? R.drawable.ic_stop : R.drawable.ic_play;
        playFab.setImageResource(iconRes);
    }

    public final void startPreview() {
        // Input is trimmed, so whitespace-only text counts as empty and shows the warning.
        String text = getInputText();
        if (TextUtils.isEmpty(text)) {
            showWarning(getString(R.string.tts_error_empty_text));
            return;
        }
        float pitch = pitchSlider.getValue();
        float rate  = rateSlider.getValue();

        // A delayed play from schedulePendingPlay is dropped so it cannot fire over the new
        // preview.
        if (pendingPlay != null) { mainHandler.removeCallbacks(pendingPlay); pendingPlay = null; }

        boolean hasBgmFile = bgmEnabledFlag && (bgmUri != null);
        boolean hasEffect  = (effectType != null && effectType != VoiceEffect.NONE);

        // With background music or an effect, render through the preview pipeline.
        if (hasBgmFile || hasEffect) {
            generateVoice(0, true);
            return;
        }

        // No effect and no BGM: speak directly through the TTS engine.
        requestCounter.incrementAndGet();
        stopPreview(true);
        previewing = true;
        // previewing is set before the engine call, so the icon switches to stop at once.
        ttsEngine.preview(text, pitch, rate, selectedVoice);
        updatePlayButton();
    }

    public final void showWarning(String message) {
        showDialog(new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.warning)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null), TextToSpeechActivity.class.getSimpleName());
    }

    /**
     * The flag only decides whether the loading overlay is hidden; in both cases the pending play
     * is removed, both flags are cleared, both players are released and the engine's utterance is
     * stopped under its lock.
     */
    public final void stopPreview(boolean clearPendingPlay) {
        if (pendingPlay != null) { mainHandler.removeCallbacks(pendingPlay); pendingPlay = null; }

        if (clearPendingPlay) {
            setLoading(false);
        }
        // Clearing generating here does not touch requestCounter, so a task that is already
        // running keeps its id.
        generating = false;
        previewing = false;
        releaseVoicePlayer();
        if (ttsEngine != null) {
            synchronized (ttsEngine.lock) {
                if (ttsEngine.tts != null) {
                    ttsEngine.tts.stop();
                }
            }
        }
        updatePlayButton();
    }

    /**
     * Errors from stop or release are swallowed so the field is always nulled; the BGM player is
     * released too, so one call tears down both players.
     */
    public final void releaseVoicePlayer() {
        if (voicePlayer != null) {
            try { if (voicePlayer.isPlaying()) voicePlayer.stop(); } catch (Exception ignore) {}
            try { voicePlayer.release(); } catch (Exception ignore) {}
            voicePlayer = null;
        }
        releaseBgmPlayer();
    }

    public final void releaseBgmPlayer() {
        if (bgmPlayer != null) {
            try { if (bgmPlayer.isPlaying()) bgmPlayer.stop(); } catch (Exception ignore) {}
            try { bgmPlayer.release(); } catch (Exception ignore) {}
            bgmPlayer = null;
        }
    }

    /**
     * Checks in order: the two flags, then the voice player, then the BGM player, returning at the
     * first true.
     */
    public final boolean isPreviewPlaying() {
        if (generating || previewing) return true;
        // A player whose state cannot be read counts as playing.
        boolean voicePlaying = false;
        if (voicePlayer != null) {
            // Starts at true so that an isPlaying call that throws leaves the player counted as
            // playing.
            voicePlaying = true;
            try { voicePlaying = voicePlayer.isPlaying(); } catch (Exception ignore) {}
        }
        if (voicePlaying) return true;
        boolean bgmPlaying = false;
        if (bgmPlayer != null) {
            bgmPlaying = true;
            try { bgmPlaying = bgmPlayer.isPlaying(); } catch (Exception ignore) {}
        }
        return bgmPlaying;
    }

    /**
     * Each value is clamped to 0..1 before use; for example 1.3 becomes 1.0 and -0.2 becomes 0.0.
     * The same value goes to both stereo channels, and a failed setVolume is logged while the
     * other player is still updated.
     */
    public final void setPreviewVolumes(float vVol, float bgmVol) {
        voiceVolume = vVol < 0f ? 0f : (vVol > 1f ? 1f : vVol);
        bgmVolume   = bgmVol < 0f ? 0f : (bgmVol > 1f ? 1f : bgmVol);

        if (voicePlayer != null) {
            try {
                voicePlayer.setVolume(voiceVolume, voiceVolume);
            } catch (Exception e) {
                Log.w("TextToSpeechActivity", "Failed to apply voice preview volume", e);
            }
        }
        if (bgmPlayer != null) {
            try {
                bgmPlayer.setVolume(bgmVolume, bgmVolume);
            } catch (Exception e) {
                Log.w("TextToSpeechActivity", "Failed to apply BGM preview volume", e);
            }
        }
    }

    public final void schedulePendingPlay() {
        // Runs only on the direct engine path: no effect, no BGM, a preview active and no voice
        // player.
        boolean noEffectActive = (effectType == null || effectType == VoiceEffect.NONE);
        boolean bgmRequested   = bgmEnabledFlag && bgmUri != null;

        if (!(noEffectActive && !bgmRequested)) return;
        if (!isPreviewPlaying()) return;
        if (voicePlayer != null) return;

        // Debounce: a newer call replaces the pending runnable, so after rapid calls only the last
        // one runs, 200 ms after it was posted.
        if (pendingPlay != null) { mainHandler.removeCallbacks(pendingPlay); pendingPlay = null; }
        pendingPlay = new TtsActionRunnable(this, 2);
        mainHandler.postDelayed(pendingPlay, 200L);
    }

    /**
     * Captures text, pitch, rate, voice, BGM uri and both volumes on the main thread, marks the
     * request as generating and submits a PreviewSynthesisTask to ttsExecutor. Empty text shows
     * the warning and submits nothing.
     */
    public final void generateVoice(int requestedMode, boolean forPreview) {
        String text = getInputText();
        if (TextUtils.isEmpty(text)) {
            showWarning(getString(R.string.tts_error_empty_text));
            return;
        }

        float pitch = pitchSlider.getValue();
        float rate  = rateSlider.getValue();
        Voice voice = selectedVoice;
        Uri bgmSourceUri = (bgmEnabledFlag && bgmUri != null) ? bgmUri : null;
        // Slider values are divided by 100 into linear gains; a slider at 80 gives 0.8.
        float vVolLinear = voiceVolumeSlider.getValue() / 100f;
        float bgmVolLinear = bgmVolumeSlider.getValue() / 100f;

        duckingSwitch.isChecked();

        // A preview first stops any current playback without touching the counter; a save bumps
        // the counter instead and leaves playback running.
        if (forPreview) {
            stopPreview(false);
        } else {
            requestCounter.incrementAndGet();
        }

        // reqId is read after any increment above, so a save gets the new value while a preview
        // reuses the current one.
        final int reqId = requestCounter.get();

        final VoiceEffect currentEffect = (effectType == null) ? VoiceEffect.NONE : effectType;

        // The id is stored before the flag, so a stale task that checks generatingRequestId finds
        // the new owner.
        generatingRequestId = reqId;
        generating = true;
        if (forPreview) {
            // The loading overlay is shown only for previews; a save does not show it.
            setLoading(true);
        }
        updatePlayButton();
        // Only one voice task is kept: the previous future is cancelled with interruption before
        // the new one is submitted.
        cancelVoiceTask();

        PreviewSynthesisTask voiceTask = new PreviewSynthesisTask(
                this,
                text,
                pitch,
                rate,
                voice,
                currentEffect,
                reqId,
                forPreview,
                bgmSourceUri,
                requestedMode,
                vVolLinear,
                bgmVolLinear
        );

        voiceFuture = ttsExecutor.submit(voiceTask);
    }

    /**
     * Copies the picked audio into the cache under a name derived from a hash of the uri string
     * and returns that file, or null on failure. A repeat call with the same uri returns the
     * remembered file if it still exists and is not empty.
     */
    public final File cacheBgm(Uri inputUri) {
        if (inputUri == null) return null;

        String keyUri = inputUri.toString();
        String key = (keyUri == null)
                ? "0"
                : sha256Hex(keyUri);

        synchronized (this) {
            if (key.equals(bgmKey) && bgmFile != null && bgmFile.exists() && bgmFile.length() > 0) {
                return bgmFile;
            }
        }

        File out = new File(getCacheDir(), "tts_preview_bgm_" + key);
        // An empty file counts as missing and is copied again, so a copy that produced no bytes is
        // retried on the next call.
        if (!out.exists() || out.length() <= 0) {
            try (InputStream in = getContentResolver().openInputStream(inputUri);
                 FileOutputStream fos = new FileOutputStream(out)) {
                if (in == null) {
                    Log.w("TextToSpeechActivity", "BGM InputStream is null for uri=" + inputUri);
                    return null;
                }
                // Streams the content in 8 KiB chunks; on any exception the partial file is
                // deleted and null is returned.
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    fos.write(buf, 0, n);
                }
                fos.flush();
            } catch (Exception e) {
                Log.e("TextToSpeechActivity", "Failed to cache BGM for preview", e);
                out.delete();
                return null;
            }
        }

        // Once the copy is done, the previous BGM file is deleted only if it is a different file
        // with a different key; the new file and key are then recorded together under the lock.
        synchronized (this) {
            if (bgmFile != null && bgmFile.exists() && !out.equals(bgmFile)) {
                if (bgmKey != null && !bgmKey.equals(key)) {
                    bgmFile.delete();
                }
            }
            bgmKey = key;
            bgmFile = out;
            return bgmFile;
        }
    }

    /**
     * Returns the cached effect WAV for this text and effect when it still holds more than the
     * 44-byte standard WAV header, meaning it has audio data. Otherwise it records and returns the
     * target path without creating the file.
     */
    public final File effectCacheFile(String text, VoiceEffect effect) {
        String effectKey = (effect == null) ? "NONE" : effect.name();
        // The in-memory key uses the raw text, while the file name uses a hash of the text plus
        // the effect name, e.g. tts_preview_effect_<16 hex>_ROBOT.wav; a null effect maps to NONE.
        String key = StringUtils.concat(text, "|", effectKey);
        synchronized (this) {
            if (key.equals(lastEffectKey) && effectFile != null && effectFile.exists() && effectFile.length() > 44) {
                return effectFile;
            }
        }
        File out = new File(getCacheDir(), "tts_preview_effect_" + sha256Hex(text) + "_" + effectKey + ".wav");
        synchronized (this) {
            lastEffectKey = key;
            effectFile = out;
        }
        return out;
    }

    /**
     * Returns the trimmed text, or an empty string when the field has no text.
     */
    public final String getInputText() {
        return textInput.getText() != null ? textInput.getText().toString().trim() : "";
    }

    /**
     * Cancels with interruption and clears the future under taskLock; calling it with no task in
     * flight does nothing.
     */
    public final void cancelVoiceTask() {
        synchronized (taskLock) {
            if (voiceFuture != null) {
                voiceFuture.cancel(true);
                voiceFuture = null;
            }
        }
    }

    public final void cancelBgmTask() {
        synchronized (taskLock) {
            if (bgmFuture != null) {
                bgmFuture.cancel(true);
                bgmFuture = null;
            }
        }
    }

    /**
     * The effect is read when the task is submitted, and any previous BGM task is cancelled first,
     * so only the latest SaveSynthesisTask is tracked in bgmFuture.
     */
    public final void startBgmPreview(String text, float speed, float pitch,
                                 float vVolLinear, float bgmVolLinear, boolean useDucking, String displayName) {
        VoiceEffect currentEffect = effectType;
        cancelBgmTask();
        bgmFuture = previewExecutor.submit(new SaveSynthesisTask(this, text, speed, pitch, currentEffect,
                vVolLinear, bgmVolLinear, useDucking, displayName));
    }

    // Hex of the first 8 bytes of the SHA-256 digest; falls back to hashCode.
    private static String sha256Hex(String input) {
        // Null input maps to "0"; the fallback to hashCode can produce a negative decimal such as
        // "-12345" rather than hex.
        if (input == null) return "0";
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] digest = md.digest(input.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(16);
            // Only the first 8 of the 32 digest bytes are kept, giving a 16-character lowercase
            // hex string; each byte is zero-padded to two digits.
            int n = Math.min(8, digest.length);
            for (int i = 0; i < n; i++) {
                sb.append(String.format(Locale.US, "%02x", digest[i]));
            }
            return sb.toString();
        } catch (Exception ignored) {
            return String.valueOf(input.hashCode());
        }
    }
}
