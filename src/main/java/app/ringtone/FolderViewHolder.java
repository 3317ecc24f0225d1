/*
 * Holds the views of one folder-list row, looked up by id once when the row is created so that
 * rebinding never searches the view tree again. It also keeps the owning FolderAdapter, which row
 * click listeners use to reach the activity.
 */
package app.ringtone;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalledex.ringtone.R;

import adapters.FolderAdapter;

public final class FolderViewHolder {
    public final FolderAdapter adapter;
    public final CheckBox checkBox;
    public final ImageView icon;
    public final View itemView;
    public final TextView name;
    public final TextView path;

    public FolderViewHolder(FolderAdapter adapter, View itemView) {
        this.adapter = adapter;
        this.itemView = itemView;
        this.icon = itemView.findViewById(R.id.ivFolderIcon);
        this.name = itemView.findViewById(R.id.tvFolderName);
        this.path = itemView.findViewById(R.id.tvFolderPath);
        this.checkBox = itemView.findViewById(R.id.cbFolderSelect);
    }
}
