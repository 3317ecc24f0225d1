/*
 * Click handler for GroupDetailActivity with three behaviours picked by kind: toggle select-all
 * over the group members, start a ringtone pick for the selected members, or go back. All
 * selection state is read from and written to the activity's flows.
 */
package app.contacts.ringtone;

import android.view.View;

import kotlin.collections.CollectionsKt;
import kotlinx.coroutines.flow.MutableStateFlow;

import com.zalledex.ringtone.ui.contact.GroupDetailActivity;

import java.util.ArrayList;
import java.util.Collections;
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
                List list = (List) groupDetailActivity.getMembersFlow().getValue();
                MutableStateFlow eventSink = groupDetailActivity.getSelectedIdsFlow();
                Set ids;
                // Only sizes are compared, so three selected ids against three members counts as
                // all selected; an empty member list never takes this branch.
                if (((Set) eventSink.getValue()).size() == list.size() && !list.isEmpty()) {
                    ids = Collections.emptySet();
                } else {
                    // The list size serves only as the initial capacity; every member id
                    // is collected and handed to CollectionsKt.toSet.
                    ArrayList arrayList = new ArrayList(list.size());
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        arrayList.add(Long.valueOf(((ContactItem) it.next()).id));
                    }
                    ids = CollectionsKt.toSet(arrayList);
                }
                eventSink.setValue(ids);
                break;
            case 1:
                List selected = CollectionsKt.toList((Iterable) groupDetailActivity.getSelectedIdsFlow().getValue());
                // With nothing selected, the click does nothing.
                if (!selected.isEmpty()) {
                    // Both fields are assigned before launchRingtonePicker is called, so they
                    // already hold this selection when the picker is launched.
                    groupDetailActivity.setSelectedMembers(selected);
                    groupDetailActivity.setSetAllRingtones(false);
                    groupDetailActivity.launchRingtonePicker(null);
                }
                break;
            default:
                int i2 = GroupDetailActivity.DEFAULT_INDEX;
                // Any other kind calls c on the activity's back-pressed dispatcher.
                groupDetailActivity.getOnBackPressedDispatcher().onBackPressed();
                break;
        }
    }
}
