/*
 * Robolectric tests, run with a paused main looper, that drive the app's settings, palette and
 * colour screens, tag editor, folder scan, sound-type editor, and about and rating flows, and
 * check what each changes in preferences, MediaStore, the MusicID3 database or the audio file
 * itself. Permissions are granted before each test. The helper until idles the main looper while
 * it polls, since in paused mode posted work runs only when the looper is idled. The helper track
 * puts the bundled beep file into MediaStore, and column reads one value back from a row.
 */
package com.zalledex.ringtone.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.play.core.review.testing.FakeReviewManager;
import com.zalledex.ringtone.AdvanceSetting;
import com.zalledex.ringtone.R;
import com.zalledex.ringtone.host.MediaInput;
import com.zalledex.ringtone.ui.picker.EvneViaActivity;
import com.zalledex.ringtone.util.colorpicker.HueSliderView;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.ringtone.AppConstants;
import app.ringtone.MusicDatabaseHelper;
import app.ringtone.RateManager;
import app.ringtone.SettingsFragment;
import app.ringtone.ThemeManager;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SettingsToolsTest {
    /**
     * The relative path is resolved against the test's working directory, so tests must run from
     * the module root.
     */
    private static final File BEEP = new File("src/test/resources/ringtone-server/ringtones/beep.mp3");
    private final Application app = ApplicationProvider.getApplicationContext();

    @Before
    public void grant() {
        // Granting audio read and write-settings access before every test lets the library load
        // tracks and the screens write system settings.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_AUDIO, android.Manifest.permission.WRITE_SETTINGS);
    }

    /**
     * Polls up to 300 times, 20 ms apart (about 6 s in all), and idles the main looper on each
     * pass so that paused-mode callbacks run; a final check after the loop fails the test with
     * "timed out".
     */
    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        if (!done.getAsBoolean()) fail("timed out");
    }

    /** One audio file put into MediaStore; returns its row. */
    private Uri track() throws Exception {
        File media = new File(app.getCacheDir(), "in");
        media.mkdirs();
        // Files.copy without options refuses to overwrite, so track can be called only once per
        // test.
        Files.copy(BEEP.toPath(), new File(media, "beep.mp3").toPath());
        // MediaInput.load scans the folder and returns the rows it created; its single file gives
        // element 0.
        return MediaInput.load(app, media).get(0);
    }

    private String column(Uri uri, String name) {
        try (Cursor c = app.getContentResolver().query(uri, new String[]{name}, null, null, null)) {
            // Assumes the row exists and reads its first column; the cursor is closed by
            // try-with-resources.
            c.moveToFirst();
            return c.getString(0);
        }
    }

    @Test
    public void settingsChangeWhatTheyGovern() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The settings screen hosts a platform fragment, so it is found through getFragmentManager
        // rather than a support manager.
        SettingsFragment fragment = (SettingsFragment) settings.getFragmentManager().findFragmentById(R.id.content_frame);
        ListPreference sort = (ListPreference) fragment.findPreference("action_list_preference");
        // Sort value "2" is accepted by the listener and becomes the global default sort key.
        assertTrue(sort.getOnPreferenceChangeListener().onPreferenceChange(sort, "2"));
        assertEquals("2", AppConstants.defaultSortKey);
        ListPreference theme = (ListPreference) fragment.findPreference("theme_list_preference");
        // Theme value "2" switches to night mode and sets the summary to the dark theme label.
        theme.getOnPreferenceChangeListener().onPreferenceChange(theme, "2");
        assertTrue(AppConstants.isNightMode(app));
        assertEquals(app.getString(R.string.theme_dark), theme.getSummary().toString());
        SwitchPreference saf = (SwitchPreference) fragment.findPreference("saf_preference");
        // With the SAF switch on, the alarm folder entry opens a document-tree chooser; with it
        // off it opens the app's folder browser.
        saf.getOnPreferenceChangeListener().onPreferenceChange(saf, true);
        fragment.onPreferenceTreeClick(fragment.getPreferenceScreen(), fragment.findPreference("alarm_folder_preference"));
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, shadowOf(settings).getNextStartedActivity().getAction());
        saf.getOnPreferenceChangeListener().onPreferenceChange(saf, false);
        fragment.onPreferenceTreeClick(fragment.getPreferenceScreen(), fragment.findPreference("alarm_folder_preference"));
        assertEquals("com.zalledex.ringtone.filebrowser.BrowseFolder", shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        fragment.onPreferenceTreeClick(fragment.getPreferenceScreen(), fragment.findPreference("system_sound_preference"));
        assertTrue(shadowOf(settings).getNextStartedActivity().getComponent().getClassName().endsWith("SystemSoundManagerActivity"));
        fragment.onPreferenceTreeClick(fragment.getPreferenceScreen(), fragment.findPreference("manage_hidden_folder_preference"));
        assertTrue(shadowOf(settings).getNextStartedActivity().getComponent().getClassName().endsWith("ShowFolderList"));
    }

    /**
     * Resolves colorPrimary from the activity's own theme, with references followed, so data holds
     * the final colour in use.
     */
    private int primary(Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, value, true);
        return value.data;
    }

    @Test
    public void paletteAndCustomColourApplyToOtherScreens() {
        ThemeSelectorActivity selector = Robolectric.buildActivity(ThemeSelectorActivity.class).setup().get();
        // Choosing the forest card stores "forest" as the palette, and a screen built afterwards
        // takes its primary colour from it.
        selector.findViewById(R.id.card_forest_theme).performClick();
        assertEquals("forest", PreferenceManager.getDefaultSharedPreferences(app).getString("color_palette_preference", null));
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(ContextCompat.getColor(app, R.color.palette_forest_light_primary), primary(about));

        ColorPickerActivity picker = Robolectric.buildActivity(ColorPickerActivity.class).setup().get();
        ((EditText) picker.findViewById(R.id.input_hex)).setText("#123456");
        // Saving "#123456" stores the colour with a full alpha byte, 0xFF123456, and switches the
        // palette to "custom".
        picker.findViewById(R.id.button_save).performClick();
        assertEquals(0xFF123456, ThemeManager.getCustomColor(app));
        assertEquals("custom", PreferenceManager.getDefaultSharedPreferences(app).getString("color_palette_preference", null));
        // The picker is recreated in the seed's scheme, and so is each screen opened after it.
        ShadowLooper.idleMainLooper();
        AboutActivity custom = Robolectric.buildActivity(AboutActivity.class).setup().get();
        int seeded = ContextCompat.getColor(custom, com.google.android.material.R.color.material_personalized_color_primary);
        // The seeded colour differs from the app context's, which shows that the new screen's
        // context carries a scheme built from the custom colour.
        assertNotEquals(ContextCompat.getColor(app, com.google.android.material.R.color.material_personalized_color_primary), seeded);
        assertEquals(seeded, primary(custom));
    }

    @Test
    public void colourCustomisationFromThePaletteSelectorPicksAHueAndSavesIt() {
        ThemeSelectorActivity selector = Robolectric.buildActivity(ThemeSelectorActivity.class).setup().get();
        // The custom card starts the colour customisation screen, which is built here from that
        // same intent so its result can be sent back.
        selector.findViewById(R.id.card_custom_theme).performClick();
        Intent open = shadowOf(selector).getNextStartedActivity();
        ColorCustomizationActivity custom = Robolectric.buildActivity(ColorCustomizationActivity.class, open).setup().get();
        EditText hex = custom.findViewById(R.id.input_primary);
        assertEquals("#0061A4", hex.getText().toString());
        // A tap on the hex field opens the HSV picker at that colour; a touch a third along the hue bar gives 120 degrees.
        hex.performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        HueSliderView hue = picker.findViewById(R.id.hue_slider);
        // A width of 360 px makes each pixel one degree of hue, so x = 120 lands on 120 degrees.
        hue.layout(0, 0, 360, 40);
        hue.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 120, 20, 0));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        float[] hsv = new float[3];
        Color.colorToHSV(0xFF0061A4, hsv);
        hsv[0] = 120;
        // The expected colour keeps the saturation and value of #0061A4 and only replaces the hue
        // with 120.
        int green = Color.HSVToColor(hsv);
        assertEquals(ThemeManager.formatColorHex(green), hex.getText().toString());
        custom.findViewById(R.id.button_apply).performClick();
        assertEquals(green, ThemeManager.getCustomColor(app));
        // Forwarding the child's result code and intent to the selector is what marks "custom" as
        // its selected palette.
        shadowOf(selector).receiveResult(open, shadowOf(custom).getResultCode(), shadowOf(custom).getResultIntent());
        assertEquals("custom", selector.selectedPalette);
    }

    @Test
    public void editTagFromTheLibraryWritesTheFileAndTheListShowsIt() throws Exception {
        Uri uri = track();
        ActivityController<EvneViaActivity> main = Robolectric.buildActivity(EvneViaActivity.class).setup();
        EvneViaActivity library = main.get();
        // The library loads in the background, so the test waits until its one track is listed.
        until(() -> library.musicAdapter.getItemCount() == 1);
        // Setting selectedItem stands in for the long press that would normally choose the row
        // before its context menu.
        library.selectedItem = library.musicAdapter.getCurrentList().get(0);
        library.onContextItemSelected(new RoboMenuItem(R.id.item_edit_tag));
        Intent intent = shadowOf(library).getNextStartedActivity();
        // The library is paused and stopped while the editor runs, and restarted once the editor
        // is done so its reload can be observed.
        main.pause().stop();
        EditTagActivity edit = Robolectric.buildActivity(EditTagActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.etTitle)).setText("New Title");
        ((EditText) edit.findViewById(R.id.etArtist)).setText("New Artist");
        ((EditText) edit.findViewById(R.id.etAlbum)).setText("New Album");
        edit.findViewById(R.id.btOK).performClick();
        until(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The tags are read back with jaudiotagger from the file path in the row's DATA column,
        // proving the file itself was rewritten.
        Tag tag = AudioFileIO.read(new File(column(uri, MediaStore.MediaColumns.DATA))).getTag();
        assertEquals("New Title|New Artist|New Album", tag.getFirst(FieldKey.TITLE) + "|" + tag.getFirst(FieldKey.ARTIST) + "|" + tag.getFirst(FieldKey.ALBUM));
        // Back on the library, the OK result reloads the list with the row's new tags.
        shadowOf(library).receiveResult(intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        main.start().resume();
        until(() -> "New Title".equals(library.musicAdapter.getCurrentList().get(0).title));
        assertEquals("New Artist", library.musicAdapter.getCurrentList().get(0).artistName);
    }

    @Test
    public void editTagOfAnOwnTrackBelowApi30UpdatesMusicId3() throws Exception {
        File own = new File(app.getCacheDir(), "own.mp3");
        Files.copy(BEEP.toPath(), own.toPath());
        ContentValues row = new ContentValues();
        row.put("title", "own");
        row.put("_data", own.getPath());
        long id = new MusicDatabaseHelper(app).getWritableDatabase().insert("MusicID3", null, row);
        // The intent uses the plain file path as data, plus the MusicID3 row id and type "mp3".
        Intent intent = new Intent(app, EditTagActivity.class).setData(Uri.parse(own.getPath())).putExtra("id", id).putExtra("type", "mp3");
        EditTagActivity edit = Robolectric.buildActivity(EditTagActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.etTitle)).setText("Renamed");
        // SDK_INT is forced to 29 so the save takes the path for versions below 30, and the
        // finally block resets it to 35 even if the click throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        try {
            edit.findViewById(R.id.btOK).performClick();
            until(edit::isFinishing);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        // The row's title must now read "Renamed".
        try (Cursor c = new MusicDatabaseHelper(app).getReadableDatabase().rawQuery("SELECT title FROM MusicID3 WHERE _id = ?", new String[]{String.valueOf(id)})) {
            c.moveToFirst();
            assertEquals("Renamed", c.getString(0));
        }
    }

    @Test
    public void scanAddsTheChosenFoldersTracksOnceEach() throws Exception {
        File folder = new File(app.getCacheDir(), "scan");
        File inner = new File(folder, "inner");
        inner.mkdirs();
        Files.copy(BEEP.toPath(), new File(folder, "beep.mp3").toPath());
        Files.copy(BEEP.toPath(), new File(inner, "beep2.mp3").toPath());
        ScanMusic scan = Robolectric.buildActivity(ScanMusic.class).setup().get();
        scan.findViewById(R.id.btnSelectFolders).performClick();
        Intent select = shadowOf(scan).getNextStartedActivity();
        assertTrue(select.getComponent().getClassName().endsWith("FolderSelectionActivity"));
        // A folder and one inside it: each file is found and stored once.
        ArrayList<String> chosen = new ArrayList<>(List.of(inner.getAbsolutePath(), folder.getAbsolutePath()));
        shadowOf(scan).receiveResult(select, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectedFolders", chosen));
        scan.findViewById(R.id.btScan).performClick();
        // The scan runs in the background; the test waits until scanState leaves 1.
        until(() -> scan.scanState != 1);
        assertEquals("2", ((TextView) scan.findViewById(R.id.tvCount)).getText().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        try (Cursor c = new MusicDatabaseHelper(app).getReadableDatabase().rawQuery("SELECT title FROM MusicID3 WHERE _data LIKE ?",
                new String[]{folder.getAbsolutePath() + "/%"})) {
            assertEquals(2, c.getCount());
        }
    }

    @Test
    public void reclassifyTrackAsRingtone() throws Exception {
        Uri uri = track();
        Intent intent = new Intent(app, AdvanceSetting.class).setData(uri).putExtra("type", 1).putExtra("title", "beep")
                .putExtra("id", Long.parseLong(uri.getLastPathSegment()));
        AdvanceSetting advance = Robolectric.buildActivity(AdvanceSetting.class, intent).setup().get();
        assertEquals("beep", ((TextView) advance.findViewById(R.id.tvTitle)).getText().toString());
        advance.findViewById(R.id.rbRingtone).performClick();
        advance.findViewById(R.id.btOK).performClick();
        until(advance::isFinishing);
        // Choosing ringtone sets IS_RINGTONE to 1 and clears IS_MUSIC, giving "1|0".
        assertEquals("1|0", column(uri, MediaStore.Audio.AudioColumns.IS_RINGTONE) + "|" + column(uri, MediaStore.Audio.AudioColumns.IS_MUSIC));

        // The app's own row (a scanned file in MusicID3, no MediaStore id) is filed in MusicID3.
        SQLiteDatabase db = new MusicDatabaseHelper(app).getWritableDatabase();
        ContentValues own = new ContentValues();
        own.put("title", "own");
        own.put("_data", "/sdcard/Tones/own tone.mp3");
        own.put("is_music", 1);
        db.insert("MusicID3", null, own);
        // An id of -1 with a file URI tells the screen that the track has no MediaStore row.
        intent = new Intent(app, AdvanceSetting.class).setData(Uri.fromFile(new File("/sdcard/Tones/own tone.mp3"))).putExtra("id", -1L);
        advance = Robolectric.buildActivity(AdvanceSetting.class, intent).setup().get();
        advance.findViewById(R.id.rbAlarm).performClick();
        advance.findViewById(R.id.btOK).performClick();
        until(advance::isFinishing);
        try (Cursor c = db.rawQuery("SELECT is_alarm, is_music FROM MusicID3 WHERE title = ?", new String[]{"own"})) {
            c.moveToFirst();
            // Choosing alarm sets is_alarm and clears is_music in the MusicID3 row.
            assertEquals("1|0", c.getInt(0) + "|" + c.getInt(1));
        }
    }

    @Test
    public void aboutRecommendAndRatingPrompt() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Both screens host a platform fragment in content_frame whose view must be visible after
        // setup.
        assertTrue(about.getFragmentManager().findFragmentById(R.id.content_frame).getView().isShown());
        AppRecommendActivity recommend = Robolectric.buildActivity(AppRecommendActivity.class).setup().get();
        assertTrue(recommend.getFragmentManager().findFragmentById(R.id.content_frame).getView().isShown());

        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // A package named com.android.vending is installed before the rate manager is created.
        shadowOf(app.getPackageManager()).installPackage(store);
        RateManager rate = new RateManager(app);
        // FakeReviewManager replaces the Play review flow so the prompt completes without a real
        // store.
        rate.reviewManager = new FakeReviewManager(app);
        // A one-element array serves as a counter that the lambdas can change.
        int[] done = {0};
        // The prompt waits for the third success, then not again within a day.
        assertFalse(rate.requestRating(about, "edit_save", () -> done[0]++));
        assertFalse(rate.requestRating(about, "edit_save", () -> done[0]++));
        assertTrue(rate.requestRating(about, "edit_save", () -> done[0]++));
        // The count reaches 3 only if the callback runs on every call, including the two that
        // returned false without prompting.
        until(() -> done[0] == 3);
        assertFalse(rate.requestRating(about, "edit_save", () -> done[0]++));
    }
}
