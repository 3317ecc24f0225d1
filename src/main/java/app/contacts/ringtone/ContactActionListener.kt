/*
 * Routes taps on contacts and groups to dialogs, ringtone assignment or selection changes. The
 * constructor's action code picks the branch, and p1 is cast to the type that branch expects. When
 * the activity holds a ringtoneUri, taps apply or confirm that ringtone. When it is null, taps
 * open option menus or change the multi-select state kept in the view model's uiState. Codes 0 to
 * 2 return Unit and every other code returns true, which is why the return type is Any.
 */
package app.contacts.ringtone

import androidx.lifecycle.lifecycleScope
import app.listeners.DialogClickListener
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zalledex.ringtone.R
import com.zalledex.ringtone.ui.contact.ContactManagerActivity
import model.ContactGroup
import model.ContactItem
import kotlinx.coroutines.flow.getAndUpdate
import kotlinx.coroutines.launch

class ContactActionListener(
    private val activity: ContactManagerActivity,
    private val action: Int
) : (Any?) -> Any {

    override fun invoke(p1: Any?): Any {
        // A null or wrongly typed p1 throws at the cast, so each instance must only receive the
        // item type its action code expects.
        return when (action) {
            0 -> {
                val contact = p1 as ContactItem
                activity.showItemOptionsDialog(contact)
                Unit
            }

            1 -> {
                val contact = p1 as ContactGroup
                val uri = activity.ringtoneUri
                if (uri != null) {
                    // A group with no members that have a phone gets only an informational OK
                    // dialog, and no ringtone action is offered.
                    if (contact.phoneMemberCount == 0) {
                        activity.showDialog(
                            MaterialAlertDialogBuilder(activity)
                                .setTitle(contact.name)
                                .setMessage(R.string.group_no_members_with_phone)
                                .setPositiveButton(R.string.alert_ok_button, null),
                            "ContactManagerActivity"
                        )
                    } else {
                        // The total is mentioned only when some members lack a phone. For example,
                        // 3 of 5 with phones gives the message with both 3 and 5, while 3 of 3
                        // uses the shorter message with just 3.
                        val message = if (contact.memberCount > contact.phoneMemberCount) {
                            activity.getString(
                                R.string.group_ringtone_message_with_total,
                                contact.phoneMemberCount,
                                contact.memberCount
                            )
                        } else {
                            activity.getString(R.string.group_ringtone_message, contact.phoneMemberCount)
                        }

                        activity.showDialog(
                            MaterialAlertDialogBuilder(activity)
                                .setTitle(contact.name)
                                .setMessage(message)
                                .setPositiveButton(
                                    R.string.set_ringtone,
                                    DialogClickListener(activity, contact, uri, 1)
                                )
                                .setNegativeButton(R.string.btn_cancel, null),
                            "ContactManagerActivity"
                        )
                    }
                } else {
                    // items and actions are parallel lists: the label at index i pairs with the
                    // action at index i. Any new entry must be added to both lists at the same
                    // position.
                    val items = ArrayList<String>()
                    val actions = ArrayList<(() -> Unit)?>()

                    items.add(activity.getString(R.string.group_action_view_members))
                    actions.add(ContactDialogAction(activity, contact, 0))

                    // Set and reset are offered only when at least one member has a phone, so a
                    // phoneless group's menu has the single view-members entry.
                    if (contact.phoneMemberCount > 0) {
                        items.add(activity.getString(R.string.group_action_set_ringtone))
                        actions.add(ContactDialogAction(activity, contact, 1))

                        items.add(activity.getString(R.string.group_action_reset_ringtone))
                        actions.add(ContactDialogAction(activity, contact, 2))
                    }

                    activity.showDialog(
                        MaterialAlertDialogBuilder(activity)
                            .setTitle(contact.name)
                            .setItems(items.toTypedArray(), ActionClickListener(actions, 0))
                            .setNegativeButton(R.string.btn_cancel, null),
                        "ContactManagerActivity"
                    )
                }
                Unit
            }

            2 -> {
                val contact = p1 as ContactItem
                val uri = activity.ringtoneUri
                if (uri != null) {
                    // Runs in the activity's lifecycleScope, so the work is cancelled if the
                    // activity is destroyed.
                    activity.lifecycleScope.launch {
                        activity.setRingtoneForContact(contact, uri)
                    }
                } else {
                    if (activity.viewModel.state.value.isMultiSelectMode) {
                        val contactId = contact.id
                        // Toggles the tapped id inside one atomic update. Removing the last id
                        // also leaves multi-select mode: a selection of {4} tapped on 4 becomes
                        // empty with the mode turned off.
                        activity.viewModel.uiState.getAndUpdate {
                            val updated = if (contactId in it.selectedContactIds) {
                                it.selectedContactIds - contactId
                            } else {
                                it.selectedContactIds + contactId
                            }
                            if (updated.isEmpty()) {
                                it.copy(isMultiSelectMode = false, selectedContactIds = emptySet())
                            } else {
                                it.copy(selectedContactIds = updated)
                            }
                        }
                    } else {
                        activity.showItemOptionsDialog(contact)
                    }
                }
                Unit
            }

            else -> {
                val contact = p1 as ContactItem
                val contactId = contact.id
                val viewModel = activity.viewModel
                // With a ringtone pending, setSelectedGroup always runs and replaces the selection
                // with just this id. Without one, it runs only when multi-select is off, so an
                // existing selection is left unchanged.
                if (activity.ringtoneUri != null) {
                    viewModel.setSelectedGroup(contactId)
                } else {
                    if (!viewModel.state.value.isMultiSelectMode) {
                        viewModel.setSelectedGroup(contactId)
                    }
                }
                // Reports the event as handled to a Boolean-typed caller.
                true
            }
        }
    }
}
