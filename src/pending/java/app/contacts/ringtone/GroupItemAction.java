/*
 * Handles a tapped or long-pressed member in GroupDetailActivity, with kind choosing the
 * behaviour. State lives in the activity's selectionModeFlow and selectedIdsFlow. Kind 0 toggles
 * membership while selection mode is on and otherwise opens member options. Kind 1 starts
 * selection mode with one member, and any other kind always opens options.
 */
package app.contacts.ringtone;

import a.a_2;

import app.evnevia.paging.w1_2;

import com.zalledex.ringtone.ui.contact.GroupDetailActivity;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import model.ContactItem;

public final class GroupItemAction implements p7.l_2 {
    public final GroupDetailActivity activity;
    public final int kind;

    public GroupItemAction(GroupDetailActivity groupDetailActivity, int i) {
        this.kind = i;
        this.activity = groupDetailActivity;
    }

    @Override // p7.l_2
    public final Object c(Object obj) {
        LinkedHashSet selectedIds;
        int i = this.kind;
        // Returned by kind 0 and by any other kind; kind 1 returns Boolean.TRUE instead.
        b7.q_2 unit = b7.q_2.a;
        GroupDetailActivity groupDetailActivity = this.activity;
        ContactItem contactItem = (ContactItem) obj;
        switch (i) {
            case 0:
                int i2 = GroupDetailActivity.DEFAULT_INDEX;
                contactItem.getClass();
                w1_2 eventSink = groupDetailActivity.selectionModeFlow;
                if (((Boolean) eventSink.l()).booleanValue()) {
                    // Toggle the member's selection; leave selection mode once nothing is selected.
                    long j = contactItem.id;
                    w1_2 eventSink2 = groupDetailActivity.selectedIdsFlow;
                    Iterable iterable = (Iterable) eventSink2.l();
                    iterable.getClass();
                    // A new LinkedHashSet is built, so the set currently held by selectedIdsFlow
                    // is never modified in place; for an iterable that is not a collection, the
                    // set starts empty and is passed to c7.j_2.p0.
                    if (iterable instanceof Collection) {
                        selectedIds = new LinkedHashSet((Collection) iterable);
                    } else {
                        selectedIds = new LinkedHashSet();
                        c7.j_2.p0(iterable, selectedIds);
                    }
                    if (selectedIds.contains(j)) {
                        selectedIds.remove(j);
                    } else {
                        selectedIds.add(j);
                    }
                    // Selection mode is turned off before the emptied set is published; for
                    // example, with {5} selected, tapping member 5 leaves {} and ends selection
                    // mode.
                    if (selectedIds.isEmpty()) {
                        eventSink.n(null, Boolean.FALSE);
                    }
                    eventSink2.n(null, selectedIds);
                } else {
                    groupDetailActivity.showMemberOptions(contactItem);
                }
                break;
            case 1:
                int i3 = GroupDetailActivity.DEFAULT_INDEX;
                contactItem.getClass();
                w1_2 eventSink3 = groupDetailActivity.selectionModeFlow;
                // A long press while selection mode is already on changes nothing, so it cannot
                // replace an existing multi-member selection.
                if (!((Boolean) eventSink3.l()).booleanValue()) {
                    eventSink3.n(null, Boolean.TRUE);
                    w1_2 eventSink4 = groupDetailActivity.selectedIdsFlow;
                    Set selection = a_2.t(contactItem.id);
                    eventSink4.getClass();
                    eventSink4.n(null, selection);
                }
                // Always TRUE, whether or not selection mode was entered.
                return Boolean.TRUE;
            default:
                int i4 = GroupDetailActivity.DEFAULT_INDEX;
                contactItem.getClass();
                groupDetailActivity.showMemberOptions(contactItem);
                break;
        }
        return unit;
    }
}
