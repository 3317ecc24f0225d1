/*
 * Orders the folder list entries by the folder's name, ignoring case, and then by the full path.
 * Kind 4 (ShowFolderList) sorts id-to-path entries, so the path is the value; the other kinds
 * (HiddenFolderList) sort path-to-count entries, so the path is the key.
 */
package comparators;

import java.io.File;
import java.util.Comparator;
import java.util.Map;

public final class EntryComparator implements Comparator<Map.Entry<?, ?>> {
    public final int kind;

    public EntryComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Map.Entry<?, ?> a, Map.Entry<?, ?> b) {
        String pathA = String.valueOf(kind == 4 ? a.getValue() : a.getKey());
        String pathB = String.valueOf(kind == 4 ? b.getValue() : b.getKey());
        int byName = new File(pathA).getName().compareToIgnoreCase(new File(pathB).getName());
        return byName != 0 ? byName : pathA.compareTo(pathB);
    }
}
