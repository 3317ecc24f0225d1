/*
 * ViewBinder for ChooseContactActivity's contact_row: the ringtone mark shows only when the
 * contact has a custom ringtone, the star only for starred contacts; the name is bound as text.
 */
package app.ads;

import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;

import com.zalledex.ringtone.ChooseContactActivity;
import com.zalledex.ringtone.R;

public final class PickerItemRemoved implements SimpleCursorAdapter.ViewBinder {
    public final ChooseContactActivity activity;

    public PickerItemRemoved(ChooseContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        int id = view.getId();
        if (id == R.id.row_ringtone) {
            String ringtone = cursor.getString(columnIndex);
            view.setVisibility(ringtone != null && ringtone.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            return true;
        }
        if (id == R.id.row_starred) {
            view.setVisibility(cursor.getInt(columnIndex) == 1 ? View.VISIBLE : View.INVISIBLE);
            return true;
        }
        return false;
    }
}
