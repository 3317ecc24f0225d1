/*
 * ViewBinder for ContactManager's contact_select_row: row_ringtone shows the title of the
 * contact's custom ringtone, or the default-ringtone text; the custom-ringtone label and the edit
 * mark show only for contacts with their own ringtone. The name is bound as text.
 */
package app.ads;

import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.zalledex.ringtone.ContactManager;
import com.zalledex.ringtone.R;

public final class DownloadState implements SimpleCursorAdapter.ViewBinder {
    public final ContactManager activity;

    public DownloadState(ContactManager activity) {
        this.activity = activity;
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        int id = view.getId();
        String ringtone = cursor.getString(columnIndex);
        boolean custom = ringtone != null && ringtone.length() > 0;
        if (id == R.id.row_ringtone) {
            String title = null;
            if (custom) {
                try {
                    Ringtone r = RingtoneManager.getRingtone(this.activity, Uri.parse(ringtone));
                    if (r != null) {
                        title = r.getTitle(this.activity);
                    }
                } catch (Exception e) {
                    title = null;
                }
            }
            ((TextView) view).setText(title != null ? title : this.activity.getString(R.string.default_ringtone_text));
            return true;
        }
        if (id == R.id.row_customer_ringtone || id == R.id.iv_edit) {
            view.setVisibility(custom ? View.VISIBLE : View.GONE);
            return true;
        }
        return false;
    }
}
