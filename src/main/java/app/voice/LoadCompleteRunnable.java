/*
 * Runs on the UI thread once loading ends. On failure or a null result, it shows an error toast
 * and closes the activity. Otherwise it installs the audio, enables the controls, sizes the seek
 * bar to the duration and either resumes playback or refreshes the play button.
 */
package app.voice;

import android.view.View;
import android.widget.Toast;

import com.zalledex.ringtone.R;
import com.zalledex.ringtone.voicechanger.VoiceChangerPlayerActivity;

public final class LoadCompleteRunnable implements Runnable {
	public final VoiceChangerPlayerActivity activity;
	public final boolean loaded;
	public final AudioInfo audio;

	public LoadCompleteRunnable(VoiceChangerPlayerActivity activity, boolean loaded, AudioInfo audio) {
		this.activity = activity;
		this.loaded = loaded;
		this.audio = audio;
	}

	@Override
	public final void run() {
		VoiceChangerPlayerActivity activity = this.activity;
		activity.loadingView.setVisibility(View.GONE);
		if (!loaded || audio == null) {
			Toast.makeText(activity, R.string.voice_effect_error, Toast.LENGTH_SHORT).show();
			activity.finish();
			return;
		}
		activity.audio = audio;
		if (audio.isStereo) {
			// This toast is tied to audio.isStereo being set.
			Toast.makeText(activity, "Audio too long, loaded first part only", Toast.LENGTH_LONG).show();
		}
		activity.titleView.setText(activity.title);
		activity.playButton.setEnabled(true);
		activity.saveButton.setEnabled(true);
		// The seek bar works in milliseconds. For example, 5,250,000 us becomes 5250.
		int durationMs = (int) (activity.audio.durationUs / 1000);
		activity.seekBar.setMax(durationMs);
		// A position kept from before the load is clamped to the new duration.
		if (activity.positionMs > durationMs) {
			activity.positionMs = durationMs;
		}
		activity.seekBar.setProgress(activity.positionMs);
		activity.updateCurrentTime(activity.positionMs);
		activity.durationView.setText(VoiceChangerPlayerActivity.formatTime(durationMs));
		activity.updateProgress(activity.positionMs, durationMs);
		// If playback was requested before loading finished, it starts now from the clamped
		// position.
		if (activity.playing) {
			activity.startPlayback(activity.positionMs);
		} else {
			activity.updatePlayButton();
		}
	}
}
