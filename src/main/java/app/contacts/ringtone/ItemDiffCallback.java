/*
 * Compares list items, with kind choosing the item type: 0 for contacts, 1 for groups, 2 for
 * ringtone entries, and 3 or any other value for ContactFilterParams. areContentsTheSame answers whether two
 * items are fully equal through equals. areItemsTheSame answers whether they stand for the same entry by
 * comparing only identifying fields. One instance handles a single type, and passing items of
 * another type throws ClassCastException at the cast.
 */
package app.contacts.ringtone;

import androidx.recyclerview.widget.DiffUtil;

import model.ContactFilterParams;
import model.ContactGroup;
import model.ContactItem;

public final class ItemDiffCallback<T> extends DiffUtil.ItemCallback<T> {
    /**
     * Fixed at construction; it picks the cast and comparison that every method uses, so it must
     * match the type of the items passed in.
     */
    public final int kind;

    public ItemDiffCallback(int i) {
        this.kind = i;
    }

    /**
     * Checks full content through each type's equals; the getClass calls only make a null argument
     * fail with NullPointerException before the comparison.
     */
    @Override // DiffUtil.ItemCallback
    public final boolean areContentsTheSame(T obj, T obj2) {
        switch (this.kind) {
            case 0:
                ContactItem contactItem = (ContactItem) obj;
                ContactItem contactItem2 = (ContactItem) obj2;
                contactItem.getClass();
                contactItem2.getClass();
                return contactItem.equals(contactItem2);
            case 1:
                ContactGroup contactGroup = (ContactGroup) obj;
                ContactGroup contactGroup2 = (ContactGroup) obj2;
                contactGroup.getClass();
                contactGroup2.getClass();
                return contactGroup.equals(contactGroup2);
            case 2:
                RingtoneItem ringtoneItem = (RingtoneItem) obj;
                RingtoneItem ringtoneItem2 = (RingtoneItem) obj2;
                ringtoneItem.getClass();
                ringtoneItem2.getClass();
                return ringtoneItem.equals(ringtoneItem2);
            case 3:
                ContactFilterParams contactFilterParams = (ContactFilterParams) obj;
                ContactFilterParams contactFilterParams2 = (ContactFilterParams) obj2;
                contactFilterParams.getClass();
                contactFilterParams2.getClass();
                return contactFilterParams.equals(contactFilterParams2);
            default:
                ContactFilterParams contactFilterParams3 = (ContactFilterParams) obj;
                ContactFilterParams contactFilterParams4 = (ContactFilterParams) obj2;
                contactFilterParams3.getClass();
                contactFilterParams4.getClass();
                return contactFilterParams3.equals(contactFilterParams4);
        }
    }

    /**
     * Checks identity on key fields only, so two items can match here while areContentsTheSame still reports
     * different content, for example a contact whose name changed but whose id stayed the same.
     */
    @Override // DiffUtil.ItemCallback
    public final boolean areItemsTheSame(T obj, T obj2) {
        switch (this.kind) {
            case 0:
                ContactItem contactItem = (ContactItem) obj;
                ContactItem contactItem2 = (ContactItem) obj2;
                contactItem.getClass();
                contactItem2.getClass();
                return contactItem.id == contactItem2.id;
            case 1:
                ContactGroup contactGroup = (ContactGroup) obj;
                ContactGroup contactGroup2 = (ContactGroup) obj2;
                contactGroup.getClass();
                contactGroup2.getClass();
                return contactGroup.id == contactGroup2.id;
            case 2:
                RingtoneItem ringtoneItem = (RingtoneItem) obj;
                RingtoneItem ringtoneItem2 = (RingtoneItem) obj2;
                ringtoneItem.getClass();
                ringtoneItem2.getClass();
                // A header matches only another header with an equal title; a header never matches
                // a Ringtone2.
                if (ringtoneItem instanceof HeaderItem) {
                    return (ringtoneItem2 instanceof HeaderItem) && ((HeaderItem) ringtoneItem).title.equals(((HeaderItem) ringtoneItem2).title);
                }
                // Any pairing other than two Ringtone2 objects, including a Ringtone2 against a
                // header, is treated as different.
                if (!(ringtoneItem instanceof Ringtone2) || !(ringtoneItem2 instanceof Ringtone2)) {
                    return false;
                }
                Ringtone2 ringtone2 = (Ringtone2) ringtoneItem;
                long j = ringtone2.ringtoneId;
                Ringtone2 ringtone22 = (Ringtone2) ringtoneItem2;
                // Both id and source must agree: ids 7 and 7 with fromApp true and false count as
                // different entries.
                return j == ringtone22.ringtoneId && ringtone2.fromApp == ringtone22.fromApp;
            case 3:
                ContactFilterParams contactFilterParams = (ContactFilterParams) obj;
                ContactFilterParams contactFilterParams2 = (ContactFilterParams) obj2;
                contactFilterParams.getClass();
                contactFilterParams2.getClass();
                // Filter entries are keyed by the pair of itemId and itemKind, so equal ids of
                // different kinds stay distinct.
                return contactFilterParams.itemId == contactFilterParams2.itemId && contactFilterParams.itemKind == contactFilterParams2.itemKind;
            default:
                ContactFilterParams contactFilterParams3 = (ContactFilterParams) obj;
                ContactFilterParams contactFilterParams4 = (ContactFilterParams) obj2;
                contactFilterParams3.getClass();
                contactFilterParams4.getClass();
                return contactFilterParams3.itemId == contactFilterParams4.itemId && contactFilterParams3.itemKind == contactFilterParams4.itemKind;
        }
    }

    /**
     * Does no work beyond null checks for kinds 3 and 4; every other kind leaves both arguments
     * untouched.
     */
    public final void j(Object obj, Object obj2) {
        switch (this.kind) {
            case 3:
                ContactFilterParams contactFilterParams = (ContactFilterParams) obj;
                ContactFilterParams contactFilterParams2 = (ContactFilterParams) obj2;
                contactFilterParams.getClass();
                contactFilterParams2.getClass();
                break;
            case 4:
                ContactFilterParams contactFilterParams3 = (ContactFilterParams) obj;
                ContactFilterParams contactFilterParams4 = (ContactFilterParams) obj2;
                contactFilterParams3.getClass();
                contactFilterParams4.getClass();
                break;
        }
    }
}
