/*
 * A new type in the save dialog's spinner renames the file after it, unless the user typed a name.
 */
package editor;

import android.view.View;
import android.widget.AdapterView;

import app.ads.SpinnerNameDialog;

public final class SaveTypeSelectedListener implements AdapterView.OnItemSelectedListener {
    public final SpinnerNameDialog dialog;

    public SaveTypeSelectedListener(SpinnerNameDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        dialog.applySelection(true);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
