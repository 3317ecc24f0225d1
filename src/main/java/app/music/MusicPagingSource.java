/*
 * Loads pages of audio rows from MediaStore's external audio table for the Paging library, turning
 * each cursor row into a ContactFilterParams item. load converts the paging key into an offset and
 * row limit. queryPage builds a WHERE clause and bound arguments from the QueryKey's filter mode,
 * search text and hidden folders, then queries with LIMIT/OFFSET in the sort clause below API 30
 * or with ContentResolver query arguments from API 30 on. readAll and readLimited map cursor rows
 * by the shared projection columns and leave closing to the caller. When sort-clause paging
 * throws, queryPage retries with smaller limits and then a capped unpaged read, reporting each
 * recovery through the fallback logger.
 */
package app.music;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import androidx.paging.PagingSource;
import androidx.paging.PagingState;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;

import model.ContactFilterParams;

import app.media.data.PageSizes;
import app.media.data.PagingFallbackLogger;
import app.media.data.PagingFallbackTelemetry;
import app.media.data.QueryKey;

import kotlin.coroutines.Continuation;

import app.picker.SourceType;

import kotlin.text.StringsKt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * PagingSource that loads audio items from [MediaStore] on demand.
 * Supports search and filtering inside the MediaStore query.
 */
public final class MusicPagingSource extends PagingSource {
    /**
     * Columns requested by every query here; readAll and readLimited look up each one by name with
     * getColumnIndexOrThrow, so removing one makes that lookup throw IllegalArgumentException.
     */
    public static final String[] projection;

    /**
     * Row cap for readLimited, used by the unpaged fallback read so that a query without LIMIT
     * still yields at most 500 items.
     */
    private static final int FALLBACK_MAX_ITEMS = 500;
    public final ContentResolver resolver;
    /**
     * Filter mode, search text, artist name, hidden folders and sort mode that queryPage turns
     * into the selection and sort column; fixed for the life of this source.
     */
    public final QueryKey key;
    /**
     * Receives a PagingFallbackTelemetry record when queryPage recovers through a chunked retry or
     * the capped full load; queryPage null-checks it before each call.
     */
    public final PagingFallbackLogger listener;

    public MusicPagingSource(final ContentResolver resolver, final QueryKey key) {
        this.resolver = resolver;
        this.key = key;
        this.listener = PagingFallbackLogger.INSTANCE;
    }

    /**
     * Maps every row of the cursor, from the first, into a ContactFilterParams list, and returns
     * an empty list when the cursor has no rows; the cursor is left open for the caller to close.
     * Column indexes are resolved once before the loop rather than per row.
     */
    public static List readAll(final Cursor cursor) {
        if (!cursor.moveToFirst()) {
            return CollectionsKt.emptyList();
        } else {
            final int idInd = cursor.getColumnIndexOrThrow("_id");
            final int titleInd = cursor.getColumnIndexOrThrow("title");
            final int dataInd = cursor.getColumnIndexOrThrow("_data");
            final int albumInd = cursor.getColumnIndexOrThrow("album");
            final int artistInd = cursor.getColumnIndexOrThrow("artist");
            final int artistIdInd = cursor.getColumnIndexOrThrow("artist_id");
            final int durationInd = cursor.getColumnIndexOrThrow("duration");
            final int trackInd = cursor.getColumnIndexOrThrow("track");
            final int isRingtoneInd = cursor.getColumnIndexOrThrow("is_ringtone");
            final int isAlarmInd = cursor.getColumnIndexOrThrow("is_alarm");
            final int isNotificationInd = cursor.getColumnIndexOrThrow("is_notification");
            final int isMusicInd = cursor.getColumnIndexOrThrow("is_music");
            final int sizeInd = cursor.getColumnIndexOrThrow("_size");
            final ArrayList items = new ArrayList(cursor.getCount());
            do {
                final long id = cursor.getLong(idInd);
                String data = cursor.getString(dataInd);
                // A null _data is replaced by the row's content URI string, so the title fallback
                // and the path below always have a non-null value to work from.
                if (data == null) {
                    data = "content://media/external/audio/media/" + id;
                }

                String title = cursor.getString(titleInd);
                if (title == null) {
                    final int lastSlash = data.lastIndexOf('/', data.length() - 1);
                    title = lastSlash == -1 ? data : data.substring(lastSlash + 1, data.length());
                }

                String artist = cursor.getString(artistInd);
                // Null artist and album become empty strings so the item never carries null text
                // for them.
                if (artist == null) {
                    artist = "";
                }

                final long artistId = cursor.getLong(artistIdInd);
                String album = cursor.getString(albumInd);
                if (album == null) {
                    album = "";
                }
                final long duration = cursor.getLong(durationInd);
                final int track = cursor.getInt(trackInd);
                final long size = cursor.getLong(sizeInd);
                // MediaStore stores these flags as integers; any nonzero value counts as true.
                final boolean isRingtone = cursor.getInt(isRingtoneInd) != 0;
                final boolean isAlarm = cursor.getInt(isAlarmInd) != 0;
                final boolean isNotification = cursor.getInt(isNotificationInd) != 0;
                final boolean isMusic = cursor.getInt(isMusicInd) != 0;
                final String path = data;
                // The item URI is the external audio content URI with the row id appended, whether
                // or not _data was present.
                final Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                items.add(new ContactFilterParams(id, title, artist, artistId, album, duration, track, path, size, isRingtone, isAlarm, isNotification, isMusic, false, uri));
            } while (cursor.moveToNext());

            return items;


        }
    }

