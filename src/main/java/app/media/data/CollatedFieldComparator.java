/*
 * Compares two ContactFilterParams on a single string field through a Collator, so the order
 * follows the collator's locale rules and not raw character values.
 */
package app.media.data;

import model.ContactFilterParams;

import java.text.Collator;
import java.util.Comparator;

public final class CollatedFieldComparator implements Comparator {
    public final int sortKey;
    public final Collator collator;

    public CollatedFieldComparator(Collator collator, int i) {
        this.sortKey = i;
        this.collator = collator;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        // Key 0 selects displayName, key 1 selects sortName, and any other value selects
        // lookupKey. There is no tie-break here, so equal fields return 0 and a wrapping
        // SecondaryKeyComparator or ChainedComparator resolves the tie.
        switch (this.sortKey) {
            case 0:
                ContactFilterParams contactFilterParams = (ContactFilterParams) obj;
                return this.collator.compare(contactFilterParams.displayName, ((ContactFilterParams) obj2).displayName);
            case 1:
                ContactFilterParams contactFilterParams2 = (ContactFilterParams) obj;
                return this.collator.compare(contactFilterParams2.sortName, ((ContactFilterParams) obj2).sortName);
            default:
                ContactFilterParams contactFilterParams3 = (ContactFilterParams) obj;
                return this.collator.compare(contactFilterParams3.lookupKey, ((ContactFilterParams) obj2).lookupKey);
        }
    }
}
