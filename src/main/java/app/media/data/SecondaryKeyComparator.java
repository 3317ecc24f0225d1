/*
 * Breaks ties left by a primary comparator using each item's integer position, so contacts that
 * are otherwise equal keep a deterministic order. Key 0 expects a CollatedFieldComparator as
 * primary, and any other key expects a ChainedComparator; a mismatch throws ClassCastException.
 */
package app.media.data;

import model.ContactFilterParams;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class SecondaryKeyComparator implements Comparator {
    public final int sortKey;
    public final Comparator primary;

    public SecondaryKeyComparator(Comparator comparator, int i) {
        this.sortKey = i;
        this.primary = comparator;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.sortKey) {
            case 0:
                int compare = ((CollatedFieldComparator) this.primary).compare(obj, obj2);
                if (compare == 0) {
                    // For example, two contacts with equal display names at positions 3 and 5
                    // compare negative, so the one at position 3 comes first.
                    compare = ComparisonsKt.compareValues(Integer.valueOf(((ContactFilterParams) obj).position), Integer.valueOf(((ContactFilterParams) obj2).position));
                }
                return compare;
            default:
                // This ChainedComparator may itself wrap a SecondaryKeyComparator, so a tie can
                // pass through several layers before reaching position.
                int compare2 = ((ChainedComparator) this.primary).compare(obj, obj2);
                if (compare2 == 0) {
                    compare2 = ComparisonsKt.compareValues(Integer.valueOf(((ContactFilterParams) obj).position), Integer.valueOf(((ContactFilterParams) obj2).position));
                }
                return compare2;
        }
    }
}
