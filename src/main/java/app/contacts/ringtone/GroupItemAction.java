/*
 * Handles a tapped or long-pressed member in GroupDetailActivity, with kind choosing the
 * behaviour. State lives in the activity's selectionModeFlow and selectedIdsFlow. Kind 0 toggles
 * membership while selection mode is on and otherwise opens member options. Kind 1 starts
 * selection mode with one member, and any other kind always opens options.
 */
package app.contacts.ringtone;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.flow.MutableStateFlow;

import com.zalledex.ringtone.ui.contact.GroupDetailActivity;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import model.ContactItem;

public final class GroupItemAction implements Function1<Object, Object> {
    public final GroupDetailActivity activity;
    public final int kind;

    public GroupItemAction(GroupDetailActivity groupDetailActivity, int i) {
        this.kind = i;
        this.activity = groupDetailActivity;
    }

    @Override // Function1
    public final Object invoke(Object obj) {
        LinkedHashSet selectedIds;
        int i = this.kind;
        // Returned by kind 0 and by any other kind; kind 1 returns Boolean.TRUE instead.
        Unit unit = Unit.INSTANCE;
        GroupDetailActivity groupDetailActivity = this.activity;
        ContactItem contactItem = (ContactItem) obj;
        switch (i) {
            case 0:
                int i2 = GroupDetailActivity.DEFAULT_INDEX;
                contactItem.getClass();
                MutableStateFlow eventSink = groupDetailActivity.getSelectionModeFlow();
                if (((Boolean) eventSink.getValue()).booleanValue()) {
                    // Toggle the member's selection; leave selection mode once nothing is selected.
                    long j = contactItem.id;
                    MutableStateFlow eventSink2 = groupDetailActivity.getSelectedIdsFlow();
                    Iterable iterable = (Iterable) eventSink2.getValue();
                    iterable.getClass();
                    // A new LinkedHashSet is built, so the set currently held by selectedIdsFlow
                    // is never modified in place; for an iterable that is not a collection, the
                    // set starts empty and is passed to CollectionsKt.toCollection.
                    if (iterable instanceof Collection) {
                        selectedIds = new LinkedHashSet((Collection) iterable);
                    } else {
                        selectedIds = new LinkedHashSet();
                        CollectionsKt.toCollection(iterable, selectedIds);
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
                        eventSink.setValue(Boolean.FALSE);
                    }
                    eventSink2.setValue(selectedIds);
                } else {
                    groupDetailActivity.showMemberOptions(contactItem);
                }
                break;
            case 1:
                int i3 = GroupDetailActivity.DEFAULT_INDEX;
                contactItem.getClass();
                MutableStateFlow eventSink3 = groupDetailActivity.getSelectionModeFlow();
                // A long press while selection mode is already on changes nothing, so it cannot
                // replace an existing multi-member selection.
                if (!((Boolean) eventSink3.getValue()).booleanValue()) {
                    eventSink3.setValue(Boolean.TRUE);
                    MutableStateFlow eventSink4 = groupDetailActivity.getSelectedIdsFlow();
                    Set selection = SetsKt.setOf(contactItem.id);
                    eventSink4.getClass();
                    eventSink4.setValue(selection);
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
