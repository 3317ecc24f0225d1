/*
 * A fade length picked in the fade dialog shows up in its value label (kind 0 fade in, 1 fade out).
 */
package editor;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalledex.ringtone.R;

/**
 * Shows a fade length in the dialog's value label as soon as it is picked from a dropdown. The
 * choice is stored only later, by FadeApplyListener.
 */
public final class FadeItemClickListener implements AdapterView.OnItemClickListener {
    public final FadeController controller;
    public final String[] values;
    public final TextView valueText;
    public final int kind;

    public FadeItemClickListener(FadeController controller, String[] values, TextView valueText, int kind) {
        this.controller = controller;
        this.values = values;
        this.valueText = valueText;
        this.kind = kind;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Kind 0 uses the fade-in label; any other kind uses the fade-out label.
        String label = controller.activity.getString(kind == 0 ? R.string.fade_in_text : R.string.fade_out_text);
        // clampIndex holds a position past the end on the last entry. For example, position 7 in a
        // 5-entry array shows values[4].
        controller.setValueText(valueText, label, values[FadeController.clampIndex(position, values.length)]);
    }
}
