/*
 * Click handler for a contact row that forwards the bound contact to one of ContactAdapter's
 * callbacks, chosen by kind.
 */
package app.contacts.ringtone;

import android.view.View;

import model.ContactItem;

public final class ItemClickListener implements View.OnClickListener {
    public final int kind;
    public final ContactAdapter fragment;
    public final ContactItem contact;

    public ItemClickListener(ContactAdapter contactAdapter, ContactItem contactItem, int i) {
        this.kind = i;
        this.fragment = contactAdapter;
        this.contact = contactItem;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ContactAdapter contactAdapter = this.fragment;
                // Both branches pass the contact to onItemClick, so selectionMode does not change
                // the outcome of a row click.
                if (contactAdapter.selectionMode) {
                    contactAdapter.getOnItemClick().invoke(this.contact);
                } else {
                    contactAdapter.getOnItemClick().invoke(this.contact);
                }
                break;
            // Any kind other than 0 routes the contact to onIconClick instead.
            default:
                ContactItem contactItem = this.contact;
                this.fragment.getOnIconClick().invoke(contactItem);
                break;
        }
    }
}
