/*
 * Drives the contacts screen under Robolectric. It loads two contacts, filters the list through
 * the search callback, taps rows and picks entries from the dialog each tap shows. It then answers
 * the system ringtone picker as if the user had chosen a sound. Each check reads the stored
 * ringtone back through ContactsFixture.ringtone, so the steps must run in the order tap, choose,
 * receive result.
 */
package com.zalledex.ringtone;

import static com.zalledex.ringtone.host.ContactsFixture.ringtone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.zalledex.ringtone.host.ContactsFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.support.AdapterHolder;

@RunWith(RobolectricTestRunner.class)
public class ContactManagerTest {
    private static void tapRow(ListView list, int pos) {
        // A ListView has no children until it is measured and laid out, so getChildAt(pos) would
        // return null without these two steps; the fixed 480 by 800 size lets the visible rows be
        // created.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.performItemClick(list.getChildAt(pos), pos, list.getAdapter().getItemId(pos));
        // Runs the work the click posted, such as showing the dialog, before the caller looks for
        // that dialog.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Clicks entry which in the list of the most recently shown AlertDialog; which serves as both
     * position and id, and no row view is passed.
     */
    private static void chooseItem(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void changeThroughSystemPickerAndResetWithSearch() throws Exception {
        // Each string describes one contact; Alice's last field holds a ringtone URI and Bob's
        // last field is empty.
        ContactsFixture.load("Alice|1||content://media/external/audio/media/1", "Bob|2||");
        ContactManager a = Robolectric.buildActivity(ContactManager.class).setup().get();
        ListView list = a.listView;
        assertEquals(2, list.getAdapter().getCount());

        // Sends the search text straight to the query callback; with "bo" only Bob matches, so row
        // 0 below is Bob.
        new AdapterHolder(a, 11).onQueryTextChange("bo");
        assertEquals(1, list.getAdapter().getCount());
        tapRow(list, 0);
        // Entry 0 of the dialog starts the system ringtone picker, which the following lines check
        // and answer.
        chooseItem(0);
        ShadowActivity sa = Shadows.shadowOf(a);
        ShadowActivity.IntentForResult picker = sa.getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        // Answering the picker with RESULT_OK and a picked URI stores that URI as Bob's ringtone.
        sa.receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse("content://media/external/audio/media/4")));
        assertEquals("content://media/external/audio/media/4", ringtone("Bob"));

        // The list is requeried with the search field's text (empty here); picking the default
        // ringtone stores no own ringtone.
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is Bob here, since the check after the picker result reads Bob's ringtone.
        tapRow(list, 1);
        chooseItem(0);
        picker = sa.getNextStartedActivityForResult();
        // The picker answers with the system default ringtone URI, which clears Bob's own ringtone
        // rather than storing that URI.
        sa.receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)));
        assertNull(ringtone("Bob"));

        tapRow(list, 0);
        // Entry 1 of the dialog clears Alice's ringtone at once, with no picker round trip.
        chooseItem(1);
        assertNull(ringtone("Alice"));
    }
}
