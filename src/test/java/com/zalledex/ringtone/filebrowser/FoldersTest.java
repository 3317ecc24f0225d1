/*
 * Robolectric tests for the app's folder screens. They cover browsing storage to open an audio
 * file in the editor, and picking each of the four save folders from the settings, both through
 * the app's own folder browser and, with SAF switched on, through the system tree picker. They
 * also cover hiding a library folder and then showing it again. The main looper is paused, so each
 * step that posts work is followed by ShadowLooper.idleMainLooper before its result is read. The
 * helpers tap and waitForList work on any screen's ListView and find rows by their shown text
 * rather than by position.
 */
package com.zalledex.ringtone.filebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ListView;

import androidx.test.core.app.ApplicationProvider;

import com.zalledex.ringtone.R;
import com.zalledex.ringtone.host.MediaInput;
import com.zalledex.ringtone.host.StorageDocuments;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import app.ringtone.AppConstants;
import app.ringtone.AppUtils;
import app.ringtone.MusicDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FoldersTest {
    /**
     * Copied into external storage or into the cache media folder before a screen is opened, so
     * the screens find a real audio file.
     */
    private static final File BEEP = new File("src/test/resources/ringtone-server/ringtones/beep.mp3");
    private final Application app = ApplicationProvider.getApplicationContext();

    @Before
    public void grantStorage() {
        // Granted before each test, because none of the tests answers a runtime permission
        // request.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_AUDIO);
    }

    /** Taps the row whose item shows text (a folder/file row's path, or a hidden-folder entry's key/value). */
    private static void tap(ListView list, String text) {
        // Idling first lets pending adapter updates land, so getCount and getItem reflect the
        // screen as it is now.
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Each row gets a label: a FileItem gives its path, a Map.Entry gives key and value
            // joined by "|" (an entry with key Music and value 1 reads "Music|1"), and anything
            // else gives String.valueOf.
            String shown = item instanceof adapter.FileItem ? ((adapter.FileItem) item).path
                    : item instanceof Map.Entry ? ((Map.Entry<?, ?>) item).getKey() + "|" + ((Map.Entry<?, ?>) item).getValue() : String.valueOf(item);
            // This is a substring match, and the first row whose label contains text is the one
            // clicked, so text must be specific enough to single out one row.
            if (shown.contains(text)) {
                list.performItemClick(null, i, i);
                // Idling after the click lets started activities and list reloads happen before
                // the caller inspects the screen.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        fail("no row " + text);
    }

    private static void waitForList(ListView list) throws InterruptedException {
        // Polls at most 200 times, 20 ms apart (about 4 s), until the list has an adapter holding
        // at least one row. If it is still empty, the method returns quietly and the next tap
        // fails with "no row".
        for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().isEmpty()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void browserOpensAnAudioFileInTheEditor() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Tones");
        dir.mkdirs();
        Files.copy(BEEP.toPath(), new File(dir, "beep.mp3").toPath());
        // A non-audio file sits beside the mp3 so that the row count below can show that only
        // audio files are listed.
        new File(dir, "notes.txt").createNewFile();
        AndroidFileBrowser browser = Robolectric.buildActivity(AndroidFileBrowser.class).setup().get();
        ListView list = browser.findViewById(R.id.mainListView);
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getCount()); // one storage tree: the public folders are in it, as on a phone
        // Row 0 is the single storage tree; clicking it enters the tree so the public folders such
        // as /Tones become rows.
        list.performItemClick(null, 0, 0);
        tap(list, "/Tones");
        assertEquals(3, list.getAdapter().getCount()); // up, current folder, beep.mp3 (notes.txt is left out)
        tap(list, "/beep.mp3");
        // Tapping the file must start the editor with ACTION_EDIT, with the file's absolute path
        // as the data, and must finish the browser.
        Intent edit = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(new File(dir, "beep.mp3").getAbsolutePath(), edit.getData().toString());
        assertEquals("com.zalledex.ringtone.RingdroidEditActivity", edit.getComponent().getClassName());
        assertTrue(browser.isFinishing());
    }

    @Test
    public void settingsChoosesEachSaveFolder() throws Exception {
        // Mine is made under currentAlarmPath, and each round points the other three current paths
        // there too, so every picker can see it.
        File mine = new File(AppConstants.currentAlarmPath, "Mine");
        mine.mkdirs();
        // Ordered by the picker's type extra, 1 to 4: music, ringtone, notification, alarm. So
        // keys[type - 1] is the preference that round must store.
        String[] keys = {"music_folder_preference", "ringtone_folder_preference", "notification_folder_preference", "alarm_folder_preference"};
        com.zalledex.ringtone.util.SettingsActivity settings = Robolectric.buildActivity(com.zalledex.ringtone.util.SettingsActivity.class).setup().get();
        app.ringtone.SettingsFragment fragment = (app.ringtone.SettingsFragment) settings.getFragmentManager().findFragmentById(R.id.content_frame);
        for (int type = 1; type <= 4; type++) {
            String key = keys[type - 1];
            // Clicking the preference must start a picker intent whose type extra is the round's
            // number.
            fragment.onPreferenceTreeClick(fragment.getPreferenceScreen(), fragment.findPreference(key));
            Intent pick = shadowOf(settings).getNextStartedActivity();
            assertEquals(type, pick.getIntExtra("type", 0));
            // Every picker starts at the alarm folder, where the chosen subfolder is.
            AppConstants.currentMusicPath = AppConstants.currentRingtonePath = AppConstants.currentNotificationPath = AppConstants.currentAlarmPath;
            // The folder browser is built from exactly the intent the settings started, so it
            // receives the same type extra.
            BrowseFolder browse = Robolectric.buildActivity(BrowseFolder.class, pick).setup().get();
            tap(browse.findViewById(R.id.mainListView), "/Mine");
            // After the tap into Mine, Select confirms the current folder and must finish with
            // RESULT_OK.
            browse.findViewById(R.id.btnSelect).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(browse).getResultCode());
            // The browser's result is handed back to the settings under the original request, as
            // the system would do. After idling, the preference must hold Mine's path.
            shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, shadowOf(browse).getResultIntent());
            ShadowLooper.idleMainLooper();
            assertEquals(mine.getAbsolutePath(), PreferenceManager.getDefaultSharedPreferences(app).getString(key, null));
        }
        // After the last round (type 4, alarm), the settings have also moved the shared
        // currentAlarmPath to Mine.
        assertEquals(mine.getAbsolutePath(), AppConstants.currentAlarmPath);
    }

    @Test
    public void withSafOnTheSystemPickerGivesEachSaveFolderAWritableTree() {
        // Registered before treeUri builds the tree of Music/Mine and before the settings receive
        // any tree answers.
        StorageDocuments.register();
        File mine = new File(Environment.getExternalStorageDirectory(), "Music/Mine");
        mine.mkdirs();
        android.net.Uri tree = StorageDocuments.treeUri(mine);
        // These are in settings-row order, rows 3 to 6: music, ringtone, alarm, notification. Row
        // pos therefore maps to keys[pos - 3]. This is not the type order of the previous test.
        String[] keys = {"music_folder_preference", "ringtone_folder_preference", "alarm_folder_preference", "notification_folder_preference"};
        com.zalledex.ringtone.util.SettingsActivity settings = Robolectric.buildActivity(com.zalledex.ringtone.util.SettingsActivity.class).setup().get();
        app.ringtone.SettingsFragment fragment = (app.ringtone.SettingsFragment) settings.getFragmentManager().findFragmentById(R.id.content_frame);
        ListView rows = fragment.getView().findViewById(android.R.id.list);
        rows.performItemClick(null, 2, 2); // the SAF switch
        // Rows 3-6 are answered with the tree of Music/Mine; row 6 again with a folder that does not exist, which is refused.
        for (int pos : new int[]{3, 4, 5, 6, 6}) {
            rows.performItemClick(null, pos, pos);
            Intent pick = shadowOf(settings).getNextStartedActivity();
            assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
            // The missing folder is sent only once currentNotificationPath already equals the
            // tree, which happens after the first row-6 answer is accepted. So only the fifth
            // click gets "Gone".
            android.net.Uri answer = AppConstants.currentNotificationPath.equals(tree.toString()) ? StorageDocuments.treeUri(new File(mine, "Gone")) : tree;
            shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(answer));
            ShadowLooper.idleMainLooper();
            // The same checks run after the refused answer, proving that the preference and its
            // summary still hold the earlier tree.
            assertEquals(tree.toString(), PreferenceManager.getDefaultSharedPreferences(app).getString(keys[pos - 3], null));
            assertEquals("content://com.android.externalstorage.documents/tree/primary:Music/Mine", fragment.findPreference(keys[pos - 3]).getSummary());
        }
        assertEquals(tree.toString(), AppConstants.currentNotificationPath);
        // Accepting the tree also persisted a URI permission on it.
        assertEquals(tree, app.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        // The main screen reloads its library on return from the settings.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
    }

    @Test
    public void hideAFolderThenShowItAgain() throws Exception {
        File media = new File(app.getCacheDir(), "media");
        media.mkdirs();
        Files.copy(BEEP.toPath(), new File(media, "beep.mp3").toPath());
        // Puts the copied beep.mp3 into the library that the hidden-folder list reads its folders
        // from.
        MediaInput.load(app, media);
        HiddenFolderList hidden = Robolectric.buildActivity(HiddenFolderList.class).setup().get();
        ListView list = hidden.findViewById(R.id.mainListView);
        waitForList(list);
        // This is the entry rendered as "Music|1" by tap's label rule: key Music, value 1.
        tap(list, "Music|1");
        Intent hideIntent = shadowOf(hidden).getNextStartedActivity();
        // The folder extra is the path that must appear in the hidden-folder map after Select.
        String folder = hideIntent.getStringExtra("folder");
        HideFolder hide = Robolectric.buildActivity(HideFolder.class, hideIntent).setup().get();
        hide.findViewById(R.id.btnSelect).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(hide).getResultCode());
        // Hiding writes the folder into the map that AppUtils.loadFolderMap reads back.
        assertTrue(AppUtils.loadFolderMap(app).containsValue(folder));
        shadowOf(hidden).receiveResult(hideIntent, Activity.RESULT_OK, shadowOf(hide).getResultIntent());
        // Polls for up to 100 × 20 ms (about 2 s) until the empty-list text shows. The list has
        // reloaded once no visible folder is left.
        for (int i = 0; i < 100 && hidden.findViewById(R.id.textView).getVisibility() != android.view.View.VISIBLE; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(app.getString(R.string.no_music_folder_text), ((android.widget.TextView) hidden.findViewById(R.id.textView)).getText().toString());

        ShowFolderList shown = Robolectric.buildActivity(ShowFolderList.class).setup().get();
        ListView hiddenList = shown.findViewById(R.id.mainListView);
        waitForList(hiddenList);
        // The show list lists the hidden folders by path, so the path from the hide intent selects
        // its row.
        tap(hiddenList, folder);
        Intent showIntent = shadowOf(shown).getNextStartedActivity();
        ShowFolder show = Robolectric.buildActivity(ShowFolder.class, showIntent).setup().get();
        show.findViewById(R.id.btnSelect).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(show).getResultCode());
        // Showing removes the folder from the hidden map again.
        assertFalse(AppUtils.loadFolderMap(app).containsValue(folder));
    }

    @Test
    public void showingAFolderLeavesOtherHiddenFoldersHidden() {
        // The two paths differ only where the first has '_', a character that a SQL LIKE pattern
        // matches against any single character. The assert below requires that showing /sdcard/a_b
        // leaves /sdcard/axb hidden.
        for (String path : new String[]{"/sdcard/a_b", "/sdcard/axb"}) {
            ContentValues v = new ContentValues();
            v.put("path", path);
            new MusicDatabaseHelper(app).getWritableDatabase().insert("Folder", null, v);
        }
        // The id and path extras name the first inserted folder row, the one to be shown.
        ShowFolder show = Robolectric.buildActivity(ShowFolder.class,
                new Intent(app, ShowFolder.class).putExtra("id", 1).putExtra("path", "/sdcard/a_b")).setup().get();
        // currentDirectory is set directly so that Select acts on /sdcard/a_b without browsing to
        // it.
        show.currentDirectory = new File("/sdcard/a_b");
        show.findViewById(R.id.btnSelect).performClick();
        assertTrue(AppUtils.loadFolderMap(app).containsValue("/sdcard/axb"));
    }
}
