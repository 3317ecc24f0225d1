/*
 * Click handler for GroupDetailActivity with three behaviours picked by kind: toggle select-all
 * over the group members, start a ringtone pick for the selected members, or go back. All
 * selection state is read from and written to the activity's flows.
 */
package app.contacts.ringtone;

import android.view.View;

import app.evnevia.paging.w1_2;

import com.zalledex.ringtone.ui.contact.GroupDetailActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import model.ContactItem;

public final class GroupClickListener implements View.OnClickListener {
    public final GroupDetailActivity activity;
    public final int kind;

    public GroupClickListener(GroupDetailActivity groupDetailActivity, int i) {
        this.kind = i;
        this.activity = groupDetailActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.kind;
        GroupDetailActivity groupDetailActivity = this.activity;
        switch (i) {
            case 0:
                // Select all members, or clear the selection when all are already selected.
                List list = (List) groupDetailActivity.membersFlow.l();
                w1_2 eventSink = groupDetailActivity.selectedIdsFlow;
                Set ids;
                // Only sizes are compared, so three selected ids against three members counts as
                // all selected; an empty member list never takes this branch.
                if (((Set) eventSink.l()).size() == list.size() && !list.isEmpty()) {
                    ids = c7.t_2.m;
                } else {
                    // The result of c7.l_2.Y serves only as the initial capacity; every member id
                    // is collected and handed to c7.j_2.t0.
                    ArrayList arrayList = new ArrayList(c7.l_2.Y(list, 10));
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        arrayList.add(Long.valueOf(((ContactItem) it.next()).id));
                    }
                    ids = c7.j_2.t0(arrayList);
                }
                eventSink.n(null, ids);
                break;
            case 1:
                List selected = c7.j_2.r0((Iterable) groupDetailActivity.selectedIdsFlow.l());
                // With nothing selected, the click does nothing.
                if (!selected.isEmpty()) {
                    // Both fields are assigned before launchRingtonePicker is called, so they
                    // already hold this selection when the picker is launched.
                    groupDetailActivity.selectedMembers = selected;
                    groupDetailActivity.setAllRingtones = false;
                    groupDetailActivity.launchRingtonePicker(null);
                }
                break;
            default:
                int i2 = GroupDetailActivity.DEFAULT_INDEX;
                // Any other kind calls c on the activity's back-pressed dispatcher.
                groupDetailActivity.getOnBackPressedDispatcher().c();
                break;
        }
    }
}
