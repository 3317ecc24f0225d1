/*
 * Sets up Robolectric tests that work with contacts. load grants both contacts permissions, writes
 * the given lines to a temporary file for ContactsProvider.register().load, and registers an
 * activity that answers the ringtone-picker intent. ringtone and id read one column of the first
 * row matching a display name through the content resolver. await pumps the main looper until a
 * condition holds.
 */
package com.zalledex.ringtone.host;

import android.Manifest;
import android.app.Application;
import android.database.Cursor;
import android.provider.ContactsContract;

import androidx.test.core.app.ApplicationProvider;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** Test contacts (the contacts-file format of ContactsProvider) with the contacts permissions granted. */
public final class ContactsFixture {
    private ContactsFixture() {}

    public static void load(String... lines) throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        File file = File.createTempFile("contacts", ".txt");
        // Each argument becomes one line of the file, in the given order.
        Files.write(file.toPath(), Arrays.asList(lines));
        ContactsProvider.register().load(file);
        // The system ringtone picker, as on a phone.
        android.content.ComponentName picker = new android.content.ComponentName("com.android.system", "com.android.system.SystemScreen");
        Shadows.shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
        android.content.IntentFilter filter = new android.content.IntentFilter(android.media.RingtoneManager.ACTION_RINGTONE_PICKER);
        // Implicit activity intents only resolve to filters with CATEGORY_DEFAULT, so without it
        // the picker intent would find no activity.
        filter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        Shadows.shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, filter);
    }

    /** The custom ringtone stored for the contact with this name. */
    public static String ringtone(String name) {
        try (Cursor c = ApplicationProvider.getApplicationContext().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{"custom_ringtone"}, "display_name = ?", new String[]{name}, null)) {
            // With several contacts of the same name, only the first row returned is read.
            c.moveToFirst();
            return c.getString(0);
        }
    }

    public static long id(String name) {
        try (Cursor c = ApplicationProvider.getApplicationContext().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{"_id"}, "display_name = ?", new String[]{name}, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    /** Runs the main looper while background work goes on, until the condition holds (at most 5 s). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each round, and 100 rounds of 50 ms give the 5 s bound.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // A last idle runs work posted after the condition held or the time ran out. await does
        // not fail on timeout, so callers must assert the result themselves.
        ShadowLooper.idleMainLooper();
    }
}
