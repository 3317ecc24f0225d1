/*
 * Tests the contact manager screen against contacts loaded by ContactsFixture. In each fixture
 * line the fields are name, phone, group and ringtone URI, and an empty field means none. The
 * tests tap rows in the contact and group lists and answer the source dialog and the system
 * ringtone picker through pick. They then read each contact's ringtone back with ringtone(name),
 * using await because the changes land asynchronously.
 */
package com.zalledex.ringtone.ui.contact;

import static com.zalledex.ringtone.host.ContactsFixture.await;
import static com.zalledex.ringtone.host.ContactsFixture.ringtone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zalledex.ringtone.host.ContactsFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import androidx.appcompat.app.AlertDialog;
import app.ui.wrapper.MultiTypeWrapper;

@RunWith(RobolectricTestRunner.class)
public class ContactManagerActivityTest {
    /**
     * The URI chosen for the bulk set, distinct from Bob's existing media/1.
     */
    private static final String NEW = "content://media/external/audio/media/7";

    /**
     * Measures and lays out the list at exactly 480 × 1600 so the row at pos has a view holder to
     * return.
     */
    private static View row(RecyclerView list, int pos) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** The system picker is started by the source dialog; its answer comes back through resultLauncher. */
    private static void pick(ContactManagerActivity a, String uri) {
        // Runs pending main-looper work so that the dialog shown by the preceding click exists
        // before it is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ShadowActivity sa = Shadows.shadowOf(a);
        Intent picker = sa.getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        // Returns the URI in EXTRA_RINGTONE_PICKED_URI, where the system picker puts its answer.
        sa.receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse(uri)));
    }

    @Test
    public void bulkSetForSelectedContactsThenUndoAndGroupSet() throws Exception {
        ContactsFixture.load("Alice|1|Family|", "Bob|2||content://media/external/audio/media/1", "Carol|3|Family|", "Nophone||Family|");
        ContactManagerActivity a = Robolectric.buildActivity(ContactManagerActivity.class).setup().get();
        RecyclerView list = a.binding.contactList;
        // Three rows for four fixture contacts, because Nophone has no phone number and is left
        // out of the list.
        await(() -> list.getAdapter().getItemCount() == 3);

        // Passes the query to the screen's search; "car" leaves only Carol.
        new MultiTypeWrapper(a, 27).onQueryTextChange("car");
        await(() -> list.getAdapter().getItemCount() == 1);
        new MultiTypeWrapper(a, 27).onQueryTextChange("");
        await(() -> list.getAdapter().getItemCount() == 3);

        // Long press Alice, tap Bob: two selected; set one ringtone for both.
        row(list, 0).performLongClick();
        await(() -> a.viewModel.getState().getValue().isMultiSelectMode());
        row(list, 1).performClick();
        // The long press on Alice starts multi-select, and the tap on Bob adds him, for two ids.
        await(() -> a.viewModel.getState().getValue().getSelectedContactIds().size() == 2);
        a.binding.btnSetSelected.performClick();
        pick(a, NEW);
        // The snackbar's action appearing marks the end of the bulk set.
        await(() -> a.findViewById(com.google.android.material.R.id.snackbar_action) != null);
        assertEquals(NEW, ringtone("Alice"));
        assertEquals(NEW, ringtone("Bob"));
        assertEquals(null, ringtone("Carol"));

        // Undo puts Bob's own ringtone back and Alice on the default again.
        a.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        // Undo restores each contact's own earlier value: Bob gets media/1 back and Alice goes
        // back to null.
        await(() -> "content://media/external/audio/media/1".equals(ringtone("Bob")));
        assertEquals("content://media/external/audio/media/1", ringtone("Bob"));
        assertNull(ringtone("Alice"));

        // Groups tab: "set ringtone for group" reaches every member with a phone.
        a.binding.tabLayout.getTabAt(1).select();
        RecyclerView groups = a.binding.groupList;
        // Family is the only group in the fixture.
        await(() -> groups.getAdapter().getItemCount() == 1);
        // The group click opens a dialog. Its item 1 is chosen and its positive button pressed,
        // and then pick answers item 1 of the source dialog.
        row(groups, 0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pick(a, "content://media/external/audio/media/9");
        await(() -> "content://media/external/audio/media/9".equals(ringtone("Carol")));
        assertEquals("content://media/external/audio/media/9", ringtone("Alice"));
        // Nophone is in Family but has no phone, so nothing is set; Bob is not in Family and keeps
        // his ringtone.
        assertNull(ringtone("Nophone"));
        assertEquals("content://media/external/audio/media/1", ringtone("Bob"));
    }

    @Test
    public void aNameWhoseHashIsTheLowestIntStillGetsAnAvatar() throws Exception {
        ContactsFixture.load("polygenelubricants|1||"); // its hashCode is Integer.MIN_VALUE
        ContactManagerActivity a = Robolectric.buildActivity(ContactManagerActivity.class).setup().get();
        RecyclerView list = a.binding.contactList;
        await(() -> list.getAdapter().getItemCount() == 1);
        // Integer.MIN_VALUE is the one int that Math.abs leaves negative, so this hash is the edge
        // case for turning a name into an index. The row must still show the upper-cased initial.
        assertEquals("P", ((android.widget.TextView) row(list, 0).findViewById(com.zalledex.ringtone.R.id.tv_avatar_text)).getText().toString());
    }
}
