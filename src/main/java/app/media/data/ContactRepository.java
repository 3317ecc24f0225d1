/*
 * Reads contacts and group memberships from the Android contacts provider. readContact turns one
 * cursor row into a ContactItem and resolves a custom ringtone URI to a title through a static,
 * size-bounded cache that every instance shares. loadGroupMembers runs two queries: the first
 * finds the membership rows, and the second fetches the member contacts in chunks. queryContacts
 * and queryGroupContacts run their KeyGen and GroupQuery blocks on the IO dispatcher through
 * withContext.
 */
package app.media.data;

import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import app.coroutine.LoadTabDataJob;
import model.ContactItem;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Pattern;
import kotlin.Triple;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

public final class ContactRepository {
    /**
     * readContact finds these columns by name. _id must be present or getColumnIndexOrThrow
     * throws; any other missing column falls back to null, an empty string or 0.
     */
    public static final String[] CONTACT_PROJECTION = new String[]{"_id", "lookup", "display_name", "photo_uri", "custom_ringtone", "starred", "has_phone_number"};
    public static final Uri CONTACTS_URI;
    public static final String[] GROUP_PROJECTION;
    /**
     * Maps a ringtone URI string to its resolved title, where a stored null records a lookup that
     * gave no title. Insertion order makes the first key the oldest entry when evicting.
     */
    public static final LinkedHashMap ringtoneTitleCache;
    public final Context context;

    static {
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        // Throws NullPointerException here if the platform constant is null.
        uri.getClass();
        CONTACTS_URI = uri;
        GROUP_PROJECTION = new String[]{"_id", "title", "account_name", "account_type", "summ_count"};
        ringtoneTitleCache = new LinkedHashMap();
    }

    public ContactRepository(Context context) {
        this.context = context;
    }

    /**
     * Builds one ContactItem from the cursor's current row, so the caller must already have
     * positioned the cursor. A missing lookup key or display name becomes "". starred counts as
     * true only for exactly 1, and has_phone_number for any positive value.
     */
    public static final ContactItem access$readContact(ContactRepository contactRepository, Cursor cursor) {
        long j = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        String stringOrNull = getStringOrNull(cursor, "lookup");
        if (stringOrNull == null) {
            stringOrNull = "";
        }
        String stringOrNull2 = getStringOrNull(cursor, "display_name");
        String str = stringOrNull2 == null ? "" : stringOrNull2;
        String stringOrNull3 = getStringOrNull(cursor, "photo_uri");
        String stringOrNull4 = getStringOrNull(cursor, "custom_ringtone");
        int columnIndex = cursor.getColumnIndex("starred");
        int i = (columnIndex >= 0 && !cursor.isNull(columnIndex)) ? cursor.getInt(columnIndex) : 0;
        boolean z = i == 1;
        int columnIndex2 = cursor.getColumnIndex("has_phone_number");
        int i2 = 0;
        if (columnIndex2 >= 0 && !cursor.isNull(columnIndex2)) {
            i2 = cursor.getInt(columnIndex2);
        }
        boolean z2 = i2 > 0;
        String queryRingtoneTitle;
        // A title lookup happens only for a non-empty custom_ringtone. Because the cache is
        // checked first, RingtoneManager is asked about each URI once until that entry is evicted.
        if (stringOrNull4 != null && stringOrNull4.length() != 0) {
            Context context = contactRepository.context;
            LinkedHashMap cache = ringtoneTitleCache;
            queryRingtoneTitle = (String) cache.get(stringOrNull4);
            if (queryRingtoneTitle == null) {
                // a cached null means the lookup already failed for this URI
                if (!cache.containsKey(stringOrNull4)) {
                    try {
                        // lets the FileNotFoundException handler below compile
                        if (false) {
                            throw (FileNotFoundException) null;
                        }
                        Ringtone ringtone = RingtoneManager.getRingtone(context, Uri.parse(stringOrNull4));
                        if (ringtone != null) {
                            queryRingtoneTitle = ringtone.getTitle(context);
                        } else {
                            queryRingtoneTitle = null;
                        }
                        // evict the oldest entry once the cache is full
                        if (cache.size() >= 100) {
                            String eldestKey = (String) CollectionsKt.firstOrNull(cache.keySet());
                            if (eldestKey != null) {
                                cache.remove(eldestKey);
                            }
                        }
                        // A null title, from a URI with no Ringtone, is cached too, so later rows
                        // with the same URI skip the lookup.
                        cache.put(stringOrNull4, queryRingtoneTitle);
                    } catch (FileNotFoundException e) {
                        cache.put(stringOrNull4, null);
                        Log.w("ContactRepository", "Ringtone file not found: ".concat(stringOrNull4));
                        queryRingtoneTitle = null;
                    } catch (Exception e) {
                        cache.put(stringOrNull4, null);
                        Log.e("ContactRepository", "Error getting ringtone title for ".concat(stringOrNull4), e);
                        queryRingtoneTitle = null;
                    }
                } else {
                    queryRingtoneTitle = null;
                }
            }
        } else {
            queryRingtoneTitle = null;
        }
        boolean z3 = stringOrNull4 != null && stringOrNull4.length() != 0 && queryRingtoneTitle != null && (Pattern.compile("^\\d+$").matcher(queryRingtoneTitle).matches() ^ true) && (queryRingtoneTitle.startsWith("content://") ^ true);
        Uri parse = stringOrNull3 != null ? Uri.parse(stringOrNull3) : null;
        String str2 = z3 ? queryRingtoneTitle : null;
        return new ContactItem(j, stringOrNull, str, parse, stringOrNull4, z3, str2, z, z2);
    }

