/*
 * Orders ContactFilterParams by asking a primary comparator first and, only when it reports a tie,
 * comparing a name field with the collator. The primary must be the class that sortKey expects: a
 * CollatedFieldComparator for key 0, or a SecondaryKeyComparator for any other key. A mismatch
 * throws ClassCastException in compare.
 */
package app.media.data;

import model.ContactFilterParams;

import java.text.Collator;
import java.util.Comparator;

public final class ChainedComparator implements Comparator {
    public final int sortKey;
    public final Comparator primary;
    public final Collator collator;

    public ChainedComparator(Comparator comparator, Collator collator, int i) {
        this.sortKey = i;
        this.primary = comparator;
        this.collator = collator;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        // Key 0 breaks ties by sortName in ascending order, key 1 by displayName in ascending
        // order, and any other key by displayName in descending order. For example, two tied
        // contacts named "Ann" and "Bob" compare negative under key 1 and positive under key 2.
        switch (this.sortKey) {
            case 0:
                int compare = ((CollatedFieldComparator) this.primary).compare(obj, obj2);
                if (compare == 0) {
                    compare = this.collator.compare(((ContactFilterParams) obj).sortName, ((ContactFilterParams) obj2).sortName);
                }
                return compare;
            case 1:
                int compare2 = ((SecondaryKeyComparator) this.primary).compare(obj, obj2);
                if (compare2 == 0) {
                    compare2 = this.collator.compare(((ContactFilterParams) obj).displayName, ((ContactFilterParams) obj2).displayName);
                }
                return compare2;
            default:
                int compare3 = ((SecondaryKeyComparator) this.primary).compare(obj, obj2);
                // display names in reverse order
                if (compare3 == 0) {
                    compare3 = this.collator.compare(((ContactFilterParams) obj2).displayName, ((ContactFilterParams) obj).displayName);
                }
                return compare3;
        }
    }
}
