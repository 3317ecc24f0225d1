/*
 * Forwards a click on a group card to the adapter's listener along with the card's group. Both
 * type branches call the same listener with the same group, so type separates the card click from
 * the ringtone button click without changing what happens.
 */
package app.contacts.ringtone;

import android.view.View;

import model.ContactGroup;

public final class GroupClickListener2 implements View.OnClickListener {
    public final int type;
    public final GroupAdapter adapter;
    public final ContactGroup group;

    public GroupClickListener2(GroupAdapter adapter, ContactGroup group, int type) {
        this.type = type;
        this.adapter = adapter;
        this.group = group;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0: {
                ContactGroup group = this.group;
                adapter.listener.invoke(group);
                return;
            }
            default: {
                ContactGroup group = this.group;
                adapter.listener.invoke(group);
                return;
            }
        }
    }
}
