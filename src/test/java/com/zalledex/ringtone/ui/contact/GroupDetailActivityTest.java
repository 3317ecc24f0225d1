/*
 * Tests the group detail screen for Family, which ContactsFixture fills with Alice, Bob and Carol,
 * while Dave has no group. Rows are chosen by long press and tap, and then a ringtone is set
 * through the picker for the chosen members. The tests then set one for every member through the
 * menu and reset all after a confirmation, reading each contact's ringtone back with
 * ringtone(name) under await.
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

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zalledex.ringtone.R;
import com.zalledex.ringtone.host.ContactsFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GroupDetailActivityTest {
    /**
     * Lays the list out at exactly 480 × 1600 so the row at pos has a view holder.
     */
    private static View row(RecyclerView list, int pos) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    /**
     * Takes the picker intent the screen started, checks it is the system ringtone picker, and
     * returns uri as its answer.
     */
    private static void answerPicker(GroupDetailActivity a, String uri) {
        ShadowActivity sa = Shadows.shadowOf(a);
        Intent picker = sa.getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        sa.receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse(uri)));
    }

    @Test
    public void setChosenMembersThenAllThenResetAll() throws Exception {
        ContactsFixture.load("Alice|1|Family|", "Bob|2|Family|content://media/external/audio/media/1", "Carol|3|Family|", "Dave|4||");
        // The screen reads the group from these two extras.
        Intent start = new Intent().putExtra("group_id", 1L).putExtra("group_title", "Family");
        GroupDetailActivity a = Robolectric.buildActivity(GroupDetailActivity.class, start).setup().get();
        RecyclerView list = a.findViewById(R.id.rv_members);
        // Three members: Dave belongs to no group.
        await(() -> list.getAdapter().getItemCount() == 3);
        androidx.appcompat.widget.SearchView search = (androidx.appcompat.widget.SearchView)
                ((androidx.appcompat.widget.Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        // "CAR" still matches Carol, so the member filter ignores case.
        search.setQuery("CAR", false);
        await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, list.getAdapter().getItemCount());
        search.setQuery("", false);
        await(() -> list.getAdapter().getItemCount() == 3);

        // The long press on Alice starts selection and the tap on Carol adds her; each idle lets
        // the selection state settle.
        row(list, 0).performLongClick();
        ShadowLooper.idleMainLooper();
        row(list, 2).performClick();
        ShadowLooper.idleMainLooper();
        a.findViewById(R.id.btn_set_ringtone).performClick();
        answerPicker(a, "content://media/external/audio/media/5");
        // Bob was not chosen, so he keeps media/1.
        await(() -> "content://media/external/audio/media/5".equals(ringtone("Carol")));
        assertEquals("content://media/external/audio/media/5", ringtone("Alice"));
        assertEquals("content://media/external/audio/media/1", ringtone("Bob"));

        // The set applies to every member, Bob included, but not to Dave, who is outside the
        // group.
        Shadows.shadowOf(a).clickMenuItem(R.id.action_set_all);
        answerPicker(a, "content://media/external/audio/media/6");
        await(() -> "content://media/external/audio/media/6".equals(ringtone("Bob")));
        assertEquals("content://media/external/audio/media/6", ringtone("Alice"));
        assertNull(ringtone("Dave"));

        // Reset asks for confirmation first; only the positive button clears every member.
        Shadows.shadowOf(a).clickMenuItem(R.id.action_reset_all);
        ShadowLooper.idleMainLooper();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> ringtone("Bob") == null);
        assertNull(ringtone("Alice"));
        assertNull(ringtone("Carol"));
    }
}