    /**
     * Returns a Triple of the member contact ids that have a phone number, up to four photo URIs,
     * and the count of membership rows. Membership rows are data rows of the group_membership
     * mimetype whose data1 equals the group id. Any exception is logged and whatever was collected
     * so far is returned.
     */
    public static final Triple access$loadGroupMembers(ContactRepository contactRepository, long j) {
        Context context = contactRepository.context;
        ArrayList arrayList = new ArrayList();
        ArrayList arrayList2 = new ArrayList();
        int i = 0;
        try {
            ArrayList arrayList3 = new ArrayList();
            Cursor query = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{"contact_id"}, "data1 = ? AND mimetype = ?", new String[]{String.valueOf(j), "vnd.android.cursor.item/group_membership"}, null);
            if (query != null) {
                try {
                    Cursor cursor = query;
                    while (cursor.moveToNext()) {
                        arrayList3.add(Long.valueOf(cursor.getLong(0)));
                    }
                } catch (Throwable th) {
                    // close the cursor without losing the original failure
                    try {
                        throw th;
                    } catch (Throwable th2) {
                        CloseableKt.closeFinally(query, th);
                        throw th2;
                    }
                }
                query.close();
            }
            // The count covers every membership row, including contacts later dropped by
            // has_phone_number > 0, so it can exceed the size of the id list.
            int size = arrayList3.size();
            i = size;
            if (arrayList3.isEmpty()) {
                return new Triple(arrayList, arrayList2, size);
            }
            // query the members in chunks of 100 ids
            List chunked = CollectionsKt.chunked(arrayList3, 100);
            // For example, 250 member ids give three queries of 100, 100 and 50 ids. Each chunk's
            // ids are also passed as string selection arguments.
            int size2 = chunked.size();
            for (int i3 = 0; i3 < size2; i3++) {
                Iterable iterable = (List) chunked.get(i3);
                String str = "_id IN (" + CollectionsKt.joinToString(iterable, ",", "", "", -1, "...", new LoadTabDataJob(15)) + ") AND has_phone_number > 0";
                Iterable iterable2 = iterable;
                ArrayList arrayList4 = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable2, 10));
                Iterator it = iterable2.iterator();
                while (it.hasNext()) {
                    arrayList4.add(String.valueOf(((Number) it.next()).longValue()));
                }
                Object[] array = arrayList4.toArray(new String[0]);
                Cursor query2 = context.getContentResolver().query(CONTACTS_URI, new String[]{"_id", "photo_uri"}, str, (String[]) array, null);
                if (query2 != null) {
                    try {
                        Cursor cursor2 = query2;
                        while (cursor2.moveToNext()) {
                            arrayList.add(Long.valueOf(cursor2.getLong(0)));
                            // keep at most four avatars
                            if (arrayList2.size() < 4) {
                                String string = cursor2.getString(1);
                                // A null photo_uri still takes one of the four slots, so the list
                                // can hold null entries.
                                arrayList2.add(string != null ? Uri.parse(string) : null);
                            }
                        }
                    } catch (Throwable th3) {
                        try {
                            throw th3;
                        } catch (Throwable th4) {
                            CloseableKt.closeFinally(query2, th3);
                            throw th4;
                        }
                    }
                    query2.close();
                }
            }
            return new Triple(arrayList, arrayList2, size);
        } catch (Exception e) {
            // A failure in either query lands here. The lists keep the rows read before it, and
            // the count is 0 if the first query never finished.
            Log.e("ContactRepository", "Error getting group member IDs and avatars", e);
        }
        return new Triple(arrayList, arrayList2, i);
    }

    /**
     * Returns null both when the column is absent from the projection and when the row holds SQL
     * NULL.
     */
    public static String getStringOrNull(Cursor cursor, String str) {
        int columnIndex = cursor.getColumnIndex(str);
        return (columnIndex < 0 || cursor.isNull(columnIndex)) ? null : cursor.getString(columnIndex);
    }

    /**
     * Suspends the caller while the KeyGen block runs on Dispatchers.IO, and returns whatever
     * withContext produces.
     */
    public final Object queryContacts(List list, String str, Function2 function2, ContinuationImpl continuation) {
        CoroutineDispatcher defaultScheduler = Dispatchers.getDefault();
        return BuildersKt.withContext(Dispatchers.getIO(), new KeyGen(list, this, function2, str, null), continuation);
    }

    public final Object queryGroupContacts(long j, String str, ContinuationImpl continuation) {
        CoroutineDispatcher defaultScheduler = Dispatchers.getDefault();
        return BuildersKt.withContext(Dispatchers.getIO(), new GroupQuery(j, this, str, null), continuation);
    }
}
