/*
 * Seek bar listener shared by the player (kind 0) and preview (other kinds) activities. While
 * dragging, it only updates the time label; the actual seek happens when the drag ends. The player
 * seeks by fraction of its duration, while the preview seeks its MediaPlayer in milliseconds once
 * prepared.
 */
package app.voice;

import android.widget.SeekBar;

import app.ads.BaseActivity;

import com.zalledex.ringtone.voicechanger.VoiceChangerPlayerActivity;
import com.zalledex.ringtone.voicechanger.VoiceChangerPreviewActivity;

public final class SeekListener implements SeekBar.OnSeekBarChangeListener {
	public final int kind;
	public final BaseActivity owner;

	public SeekListener(BaseActivity owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		int kind = this.kind;
		BaseActivity owner = this.owner;
		switch (kind) {

			case 0: {
				// Only user drags update the label. Programmatic setProgress calls from playback
				// updates are ignored.
				if (fromUser) {
					VoiceChangerPlayerActivity activity = (VoiceChangerPlayerActivity) owner;
					activity.updateCurrentTime(progress);
					return;
				}
				return;
			}

			default: {
				if (fromUser) {
					VoiceChangerPreviewActivity activity = (VoiceChangerPreviewActivity) owner;
					if (activity.isPrepared && activity.mediaPlayer != null) {
						activity.positionText.setText(VoiceChangerPreviewActivity.formatTime(progress));
						return;
					}
					return;
				}
				return;
			}
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		switch (kind) {

			case 0: {
				int progress = seekBar.getProgress();
				VoiceChangerPlayerActivity activity = (VoiceChangerPlayerActivity) owner;
				// The position is stored even without a player, so the next startPlayback begins
				// there.
				activity.positionMs = progress;
				if (activity.player != null) {
					int durationMs = activity.player.getDurationMs();
					// A zero duration skips the seek to avoid dividing by zero. Otherwise, for
					// example, progress 3000 of 12000 ms seeks to 0.25.
					if (durationMs > 0) {
						activity.player.seekTo(((double) progress) / ((double) durationMs));
					}
					activity.updateCurrentTime(progress);
					activity.updateProgress(progress, seekBar.getMax());
					return;
				}
				return;
			}

			default: {
				VoiceChangerPreviewActivity activity = (VoiceChangerPreviewActivity) owner;
				// Seeking an unprepared MediaPlayer is skipped.
				if (activity.isPrepared && activity.mediaPlayer != null) {
					activity.mediaPlayer.seekTo(seekBar.getProgress());
					return;
				}
				return;
			}
		}
	}
}
