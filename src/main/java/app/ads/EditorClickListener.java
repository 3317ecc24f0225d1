/*
 * Single click handler for the edit activity's controls; the action number chosen at construction
 * selects the behaviour. Actions cover play/pause and zooming, and nudging the start and end times
 * by 0.01 s. Others seek 5 s while playing or move a marker when stopped, take the current
 * playback position as a start or end point, or switch between the three edit modes. Every branch
 * reads and writes the activity's shared fields (positions in waveform pixels, text fields in
 * seconds), then calls updateDisplay or a player, so it must run on the thread that owns those
 * views.
 */
package app.ads;

import android.view.View;
import android.widget.Toast;

import com.zalledex.ringtone.R;
import com.zalledex.ringtone.RingdroidEditActivity;

import app.ringtone.AppConstants;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public final class EditorClickListener implements View.OnClickListener {

    public final int action;
    public final RingdroidEditActivity activity;

    public EditorClickListener(RingdroidEditActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        RingdroidEditActivity activity = this.activity;
        switch (action) {
            case 0: {
                // The save dialog opens only when nothing is playing, a sound file is loaded and
                // soundFile.isPending() is true; otherwise the click toggles playback.
                if (activity.isPlaying || activity.soundFile == null || !activity.soundFile.isPending()) {
                    if (activity.isPlaying) {
                        activity.playModeState = 2;
                        activity.pausePlayback();
                    } else if (activity.editMode == 1) {
                        activity.startPlaybackAt(0, false);
                    } else {
                        activity.startPlaybackAt(activity.startPosition, false);
                    }
                } else {
                    activity.showSaveDialog(false);
                }
                return;
            }
            case 1: {
                // After zooming, the activity's copies of start, end, maximum, offset and zoom
                // level are all re-read from the waveform so they match its new values.
                activity.waveform.zoomIn();
                activity.startPosition = activity.waveform.getStart();
                activity.endPosition = activity.waveform.getEnd();
                activity.maxPosition = activity.waveform.maxPos();
                activity.offsetX = activity.waveform.getOffset();
                activity.zoomLevel = activity.waveform.getZoomLevel();
                // targetOffset is set equal to offsetX so the activity's target offset matches the
                // new offset rather than an older one.
                activity.targetOffset = activity.offsetX;
                activity.updateZoomButtons();
                // The playback cursor is redrawn at currentPosition, converted from milliseconds
                // to pixels at the new zoom.
                activity.waveform.setPlayback(activity.waveform.millisecsToPixels(activity.currentPosition));
                activity.updateDisplay();
                return;
            }
            case 2: {
                // Same refresh as zooming in, after zooming out.
                activity.waveform.zoomOut();
                activity.startPosition = activity.waveform.getStart();
                activity.endPosition = activity.waveform.getEnd();
                activity.maxPosition = activity.waveform.maxPos();
                activity.offsetX = activity.waveform.getOffset();
                activity.zoomLevel = activity.waveform.getZoomLevel();
                activity.targetOffset = activity.offsetX;
                activity.updateZoomButtons();
                activity.waveform.setPlayback(activity.waveform.millisecsToPixels(activity.currentPosition));
                activity.updateDisplay();
                return;
            }
            case 3: {
                double startTime;
                try {
                    // Text that does not parse as a number makes the click do nothing.
                    startTime = Double.valueOf(activity.startText.getText().toString()).doubleValue();
                } catch (NumberFormatException e) {
                    return;
                }
                // Values below 0.01 are left as they are, so this button does not take the start
                // below zero; e.g. "1.50" becomes "1.49" and "0.00" stays.
                if (startTime >= 0.01) {
                    double newStartVal = startTime - 0.01;
                    // "#0.00" keeps two decimals and a leading zero, so 0.5 is shown as "0.50".
                    NumberFormat formatter = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
                    activity.startText.setText(formatter.format(newStartVal));
                    activity.startPosition = activity.waveform.secondsToPixels(newStartVal);
                    activity.updateDisplay();
                }
                return;
            }
            case 4: {
                double startTime;
                try {
                    startTime = Double.valueOf(activity.startText.getText().toString()).doubleValue();
                } catch (NumberFormatException e) {
                    return;
                }
                // Moves the start 0.01 s later, e.g. "2.00" to "2.01", and converts the new time
                // to pixels for startPosition.
                double newStartVal = startTime + 0.01;
                NumberFormat formatter = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
                activity.startText.setText(formatter.format(newStartVal));
                activity.startPosition = activity.waveform.secondsToPixels(newStartVal);
                activity.updateDisplay();
                return;
            }
            case 5: {
                double endTime;
                try {
                    endTime = Double.valueOf(activity.endText.getText().toString()).doubleValue();
                } catch (NumberFormatException e) {
                    return;
                }
                // Mirrors the start decrement for the end field: skipped below 0.01, otherwise
                // moved 0.01 s earlier.
                if (endTime >= 0.01) {
                    double newEndVal = endTime - 0.01;
                    NumberFormat formatter = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
                    activity.endText.setText(formatter.format(newEndVal));
                    activity.endPosition = activity.waveform.secondsToPixels(newEndVal);
                    activity.updateDisplay();
                }
                return;
            }
            case 6: {
                double endTime;
                try {
                    endTime = Double.valueOf(activity.endText.getText().toString()).doubleValue();
                } catch (NumberFormatException e) {
                    return;
                }
                // Moves the end 0.01 s later with the same formatting.
                double newEndVal = endTime + 0.01;
                NumberFormat formatter = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
                activity.endText.setText(formatter.format(newEndVal));
                activity.endPosition = activity.waveform.secondsToPixels(newEndVal);
                activity.updateDisplay();
                return;
            }
            case 7: {
                // While playing, this seeks 5000 ms back but not before playStartMs; e.g. at 3000
                // ms with playStartMs 1000, 3000-5000 = -2000 is clamped to 1000. When stopped it
                // instead focuses the start marker and applies onMarkerUp to it.
                if (activity.isPlaying) {
                    int newPos2;
                    // useAudioTrack picks which player holds the position, audioTrackPlayer or
                    // mediaPlayer; both branches apply the same clamp.
                    if (activity.useAudioTrack) {
                        int pos = activity.audioTrackPlayer.getCurrentPosition();
                        int newPos = pos - 5000;
                        newPos2 = newPos;
                        if (newPos < activity.playStartMs) {
                            newPos2 = activity.playStartMs;
                        }
                        activity.audioTrackPlayer.seekTo(newPos2);
                    } else {
                        int pos = activity.mediaPlayer.getCurrentPosition();
                        int newPos = pos - 5000;
                        newPos2 = newPos;
                        if (newPos < activity.playStartMs) {
                            newPos2 = activity.playStartMs;
                        }
                        activity.mediaPlayer.seekTo(newPos2);
                    }
                } else {
                    activity.startMarker.requestFocus();
                    activity.markerTouchEnd(activity.startMarker);
                }
                return;
            }
            case 8: {
                // Forward counterpart: seeks 5000 ms ahead, clamped to playEndMs, or focuses the
                // end marker when stopped.
                if (activity.isPlaying) {
                    int newPos2;
                    if (activity.useAudioTrack) {
                        int pos = activity.audioTrackPlayer.getCurrentPosition();
                        int newPos = pos + 5000;
                        newPos2 = newPos;
                        if (newPos > activity.playEndMs) {
                            newPos2 = activity.playEndMs;
                        }
                        activity.audioTrackPlayer.seekTo(newPos2);
                    } else {
                        int pos = activity.mediaPlayer.getCurrentPosition();
                        int newPos = pos + 5000;
                        newPos2 = newPos;
                        if (newPos > activity.playEndMs) {
                            newPos2 = activity.playEndMs;
                        }
                        activity.mediaPlayer.seekTo(newPos2);
                    }
                } else {
                    activity.endMarker.requestFocus();
                    activity.markerTouchEnd(activity.endMarker);
                }
                return;
            }
            case 9: {
                // The player position plus playOffsetMs, in milliseconds, becomes startPosition in
                // pixels; unlike action 10, the start text is left unchanged.
                if (activity.isPlaying) {
                    if (activity.useAudioTrack) {
                        activity.startPosition = activity.waveform.millisecsToPixels(activity.audioTrackPlayer.getCurrentPosition() + activity.playOffsetMs);
                    } else {
                        activity.startPosition = activity.waveform.millisecsToPixels(activity.mediaPlayer.getCurrentPosition() + activity.playOffsetMs);
                    }
                    activity.updateDisplay();
                }
                return;
            }
            case 10: {
                if (activity.isPlaying) {
                    if (activity.useAudioTrack) {
                        activity.startPosition = activity.waveform.millisecsToPixels(activity.audioTrackPlayer.getCurrentPosition() + activity.playOffsetMs);
                    } else {
                        activity.startPosition = activity.waveform.millisecsToPixels(activity.mediaPlayer.getCurrentPosition() + activity.playOffsetMs);
                    }
                    // "#.##" drops trailing zeros, so 1.50 s is shown as "1.5", unlike the "#0.00"
                    // used by the nudge buttons.
                    activity.startText.setText(new DecimalFormat("#.##").format(activity.waveform.pixelsToSeconds(activity.startPosition)));
                    activity.updateDisplay();
                } else {
                    // When stopped, currentPosition is used without adding playOffsetMs.
                    activity.startPosition = activity.waveform.millisecsToPixels(activity.currentPosition);
                    activity.startText.setText(new DecimalFormat("#.##").format(activity.waveform.pixelsToSeconds(activity.startPosition)));
                    activity.updateDisplay();
                }
                return;
            }
            case 11: {
                if (activity.isPlaying) {
                    if (activity.useAudioTrack) {
                        activity.endPosition = activity.waveform.millisecsToPixels(activity.audioTrackPlayer.getCurrentPosition() + activity.playOffsetMs);
                    } else {
                        activity.endPosition = activity.waveform.millisecsToPixels(activity.mediaPlayer.getCurrentPosition() + activity.playOffsetMs);
                    }
                    activity.endText.setText(new DecimalFormat("#.##").format(activity.waveform.pixelsToSeconds(activity.endPosition)));
                    activity.updateDisplay();
                    // Setting the end while playing also pauses playback.
                    activity.pausePlayback();
                } else {
                    activity.endPosition = activity.waveform.millisecsToPixels(activity.currentPosition);
                    activity.endText.setText(new DecimalFormat("#.##").format(activity.waveform.pixelsToSeconds(activity.endPosition)));
                    activity.updateDisplay();
                }
                return;
            }
            case 12: {
                // Choosing the mode that is already active does nothing; otherwise playback is
                // paused and the three mode buttons are restyled so only the chosen one is
                // selected and has the highlight background.
                if (activity.editMode != 0) {
                    activity.pausePlayback();
                    activity.editMode = 0;
                    activity.playModeState = 0;
                    activity.trimButton.setSelected(true);
                    activity.trimButton.setBackground(activity.getDrawable(R.drawable.bg_kind_editor));
                    activity.middleButton.setSelected(false);
                    activity.middleButton.setBackgroundResource(0);
                    activity.pasteButton.setSelected(false);
                    activity.pasteButton.setBackgroundResource(0);
                }
                return;
            }
            case 13: {
                if (activity.editMode != 1) {
                    activity.pausePlayback();
                    // Entering modes 1 and 2 resets the shared sortOrder and repeatMode to 0 and
                    // volume to its default; mode 0 leaves them untouched.
                    AppConstants.sortOrder = 0;
                    AppConstants.repeatMode = 0;
                    AppConstants.volume = AppConstants.cutVolumeLevel;
                    activity.editMode = 1;
                    activity.playModeState = 0;
                    activity.trimButton.setSelected(false);
                    activity.trimButton.setBackgroundResource(0);
                    activity.middleButton.setSelected(true);
                    activity.middleButton.setBackground(activity.getDrawable(R.drawable.bg_kind_editor));
                    activity.pasteButton.setSelected(false);
                    activity.pasteButton.setBackgroundResource(0);
                }
                return;
            }
            default: {
                if (activity.editMode != 2) {
                    activity.pausePlayback();
                    // When pasting is not allowed, a toast chosen by AppConstants.isUpdating
                    // explains why, but the mode still switches to 2.
                    if (!activity.isPasteAllowed()) {
                        if (AppConstants.isUpdating) {
                            Toast.makeText(activity, activity.getText(R.string.format_unmatch_error), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, activity.getText(R.string.paste_error_text), Toast.LENGTH_SHORT).show();
                        }
                    }
                    AppConstants.sortOrder = 0;
                    AppConstants.repeatMode = 0;
                    AppConstants.volume = AppConstants.cutVolumeLevel;
                    activity.editMode = 2;
                    activity.playModeState = 0;
                    activity.trimButton.setSelected(false);
                    activity.trimButton.setBackgroundResource(0);
                    activity.middleButton.setSelected(false);
                    activity.middleButton.setBackgroundResource(0);
                    activity.pasteButton.setSelected(true);
                    activity.pasteButton.setBackground(activity.getDrawable(R.drawable.bg_kind_editor));
                }
            }
        }
    }
}