    /**
     * Read up to [FALLBACK_MAX_ITEMS] from the cursor.
     * Used as fallback when OEM rejects pagination sortOrder.
     */
    public static List readLimited(final Cursor cursor) {
        if (!cursor.moveToFirst()) {
            return CollectionsKt.emptyList();
        } else {
            final int idInd = cursor.getColumnIndexOrThrow("_id");
            final int titleInd = cursor.getColumnIndexOrThrow("title");
            final int dataInd = cursor.getColumnIndexOrThrow("_data");
            final int albumInd = cursor.getColumnIndexOrThrow("album");
            final int artistInd = cursor.getColumnIndexOrThrow("artist");
            final int artistIdInd = cursor.getColumnIndexOrThrow("artist_id");
            final int durationInd = cursor.getColumnIndexOrThrow("duration");
            final int trackInd = cursor.getColumnIndexOrThrow("track");
            final int isRingtoneInd = cursor.getColumnIndexOrThrow("is_ringtone");
            final int isAlarmInd = cursor.getColumnIndexOrThrow("is_alarm");
            final int isNotificationInd = cursor.getColumnIndexOrThrow("is_notification");
            final int isMusicInd = cursor.getColumnIndexOrThrow("is_music");
            final int sizeInd = cursor.getColumnIndexOrThrow("_size");
            // Capacity is the smaller of the row count and the cap, since no more than 500 rows
            // are copied.
            final ArrayList items = new ArrayList(Math.min(cursor.getCount(), FALLBACK_MAX_ITEMS));
            int count = 0;
            // The loop condition increments count before moving the cursor, so after the 500th row
            // it stops without advancing; 1200 rows give 500 items and 30 rows give all 30.
            do {
                final long id = cursor.getLong(idInd);
                String data = cursor.getString(dataInd);
                if (data == null) {
                    data = "content://media/external/audio/media/" + id;
                }

                String title = cursor.getString(titleInd);
                if (title == null) {
                    final int lastSlash = data.lastIndexOf('/', data.length() - 1);
                    title = lastSlash == -1 ? data : data.substring(lastSlash + 1, data.length());
                }

                String artist = cursor.getString(artistInd);
                if (artist == null) {
                    artist = "";
                }

                final long artistId = cursor.getLong(artistIdInd);
                String album = cursor.getString(albumInd);
                if (album == null) {
                    album = "";
                }
                final long duration = cursor.getLong(durationInd);
                final int track = cursor.getInt(trackInd);
                final long size = cursor.getLong(sizeInd);
                final boolean isRingtone = cursor.getInt(isRingtoneInd) != 0;
                final boolean isAlarm = cursor.getInt(isAlarmInd) != 0;
                final boolean isNotification = cursor.getInt(isNotificationInd) != 0;
                final boolean isMusic = cursor.getInt(isMusicInd) != 0;
                final String path = data;
                final Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                items.add(new ContactFilterParams(id, title, artist, artistId, album, duration, track, path, size, isRingtone, isAlarm, isNotification, isMusic, false, uri));
            } while (++count < FALLBACK_MAX_ITEMS && cursor.moveToNext());

            return items;
        }
    }

