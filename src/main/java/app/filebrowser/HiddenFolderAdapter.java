/*
 * Adapts folder-path-to-count entries into list rows, showing each folder's last path segment and
 * the number of audio files in it. Rows are recycled through convertView.
 */
package app.filebrowser;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalledex.ringtone.R;
import com.zalledex.ringtone.filebrowser.HiddenFolderList;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public final class HiddenFolderAdapter extends ArrayAdapter<Map.Entry<String, Integer>> {

    public final HiddenFolderList list;

    public HiddenFolderAdapter(HiddenFolderList list, HiddenFolderList context, ArrayList<Map.Entry<String, Integer>> users) {
        // Resource 0 is never inflated because getView inflates folderlist_row itself; list is
        // kept only to look up the label text.
        super(context, 0, users);
        this.list = list;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Map.Entry<String, Integer> user = getItem(position);

        // A new row is inflated only when no recycled view is offered.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.folderlist_row, parent, false);
        }

        TextView folderName = convertView.findViewById(R.id.row_folder_name);
        TextView folderInfo = convertView.findViewById(R.id.row_folder_path);

        // A null item leaves a recycled row showing its previous text.
        if (user != null) {
            String text = user.getKey();
            File f = new File(text);
            // A folder /storage/Music holding 12 files shows Music as the name and 12 followed by
            // the music_file_text string.
            folderName.setText(f.getName());
            folderInfo.setText(user.getValue() + " " + list.getText(R.string.music_file_text));
        }

        return convertView;
    }

}
