/*
 * Shows a saved voice-changer result: plays it with a MediaPlayer (seek bar and time labels
 * follow it) and offers delete, close, set as ringtone or notification sound, assign to a
 * contact, open in the editor and share (PreviewClickListener 0..7). The intent carries the
 * output uri as data, and the extras title and file_path (the saved file's path).
 */
package com.zalledex.ringtone.voicechanger;

import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;
import com.zalledex.ringtone.R;

import java.io.File;
import java.util.Locale;

import app.ads.BaseActivity;
import app.dispatch.ScreenTaskRunnable;
import app.listeners.CompletionListener;
import app.permission.PermissionHelper;
import app.permission.PermissionType;
import app.voice.PlayerErrorListener;
import app.voice.PreviewClickListener;
import app.voice.PreviewPreparedListener;
import app.voice.SeekListener;

public class VoiceChangerPreviewActivity extends BaseActivity {
    /**
     * The output uri is played when there is no readable file path, becomes the new default sound
     * and is deleted through the content resolver; when it is null, preparePlayer and setSound
     * return without doing anything.
     */
    public Uri outputUri;
    public String filePath;
    public String title;
    public MediaPlayer mediaPlayer;
    /**
     * isPrepared gates updateProgress, and releaseResources clears both flags; stopPlayback clears
     * isPlaying even when no pause was attempted.
     */
    public boolean isPrepared;
    public boolean isPlaying;
    public int durationMs;
    public SeekBar seekBar;
    public TextView durationText;
    public TextView positionText;
    public ImageButton playButton;
    /**
     * The handler is bound to the main looper, so posted progress ticks may touch the views;
     * stopProgressUpdates removes the pending tick from this handler.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A null progressRunnable means no tick is scheduled; stopProgressUpdates removes it and then
     * sets it back to null.
     */
    public Runnable progressRunnable;
    public ViewGroup adContainer;
    public AdView adView;
    public PermissionHelper permissionHelper;
    /** The RingtoneManager type waiting for the write-settings grant, or -1. */
    public int pendingSoundType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_changer_preview);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setupAppBar(toolbar, (AppBarLayout) findViewById(R.id.app_bar));
        Intent intent = getIntent();
        // The data uri may be absent; then no player is built, and the sound and delete actions
        // only handle the file path.
        outputUri = intent.getData();
        filePath = intent.getStringExtra("file_path");
        title = intent.getStringExtra("title");
        TextView titleView = findViewById(R.id.tv_title);
        titleView.setText(title);
        seekBar = findViewById(R.id.seek_bar);
        positionText = findViewById(R.id.tv_current_time);
        durationText = findViewById(R.id.tv_duration);
        playButton = findViewById(R.id.btn_play);
        adContainer = findViewById(R.id.ad_container);
        seekBar.setEnabled(false);
        seekBar.setOnSeekBarChangeListener(new SeekListener(this, 1));
        findViewById(R.id.btn_delete).setOnClickListener(new PreviewClickListener(this, 0));
        findViewById(R.id.btn_close).setOnClickListener(new PreviewClickListener(this, 1));
        playButton.setOnClickListener(new PreviewClickListener(this, 2));
        findViewById(R.id.btn_ringtone).setOnClickListener(new PreviewClickListener(this, 3));
        findViewById(R.id.btn_notification).setOnClickListener(new PreviewClickListener(this, 4));
        findViewById(R.id.btn_contact).setOnClickListener(new PreviewClickListener(this, 5));
        findViewById(R.id.btn_edit).setOnClickListener(new PreviewClickListener(this, 6));
        findViewById(R.id.btn_share).setOnClickListener(new PreviewClickListener(this, 7));
        // The callback reads and clears pendingSoundType before acting, so a later result with no
        // new request does nothing. Example: a ringtone tap without the grant stores
        // TYPE_RINGTONE; a grant then calls applySound with it, while a denial just drops it.
        permissionHelper = new PermissionHelper(this, (type, granted) -> {
            int soundType = pendingSoundType;
            pendingSoundType = -1;
            if (granted && soundType != -1) {
                applySound(soundType);
            }
        });
        // No player exists yet when updatePlayButton runs, and isPlaying is still false, so the
        // play icon shows.
        preparePlayer();
        updatePlayButton();
        if (adContainer != null) {
            adContainer.post(new ScreenTaskRunnable(this, 22));
        }
    }

    /**
     * An existing file at filePath is preferred over the uri. prepareAsync returns at once and
     * readiness is reported through the prepared listener. If any setup step throws, a partly
     * set-up player stays in the field until releaseResources frees it in onDestroy.
     */
    private void preparePlayer() {
        if (outputUri == null) {
            return;
        }
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build());
            if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                mediaPlayer.setDataSource(filePath);
            } else {
                mediaPlayer.setDataSource(this, outputUri);
            }
            mediaPlayer.setOnPreparedListener(new PreviewPreparedListener(this));
            mediaPlayer.setOnCompletionListener(new CompletionListener(this, 3));
            mediaPlayer.setOnErrorListener(new PlayerErrorListener());
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e("VoiceChangerPreview", "Unable to prepare preview", e);
            Toast.makeText(this, R.string.voice_effect_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen only pauses; the player and its position survive until onDestroy
        // releases them.
        stopPlayback();
    }

    @Override
    protected void onDestroy() {
        releaseResources(this);
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Negative input clamps to zero and partial seconds are dropped, and minutes are not wrapped.
     * Examples: 125999 ms gives 125 s, which shows "02:05", and 3600000 ms shows "60:00".
     * Locale.US keeps the digits ASCII.
     */
    public static String formatTime(int ms) {
        int totalSeconds = Math.max(0, ms) / 1000;
        return String.format(Locale.US, "%02d:%02d", totalSeconds / 60, totalSeconds % 60);
    }

    /** Stops the ticker and frees the MediaPlayer. */
    public static void releaseResources(VoiceChangerPreviewActivity preview) {
        preview.stopProgressUpdates();
        if (preview.mediaPlayer != null) {
            try {
                // A failing release is ignored, and the field is cleared anyway, so no later call
                // reaches a released player.
                preview.mediaPlayer.release();
            } catch (Exception ignored) {
            }
            preview.mediaPlayer = null;
        }
        // With isPrepared false, updateProgress ignores the player from here on.
        preview.isPrepared = false;
        preview.isPlaying = false;
    }

    /** Pauses playback if it runs (the position is kept). */
    public void stopPlayback() {
        if (isPlaying && mediaPlayer != null) {
            try {
                mediaPlayer.pause();
            } catch (IllegalStateException e) {
                Log.w("VoiceChangerPreview", "Pause failed", e);
            }
        }
        // The flag is cleared even when pause failed or was skipped, so the button always ends on
        // the play icon.
        isPlaying = false;
        stopProgressUpdates();
        updatePlayButton();
    }

    public void updatePlayButton() {
        if (playButton != null) {
            playButton.setImageResource(isPlaying ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        }
    }

    /**
     * The position in milliseconds goes straight into the seek bar, so its max must use the same
     * unit. Before preparation or after release, nothing changes.
     */
    public void updateProgress() {
        if (mediaPlayer != null && isPrepared) {
            int position = mediaPlayer.getCurrentPosition();
            seekBar.setProgress(position);
            positionText.setText(formatTime(position));
        }
    }

    public void stopProgressUpdates() {
        if (progressRunnable != null) {
            handler.removeCallbacks(progressRunnable);
            progressRunnable = null;
        }
    }

    public void setAsRingtone() {
        setSound(RingtoneManager.TYPE_RINGTONE);
    }

    public void setAsNotification() {
        setSound(RingtoneManager.TYPE_NOTIFICATION);
    }

    /** Changing a default sound needs the write-settings grant; it is asked for first. */
    private void setSound(int type) {
        // Without a uri there is nothing to set, and no message is shown.
        if (outputUri == null) {
            return;
        }
        // The type is remembered across the permission round trip. Only the latest tap is kept:
        // ringtone and then notification before the result leaves just the notification type.
        if (!Settings.System.canWrite(this)) {
            pendingSoundType = type;
            permissionHelper.requestPermission(PermissionType.WRITE_SETTINGS);
            return;
        }
        applySound(type);
    }

    /**
     * Any type other than TYPE_RINGTONE gets the notification success text. Any exception from the
     * settings write is logged and shown as the generic error.
     */
    private void applySound(int type) {
        try {
            RingtoneManager.setActualDefaultRingtoneUri(this, type, outputUri);
            Toast.makeText(this, type == RingtoneManager.TYPE_RINGTONE ? R.string.set_ringtone_successful : R.string.set_notification_successful, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e("VoiceChangerPreview", "Unable to set the sound", e);
            Toast.makeText(this, R.string.voice_effect_error, Toast.LENGTH_SHORT).show();
        }
    }

    /** The delete dialog was confirmed: the output and its MediaStore row go, and the screen closes. */
    public void onDialogConfirmed() {
        // The player is released before the file goes, so it no longer reads the file being
        // deleted.
        releaseResources(this);
        boolean deleted = false;
        try {
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                deleted = file.delete();
            }
            if (outputUri != null && "content".equals(outputUri.getScheme())) {
                // The resolver delete comes first in the expression, so it always runs. Example:
                // file.delete() returns false but one row is removed, which gives true. An
                // exception from the file step skips this step.
                deleted = getContentResolver().delete(outputUri, null, null) > 0 || deleted;
            }
        } catch (Exception e) {
            Log.e("VoiceChangerPreview", "Unable to delete " + outputUri, e);
        }
        if (deleted) {
            Toast.makeText(this, R.string.voice_changer_preview_delete_success, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.voice_effect_error, Toast.LENGTH_SHORT).show();
        }
        // Clearing the uri makes a late sound or permission callback do nothing. The screen closes
        // whether or not deletion worked.
        outputUri = null;
        finish();
    }
}
