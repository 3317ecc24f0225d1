/*
 * Handles MediaPlayer errors for three owners chosen by type: the ringtone picker, the system
 * sound view model and the voice-changer recorder. Every branch returns true, which tells
 * MediaPlayer the error was handled, so the completion listener is not called.
 */
package app.contacts.ringtone;

import android.media.MediaPlayer;
import android.util.Log;
import android.widget.Toast;

import app.systemsound.SystemSoundViewModel;

import com.zalledex.ringtone.ui.contact.RingtonePickerActivity;
import com.zalledex.ringtone.voicechanger.VoiceChangerRecordActivity;

public final class PlaybackErrorListener implements MediaPlayer.OnErrorListener {
    public final int type;
    public final Object target;

    public PlaybackErrorListener(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final boolean onError(MediaPlayer player, int what, int extra) {
        Object target = this.target;
        switch (type) {
            case 0: {
                RingtonePickerActivity activity = (RingtonePickerActivity) target;
                activity.releasePlayer();
                return true;
            }
            case 1:
                ((SystemSoundViewModel) target).stopPlayback();
                return true;
            default: {
                VoiceChangerRecordActivity activity = (VoiceChangerRecordActivity) target;
                Log.e("VoiceChangerRecord", "MediaPlayer error: what=" + what + ", extra=" + extra);
                // Playback state is cleared and the button redrawn before the player is released,
                // so the screen stops showing playback first.
                activity.isPlaying = false;
                activity.updatePlayButton();
                Toast.makeText(activity, "Playback error: " + what, Toast.LENGTH_SHORT).show();
                activity.releasePlayer();
                return true;
            }
        }
    }
}
