/*
 * List adapter of the folder multi-select screen over the activity's entries. Each row shows an
 * icon, the name and the second line; folders (types 1 and 4) carry a checkbox bound to the
 * activity's selectedPaths. Tapping a navigation or folder row lists that folder, tapping the
 * checkbox toggles its selection.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalledex.ringtone.R;
import com.zalledex.ringtone.util.FolderSelectionActivity;

import app.ringtone.FileItem;
import app.ringtone.FolderRowClickListener;
import app.ringtone.FolderViewHolder;

public final class FolderAdapter extends BaseAdapter {
    public final FolderSelectionActivity activity;

    public FolderAdapter(FolderSelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.entries == null ? 0 : activity.entries.size();
    }

    @Override
    public FileItem getItem(int position) {
        return activity.entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.folder_selection_row, parent, false);
            holder = new FolderViewHolder(this, convertView);
            convertView.setTag(holder);
        } else {
            holder = (FolderViewHolder) convertView.getTag();
        }
        FileItem item = getItem(position);
        holder.name.setText(item.name);
        holder.path.setText(item.subtitle);
        holder.icon.setImageResource(item.type == 5 ? R.drawable.folder_row_audio : R.drawable.folder_row_folder);
        boolean selectable = item.type == 1 || item.type == 4;
        holder.checkBox.setVisibility(selectable ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(selectable && activity.selectedPaths.contains(item.path));
        holder.checkBox.setOnClickListener(selectable ? new FolderRowClickListener(holder, item, 1) : null);
        // Audio files are shown for orientation only; they neither navigate nor select.
        convertView.setOnClickListener(item.type == 5 ? null : new FolderRowClickListener(holder, item, 0));
        return convertView;
    }
}
