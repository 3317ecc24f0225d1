/*
 * The app's list adapter of the hidden-folder screen (ShowFolderList, kind 0): each entry is a
 * Folder row id and its path, shown as the folder's name over its full path.
 */
package app.coroutine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalledex.ringtone.R;

import java.io.File;
import java.util.List;
import java.util.Map;

public final class FolderListAdapter extends ArrayAdapter<Map.Entry> {
    public final int kind;

    public FolderListAdapter(int kind, Context context, List<Map.Entry> entries) {
        super(context, 0, entries);
        this.kind = kind;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.folderlist_row, parent, false);
        }
        Map.Entry entry = getItem(position);
        if (entry != null) {
            String path = String.valueOf(entry.getValue());
            ((TextView) convertView.findViewById(R.id.row_folder_name)).setText(new File(path).getName());
            ((TextView) convertView.findViewById(R.id.row_folder_path)).setText(path);
        }
        return convertView;
    }
}
