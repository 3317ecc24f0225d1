/*
 * Item-click listener for the list screens, chosen by kind. 0: ChooseContactActivity, the tapped
 * contact becomes the selection and gets the ringtone. 1: ContactManager, the tapped contact and
 * its current ringtone are remembered and the change/reset dialog is shown; its buttons go to
 * DialogClickHandler, which reads owner.
 */
package app.ads;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

import app.recording.DialogClickHandler;

import com.zalledex.ringtone.ChooseContactActivity;
import com.zalledex.ringtone.ContactManager;
import com.zalledex.ringtone.R;

/**
 * The kind decides which screen owner is cast to, so owner must be a ChooseContactActivity for
 * kind 0 and a ContactManager for kind 1, or a ClassCastException follows.
 */
public final class DialogHolder implements AdapterView.OnItemClickListener {
    public final Activity owner;
    public final int kind;

    public DialogHolder(Activity owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (this.kind) {
            case 0: {
                ChooseContactActivity activity = (ChooseContactActivity) this.owner;
                // The tapped position is used as the row index of the adapter's cursor. The cursor
                // is moved there before any column is read. getColumnIndexOrThrow throws if the
                // cursor lacks a column.
                Cursor cursor = activity.cursorAdapter.getCursor();
                cursor.moveToPosition(position);
                long contactId = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                // The contact uri is CONTENT_URI with the row's id appended; id 42 gives the
                // contacts uri ending in /42.
                activity.selectedContactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
                activity.selectedContactName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                // The selected uri and name are stored on the activity before
                // assignRingtoneToContact is called.
                activity.assignRingtoneToContact();
                break;
            }
            case 1: {
                ContactManager manager = (ContactManager) this.owner;
                Cursor cursor = manager.cursorAdapter.getCursor();
                cursor.moveToPosition(position);
                long contactId = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                manager.contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
                // The CUSTOM_RINGTONE value is kept as a string; it is null when the contact's
                // column is null.
                manager.ringtoneUri = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.CUSTOM_RINGTONE));
                String name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                // The order of the two texts fixes the index the dialog reports: 0 for change, 1
                // for reset. That index goes to DialogClickHandler kind 2, with this holder as its
                // source.
                CharSequence[] items = {manager.getString(R.string.change_ringtone_option), manager.getString(R.string.reset_ringtone_option)};
                new AlertDialog.Builder(manager)
                        .setTitle(name)
                        .setItems(items, new DialogClickHandler(this, 2))
                        .show();
                break;
            }
            // Kinds other than 0 and 1 ignore the tap.
            default:
                break;
        }
    }
}
