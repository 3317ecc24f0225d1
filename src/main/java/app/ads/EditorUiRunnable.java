/*
 * UI-thread follow-up to a SaveErrorHolder load, posted to the activity's handler. Kind 0 only
 * shows an out-of-memory toast. Any other kind hands the decoded soundFile to the waveform view
 * and closes the editor if that fails. It then resets the waveform scaling and the selection and
 * scrolling state, fills in the audio info text, and may show a tutorial dialog.
 */
package app.ads;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import app.ringtone.AppConstants;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.zalledex.ringtone.R;
import com.zalledex.ringtone.RingdroidEditActivity;
import com.zalledex.ringtone.WaveformView;

public final class EditorUiRunnable implements Runnable {
    public final int kind;
    public final SaveErrorHolder loader;

    public EditorUiRunnable(SaveErrorHolder saveErrorHolder, int i) {
        this.kind = i;
        this.loader = saveErrorHolder;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                SaveErrorHolder holder = this.loader;
                Toast.makeText(holder.activity, holder.activity.getString(R.string.out_of_memory_error), Toast.LENGTH_LONG).show();
                return;
            default:
                SaveErrorHolder loaderThread = this.loader;
                StringBuilder sb = RingdroidEditActivity.formatBuilder;
                RingdroidEditActivity ringdroidEditActivity = loaderThread.activity;
                try {
                    // A thrown exception marks the waveform unusable, shows the exception message
                    // and closes the editor.
                    ringdroidEditActivity.waveform.setSoundFile(ringdroidEditActivity.soundFile);
                } catch (Exception e) {
                    ringdroidEditActivity.waveform.hasWaveform = false;
                    Toast.makeText(ringdroidEditActivity, e.getMessage(), Toast.LENGTH_SHORT).show();
                    ringdroidEditActivity.finish();
                    return;
                }
                WaveformView waveformView = ringdroidEditActivity.waveform;
                // If hasWaveform is still false after the call, the editor reports out of memory
                // and closes.
                if (!waveformView.hasWaveform) {
                    Toast.makeText(ringdroidEditActivity, ringdroidEditActivity.getString(R.string.out_of_memory_error), Toast.LENGTH_LONG).show();
                    ringdroidEditActivity.finish();
                    return;
                }
                float f = ringdroidEditActivity.density;
                // Dropping the cached data and invalidating makes the view redraw at the new
                // density; text size scales with it, so a density of 2.0 gives 24 px.
                waveformView.heightsAtZoomLevel = null;
                waveformView.density = f;
                waveformView.timecodePaint.setTextSize((int) (12.0f * f));
                waveformView.invalidate();
                ringdroidEditActivity.maxPosition = ringdroidEditActivity.waveform.maxPos();
                // -1 marks no selection, and offsets and velocity are zeroed so no drag or fling
                // state from an earlier file carries over.
                ringdroidEditActivity.startX = -1;
                ringdroidEditActivity.endX = -1;
                ringdroidEditActivity.markerDragging = false;
                ringdroidEditActivity.offsetX = 0;
                ringdroidEditActivity.targetOffset = 0;
                ringdroidEditActivity.scrollVelocity = 0;
                ringdroidEditActivity.resetRange();
                // endPosition is clamped after resetRange so it never passes the new file's
                // maxPosition.
                int i = ringdroidEditActivity.endPosition;
                int i2 = ringdroidEditActivity.maxPosition;
                if (i > i2) {
                    ringdroidEditActivity.endPosition = i2;
                }
                // The summary is built from the type name, sample rate, channel count and
                // formatted duration at maxPosition, and is kept in infoTextValue as well as
                // shown.
                ringdroidEditActivity.infoTextValue = ringdroidEditActivity.getString(R.string.audio_info_format, ringdroidEditActivity.soundFile.getTypeName(), Integer.valueOf(ringdroidEditActivity.soundFile.getSampleRate()), Integer.valueOf(ringdroidEditActivity.soundFile.getChannels()), ringdroidEditActivity.formatTimeAt(ringdroidEditActivity.maxPosition), ringdroidEditActivity.getResources().getString(R.string.time_seconds));
                ringdroidEditActivity.infoText.setText(ringdroidEditActivity.infoTextValue);
                ringdroidEditActivity.updateDisplay();
                if (AppConstants.showHidden) {
                    // Collects garbage before inflating the dialog layout. An OutOfMemoryError
                    // from inflation or dialog building is caught, printed and followed by another
                    // gc, leaving the editor open without the tutorial.
                    System.gc();
                    try {
                        View body = LayoutInflater.from(ringdroidEditActivity).inflate(R.layout.tutorial, null);
                        try {
                            CheckBox box = (CheckBox) body.findViewById(R.id.cbNever);
                            MaterialAlertDialogBuilder dBuilder = ringdroidEditActivity.createDialogBuilder();
                            dBuilder.setView(body);
                            // setCancelable(false) stops back presses and outside taps from
                            // closing the tutorial; the positive button is handled by
                            // SnackbarMessage, which is given the cbNever box.
                            dBuilder.setTitle(R.string.tutorial_dialog_title).setCancelable(false).setPositiveButton(R.string.set_ok_button, new SnackbarMessage(ringdroidEditActivity, box));
                            ringdroidEditActivity.alertDialog = dBuilder.create();
                            // The dialog is shown only while the activity is neither finishing nor
                            // destroyed; otherwise it is built but left unshown.
                            if (!ringdroidEditActivity.isFinishing() && !ringdroidEditActivity.isDestroyed()) {
                                ringdroidEditActivity.alertDialog.show();
                                return;
                            }
                            return;
                        } catch (OutOfMemoryError e2) {
                            e2.printStackTrace();
                            System.gc();
                            return;
                        }
                    } catch (OutOfMemoryError e3) {
                        e3.printStackTrace();
                        System.gc();
                        return;
                    }
                } else {
                    return;
                }
        }
    }
}
