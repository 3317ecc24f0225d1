/*
 * Tests the online ringtone screens against a local RingtoneServer that serves files from
 * src/test/resources/ringtone-server; its base URL goes into the ringtone_server_url preference
 * before each test. The category grid opens a category list, lists load from the server, locked
 * categories show a reward panel, and a rewarded ad sets a bit in the unlocked_categories
 * preference. The player pages through the hot category's list, downloads into Music/RingtoneMaker
 * and gives each file a MediaStore row. The looper is paused, so until and the idle calls run
 * posted main-thread work while background work proceeds in real time.
 */
package com.zalledex.ringtone.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.zalledex.ringtone.R;
import com.zalledex.ringtone.host.HostAudio;
import com.zalledex.ringtone.host.PublicFolderIndex;
import com.zalledex.ringtone.host.RingtoneServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import app.ringtone.player.MediaItem;
import app.ringtone.player.MusicPlayerViewModel;
import app.ringtone.player.OperationState;
import parser.RingtoneParser;

/**
 * In paused looper mode, posted main-thread work runs only when a test idles the looper.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class OnlineRingtonesTest {
    /**
     * The path is relative to the working directory in which the tests run.
     */
    private static final File SERVER_DIR = new File("src/test/resources/ringtone-server");
    private Application app;
    private RingtoneServer server;

    @Before
    public void startServer() throws IOException {
        app = ApplicationProvider.getApplicationContext();
        HostAudio.install(app);
        PublicFolderIndex.register();
        server = new RingtoneServer(SERVER_DIR);
        // Points the app at the local server; commit writes it at once, so the activities built
        // later read it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ringtone_server_url", server.baseUrl()).commit();
    }

    @After
    public void stopServer() {
        server.close();
    }

    /**
     * Polls up to 200 times, idling the looper, sleeping 25 ms of real time for background threads
     * and advancing the looper clock 10 ms; it fails if the condition still does not hold, after
     * about 5 s of real time.
     */
    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        if (!done.getAsBoolean()) fail("timed out");
    }

    private RingtoneCategoryActivity category(int position) throws InterruptedException {
        RingtoneCategoryActivity a = Robolectric.buildActivity(RingtoneCategoryActivity.class,
                new Intent(app, RingtoneCategoryActivity.class).putExtra("position", position)).setup().get();
        // Waits while viewType is 4 and no rows have arrived.
        until(() -> a.viewType != 4 || !a.ringtones.isEmpty());
        return a;
    }

    private MusicPlayerActivity player(int position) throws IOException {
        // The player receives the hot category list, parsed from the same JSON the server serves,
        // and opens at the given page.
        Intent intent = new Intent(app, MusicPlayerActivity.class).putExtra("position", position).putExtra("musicList", hotList());
        MusicPlayerActivity player = Robolectric.buildActivity(MusicPlayerActivity.class, intent).setup().get();
        // ViewPager2 creates its pages only after layout, so page() would find no view holder
        // without this fixed 1080 by 1920 measure.
        player.getViewPager().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        player.getViewPager().layout(0, 0, 1080, 1920);
        return player;
    }

    private static View page(MusicPlayerActivity player, int position) {
        // The pager's first child is its inner RecyclerView; a page's view comes from the holder
        // at that adapter position.
        return ((RecyclerView) player.getViewPager().getChildAt(0)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** A downloaded file's MediaStore row: its URI, title, duration, is_ringtone, is_notification, is_alarm and is_music. */
    private String row(File file) {
        Uri table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        try (Cursor c = app.getContentResolver().query(table, new String[]{"_id", "title", "duration", "is_ringtone", "is_notification", "is_alarm", "is_music"},
                "_data = ?", new String[]{file.getAbsolutePath()}, null)) {
            assertTrue(c.moveToFirst());
            // Builds URI|title|duration|flags, with the four flags written as digits and no
            // separators, so 1000 means ringtone only.
            return ContentUris.withAppendedId(table, c.getLong(0)) + "|" + c.getString(1) + "|" + c.getLong(2) + "|" + c.getInt(3) + c.getInt(4) + c.getInt(5) + c.getInt(6);
        }
    }

    private static ArrayList<MediaItem> hotList() throws IOException {
        return RingtoneParser.parseRingtones(new FileInputStream(new File(SERVER_DIR, "category/hot.json")));
    }

    @Test
    public void gridOpensCategoryListReadFromServerAndRowPreviews() throws Exception {
        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class).setup().get();
        GridView gridView = grid.findViewById(R.id.gridView);
        // The grid shows 33 categories.
        assertEquals(33, gridView.getAdapter().getCount());
        // Clicking the first tile starts the category list with position 0.
        gridView.performItemClick(gridView.getAdapter().getView(0, null, gridView), 0, 0);
        Intent open = shadowOf(grid).getNextStartedActivity();
        assertEquals(0, open.getIntExtra("position", -1));

        RingtoneCategoryActivity list = Robolectric.buildActivity(RingtoneCategoryActivity.class, open).setup().get();
        // Category 0 loads two rows from the server.
        until(() -> list.ringtones.size() == 2);
        // An unlocked category hides the reward panel.
        assertEquals(View.GONE, list.findViewById(R.id.llReward).getVisibility());
        RecyclerView rv = list.findViewById(R.id.rvRingtone);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Clicking row 1 starts its preview: playingPosition becomes 1 and the MediaPlayer plays.
        until(() -> list.playingPosition == 1 && list.mediaPlayer != null && list.mediaPlayer.isPlaying());
    }

    @Test
    public void lockedCategoryUnlocksByRewardedAdAndStaysUnlocked() throws Exception {
        // The category at position 3 starts locked, so its reward panel is visible.
        RingtoneCategoryActivity locked = category(3);
        assertEquals(View.VISIBLE, locked.findViewById(R.id.llReward).getVisibility());
        // the panel hides the list and takes its touches
        assertTrue(locked.findViewById(R.id.llReward).isClickable() && locked.findViewById(R.id.llReward).getBackground().getOpacity() == android.graphics.PixelFormat.OPAQUE);
        locked.findViewById(R.id.rewardButton).performClick();
        Intent adIntent = shadowOf(locked).getNextStartedActivity();
        // The ad screen is asked to unlock the category with flag 8.
        assertEquals(8, adIntent.getIntExtra("category", -1));

        RewardAdActivity ad = Robolectric.buildActivity(RewardAdActivity.class, adIntent).setup().get();
        ad.findViewById(R.id.button).performClick();
        // The ad button opens a dialog; dismissing it finishes the ad activity with RESULT_OK and
        // stores the bit.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog adScreen = ShadowDialog.getLatestDialog();
        adScreen.dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(ad.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ad).getResultCode());
        // The unlocked bit is kept in app_prefs, so it outlasts this activity.
        assertEquals(8, app.getSharedPreferences("app_prefs", 0).getInt("unlocked_categories", 0));
        // The locked list gets the ad result itself and hides its panel.
        shadowOf(locked).receiveResult(adIntent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, locked.findViewById(R.id.llReward).getVisibility());

        // A new list for the same category reads the stored bit, opens unlocked and shows the
        // server's rows, the first titled Ping.
        RingtoneCategoryActivity again = category(3);
        assertEquals(View.GONE, again.findViewById(R.id.llReward).getVisibility());
        assertEquals("Ping", ((MediaItem) again.ringtones.get(0)).title);
    }

    @Test
    public void otherUnlockedBitsLeaveAsmrLockedAndItsMissingListEmpty() throws Exception {
        // ASMR (position 30) has bit 1; notification's bit 8 and india's bit 1 << 29 do not unlock it.
        app.getSharedPreferences("app_prefs", 0).edit().putInt("unlocked_categories", 8 | (1 << 29)).commit();
        RingtoneCategoryActivity asmr = category(30);
        // categoryFlag holds the category's bit, 1 here, which the stored mask 8 | 1 << 29 does
        // not contain.
        assertEquals(1, asmr.categoryFlag);
        assertEquals(View.VISIBLE, asmr.findViewById(R.id.llReward).getVisibility());
        // The server has no list for ASMR: the list is empty, not an error that keeps old rows.
        assertEquals(5, asmr.viewType);
        assertTrue(asmr.ringtones.isEmpty());
    }

    @Test
    public void playerSwipesDownloadsAndSetsRingtone() throws Exception {
        // WRITE_SETTINGS is granted, so setting the default ringtone does not go through the
        // settings screen.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_SETTINGS);
        MusicPlayerActivity player = player(0);
        ViewPager2 pager = player.getViewPager();
        pager.beginFakeDrag();
        // Ten drags of -108 px make up a full 1080 px page width to the left, which reaches page
        // 1.
        for (int i = 0; i < 10; i++) pager.fakeDragBy(-108);
        pager.endFakeDrag();
        // One second of looper time lets the page settle and the view model move to index 1.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(1, (int) player.viewModel.currentIndex.getValue());

        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        // Downloads land in Music/RingtoneMaker under the item's file name.
        File chime = new File(music, "RingtoneMaker/chime.mp3");
        page(player, 1).findViewById(R.id.player_set_ringtone).performClick();
        // Waits for the operation to return to NONE and for the downloaded file to have content.
        until(() -> OperationState.NONE == player.viewModel.operationStatus.getValue() && chime.length() > 0);
        // The downloaded file has the same length as the server's file.
        assertEquals(new File(SERVER_DIR, "ringtones/chime.mp3").length(), chime.length());
        assertEquals(app.getString(R.string.default_ringtone_success_message), player.viewModel.messageEvents.getValue());
        // the downloaded file got its MediaStore row, flagged as a ringtone and made the default
        assertEquals(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE) + "|chime|1152|1000", row(chime));
    }

    @Test
    public void setAsAsksForWriteSettingsFirstAndFlagsTheRowOfItsKind() throws Exception {
        android.app.AppOpsManager ops = app.getSystemService(android.app.AppOpsManager.class);
        // Write-settings access is refused through AppOpsManager, so setting a sound must first
        // ask on the settings screen.
        shadowOf(ops).setMode(android.app.AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), app.getPackageName(), android.app.AppOpsManager.MODE_ERRORED);
        MusicPlayerActivity player = player(0);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "RingtoneMaker");
        // refused: the file is downloaded, nothing is set
        page(player, 0).findViewById(R.id.player_set_alarm).performClick();
        // The settings request is started only after the download, so the test polls for it.
        until(() -> shadowOf(player).peekNextStartedActivity() != null);
        Intent ask = shadowOf(player).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, ask.getAction());
        // Cancelling the settings screen ends the operation in ERROR with the denied message.
        shadowOf(player).receiveResult(ask, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertEquals(OperationState.ERROR, player.viewModel.operationStatus.getValue());
        assertEquals(app.getString(R.string.permission_write_setting_denied), player.viewModel.messageEvents.getValue());
        // beep.mp3 still gets a MediaStore row, flagged as music only (0001).
        assertTrue(row(new File(dir, "beep.mp3")).endsWith("|0001"));
        // granted on the settings screen: the set finishes on return
        page(player, 0).findViewById(R.id.player_set_notification).performClick();
        until(() -> shadowOf(player).peekNextStartedActivity() != null);
        ask = shadowOf(player).getNextStartedActivity();
        // Access is allowed before the result comes back, so the pending notification set finishes
        // on return.
        shadowOf(ops).setMode(android.app.AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), app.getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        shadowOf(player).receiveResult(ask, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        // A second download of the same item is named beep1.mp3; its row is flagged as a
        // notification only and it is the default notification sound.
        assertEquals(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION) + "|beep1|1152|0100", row(new File(dir, "beep1.mp3")));
        // allowed now: the alarm is flagged at once; the default alarm is set and then put back
        page(player, 0).findViewById(R.id.player_set_alarm).performClick();
        until(() -> OperationState.NONE == player.viewModel.operationStatus.getValue());
        // The third download is beep2.mp3, flagged as an alarm only (0010).
        assertTrue(row(new File(dir, "beep2.mp3")).endsWith("|beep2|1152|0010"));
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
        assertEquals(app.getString(R.string.set_alarm_successful), player.viewModel.messageEvents.getValue());
    }

    @Test
    public void downloadNamesFilesAfterTheStoragePathAndReportsFailures() throws Exception {
        // The view model is driven directly, without an activity.
        MusicPlayerViewModel vm = new MusicPlayerViewModel(app);
        ArrayList<MediaItem> songs = hotList();
        MediaItem missing = new MediaItem();
        // An item the server has no file for, appended at position 2 after the two items of the
        // hot list.
        missing.url = "ringtones/missing";
        songs.add(missing);
        vm.songList.setValue(songs);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "RingtoneMaker");
        // Downloading item 0 twice names the second copy with a 1 suffix.
        for (String expected : new String[]{"beep.mp3", "beep1.mp3"}) {
            vm.startSongOperation(0, OperationState.DOWNLOADING);
            until(() -> vm.operationStatus.getValue() == OperationState.DOWNLOAD_COMPLETE);
            assertEquals(new File(dir, expected), vm.fileEvents.getValue());
            // The completion message ends with the saved file's absolute path.
            assertTrue(vm.messageEvents.getValue().endsWith(new File(dir, expected).getAbsolutePath()));
        }
        vm.startSongOperation(2, OperationState.DOWNLOADING);
        until(() -> vm.operationStatus.getValue() == OperationState.ERROR);
        // A failed download leaves no content under missing.mp3; File.length also returns 0 when
        // the file does not exist.
        assertEquals(0, new File(dir, "missing.mp3").length());
        // Position 3 lies past the end of the three-item list, so the call is rejected with an
        // error message at once.
        vm.startSongOperation(3, OperationState.DOWNLOADING);
        ShadowLooper.idleMainLooper();
        assertEquals("Error: Invalid song position for operation", vm.messageEvents.getValue());
    }
}
