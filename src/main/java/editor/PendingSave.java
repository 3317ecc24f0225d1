/*
 * Save worker: writes the selection (trim mode, with the fade and volume from the fade dialog) or
 * the whole sound without the selection (middle mode) to a free file name of the chosen type, then
 * hands the path back to the editor (app.dispatch.DispatchRunnable type 3, which runs
 * afterSavingRingtone). Write errors are shown in the editor's failure alert.
 */
package editor;

import com.zalledex.ringtone.R;
import com.zalledex.ringtone.RingdroidEditActivity;

import java.io.File;
import java.io.IOException;

import app.dispatch.DispatchRunnable;
import app.ringtone.AppConstants;
import soundfile.SoundFile;

public final class PendingSave extends Thread {
    public final RingdroidEditActivity activity;
    /** Register the saved file through the media path (passed on to afterSavingRingtone). */
    public final boolean openAfterSave;
    public final CharSequence title;
    /** True for a real save; false writes an edited sound to the temp file. */
    public final boolean realSave;
    public final int startFrame;
    public final int endFrame;
    public final int durationMs;

    public PendingSave(RingdroidEditActivity activity, boolean convert, CharSequence title, boolean realSave,
            int startFrame, int endFrame, int durationMs) {
        this.activity = activity;
        this.openAfterSave = convert;
        this.title = title;
        this.realSave = realSave;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.durationMs = durationMs;
    }

    @Override
    public void run() {
        SoundFile sound = activity.soundFile;
        String extension = sound.getFormat() == SoundFile.FORMAT_MP3 ? activity.extension : ".wav";
        String outPath = RingdroidEditActivity.makeRingtoneFilename(activity, title, extension, realSave);
        if (outPath == null) {
            activity.progressDialog.dismiss();
            activity.showError(new IOException("No free file name for " + title),
                    activity.getResources().getText(R.string.write_error));
            return;
        }
        activity.saveFilePath = outPath;
        // Fade and volume apply to a trim-mode save only.
        boolean trim = activity.editMode == 0;
        int fadeIn = trim ? AppConstants.sortOrder : 0;
        int fadeOut = trim ? AppConstants.repeatMode : 0;
        float volume = trim ? AppConstants.volume / (float) AppConstants.cutVolumeLevel : 1.0f;
        try {
            sound.writeFile(new File(outPath), startFrame, endFrame, activity.editMode == 1, fadeIn, fadeOut, volume);
        } catch (Exception e) {
            activity.progressDialog.dismiss();
            new File(outPath).delete();
            if (e.getMessage() != null && e.getMessage().contains("No space left on device")) {
                activity.showError(null, activity.getResources().getText(R.string.no_space_error));
            } else {
                activity.showError(e, activity.getResources().getText(R.string.write_error));
            }
            return;
        }
        activity.handler.post(new DispatchRunnable(this, outPath, 0L));
    }
}
