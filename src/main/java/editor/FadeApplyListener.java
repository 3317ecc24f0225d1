/*
 * OK in the fade dialog: keeps the picked fade in, fade out and volume in AppConstants, where the
 * sound's isEdited and the save read them.
 */
package editor;

import android.content.DialogInterface;

import com.google.android.material.slider.Slider;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;

import java.util.Arrays;

import app.ringtone.AppConstants;

/**
 * Runs when OK is pressed in the fade dialog. Each dropdown's text is looked up in values to get a
 * fade length in seconds, and the slider value is truncated to a whole number. PendingSave reads
 * these three AppConstants fields, but only for a trim-mode save.
 */
public final class FadeApplyListener implements DialogInterface.OnClickListener {
    public final FadeController controller;
    public final MaterialAutoCompleteTextView fadeIn;
    public final String[] values;
    public final MaterialAutoCompleteTextView fadeOut;
    public final Slider volume;

    public FadeApplyListener(FadeController controller, MaterialAutoCompleteTextView fadeIn, String[] values,
            MaterialAutoCompleteTextView fadeOut, Slider volume) {
        this.controller = controller;
        this.fadeIn = fadeIn;
        this.values = values;
        this.fadeOut = fadeOut;
        this.volume = volume;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Text not found in values gives -1, which max turns into 0 (no fade). For example, the
        // third entry gives a 2-second fade in, stored in sortOrder.
        AppConstants.sortOrder = Math.max(0, Arrays.asList(values).indexOf(fadeIn.getText().toString()));
        AppConstants.repeatMode = Math.max(0, Arrays.asList(values).indexOf(fadeOut.getText().toString()));
        // PendingSave divides this by cutVolumeLevel, so the default level gives a gain of 1.0.
        AppConstants.volume = (int) volume.getValue();
    }
}
