/*
 * Handles taps on every button of the voice changer preview screen, with one listener instance per
 * button. Each case reads and writes shared state on the preview activity: outputUri, mediaPlayer,
 * isPrepared, isPlaying and filePath. Actions that hand the output to another screen or dialog
 * stop playback first. Actions that need an output return quietly when outputUri is null.
 */
package app.voice;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.contacts.ringtone.ActionClickListener;

import com.zalledex.ringtone.R;
import com.zalledex.ringtone.RingdroidEditActivity;
import com.zalledex.ringtone.ui.contact.ContactManagerActivity;
import com.zalledex.ringtone.voicechanger.VoiceChangerPreviewActivity;

import java.io.File;

/**
 * Click listener for the buttons of the preview screen.
 */
public final class PreviewClickListener implements View.OnClickListener {
    /**
     * 0 asks to delete, 1 closes, 2 toggles playback, 3 sets the ringtone, 4 sets the notification
     * sound, 5 assigns to a contact and 6 opens the editor; any other value shares the file.
     */
    public final int action;
    public final VoiceChangerPreviewActivity preview;

    public PreviewClickListener(VoiceChangerPreviewActivity voiceChangerPreviewActivity, int i) {
        this.action = i;
        this.preview = voiceChangerPreviewActivity;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        VoiceChangerPreviewActivity preview = this.preview;
        switch (action) {
            case 0:
                if (preview.outputUri != null) {
                    preview.stopPlayback();
                    preview.createDialogBuilder().setTitle(R.string.voice_changer_preview_delete_title)
                      .setMessage(R.string.voice_changer_preview_delete_message)
                      .setPositiveButton(R.string.delete_ok_button,
                                         new ActionClickListener(preview, 4))
                      .setNegativeButton(R.string.delete_cancel_button, null).show();
                    break;
                }
                break;
            case 1:
                VoiceChangerPreviewActivity.releaseResources(preview);
                preview.finish();
                break;
            case 2:
                // Taps are ignored until PreviewPreparedListener sets isPrepared, because
                // MediaPlayer rejects start or pause before it is prepared.
                if (preview.isPrepared) {
                    MediaPlayer mediaPlayer = preview.mediaPlayer;
                    if (mediaPlayer != null) {
                        if (preview.isPlaying) {
                            mediaPlayer.pause();
                            preview.isPlaying = false;
                            preview.updatePlayButton();
                        } else {
                            mediaPlayer.start();
                            preview.isPlaying = true;
                            preview.updatePlayButton();
                            // Each start creates a new progress task, stores it in
                            // progressRunnable and posts it to the handler.
                            Runnable progressTask = new ProgressTicker(preview);
                            preview.progressRunnable = progressTask;
                            preview.handler.post(progressTask);
                        }
                        // This runs after both pause and start, so the seek bar shows the current
                        // position right after the toggle.
                        preview.updateProgress();
                        break;
                    } else {
                        break;
                    }
                }
                break;
            case 3:
                preview.setAsRingtone();
                break;
            case 4:
                preview.setAsNotification();
                break;
            case 5:
                if (preview.outputUri != null) {
                    try {
                        // The uri is sent both as intent data and as the "ringtone_uri" string
                        // extra. If the contact screen fails to start, the error is logged and a
                        // toast is shown instead.
                        Intent intent = new Intent(preview, ContactManagerActivity.class);
                        intent.setData(preview.outputUri);
                        intent.putExtra("ringtone_uri", preview.outputUri.toString());
                        preview.startActivity(intent);
                    } catch (Exception e) {
                        Log.e("VoiceChangerPreview", "Unable to open contact assignment", e);
                        Toast.makeText(preview, R.string.choose_contact_error_text, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                break;
            case 6:
                if (preview.outputUri != null) {
                    preview.stopPlayback();
                    try {
                        Intent intent2 = new Intent("android.intent.action.EDIT");
                        intent2.setClassName(preview.getPackageName(), RingdroidEditActivity.class.getName());
                        intent2.putExtra("was_from_voice_changer", true);
                        Uri uri = preview.outputUri;
                        // z records whether a local file was found. With an empty path or a
                        // missing file, outputUri is sent unchanged and was_get_content_intent
                        // becomes true.
                        boolean z = false;
                        if (!TextUtils.isEmpty(preview.filePath)) {
                            File file = new File(preview.filePath);
                            if (file.exists()) {
                                intent2.putExtra("file_path", preview.filePath);
                                // The file is exposed through a content uri from the app's
                                // "<package>.fileprovider" authority, and its path is also passed
                                // as file_path.
                                uri = FileProvider.getUriForFile(preview, preview.getPackageName() + ".fileprovider", file);
                                z = true;
                            }
                        }
                        intent2.putExtra("was_get_content_intent", !z);
                        intent2.setDataAndType(uri, "audio/*");
                        // The read grant lets the editor read the uri.
                        intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        preview.startActivity(intent2);
                        // Finishing happens only after startActivity returns; if launching fails,
                        // the preview stays open and shows a toast.
                        preview.finish();
                    } catch (Exception e2) {
                        Log.e("VoiceChangerPreview", "Unable to launch editor", e2);
                        Toast.makeText(preview, R.string.voice_effect_error, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                break;
            default:
                if (preview.outputUri != null) {
                    preview.stopPlayback();
                    Intent intent3 = new Intent("android.intent.action.SEND");
                    intent3.setType("audio/*");
                    intent3.putExtra("android.intent.extra.STREAM", preview.outputUri);
                    intent3.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    String string = preview.getString(R.string.voice_changer_preview_share_subject);
                    // With a non-empty title, the subject becomes the share subject string, then
                    // ": ", then the title. Otherwise the plain string is used.
                    if (!TextUtils.isEmpty(preview.title)) {
                        StringBuilder builder = new StringBuilder(string).append(": ");
                        builder.append(preview.title);
                        string = builder.toString();
                    }
                    intent3.putExtra("android.intent.extra.SUBJECT", string);
                    preview.startActivity(Intent.createChooser(intent3, preview.getString(R.string.voice_changer_preview_share)));
                    break;
                }
                break;
        }
    }
}
