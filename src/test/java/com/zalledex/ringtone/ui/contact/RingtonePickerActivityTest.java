/*
 * Tests the ringtone picker screen against three sources: a row in the app's own MusicID3 table,
 * plus a ringtone and a song inserted into MediaStore through audio(). The list must show a header
 * for each source followed by its items. A play button must preview, stop and replay, with
 * ShadowMediaPlayer supplying the bell's 1000 ms duration. Picking a row finishes the screen with
 * a file URI built from that row's path.
 */
package com.zalledex.ringtone.ui.contact;

import static com.zalledex.ringtone.host.ContactsFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.zalledex.ringtone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

import app.ringtone.MusicDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class RingtonePickerActivityTest {
    /**
     * The music flag sets IS_MUSIC and clears IS_RINGTONE, or the reverse. Returns the new row's
     * URI.
     */
    private static Uri audio(Context c, String title, String artist, boolean music) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.TITLE, title);
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, title + ".mp3");
        v.put(MediaStore.Audio.AudioColumns.ARTIST, artist);
        v.put(MediaStore.Audio.AudioColumns.IS_MUSIC, music ? 1 : 0);
        v.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, music ? 0 : 1);
        return c.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
    }

    /**
     * Item rows carry tv_title and headers carry tv_header. The 480 × 2000 layout makes the row at
     * pos exist.
     */
    private static String text(RecyclerView list, int pos) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        View row = list.findViewHolderForAdapterPosition(pos).itemView;
        TextView t = row.findViewById(R.id.tv_title);
        return t != null ? t.getText().toString() : ((TextView) row.findViewById(R.id.tv_header)).getText().toString();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sectionsPreviewAndPick() throws Exception {
        Context c = ApplicationProvider.getApplicationContext();
        ContentValues own = new ContentValues();
        own.put("title", "My Cut");
        own.put("_data", "/sdcard/Ringtones/my_cut.mp3");
        // The app's own track: a title and a path, with no MediaStore entry.
        new MusicDatabaseHelper(c).getWritableDatabase().insert("MusicID3", null, own);
        Uri bell = audio(c, "Bell", "<unknown>", false);
        audio(c, "Song", "Band", true);
        // Without registered media info the shadow player cannot prepare the bell. Here it gets a
        // 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(c, bell), new ShadowMediaPlayer.MediaInfo(1000, 0));

        RingtonePickerActivity a = Robolectric.buildActivity(RingtonePickerActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.rv_ringtones);
        // Six items: three section headers, each followed by one entry.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 6);
        assertEquals(c.getString(R.string.ringtones_from_app), text(list, 0));
        assertEquals("My Cut", text(list, 1));
        assertEquals(c.getString(R.string.ringtones_from_device), text(list, 2));
        assertEquals("Bell", text(list, 3));
        assertEquals(c.getString(R.string.music_from_device), text(list, 4));
        // Music rows read "title - artist", while the bell with artist "<unknown>" shows only its
        // title.
        assertEquals("Song - Band", text(list, 5));

        // Play previews the ringtone; a second tap on the same row stops it.
        View play = list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.btn_play);
        // the play icon takes the theme's control colour, not white on the light row
        Bitmap icon = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        ((ImageButton) play).getDrawable().setBounds(0, 0, 24, 24);
        ((ImageButton) play).getDrawable().draw(new Canvas(icon));
        // The pixel at (10, 12) lies in the icon's ink; it must be fully opaque and not white. On
        // failure, its hex value is the message.
        assertTrue(Integer.toHexString(icon.getPixel(10, 12)), Color.alpha(icon.getPixel(10, 12)) == 255 && icon.getPixel(10, 12) != Color.WHITE);
        play.performClick();
        assertTrue(a.getMediaPlayer().isPlaying());
        play.performClick();
        // The second tap releases the player rather than pausing it.
        assertNull(a.getMediaPlayer());
        // A preview that plays to its end leaves the row ready to play again.
        play.performClick();
        // Running 1500 ms of looper time passes the bell's 1000 ms end, and completion clears the
        // player.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertNull(a.getMediaPlayer());
        play.performClick();
        assertTrue(a.getMediaPlayer().isPlaying());

        // The app's own row answers with a file URI built from its _data path.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());
        assertEquals(Uri.parse("file:///sdcard/Ringtones/my_cut.mp3"),
                Shadows.shadowOf(a).getResultIntent().getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI));
    }
}
