/*
 * One row of the folder browsers: the text shown, the path the row stands for (a path relative to
 * the listed folder, beginning with a separator, or an absolute storage root) and its icon. Rows
 * sort by their text, ignoring case.
 */
package adapter;

import android.graphics.drawable.Drawable;

public final class FileItem implements Comparable<FileItem> {
    public final String name;
    public final String path;
    public final Drawable icon;

    public FileItem(String name, String path, Drawable icon) {
        this.name = name;
        this.path = path;
        this.icon = icon;
    }

    @Override
    public int compareTo(FileItem other) {
        return this.name.compareToIgnoreCase(other.name);
    }
}