    /**
     * Returns the start offset of the page closest to the anchor position, so a refresh reloads
     * from where the user is viewing. Null, when there is no anchor or the page has neither key,
     * makes the next load start at offset 0.
     */
    @Override
    public final Integer getRefreshKey(final PagingState state) {
        final Number anchorPosition = state.getAnchorPosition();
        if (anchorPosition != null) {
            final PagingSource.LoadResult.Page anchorPage = state.closestPageToPosition(anchorPosition.intValue());
            if (anchorPage != null) {
                final Integer nextKey = (Integer) anchorPage.getNextKey();
                if (nextKey != null) {
                    // A page with nextKey 150 and 50 rows starts at 100, so refresh resumes there.
                    return nextKey.intValue() - anchorPage.getData().size();
                }
            }

            if (anchorPage != null) {
                final Integer prevKey = (Integer) anchorPage.getPrevKey();
                if (prevKey != null) {
                    // A last page has no nextKey; its prevKey is its start.
                    return prevKey.intValue();
                }
            }
        }

        return null;
    }


    /**
     * Turns the paging key into an offset and row limit, queries one page, and derives the
     * neighbouring keys from that offset. A missing key starts at 0; append and refresh read
     * loadSize rows from the key, so key 100 with loadSize 50 reads rows 100 to 149.
     */
    @Override
    public final Object load(PagingSource.LoadParams params, Continuation continuation) {
        Integer key = (Integer) params.getKey();
        // A prepend key is where the earlier page ends, so the load reads the rows before it.
        final boolean prepend = params instanceof PagingSource.LoadParams.Prepend;
        // For a prepend with key 100 and loadSize 50 the offset is 50 and the limit 50; with key
        // 30 the offset clamps to 0 and the limit becomes 30, so only the rows before the key are
        // read.
        final int offset = key == null ? 0 : prepend ? Math.max(0, key - params.getLoadSize()) : key;
        final int limit = prepend ? key - offset : params.getLoadSize();

        try {
            final List items = this.queryPage(offset, limit);
            // No previous page at offset 0. Otherwise the earlier page ends at this offset.
            final Integer prevKey = offset > 0 ? offset : null;
            // A full page means more rows may follow: 50 rows at offset 100 give nextKey 150. A
            // shorter page, including an empty one, ends appending with a null nextKey.
            final Integer nextKey = items.size() >= limit ? offset + items.size() : null;
            // Integer.MIN_VALUE is the Paging library's undefined count for itemsBefore and
            // itemsAfter, as the total row count is never queried.
            return new PagingSource.LoadResult.Page(items, prevKey, nextKey, Integer.MIN_VALUE, Integer.MIN_VALUE);
        } catch (Exception e) {
            // Exceptions from queryPage, including those from the unguarded full-load fallback,
            // are logged and returned as LoadResult.Error, which the Paging library surfaces as an
            // error load state.
            Log.e("MusicPagingSource", "Error loading page at offset=" + offset, e);
            return new PagingSource.LoadResult.Error(e);
        }

    }

