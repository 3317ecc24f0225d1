/*
 * Click handler for two buttons of the voice changer player, chosen by kind. Kind 0 toggles
 * playback: it pauses and records the current position, or restarts from the recorded position.
 * Any other kind opens a save dialog prefilled with a suggested file name. Confirming the dialog
 * hands the edited text and the suggestion to a DialogClickListener of kind 3.
 */
package app.voice;

import android.media.AudioTrack;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.listeners.DialogClickListener;
import app.strings.StringUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.zalledex.ringtone.R;
import com.zalledex.ringtone.voicechanger.VoiceChangerPlayerActivity;

public final class ButtonClickListener implements View.OnClickListener {
	public final int kind;
	public final VoiceChangerPlayerActivity activity;

	public ButtonClickListener(VoiceChangerPlayerActivity activity, int kind) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		switch (kind) {

			case 0: {
				VoiceChangerPlayerActivity activity = this.activity;
				if (activity.playing) {
					if (activity.player != null) {
						// The position is snapshotted before pausing so the seek bar, time label
						// and a later restart all use the same point.
						activity.positionMs = activity.player.getPositionMs();
						int durationMs = activity.player.getDurationMs();
						activity.updateProgress(activity.positionMs, durationMs);
						activity.player.paused = true;
						// pause is called only while the track reports PLAYSTATE_PLAYING. The
						// paused flag is still set either way.
						if (activity.player.audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
							activity.player.audioTrack.pause();
						}
						activity.seekBar.setProgress(activity.positionMs);
						activity.updateCurrentTime(activity.positionMs);
					}
					activity.playing = false;
					activity.updatePlayButton();
					activity.onPlaybackPaused();
					return;
				}
				// Restarts from the stored position, clamped so a negative value starts at 0.
				activity.startPlayback(Math.max(0, activity.positionMs));
				return;
			}

			default: {
				VoiceChangerPlayerActivity activity = this.activity;
				// Nothing can be saved before audio has loaded, so the click is ignored.
				if (activity.audio == null) {
					return;
				}
				activity.storeSelection(activity.currentSelection);
				activity.storeState(activity.currentState);
				String outputName = !TextUtils.isEmpty(activity.title) ? activity.title : activity.getString(R.string.voice_changer_default_output_name);
				String labelName = activity.getEffectLabel(activity.selectedEffect);
				// The effect label is prefixed unless the effect is NONE, the label is empty, or
				// the name already equals it ignoring case. For example, title "Hello" with label
				// "Robot" becomes "Robot Hello".
				if (!(activity.selectedEffect == VoiceEffect.NONE || TextUtils.isEmpty(labelName) || outputName.equalsIgnoreCase(labelName))) {
					outputName = StringUtils.concat(labelName, " ", outputName);
				}
				// Converts 16dp to pixels. At density 2.0 this gives 32px sides and 16px top.
				int paddingPx = (int) (16.0f * activity.getResources().getDisplayMetrics().density);
				FrameLayout dialogLayout = new FrameLayout(activity);
				dialogLayout.setPadding(paddingPx, paddingPx / 2, paddingPx, 0);
				TextInputLayout inputLayout = new TextInputLayout(activity);
				inputLayout.setBoxBackgroundMode(2);
				inputLayout.setHint(activity.getString(R.string.voice_changer_save_file_hint));
				inputLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
				TextInputEditText nameInput = new TextInputEditText(inputLayout.getContext());
				nameInput.setInputType(8193);
				nameInput.setText(outputName);
				if (nameInput.getText() != null) {
					// Places the cursor after the prefilled name.
					nameInput.setSelection(nameInput.getText().length());
				}
				nameInput.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
				inputLayout.addView(nameInput);
				dialogLayout.addView(inputLayout);
				activity.createDialogBuilder().setTitle(R.string.voice_changer_save).setMessage(R.string.voice_changer_save_file_message).setView(dialogLayout).setPositiveButton(R.string.alert_ok_button, new DialogClickListener(activity, nameInput, outputName, 3)).setNegativeButton(R.string.delete_cancel_button, null).create().show();
				return;
			}
		}
	}
}
