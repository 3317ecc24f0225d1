/*
 * Handles MediaPlayer completion for several screens, the mode choosing what the target is cast to
 * and how it resets: 0 releases the text-to-speech voice player and clears its previewing flag, 1
 * and 2 forward to onPlaybackComplete, 3 rewinds the voice-changer preview's seek bar and time
 * label, and any other mode marks the recording screen as stopped. The mode must match the
 * target's runtime type, or the cast throws ClassCastException.
 */
package app.listeners;

import android.media.MediaPlayer;
import android.util.Log;

import app.systemsound.SystemSoundViewModel;
import com.zalledex.ringtone.tts.TextToSpeechActivity;
import com.zalledex.ringtone.ui.contact.RingtonePickerActivity;
import com.zalledex.ringtone.voicechanger.VoiceChangerPreviewActivity;
import com.zalledex.ringtone.voicechanger.VoiceChangerRecordActivity;

public final class CompletionListener implements MediaPlayer.OnCompletionListener {
    public final int mode;
    /**
     * Left untyped so one class serves all five cases; the case chosen by mode decides the cast.
     */
    public final Object target;

    public CompletionListener(Object obj, int i) {
        this.mode = i;
        this.target = obj;
    }

    @Override // android.media.MediaPlayer.OnCompletionListener
    public final void onCompletion(MediaPlayer mediaPlayer) {
        switch (this.mode) {
            case 0:
                TextToSpeechActivity textToSpeechActivity = (TextToSpeechActivity) this.target;
                textToSpeechActivity.releaseVoicePlayer();
                // Cleared after the release and before the refresh, so the button redraws in its
                // stopped state.
                textToSpeechActivity.previewing = false;
                textToSpeechActivity.updatePlayButton();
                return;
            case 1:
                ((RingtonePickerActivity) this.target).onPlaybackComplete();
                return;
            case 2:
                ((SystemSoundViewModel) this.target).onPlaybackComplete();
                return;
            case 3:
                VoiceChangerPreviewActivity voiceChangerPreviewActivity = (VoiceChangerPreviewActivity) this.target;
                voiceChangerPreviewActivity.isPlaying = false;
                voiceChangerPreviewActivity.updatePlayButton();
                voiceChangerPreviewActivity.stopProgressUpdates();
                // Both the seek bar and the time label return to zero, so the next play reads as
                // starting from the top.
                voiceChangerPreviewActivity.seekBar.setProgress(0);
                voiceChangerPreviewActivity.positionText.setText(VoiceChangerPreviewActivity.formatTime(0));
                return;
            default:
                VoiceChangerRecordActivity voiceChangerRecordActivity = (VoiceChangerRecordActivity) this.target;
                Log.d("VoiceChangerRecord", "Playback completed");
                voiceChangerRecordActivity.isPlaying = false;
                // Only the flag and the state refresh change here; the player itself is left to
                // updatePlaybackState.
                voiceChangerRecordActivity.updatePlaybackState();
                return;
        }
    }
}
