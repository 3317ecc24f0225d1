/*
 * Stand-in for the device's contacts provider (authority com.android.contacts), which the host
 * lacks: contacts, raw contacts, data rows (phone numbers and group memberships) and groups in an
 * in-memory SQLite database, queried and updated with the apps' own projections and selections.
 * A contact's CUSTOM_RINGTONE is read and written like on a phone. load() fills it from a contacts
 * file, one contact a line: name|number|group,group|custom ringtone URI (the last parts optional).
 */
package com.zalledex.ringtone.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ContactsProvider extends ContentProvider {
    private SQLiteDatabase db;

    /** Registers the stand-in with the host under com.android.contacts and returns it. */
    public static ContactsProvider register() {
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        info.grantUriPermissions = true;
        return Robolectric.buildContentProvider(ContactsProvider.class).create(info).get();
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, custom_ringtone TEXT, starred INTEGER DEFAULT 0,"
                + " has_phone_number INTEGER DEFAULT 0, photo_uri TEXT, photo_thumb_uri TEXT, lookup TEXT, send_to_voicemail INTEGER DEFAULT 0,"
                + " times_contacted INTEGER DEFAULT 0, last_time_contacted INTEGER DEFAULT 0, in_visible_group INTEGER DEFAULT 1)");
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, custom_ringtone TEXT, deleted INTEGER DEFAULT 0,"
                + " account_name TEXT, account_type TEXT)");
        db.execSQL("CREATE TABLE data_rows (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT)");
        db.execSQL("CREATE VIEW data AS SELECT d._id, d.raw_contact_id, r.contact_id, d.mimetype, d.data1, d.data2, d.data3,"
                + " c.display_name, c.custom_ringtone, c.starred, c.has_phone_number, c.photo_uri, c.photo_thumb_uri, c.lookup, c.in_visible_group"
                + " FROM data_rows d JOIN raw_contacts r ON r._id = d.raw_contact_id JOIN contacts c ON c._id = r.contact_id");
        db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY, title TEXT, account_name TEXT, account_type TEXT, deleted INTEGER DEFAULT 0,"
                + " group_visible INTEGER DEFAULT 1, auto_add INTEGER DEFAULT 0, favorites INTEGER DEFAULT 0, system_id TEXT, notes TEXT)");
        return true;
    }

    /** Fills the provider from a contacts file (see the top of this file). */
    public void load(File file) throws IOException {
        Map<String, Long> groups = new HashMap<>();
        List<String> lines = Files.readAllLines(file.toPath());
        for (String line : lines) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] p = line.split("\\|", -1);
            ContentValues c = new ContentValues();
            c.put("display_name", p[0].trim());
            String number = p.length > 1 ? p[1].trim() : "";
            c.put("has_phone_number", number.isEmpty() ? 0 : 1);
            if (p.length > 3 && !p[3].trim().isEmpty()) c.put("custom_ringtone", p[3].trim());
            long contactId = db.insert("contacts", null, c);
            c.clear();
            c.put("lookup", "lookup-" + contactId);
            db.update("contacts", c, "_id = ?", new String[]{String.valueOf(contactId)});
            ContentValues r = new ContentValues();
            r.put("contact_id", contactId);
            if (p.length > 3 && !p[3].trim().isEmpty()) r.put("custom_ringtone", p[3].trim());
            long rawId = db.insert("raw_contacts", null, r);
            if (!number.isEmpty()) insertData(rawId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, number, "2");
            if (p.length > 2) {
                for (String g : p[2].split(",")) {
                    g = g.trim();
                    if (g.isEmpty()) continue;
                    Long gid = groups.get(g);
                    if (gid == null) {
                        ContentValues gv = new ContentValues();
                        gv.put("title", g);
                        gv.put("account_type", "com.google");
                        gv.put("account_name", "owner@example.org");
                        gid = db.insert("groups", null, gv);
                        groups.put(g, gid);
                    }
                    insertData(rawId, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(gid), null);
                }
            }
        }
    }

    private void insertData(long rawId, String mimetype, String data1, String data2) {
        ContentValues d = new ContentValues();
        d.put("raw_contact_id", rawId);
        d.put("mimetype", mimetype);
        d.put("data1", data1);
        d.put("data2", data2);
        db.insert("data_rows", null, d);
    }

    /** What a URI stands for: its table and the selection (with its arguments) that it adds. */
    private static final class Target {
        String table;
        String where;
        final List<String> args = new ArrayList<>();

        void add(String clause, String arg) {
            where = where == null ? clause : "(" + where + ") AND (" + clause + ")";
            if (arg != null) args.add(arg);
        }

        /** The URI's selection joined with the caller's, arguments in the same order. */
        String where(String selection) {
            return selection == null || selection.isEmpty() ? where : where == null ? selection : "(" + where + ") AND (" + selection + ")";
        }

        String[] args(String[] callerArgs) {
            List<String> all = new ArrayList<>(args);
            if (callerArgs != null) all.addAll(Arrays.asList(callerArgs));
            return all.isEmpty() ? null : all.toArray(new String[0]);
        }
    }

    private static Target target(Uri uri) {
        List<String> seg = uri.getPathSegments();
        Target t = new Target();
        t.table = seg.isEmpty() ? "contacts" : seg.get(0);
        String phone = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
        if (t.table.equals("phone_lookup")) {
            t.table = "data";
            t.add("mimetype = ?", phone);
            // The number must equal data1 exactly, and _id is the data row's id. The real
            // phone_lookup matches numbers written in other forms and gives the contact's id as
            // _id.
            if (seg.size() > 1) t.add("data1 = ?", seg.get(1));
        } else if (t.table.equals("data") && seg.size() > 1 && seg.get(1).equals("phones")) {
            t.add("mimetype = ?", phone);
            if (seg.size() > 3 && seg.get(2).equals("filter")) t.add("display_name LIKE '%' || ? || '%'", seg.get(3));
            else if (seg.size() > 2) t.add("_id = ?", seg.get(2));
        } else if (seg.size() > 2 && seg.get(1).equals("lookup")) {
            if (seg.size() > 3) t.add("_id = ?", seg.get(3));
            else t.add("lookup = ?", seg.get(2));
        } else if (seg.size() > 2 && seg.get(1).equals("filter")) {
            t.add("display_name LIKE '%' || ? || '%'", seg.get(2));
        } else if (seg.size() > 1) {
            t.add("_id = ?", seg.get(1));
        }
        return t;
    }

    /** Rows of the data view are written in the data_rows table behind it. */
    private static String writable(String table) {
        return table.equals("data") ? "data_rows" : table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        Target t = target(uri);
        Cursor c = db.query(t.table, projection, t.where(selection), t.args(args), null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        Target t = target(uri);
        String table = writable(t.table);
        String where = t.where(selection);
        String[] all = t.args(args);
        String inner = where == null ? "" : " WHERE " + where;
        if (values.containsKey("custom_ringtone") && (table.equals("contacts") || table.equals("raw_contacts"))) {
            // a contact's ringtone is kept on its raw contacts too, as the real provider does
            ContentValues r = new ContentValues();
            r.put("custom_ringtone", values.getAsString("custom_ringtone"));
            if (table.equals("contacts")) {
                db.update("raw_contacts", r, "contact_id IN (SELECT _id FROM contacts" + inner + ")", all);
            } else {
                db.update("contacts", r, "_id IN (SELECT contact_id FROM raw_contacts" + inner + ")", all);
            }
        }
        int n = db.update(table, values, where, all);
        if (n > 0) getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(writable(target(uri).table), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return id < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        Target t = target(uri);
        // Only rows of the one table are removed; deleting a contact leaves its raw contacts and
        // data rows here, while the real provider removes or marks them deleted with it.
        int n = db.delete(writable(t.table), t.where(selection), t.args(args));
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public String getType(Uri uri) {
        // Always null here; the real provider returns a MIME type for its contact, data and group
        // URIs.
        return null;
    }

}
