/*
 * Runs one of three actions for a contact group on ContactManagerActivity, chosen by kind: open
 * the group's detail screen, or show a dialog that offers to set or to reset the group ringtone.
 * The confirm buttons of these dialogs hand the same activity and group to ContactDialogListener,
 * with kind 1 for the set dialog and kind 0 for the reset dialog.
 */
package app.contacts.ringtone;

import android.content.DialogInterface;
import android.content.Intent;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.zalledex.ringtone.R;
import com.zalledex.ringtone.ui.contact.ContactManagerActivity;
import com.zalledex.ringtone.ui.contact.GroupDetailActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import model.ContactGroup;

public final class ContactDialogAction implements Function0<Unit> {
    public final ContactManagerActivity activity;
    public final int kind;
    public final ContactGroup group;

    public ContactDialogAction(ContactManagerActivity contactManagerActivity, ContactGroup contactGroup, int i) {
        this.kind = i;
        this.activity = contactManagerActivity;
        this.group = contactGroup;
    }

    @Override // Function0
    public final Unit invoke() {
        int i = this.kind;
        Unit unit = Unit.INSTANCE;
        ContactGroup contactGroup = this.group;
        ContactManagerActivity contactManagerActivity = this.activity;
        switch (i) {
            case 0:
                int i2 = ContactManagerActivity.DEFAULT_TAB;
                Intent intent = new Intent(contactManagerActivity, (Class<?>) GroupDetailActivity.class);
                // GroupDetailActivity receives the group through the group_id and group_title
                // extras.
                intent.putExtra("group_id", contactGroup.id);
                intent.putExtra("group_title", contactGroup.getTitle());
                contactManagerActivity.startActivity(intent);
                break;
            case 1:
                int i3 = ContactManagerActivity.DEFAULT_TAB;
                int i4 = contactGroup.phoneMemberCount;
                int i5 = contactGroup.memberCount;
                // A group without phone members gets an information dialog with only an OK button,
                // so no ringtone can be set from it.
                if (i4 != 0) {
                    // The total is shown only when some members lack a phone: 3 phone members out
                    // of 5 uses the with-total text with 3 and 5, while 5 out of 5 uses the short
                    // text with 5.
                    String string = i5 > i4 ? contactManagerActivity.getString(R.string.group_ringtone_message_with_total, Integer.valueOf(i4), Integer.valueOf(i5)) : contactManagerActivity.getString(R.string.group_ringtone_message, Integer.valueOf(i4));
                    string.getClass();
                    // The cancel button has no listener, so it only dismisses the dialog.
                    contactManagerActivity.showDialog(new MaterialAlertDialogBuilder(contactManagerActivity).setTitle(contactGroup.getTitle()).setMessage(string).setPositiveButton(R.string.set_ringtone, new ContactDialogListener(contactManagerActivity, contactGroup, 1)).setNegativeButton(R.string.btn_cancel, (DialogInterface.OnClickListener) null), "ContactManagerActivity");
                    break;
                } else {
                    contactManagerActivity.showDialog(new MaterialAlertDialogBuilder(contactManagerActivity).setTitle(contactGroup.getTitle()).setMessage(R.string.group_no_members_with_phone).setPositiveButton(R.string.alert_ok_button, (DialogInterface.OnClickListener) null), "ContactManagerActivity");
                    break;
                }
            default:
                int i6 = ContactManagerActivity.DEFAULT_TAB;
                // The reset confirmation states phoneMemberCount and reaches ContactDialogListener
                // kind 0 only when the user confirms.
                contactManagerActivity.showDialog(new MaterialAlertDialogBuilder(contactManagerActivity).setTitle(contactGroup.getTitle()).setMessage(contactManagerActivity.getString(R.string.group_reset_confirm_message, Integer.valueOf(contactGroup.phoneMemberCount))).setPositiveButton(R.string.reset, new ContactDialogListener(contactManagerActivity, contactGroup, 0)).setNegativeButton(R.string.btn_cancel, (DialogInterface.OnClickListener) null), "ContactManagerActivity");
                break;
        }
        // Every kind returns the shared b7.q_2.a value.
        return unit;
    }
}
