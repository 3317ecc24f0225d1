/*
 * Opens the contact chooser for one ringtone URI over fixture contacts, filters the list by
 * search, taps the one remaining row, and checks the result. The ringtone must be stored for that
 * contact only, and a toast must confirm it. ContactsFixture supplies the rows and reads back each
 * contact's ringtone. Its await helper waits until the activity is finishing.
 */
package com.zalledex.ringtone;

import static com.zalledex.ringtone.host.ContactsFixture.await;
import static com.zalledex.ringtone.host.ContactsFixture.ringtone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalledex.ringtone.host.ContactsFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.ui.wrapper.MultiTypeWrapper;

@RunWith(RobolectricTestRunner.class)
public class ChooseContactActivityTest {
    private static final String TONE = "content://media/external/audio/media/3";

    @Test
    public void searchThenTapAssignsTheRingtoneAndCloses() throws Exception {
        // There are three fixture contacts but only two rows: Nophone, whose second field is
        // empty, is left out.
        ContactsFixture.load("Alice|1||", "Carl|2||", "Nophone|||");
        Intent start = new Intent(Intent.ACTION_EDIT, Uri.parse(TONE));
        ChooseContactActivity a = Robolectric.buildActivity(ChooseContactActivity.class, start).setup().get();
        ListView list = a.listView;
        assertEquals(2, list.getAdapter().getCount());

        // Typing "car" leaves only Carl, so a lowercase query still matches a capitalised name.
        new MultiTypeWrapper(a, 9).onQueryTextChange("car");
        assertEquals(1, list.getAdapter().getCount());
        // Measuring and laying out the list at 480×800 creates its child views, so getChildAt(0)
        // returns the first row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(0);
        assertEquals("Carl", ((TextView) row.findViewById(R.id.row_display_name)).getText().toString());
        // performItemClick with the row's id goes through the same item-click handler that a tap
        // would.
        list.performItemClick(row, 0, list.getAdapter().getItemId(0));

        await(() -> a.isFinishing());
        assertEquals(TONE, ringtone("Carl"));
        assertNull(ringtone("Alice"));
        assertEquals(a.getString(R.string.success_contact_ringtone) + " Carl", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }
}
