/*
 * Orders the folder picker's rows by name, ignoring case.
 */
package sorting;

import java.util.Comparator;

import app.ringtone.FileItem;

public final class SortComparator implements Comparator<FileItem> {
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(FileItem a, FileItem b) {
        return a.name.compareToIgnoreCase(b.name);
    }
}
