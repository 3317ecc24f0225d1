/*
 * Handles taps on the voice changer recording screen: record or stop, play or stop the take,
 * continue to effects, and discard. All actions share state on the record activity. isRecording,
 * recorder and recordStartTime describe a recording in progress, while hasRecording and
 * recordedFile describe a saved take. player and isPlaying describe playback of that take.
 * Stopping a recording always releases the recorder and resets the controls.
 */
package app.voice;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.contacts.ringtone.PlaybackErrorListener;
import app.listeners.CompletionListener;
import app.recording.PermissionGate;

import com.zalledex.ringtone.R;
import com.zalledex.ringtone.voicechanger.VoiceChangerPlayerActivity;
import com.zalledex.ringtone.voicechanger.VoiceChangerRecordActivity;

import java.io.File;
import java.io.IOException;

/**
 * Click listener for the buttons of the recording screen.
 */
public final class RecordClickListener implements View.OnClickListener {
    /**
     * 0 toggles recording, 1 toggles playback, 2 continues to the effect player, and any other
     * value discards the take.
     */
    public final int action;
    public final VoiceChangerRecordActivity activity;

    public RecordClickListener(VoiceChangerRecordActivity activity, int i) {
        this.action = i;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        VoiceChangerRecordActivity activity = this.activity;
        switch (action) {
            case 0:
                if (activity.isRecording) {
                    // No recorder exists to stop, so only the flags, timer and buttons are reset.
                    if (activity.recorder == null) {
                        activity.isRecording = false;
                        activity.stopTimer();
                        activity.updateRecordButton();
                        activity.updateControls();
                        break;
                    } else {
                        try {
                            // Takes shorter than 600 ms are discarded. For example, a stop tapped
                            // 450 ms after the start gives elapsed 450, which aborts, and
                            // hasRecording is not set here.
                            long elapsed = System.currentTimeMillis() - activity.recordStartTime;
                            if (elapsed < 600) {
                                Log.w("VoiceChangerRecord", "Recording too short (" + elapsed + "ms), aborting without saving");
                                try {
                                    // MediaRecorder.stop throws RuntimeException when no valid
                                    // data has been captured, which is likely for so short a take,
                                    // so the failure is only logged.
                                    activity.recorder.stop();
                                } catch (RuntimeException e2) {
                                    Log.w("VoiceChangerRecord", "Failed to stop recorder during abort", e2);
                                }
                                activity.showError(R.string.recording_too_short);
                                break;
                            } else {
                                activity.recorder.stop();
                                // hasRecording becomes true only when stop returns normally.
                                activity.hasRecording = true;
                                if (activity.recordedFile != null) {
                                    Log.d("VoiceChangerRecord", "Recording stopped and saved: " + activity.recordedFile.getAbsolutePath());
                                    break;
                                } else {
                                    break;
                                }
                            }
                        } catch (RuntimeException e3) {
                            Log.e("VoiceChangerRecord", "Failed to stop recording", e3);
                            activity.showError(R.string.voice_changer_record_stop_error);
                            break;
                        } finally {
                            activity.releaseRecorder();
                            activity.stopTimer();
                            activity.isRecording = false;
                            activity.updateRecordButton();
                            activity.updateControls();
                        }
                    }
                } else {
                    PermissionGate permissionGate = activity.permissionGate;
                    // Recording starts through the gate's callback once all permissions are held;
                    // otherwise the next missing permission is requested and the tap ends there.
                    if (permissionGate.hasAllPermissions()) {
                        permissionGate.callback.onPermissionsGranted();
                        break;
                    } else {
                        permissionGate.requestNextPermission();
                        break;
                    }
                }
            case 1:
                if (activity.hasRecording) {
                    File file = activity.recordedFile;
                    if (file != null && file.exists()) {
                        // A second tap during playback stops it instead of restarting.
                        if (activity.isPlaying) {
                            activity.stopPlayback();
                            return;
                        }
                        try {
                            // Any earlier player is released before a new one is built, so only
                            // one player ever holds the file.
                            activity.releasePlayer();
                            MediaPlayer mediaPlayer = new MediaPlayer();
                            activity.player = mediaPlayer;
                            mediaPlayer.setDataSource(activity.recordedFile.getAbsolutePath());
                            activity.player.setOnCompletionListener(new CompletionListener(activity, 4));
                            activity.player.setOnErrorListener(new PlaybackErrorListener(activity, 2));
                            // prepare() is synchronous, so start() can follow at once on the local
                            // file.
                            activity.player.prepare();
                            activity.player.start();
                            activity.isPlaying = true;
                            activity.updateControls();
                            Log.d("VoiceChangerRecord", "Playback started: " + activity.recordedFile.getAbsolutePath());
                            return;
                        } catch (IOException e4) {
                            Log.e("VoiceChangerRecord", "Failed to play recording", e4);
                            Toast.makeText(activity, "Failed to play recording", Toast.LENGTH_SHORT).show();
                            activity.isPlaying = false;
                            activity.releasePlayer();
                            activity.updateControls();
                            return;
                        }
                    }
                }
                // Reached when there is no take or its file is gone; the log records which of the
                // two applies.
                StringBuilder builder = new StringBuilder("Cannot play: hasRecording=");
                builder.append(activity.hasRecording);
                builder.append(", recordedFile=");
                File file2 = activity.recordedFile;
                builder.append(file2 != null ? file2.getAbsolutePath() : "null");
                Log.w("VoiceChangerRecord", builder.toString());
                return;
            case 2:
                Log.d("VoiceChangerRecord", "continueToVoiceEffects called, hasRecording=" + activity.hasRecording);
                if (activity.recordedFile != null) {
                    Log.d("VoiceChangerRecord", "recordedFile path: " + activity.recordedFile.getAbsolutePath());
                } else {
                    Log.w("VoiceChangerRecord", "recordedFile is null");
                }
                if (!activity.hasRecording || activity.recordedFile == null || !activity.recordedFile.exists()) {
                    Log.w("VoiceChangerRecord", "Recording not ready, aborting");
                    return;
                } else {
                    activity.stopPlayback();
                    try {
                        String string = activity.getPackageName() + ".fileprovider";
                        // The take is passed as a content uri from the "<package>.fileprovider"
                        // authority, and the flag grants read access to it.
                        Uri uri = FileProvider.getUriForFile(activity, string, activity.recordedFile);
                        Log.d("VoiceChangerRecord", "recordedUri: " + uri);
                        Intent intent = new Intent(activity, (Class<?>) VoiceChangerPlayerActivity.class);
                        intent.setData(uri);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra("is_recording", true);
                        intent.putExtra("file_path", activity.recordedFile.getAbsolutePath());
                        Log.d("VoiceChangerRecord", "Starting VoiceChangerPlayerActivity with file: " + activity.recordedFile.getAbsolutePath());
                        activity.recordedFile.getAbsolutePath();
                        // The file now belongs to the player screen, so it is forgotten here.
                        activity.recordedFile = null;
                        // Because recordedFile is now null, a later discard on this screen cannot
                        // delete the file handed to the player.
                        activity.hasRecording = false;
                        activity.startActivity(intent);
                        // This screen finishes, so going back does not return to a recorder that
                        // no longer holds the take.
                        activity.finish();
                        break;
                    } catch (Exception e5) {
                        Log.e("VoiceChangerRecord", "Failed to start VoiceChangerPlayerActivity", e5);
                        Toast.makeText(activity, "Failed to proceed: " + e5.getMessage(), Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
            default:
                // Playback is stopped before the file is deleted. The timer text resets to
                // "00:00", and recordedFile still refers to the deleted path.
                activity.stopPlayback();
                File file3 = activity.recordedFile;
                if (file3 != null && file3.exists()) {
                    activity.recordedFile.delete();
                }
                activity.hasRecording = false;
                activity.timerText.setText("00:00");
                activity.updateControls();
                break;
        }
    }
}
