/*
 * Handles the positive button of several dialogs in one listener, with kind choosing the action
 * and host, payload and extra cast to what that action needs. One branch saves the text-to-speech
 * ringtone, first checking the storage permission on older Android. Another shows a progress
 * dialog and launches a coroutine that sets a contact group's ringtone. A third forwards a contact
 * selection. Any other kind names the voice changer output file and queues the conversion on the
 * activity's executor.
 */
package app.listeners;

import app.ads.BaseActivity;
import app.coroutine.SuspendTask;
import model.ContactFilterParams;
import model.ContactGroup;
import app.permission.PermissionHelper;
import app.permission.PermissionType;
import app.voice.AudioInfo;
import app.voice.ChangerTask;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwnerKt;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.zalledex.ringtone.R;
import com.zalledex.ringtone.tts.TextToSpeechActivity;
import com.zalledex.ringtone.ui.contact.ContactManagerActivity;
import com.zalledex.ringtone.ui.picker.EvneViaActivity;
import com.zalledex.ringtone.voicechanger.VoiceChangerPlayerActivity;

import java.util.List;
import java.util.Locale;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick: 0, 1, 2, or any other value for the voice changer save. Each
     * branch casts host, payload and extra to fixed types, so a mismatched combination fails with
     * ClassCastException when the button is clicked.
     */
    public final int kind;
    public final BaseActivity host;
    public final Object payload;
    public final Object extra;

    public DialogClickListener(BaseActivity host, Object payload, Object extra, int kind) {
        this.kind = kind;
        this.host = host;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                // save the synthesized ringtone under the entered name
                PermissionType storage = PermissionType.STORAGE;
                TextToSpeechActivity activity = (TextToSpeechActivity) host;
                TextInputEditText input = (TextInputEditText) payload;
                String text = (String) extra;
                // A null Editable is treated as an empty name, and trimming means a name made only
                // of spaces is rejected as well.
                String name = input.getText() != null ? input.getText().toString().trim() : "";
                if (TextUtils.isEmpty(name)) {
                    activity.showWarning(activity.getString(R.string.tts_save_name_empty));
                } else {
                    // Bumping requestCounter makes any preview still in flight stale, because the
                    // preview tasks compare their requestId with this counter and drop their
                    // result when they differ.
                    activity.requestCounter.incrementAndGet();
                    activity.setSaving(true);
                    activity.updatePlayButton();
                    float rate = activity.rateSlider.getValue();
                    float pitch = activity.pitchSlider.getValue();
                    // The volume sliders are scaled by 1/100, so 80 becomes 0.8, while rate and
                    // pitch are passed as the sliders report them.
                    float voiceVolume = activity.voiceVolumeSlider.getValue() / 100.0f;
                    float bgmVolume = activity.bgmVolumeSlider.getValue() / 100.0f;
                    boolean ducking = activity.duckingSwitch.isChecked();
                    // Below API 29 the save starts only if the consent helper reports STORAGE as
                    // granted; from API 29 on it starts without that check.
                    if (Build.VERSION.SDK_INT < 29) {
                        PermissionHelper helper = activity.consentHelper;
                        if (helper != null && helper.isGranted(storage)) {
                            activity.setLoading(true);
                            // setSaving and updatePlayButton above run on every non-empty path, so
                            // the busy state is shown even while the request waits for permission.
                            activity.startBgmPreview(text, pitch, rate, voiceVolume, bgmVolume, ducking, name);
                        } else {
                            // remember the request until the storage permission is granted
                            activity.savePending = true;
                            activity.lastText = text;
                            activity.rateValue = rate;
                            activity.pitchValue = pitch;
                            activity.voiceVolumeValue = voiceVolume;
                            activity.bgmVolumeValue = bgmVolume;
                            activity.autoDucking = ducking;
                            activity.lastDisplayName = name;
                            PermissionHelper requestHelper = activity.consentHelper;
                            if (requestHelper != null) {
                                requestHelper.requestPermission(storage);
                            } else {
                                // Without a helper only a toast is shown, and savePending stays
                                // set with the captured values.
                                Toast.makeText(activity, R.string.permission_write_storage, Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        activity.setLoading(true);
                        activity.startBgmPreview(text, pitch, rate, voiceVolume, bgmVolume, ducking, name);
                    }
                }
                return;
            }
            case 1: {
                ContactManagerActivity activity = (ContactManagerActivity) host;
                ContactGroup group = (ContactGroup) payload;
                String ringtone = (String) extra;
                // The progress message starts at 0 of group.phoneMemberCount.
                Dialog progressDialog = new MaterialAlertDialogBuilder(activity).setTitle(group.getName())
                        .setMessage(activity.getString(R.string.setting_group_ringtone, Integer.valueOf(0),
                                Integer.valueOf(group.phoneMemberCount))).setCancelable(false).create();
                // Showing on a finishing or destroyed activity can throw BadTokenException, so
                // that case is checked first and the exception is also caught; the task below
                // launches either way.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    try {
                        progressDialog.show();
                    } catch (WindowManager.BadTokenException e) {
                        Log.e("ContactManagerActivity", "Failed to show dialog due to invalid window token", e);
                    }
                } else {
                    Log.w("ContactManagerActivity",
                            "Skip showing dialog because activity is finishing or destroyed");
                }
                // The coroutine runs in the activity's lifecycleScope, so it is cancelled along
                // with that lifecycle; CoroutineStart.DEFAULT schedules it right away.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                        new SuspendTask(activity, group, ringtone, progressDialog, null, 12));
                return;
            }
            case 2: {
                EvneViaActivity activity = (EvneViaActivity) host;
                ContactFilterParams params = (ContactFilterParams) payload;
                List items = (List) extra;
                // This branch only unpacks and casts the arguments; the selection itself is
                // handled by the activity.
                activity.handleSelection(params, items);
                return;
            }
            default: {
                VoiceChangerPlayerActivity activity = (VoiceChangerPlayerActivity) host;
                TextInputEditText input = (TextInputEditText) payload;
                // extra carries the suggested output name, which is used when the text field is
                // left empty.
                String outputName = (String) extra;
                String typed = "";
                if (input.getText() != null) {
                    typed = input.getText().toString().trim();
                }
                if (!TextUtils.isEmpty(typed)) {
                    outputName = typed;
                }
                // The processing state, the spinner and the disabled save and preview buttons are
                // all set before the task is queued, so neither button can be pressed while it
                // runs.
                activity.setProcessing(true);
                activity.progressView.setVisibility(View.VISIBLE);
                activity.saveButton.setEnabled(false);
                activity.previewButton.setEnabled(false);
                // replace characters that are not allowed in file names
                String safeName = (TextUtils.isEmpty(outputName)
                        ? activity.getString(R.string.voice_changer_default_output_name) : outputName)
                        .replaceAll("[\\\\/:*?\"<>|]", "_").replaceAll("\\s+", " ").trim();
                // Example: "  my:tone  final " becomes "my_tone final". If cleaning leaves
                // nothing, the default name from resources is used.
                if (TextUtils.isEmpty(safeName)) {
                    safeName = activity.getString(R.string.voice_changer_default_output_name);
                }
                if (TextUtils.isEmpty(safeName)) {
                    safeName = activity.getString(R.string.voice_changer_default_output_name);
                }
                // The suffix check lowercases with Locale.US, so "Tone.MP3" is kept as it is,
                // while "Tone" becomes "Tone.mp3".
                String fileName = !safeName.toLowerCase(Locale.US).endsWith(".mp3") ? safeName.concat(".mp3") : safeName;
                AudioInfo audio = activity.audio;
                // Microseconds become whole seconds by integer division, so 12,750,000 us gives
                // 12; with no loaded audio the duration is 0.
                int durationSec = audio != null ? (int) (audio.durationUs / 1000000L) : 0;
                String outputPath = VoiceChangerPlayerActivity.resolveOutputPath(fileName);
                // The conversion runs on the activity's executor rather than on the UI thread that
                // delivers this click.
                activity.executor.execute(new ChangerTask(activity, fileName, outputPath, durationSec, 1));
                return;
            }
        }
    }
}