    /**
     * Builds the selection and sort for the current key, then returns at most limit rows starting
     * at offset, or an empty list when the resolver returns no cursor. Selection fragments and
     * their bound arguments are appended in step, so each ? takes the argument added with it;
     * reordering one without the other misbinds values.
     */
    public final List queryPage(final int offset, final int limit) throws IOException {
        final ArrayList selectionParts = new ArrayList();
        final ArrayList selectionArgs = new ArrayList();
        // Below API 30 rows are matched on _data, so rows with a null or empty path are excluded
        // up front.
        if (Build.VERSION.SDK_INT < 30) {
            selectionParts.add("_data IS NOT NULL");
            selectionParts.add("_data != ''");
        }

        final SourceType filterMode = this.key.filterMode;
        final String search = this.key.search;
        final String artistNameFilter = this.key.artistNameFilter;
        String selection = null;

        // Filter mode ordinal 0 adds no condition, 1 restricts to an exact artist name when one is
        // given, and 2 restricts to two folder path patterns; any other ordinal throws.
        switch (filterMode.ordinal()) {
            case 0: {
                break;
            }

            case 1: {
                if (!StringsKt.isBlank(artistNameFilter)) {
                    selectionParts.add("artist = ?");
                    selectionArgs.add(artistNameFilter);
                }
                break;
            }

            case 2: {
                // API 30 and later match the folder on relative_path; older releases match the
                // absolute path in _data with the same patterns, which work for both because they
                // are wrapped in %.
                if (Build.VERSION.SDK_INT >= 30) {
                    selectionParts.add("(relative_path LIKE ? OR relative_path LIKE ?)");
                    selectionArgs.add("%Music/RingtoneMaker/%");
                    selectionArgs.add("%RingtoneMaker/%");
                } else {
                    selectionParts.add("(_data LIKE ? OR _data LIKE ?)");
                    selectionArgs.add("%Music/RingtoneMaker/%");
                    selectionArgs.add("%RingtoneMaker/%");
                }
                break;
            }

            default: {
                throw new NoWhenBranchMatchedException();
            }
        }

        // A search for "love" becomes "%love%", bound three times so a row matches on title,
        // artist or album.
        if (!StringsKt.isBlank(search)) {
            final String searchPattern = "%" + search + "%";
            selectionParts.add("(title LIKE ? OR artist LIKE ? OR album LIKE ?)");
            selectionArgs.add(searchPattern);
            selectionArgs.add(searchPattern);
            selectionArgs.add(searchPattern);
        }

        for (final Object obj : (Set) this.key.hiddenFolders) {
            String folder = (String) obj;
            String rawPathForMatch;
            // The trailing slash keeps a hidden folder "/Music/Old" from also excluding
            // "/Music/Older".
            if (!folder.endsWith("/")) {
                rawPathForMatch = folder + "/";
            } else {
                rawPathForMatch = folder;
            }

            if (Build.VERSION.SDK_INT >= 30) {
                // relative_path is stored without the storage root prefix
                rawPathForMatch = rawPathForMatch.replace("/storage/emulated/0/", "").replace("/sdcard/", "");
                // For example "/storage/emulated/0/Music/Old" becomes "Music/Old/%", excluding
                // that folder and its subfolders.
                selectionParts.add("relative_path NOT LIKE ?");
                selectionArgs.add(rawPathForMatch + "%");
            } else {
                // On older releases the absolute path is matched directly, e.g.
                // "/storage/emulated/0/Music/Old/%".
                selectionParts.add("_data NOT LIKE ?");
                selectionArgs.add(rawPathForMatch + "%");
            }
        }

        // With no conditions the selection and its arguments stay null, so the query returns every
        // audio row.
        if (!selectionParts.isEmpty()) {
            selection = String.join(" AND ", selectionParts);
        }

        String[] selectionArgsArray;
        if (!selectionArgs.isEmpty()) {
            selectionArgsArray = (String[]) selectionArgs.toArray(new String[0]);
        } else {
            selectionArgsArray = null;
        }

        String orderCol;
        // Sort mode ordinals 0 to 3 pick title, album, artist or duration; every query sorts that
        // column ascending.
        switch (this.key.sortMode.ordinal()) {
            case 0: {
                orderCol = "title";
                break;
            }

            case 1: {
                orderCol = "album";
                break;
            }

            case 2: {
                orderCol = "artist";
                break;
            }

            case 3: {
                orderCol = "duration";
                break;
            }

            default: {
                throw new NoWhenBranchMatchedException();
            }
        }

        int i = Build.VERSION.SDK_INT;
        List items = CollectionsKt.emptyList();

        // Below API 30 MediaStore ignores Bundle paging, so LIMIT and OFFSET are appended to the sort
        // clause, e.g. "title ASC LIMIT 50 OFFSET 100". Some providers reject this, hence the
        // fallbacks below.
        if (i < 30) {
            String sortOrder = orderCol + " ASC LIMIT " + limit + " OFFSET " + offset;
            Throwable t;

            try {
                // First attempt uses the requested limit at the requested offset. A null cursor
                // returns an empty page without trying the fallbacks; only a thrown exception
                // leads to them.
                final Cursor cursor = this.resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgsArray, sortOrder);
                if (cursor == null) {
                    return items;
                }

                final List pageItems;
                try {
                    pageItems = this.readAll(cursor);
                } catch (Throwable body) {
                    // closeFinally closes the cursor and keeps any close failure as suppressed
                    // before the read error is rethrown to the catch below.
                    CloseableKt.closeFinally(cursor, body);
                    throw body;
                }

                cursor.close();
                return pageItems;
            } catch (Exception ex) {
                t = ex;
            }

            Log.w("MusicPagingSource", "Pagination rejected by OEM SQLite. sortOrder=" + sortOrder, t);

            // The original failure message is carried into every fallback telemetry record.
            final String errorMsg = t.getMessage();

            final PagingFallbackLogger logger = this.listener;

            // Retry the same offset with smaller LIMIT values
            final Iterator chunkSizes = PageSizes.PAGE_SIZES.iterator();
            while (chunkSizes.hasNext()) {
                final int chunkSize = ((Number) chunkSizes.next()).intValue();

                // Each size from PageSizes.PAGE_SIZES is tried in iteration order at the same
                // offset; a null cursor, an empty result or an exception moves on to the next
                // size.
                final String chunkSortOrder = orderCol + " ASC LIMIT " + chunkSize + " OFFSET " + offset;

                try {
                    final Cursor cursor = this.resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgsArray, chunkSortOrder);

                    if (cursor == null) {
                        continue;
                    }

                    final List chunkItems;
                    try {
                        chunkItems = this.readAll(cursor);
                    } catch (Throwable error) {
                        CloseableKt.closeFinally(cursor, error);
                        throw error;
                    }

                    cursor.close();
                    if (chunkItems.isEmpty()) {
                        continue;
                    }

                    Log.i("MusicPagingSource", "Chunked retry succeeded with chunkSize=" + chunkSize);
                    if (logger != null) {
                        logger.onFallback(new PagingFallbackTelemetry(chunkSortOrder, chunkItems.size(), errorMsg, true));
                    }

                    // The first non-empty chunk is returned, trimmed to limit. A chunk smaller
                    // than limit makes load see a short page and report no next key.
                    return CollectionsKt.take(chunkItems, limit);

                } catch (Exception retryErr) {
                    Log.w("MusicPagingSource", "Chunked retry failed with chunkSize=" + chunkSize, retryErr);
                }
            }


