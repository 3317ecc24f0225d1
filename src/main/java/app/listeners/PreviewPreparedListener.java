/*
 * Runs when a preview MediaPlayer finishes preparing and moves it to its start offset before
 * handing control to a shared PreviewStartTask. Mode 0 is the voice track and also marks the
 * activity as previewing; any other mode is the background track. Both record the duration in
 * durations[0], apply the activity's volumes and set prepared[0] under the shared lock. They then
 * either seek and let a SeekCompleteListener finish, or set seekDone[0] and run the task at once.
 * The one-element arrays carry these results back to whoever created the listener.
 */
package app.listeners;

import android.media.MediaPlayer;

import com.zalledex.ringtone.tts.TextToSpeechActivity;

public final class PreviewPreparedListener implements MediaPlayer.OnPreparedListener {
    public final int mode;
    public final TextToSpeechActivity activity;
    /**
     * One-element array that receives the prepared player's duration in milliseconds, or 0 when
     * reading it throws.
     */
    public final int[] durations;
    public final Object lock;
    public final boolean[] prepared;
    /**
     * Requested start offset in milliseconds; a negative value is treated as 0.
     */
    public final int seekPosition;
    public final boolean[] seekDone;
    public final PreviewStartTask callback;

    public PreviewPreparedListener(TextToSpeechActivity textToSpeechActivity, int[] durations, Object lock, boolean[] prepared, int seekPosition, boolean[] seekDone, PreviewStartTask previewStartTask, int mode) {
        this.mode = mode;
        this.activity = textToSpeechActivity;
        this.durations = durations;
        this.lock = lock;
        this.prepared = prepared;
        this.seekPosition = seekPosition;
        this.seekDone = seekDone;
        this.callback = previewStartTask;
    }

    @Override // android.media.MediaPlayer.OnPreparedListener
    public final void onPrepared(MediaPlayer mediaPlayer) {
        switch (this.mode) {
            case 0:
                startVoicePreview(mediaPlayer);
                return;
            default:
                TextToSpeechActivity textToSpeechActivity = this.activity;
                int[] durations = this.durations;
                Object lock = this.lock;
                boolean[] prepared = this.prepared;
                int seekPosition = this.seekPosition;
                boolean[] seekDone = this.seekDone;
                PreviewStartTask previewStartTask = this.callback;
                try {
                    // If getDuration throws, 0 is stored, which disables wrapping and the
                    // past-the-end check below.
                    durations[0] = mediaPlayer.getDuration();
                } catch (Exception unused) {
                    durations[0] = 0;
                }
                textToSpeechActivity.setPreviewVolumes(textToSpeechActivity.voiceVolume, textToSpeechActivity.bgmVolume);
                synchronized (lock) {
                    // prepared[0] is set before any seek starts, so it is already true by the time
                    // seekDone[0] becomes true.
                    prepared[0] = true;
                }
                int max = Math.max(seekPosition, 0);
                int duration = durations[0];
                // The background track loops, so the start offset is wrapped into its length
                int offset = duration > 0 ? max % Math.max(1, duration) : 0;
                if (offset > 0) {
                    mediaPlayer.setOnSeekCompleteListener(new SeekCompleteListener(lock, seekDone, previewStartTask, 1));
                    try {
                        mediaPlayer.seekTo(offset);
                    } catch (Exception e) {
                        android.util.Log.e("TextToSpeechActivity", "BGM preview seek failed", e);
                        synchronized (lock) {
                            seekDone[0] = true;
                        }
                        // A failed seek still runs the task from the player's current position, so
                        // the preview does not stall waiting for a seek callback.
                        previewStartTask.run();
                    }
                } else {
                    synchronized (lock) {
                        seekDone[0] = true;
                    }
                    previewStartTask.run();
                }
                return;
        }
    }

    /**
     * Handles the voice track: like the background path, but it marks the activity as previewing
     * first and never wraps the offset.
     */
    private final void startVoicePreview(MediaPlayer mediaPlayer) {
        TextToSpeechActivity textToSpeechActivity = this.activity;
        int[] durations = this.durations;
        Object lock = this.lock;
        boolean[] prepared = this.prepared;
        int seekPosition = this.seekPosition;
        boolean[] seekDone = this.seekDone;
        PreviewStartTask previewStartTask = this.callback;
        // The play button is refreshed here, before the seek and before the task runs.
        textToSpeechActivity.previewing = true;
        textToSpeechActivity.updatePlayButton();
        try {
            durations[0] = mediaPlayer.getDuration();
        } catch (Exception unused) {
            durations[0] = 0;
        }
        textToSpeechActivity.setPreviewVolumes(textToSpeechActivity.voiceVolume, textToSpeechActivity.bgmVolume);
        synchronized (lock) {
            prepared[0] = true;
        }
        int max = Math.max(seekPosition, 0);
        int duration = durations[0];
        // An offset past the end of the voice track starts it from the beginning
        if (duration > 0 && max >= duration) {
            max = 0;
        }
        if (max > 0) {
            mediaPlayer.setOnSeekCompleteListener(new SeekCompleteListener(lock, seekDone, previewStartTask, 0));
            try {
                mediaPlayer.seekTo(max);
            } catch (Exception e) {
                android.util.Log.e("TextToSpeechActivity", "Voice preview seek failed", e);
                synchronized (lock) {
                    seekDone[0] = true;
                }
                previewStartTask.run();
            }
        } else {
            synchronized (lock) {
                seekDone[0] = true;
            }
            previewStartTask.run();
        }
    }
}
