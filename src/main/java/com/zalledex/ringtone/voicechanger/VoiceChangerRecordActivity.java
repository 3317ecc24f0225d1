/*
 * Records a voice take for the voice changer: the record button (RecordClickListener 0) asks the
 * permissions through a PermissionGate and then CallbackAdapter starts a MediaRecorder (AAC in
 * cacheDir/Record_*.m4a); a timer shows the time. The take can be played (1), taken on to the
 * effect player (2) or discarded (3). While recording, VoiceChangerRecordingService keeps the
 * microphone in the foreground.
 */
package com.zalledex.ringtone.voicechanger;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;
import com.zalledex.ringtone.R;

import java.io.File;
import java.util.Locale;

import app.ads.BaseActivity;
import app.contacts.ringtone.ActionClickListener;
import app.picker.CallbackAdapter;
import app.recording.PermissionGate;
import app.voice.RecordClickListener;
import app.voice.RecordStateRunnable;

public class VoiceChangerRecordActivity extends BaseActivity {
    /**
     * hasRecording marks a finished take, and isRecording a running recorder; together with
     * recordedFile they decide which controls are enabled.
     */
    public boolean isRecording;
    public boolean isPaused;
    public boolean hasRecording;
    public boolean isPlaying;
    public MediaRecorder recorder;
    /**
     * Wall-clock start time from System.currentTimeMillis, which the timer tick subtracts from the
     * current time.
     */
    public long recordStartTime;
    public File recordedFile;
    public PermissionGate permissionGate;
    public MediaPlayer player;
    public TextView timerText;
    public TextView statusText;
    public ImageButton recordButton;
    public ImageButton playButton;
    public View continueButton;
    public View discardButton;
    public ViewGroup adContainer;
    public AdView adView;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The tick reschedules itself every 500 ms only while isRecording holds, so clearing the flag
     * ends the loop at its next run. Example: a start at 1000 and now at 66400 give 65400 ms,
     * shown as "01:05".
     */
    private final Runnable timerTick = new Runnable() {
        @Override
        public void run() {
            if (isRecording) {
                long elapsed = System.currentTimeMillis() - recordStartTime;
                timerText.setText(formatTime(elapsed));
                handler.postDelayed(this, 500L);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_changer_record);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setupAppBar(toolbar, (AppBarLayout) findViewById(R.id.app_bar));
        timerText = findViewById(R.id.tv_timer);
        statusText = findViewById(R.id.tv_status);
        recordButton = findViewById(R.id.btn_record);
        playButton = findViewById(R.id.btn_play);
        continueButton = findViewById(R.id.btn_continue);
        discardButton = findViewById(R.id.btn_discard);
        adContainer = findViewById(R.id.ad_container);
        permissionGate = new PermissionGate(this, new CallbackAdapter(this, 1));
        recordButton.setOnClickListener(new RecordClickListener(this, 0));
        playButton.setOnClickListener(new RecordClickListener(this, 1));
        continueButton.setOnClickListener(new RecordClickListener(this, 2));
        discardButton.setOnClickListener(new RecordClickListener(this, 3));
        // With no take yet, updateControls leaves play, continue and discard disabled.
        timerText.setText("00:00");
        updateRecordButton();
        updateControls();
        if (adContainer != null) {
            adContainer.post(new RecordStateRunnable(this, 2));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only playback stops here; the recorder is left running while the screen is away.
        stopPlayback();
    }

    @Override
    protected void onDestroy() {
        // The tick is removed first so it cannot touch views during teardown. MediaRecorder.stop
        // throws a RuntimeException when no valid data was captured; it is ignored so that the
        // release still happens.
        handler.removeCallbacks(timerTick);
        if (isRecording && recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException ignored) {
            }
        }
        releaseRecorder();
        releasePlayer();
        // A take that was not taken on to the effects is not kept.
        if (recordedFile != null && isFinishing()) {
            // This only happens when finishing; a destroy followed by recreation keeps the file.
            recordedFile.delete();
        }
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    // The names CallbackAdapter (Kotlin) reads and writes as properties.
    public File getRecordingFile() {
        return recordedFile;
    }

    public void setRecordingFile(File file) {
        recordedFile = file;
    }

    public MediaRecorder getMediaRecorder() {
        return recorder;
    }

    public void setMediaRecorder(MediaRecorder mediaRecorder) {
        recorder = mediaRecorder;
    }

    public long getRecordingStartTime() {
        return recordStartTime;
    }

    public void setRecordingStartTime(long time) {
        recordStartTime = time;
    }

    /**
     * Same clamping and truncation as elsewhere. Example: 599999 ms is 599 s, shown as "09:59".
     */
    public static String formatTime(long ms) {
        long totalSeconds = Math.max(0, ms) / 1000;
        return String.format(Locale.US, "%02d:%02d", totalSeconds / 60, totalSeconds % 60);
    }

    /**
     * Removing any pending tick first keeps a single loop running. The posted tick runs later on
     * the main looper and stops at once unless isRecording is true by then.
     */
    public void startTimer() {
        handler.removeCallbacks(timerTick);
        timerText.setText("00:00");
        handler.post(timerTick);
    }

    public void stopTimer() {
        handler.removeCallbacks(timerTick);
    }

    public void updateRecordButton() {
        recordButton.setImageResource(isRecording ? R.drawable.ic_voice_stop : R.drawable.ic_voice_record);
        // The status text shows recording first, then ready if a take exists, otherwise the hint.
        statusText.setText(isRecording ? R.string.voice_changer_record_recording : (hasRecording ? R.string.voice_changer_record_ready : R.string.voice_changer_record_hint));
    }

    /** Play, continue and discard need a finished take and no recording in progress. */
    public void updateControls() {
        boolean ready = hasRecording && !isRecording && recordedFile != null;
        playButton.setEnabled(ready);
        continueButton.setEnabled(ready);
        discardButton.setEnabled(ready);
        updatePlayButton();
    }

    public void updatePlayButton() {
        playButton.setImageResource(isPlaying ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    /**
     * This drops the player and refreshes the buttons from the current flags.
     */
    public void updatePlaybackState() {
        releasePlayer();
        updateControls();
    }

    /** The recorder runs: the foreground service keeps the microphone while the screen is away. */
    public void showRecordingState() {
        // Playback is stopped so it cannot overlap the recording, and the previous take no longer
        // counts as finished.
        stopPlayback();
        hasRecording = false;
        try {
            Intent service = new Intent(this, VoiceChangerRecordingService.class);
            // On API 26 and above a background-capable start needs startForegroundService. If the
            // start throws, the recording goes on without the service.
            if (Build.VERSION.SDK_INT >= 26) {
                ContextCompat.startForegroundService(this, service);
            } else {
                startService(service);
            }
        } catch (RuntimeException e) {
            Log.w("VoiceChangerRecord", "Foreground service not started", e);
        }
        isRecording = true;
        updateRecordButton();
    }

    public void showError(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    /** The microphone permission is missing: a dialog leads to this app's settings. */
    public void showPermissionRequired() {
        showDialog(createDialogBuilder()
                .setTitle(R.string.permission_required)
                .setMessage(R.string.permission_record_message)
                .setPositiveButton(R.string.btn_go_to_settings, new ActionClickListener(this, 5))
                .setNegativeButton(R.string.btn_cancel, null), "VoiceChangerRecord");
    }

    /**
     * releaseRecorder also ends the timer and stops the service. The partial file is deleted and
     * the reference cleared, so updateControls disables the take controls.
     */
    public void onRecordingFailed() {
        releaseRecorder();
        stopTimer();
        isRecording = false;
        if (recordedFile != null) {
            recordedFile.delete();
            recordedFile = null;
        }
        hasRecording = false;
        timerText.setText("00:00");
        updateRecordButton();
        updateControls();
    }

    public void releaseRecorder() {
        if (recorder != null) {
            try {
                // reset before release, inside one catch; the field is cleared even when either
                // call fails.
                recorder.reset();
                recorder.release();
            } catch (RuntimeException e) {
                Log.w("VoiceChangerRecord", "Recorder release failed", e);
            }
            recorder = null;
        }
        // Also a recorder error or auto-stop ends the recording state.
        if (isRecording) {
            isRecording = false;
            stopTimer();
        }
        // This runs on every call, even when the service was never started.
        stopService(new Intent(this, VoiceChangerRecordingService.class));
    }

    public void releasePlayer() {
        if (player != null) {
            try {
                player.release();
            } catch (RuntimeException ignored) {
            }
            player = null;
        }
    }

    public void stopPlayback() {
        // stop is only tried while playing, but the player is always released, so the next play
        // has to build a new one.
        if (player != null && isPlaying) {
            try {
                player.stop();
            } catch (IllegalStateException ignored) {
            }
        }
        isPlaying = false;
        releasePlayer();
        updateControls();
    }
}