            Log.w("MusicPagingSource", "All chunked retries failed, falling back to capped full load");
            // The unpaged fallback serves only the first page, so any later offset gets an empty
            // list, which load treats as the end of the data.
            if (offset > 0) {
                Log.w("MusicPagingSource", "Fallback mode: skipping offset=" + offset + ", returning empty page");
                return items;
            }

            final String fallbackSort = orderCol + " ASC";
            // This query and read are not wrapped in a catch, so a failure here propagates to load
            // and becomes a LoadResult.Error.
            final Cursor cursor = this.resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgsArray, fallbackSort);
            if (cursor == null) {
                return items;
            }

            try {
                // readLimited caps the unpaged read at 500 rows; the telemetry below passes false
                // where the chunked retry passed true.
                items = this.readLimited(cursor);
            } catch (Throwable tx) {
                CloseableKt.closeFinally(cursor, tx);
                throw tx;
            }

            cursor.close();
            Log.w("MusicPagingSource", "Fallback mode: loaded " + items.size() + " items (capped at 500)");
            if (logger != null) {
                logger.onFallback(new PagingFallbackTelemetry(fallbackSort, items.size(), errorMsg, false));
            }

            // Only the first limit rows are returned, e.g. 50 of 500 for a 50-row load.
            return items.subList(0, Math.min(limit, items.size()));
        }

        // From API 30 on, filtering, sorting and paging travel as ContentResolver query arguments
        // instead of raw SQL in the sort clause.
        final Bundle query = new Bundle();
        if (selection != null) {
            // These keys are ContentResolver's query-argument names for selection, selection
            // arguments, sort columns, sort direction, offset and limit; sort direction 0 is
            // ascending.
            query.putString("android:query-arg-sql-selection", selection);
        }

        if (selectionArgsArray != null) {
            query.putStringArray("android:query-arg-sql-selection-args", selectionArgsArray);
        }

        query.putStringArray("android:query-arg-sort-columns", new String[]{orderCol});
        query.putInt("android:query-arg-sort-direction", 0);
        query.putInt("android:query-arg-offset", offset);
        query.putInt("android:query-arg-limit", limit);
        final Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        // Unlike the older branch, a failure here is not retried and propagates to load; a null
        // cursor yields an empty page.
        Cursor cursor2 = this.resolver.query(uri, projection, query, null);
        if (cursor2 == null) {
            return items;
        }

        try {
            items = this.readAll(cursor2);
        } catch (Throwable err) {
            CloseableKt.closeFinally(cursor2, err);
            throw err;
        }

        cursor2.close();
        return items;

    }


    static {
        // The readers resolve each column by name, so the order of this array does not affect
        // them.
        projection = new String[]{"_id", "title", "_data", "album", "artist", "artist_id", "duration", "track", "is_ringtone", "is_alarm", "is_notification", "is_music", "_size"};
    }
}
