/*
 * Completes setup of the preview screen once its MediaPlayer has prepared. It marks the player as
 * usable, which PreviewClickListener checks before play or pause. It also sizes the seek bar and
 * duration label from the media length.
 */
package app.voice;

import android.media.MediaPlayer;

import com.zalledex.ringtone.voicechanger.VoiceChangerPreviewActivity;

public final class PreviewPreparedListener implements MediaPlayer.OnPreparedListener {
    public final VoiceChangerPreviewActivity preview;

    public PreviewPreparedListener(VoiceChangerPreviewActivity voiceChangerPreviewActivity) {
        this.preview = voiceChangerPreviewActivity;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        VoiceChangerPreviewActivity voiceChangerPreviewActivity = this.preview;
        // Preparing finishes asynchronously, so by then the screen may already be closing and its
        // views must not be touched.
        if (voiceChangerPreviewActivity.isFinishing()) {
            return;
        }
        voiceChangerPreviewActivity.isPrepared = true;
        voiceChangerPreviewActivity.durationMs = mediaPlayer.getDuration();
        voiceChangerPreviewActivity.seekBar.setEnabled(true);
        // The seek bar range is set in milliseconds, so seek bar progress maps directly to a
        // MediaPlayer position.
        voiceChangerPreviewActivity.seekBar.setMax(voiceChangerPreviewActivity.durationMs);
        voiceChangerPreviewActivity.durationText.setText(VoiceChangerPreviewActivity.formatTime(voiceChangerPreviewActivity.durationMs));
        voiceChangerPreviewActivity.updateProgress();
    }
}
