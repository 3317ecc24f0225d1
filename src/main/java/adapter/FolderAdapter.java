/*
 * List adapter of the folder browsers: each FileItem shows as one line of text with its icon in
 * front. The screens set items after construction.
 */
package adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The list starts empty, so getCount is 0 and nothing is drawn until a screen puts rows into
 * items.
 */
public final class FolderAdapter extends BaseAdapter {
    public final Activity activity;
    public List<FileItem> items = new ArrayList<>();

    public FolderAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FileItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an id names whatever row is at that index and changes
        // when items is replaced or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView; any other view is ignored and a
        // fresh row is built.
        TextView row = convertView instanceof TextView ? (TextView) convertView : null;
        if (row == null) {
            // Sizes are given in dp and scaled by density; at density 2.0 pad is 24 px, the
            // minimum height 96 px and the vertical padding 12 px.
            float density = activity.getResources().getDisplayMetrics().density;
            int pad = (int) (12 * density);
            row = new TextView(activity);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setMinHeight((int) (48 * density));
            row.setPadding(pad, pad / 2, pad, pad / 2);
            row.setCompoundDrawablePadding(pad);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        FileItem item = items.get(position);
        row.setText(item.name);
        if (item.icon != null) {
            // The icon gets 32 dp square bounds because setCompoundDrawablesRelative draws a
            // drawable at its set bounds; this changes the bounds on the item's own drawable.
            int size = (int) (32 * activity.getResources().getDisplayMetrics().density);
            item.icon.setBounds(0, 0, size, size);
        }
        // A null icon also clears any icon left on a recycled row.
        row.setCompoundDrawablesRelative(item.icon, null, null, null);
        return row;
    }
}
