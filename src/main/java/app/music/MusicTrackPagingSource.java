/*
 * Pages rows of the "MusicID3" table into ContactFilterParams for androidx Paging, using row
 * offsets as keys. load turns Paging's key and load size into an offset and limit, loadTracks
 * builds a filtered, sorted query with LIMIT and OFFSET from the QueryKey, and cursorToTracks maps
 * each row to a track. Exceptions while loading become LoadResult.Error, and getRefreshKey maps
 * the scroll anchor back to a page start.
 */
package app.music;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.paging.PagingSource;
import androidx.paging.PagingState;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.text.StringsKt;

import app.picker.SourceType;

import kotlin.coroutines.Continuation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.media.data.QueryKey;

import model.ContactFilterParams;


public final class MusicTrackPagingSource extends PagingSource {
 
        public final SQLiteDatabase database;
        /**
         * Supplies the filter mode, search text, artist name, hidden folders and sort column that
         * loadTracks reads on each call.
         */
        public final QueryKey criteria;
        /**
         * Projection for every query; cursorToTracks fetches each named column except "uri" with
         * getColumnIndexOrThrow, while "uri" is read through getColumnIndex and an index check
         * that yields a null Uri when it is not found.
         */
        public static final String[] COLUMNS = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.TRACK,
            MediaStore.Audio.Media.IS_RINGTONE,
            MediaStore.Audio.Media.IS_ALARM,
            MediaStore.Audio.Media.IS_NOTIFICATION,
            MediaStore.Audio.Media.IS_MUSIC,
            MediaStore.Audio.Media.SIZE,
            "uri"
        };

        public MusicTrackPagingSource(SQLiteDatabase database, QueryKey criteria) {
            this.database = database;
            this.criteria = criteria;
        }
 
        // Refresh key is derived from the page closest to the anchor, whose prevKey is its start.
        @Override
        public final Integer getRefreshKey(PagingState state) {
            // With no anchor, or no page near it, the result is null, so Paging reloads from key
            // null, which load treats as offset 0.
            Number anchor = state.getAnchorPosition();
            if (anchor != null) {
                PagingSource.LoadResult.Page anchorPage = state.closestPageToPosition(anchor.intValue());
                if (anchorPage != null) {
                    Integer prevKey = (Integer) anchorPage.getPrevKey();
                    // For example, prevKey 100 gives 100, and a first page with nextKey 200 and
                    // 200 rows gives 0.
                    if (prevKey != null) return prevKey;
                    Integer nextKey = (Integer) anchorPage.getNextKey();
                    if (nextKey != null) return nextKey - anchorPage.getData().size();
                }
            }
            return null;
        }

        @Override
        public final Object load(PagingSource.LoadParams params, Continuation continuation) {
          final Integer key = (Integer) params.getKey();
          // A prepend key is where the earlier page ends, so the load reads the rows before it.
          final boolean prepend = params instanceof PagingSource.LoadParams.Prepend;
          // For example, a prepend with key 100 and load size 60 reads offset 40, limit 60; with
          // key 30 it reads offset 0, limit 30, stopping where the page at the key begins. Other
          // loads read loadSize rows from the key, or from 0 when the key is null.
          final int offset = key == null ? 0 : prepend ? Math.max(0, key - params.getLoadSize()) : key;
          final int limit = prepend ? key - offset : params.getLoadSize();

          try {
            List<ContactFilterParams> tracks = loadTracks(offset, limit);
            // The earlier page ends at this offset. At offset 0 there is no earlier page.
            Integer prevKey = offset > 0 ? offset : null;
            // A full page may have more rows after it, so the next key is just past it: offset 40
            // with 60 rows gives 100. A short page ends appending, and an exactly full last page
            // takes one more, short, load.
            Integer nextKey = tracks.size() >= limit ? offset + tracks.size() : null;
            
            // Integer.MIN_VALUE for the before and after counts is Paging's COUNT_UNDEFINED,
            // leaving placeholder counts unknown.
            return new PagingSource.LoadResult.Page(
                tracks, prevKey, nextKey, Integer.MIN_VALUE, Integer.MIN_VALUE);
                
          } catch (Exception e) {
            // Catches the IOException loadTracks declares plus SQLite and column lookup errors,
            // logs the offset and returns the error to Paging as a result.
            Log.e("InternalDbPagingSource", "Error loading page at offset=" + offset, e);
            return new PagingSource.LoadResult.Error(e);
          }
        }

        /**
         * Clauses and their bound values are appended in step, so the order of args matches the
         * order of ? marks in the joined selection; keep that pairing when adding filters.
         */
        public final List loadTracks(final int offset, final int limit) throws IOException {
            final ArrayList<String> selection = new ArrayList<>();
            final ArrayList<String> args = new ArrayList<>();
            // These two clauses are always present, so the selection joined below is never null
            // and rows without a file path never reach cursorToTracks.
            selection.add(MediaStore.Audio.Media.DATA + " IS NOT NULL");
            selection.add(MediaStore.Audio.Media.DATA + " != ''");

            final SourceType filterMode = criteria.filterMode;
            final String searchQuery = criteria.search;
            final String artistFilterName = criteria.artistNameFilter;
            // ALL adds no filter, CREATED adds an exact artist match only for a non-blank name,
            // and DOWNLOADED keeps paths containing a RingtoneMaker pattern; other modes throw
            // NoWhenBranchMatchedException.
            switch (filterMode) {
                case ALL:
                    break;
                case CREATED:
                    if (!StringsKt.isBlank(artistFilterName)) {
                        selection.add(MediaStore.Audio.Media.ARTIST + " = ?");
                        args.add(artistFilterName);
                    }
                    break;
                case DOWNLOADED:
                    selection.add("(" + MediaStore.Audio.Media.DATA + " LIKE ? OR " + MediaStore.Audio.Media.DATA + " LIKE ?)");
                    args.add("%Music/RingtoneMaker/%");
                    args.add("%RingtoneMaker/%");
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }

            if (!StringsKt.isBlank(searchQuery)) {
                // One pattern fills all three ? marks, so "rock" matches anywhere in the title,
                // artist or album.
                String searchPattern = "%" + searchQuery + "%";
                selection.add("(" + MediaStore.Audio.Media.TITLE + " LIKE ? OR " + MediaStore.Audio.Media.ARTIST + " LIKE ? OR " + MediaStore.Audio.Media.ALBUM + " LIKE ?" + ")");
                args.add(searchPattern);
                args.add(searchPattern);
                args.add(searchPattern);
            }
            
            final Set<String> foldersIgnoredSet = criteria.hiddenFolders;
            for (String folderPathRaw : foldersIgnoredSet) {
                // A trailing slash is added so that hidden "/sdcard/a" excludes "/sdcard/a/x.mp3"
                // but not "/sdcard/ab/x.mp3"; each folder adds its own NOT LIKE clause, and an
                // empty set adds none.
                String folderPathNormalized = folderPathRaw.endsWith("/") ? folderPathRaw : folderPathRaw + "/";
                selection.add(MediaStore.Audio.Media.DATA + " NOT LIKE ?");
                args.add(folderPathNormalized + "%");
            }
            
            String orderByColumn;
            switch (criteria.sortMode) {
                case TITLE:
                    orderByColumn = MediaStore.Audio.Media.TITLE;
                    break;
                case ARTIST:
                    orderByColumn = MediaStore.Audio.Media.ARTIST;
                    break;
                case ALBUM:
                    orderByColumn = MediaStore.Audio.Media.ALBUM;
                    break;
                case DURATION:
                    orderByColumn = MediaStore.Audio.Media.DURATION;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            
            final String selectionString = !selection.isEmpty() ? String.join(" AND ", selection) : null;
            final String[] argsArray = !args.isEmpty() ? args.toArray(new String[0]) : null;
            // This query overload has no limit parameter, so LIMIT and OFFSET ride on the order
            // clause, e.g. "title ASC LIMIT 60 OFFSET 40"; only ints are concatenated here, while
            // user text goes through args.
            final String orderByString = orderByColumn + " ASC LIMIT " + limit + " OFFSET " + offset;
            final Cursor cursor = database.query("MusicID3", COLUMNS, selectionString, argsArray, null, null, orderByString);

            // A null cursor gives an empty list, which load treats as a short page for any
            // positive limit.
            if (cursor == null) {
                return CollectionsKt.emptyList();
            }

            List tracks;
            try {
                tracks = cursorToTracks(cursor);
            } catch (Throwable e) {
                // Close the cursor without hiding the original failure.
                try {
                    throw e;
                } finally {
                    CloseableKt.closeFinally(cursor, e);
                }
            }
            // The cursor is closed here only on success. The failure path passes it to closeFinally
            // before rethrowing.
            cursor.close();
            return tracks;
        }

        /**
         * Returns one track per row with a non-null path, in cursor order, or an empty list when
         * there are no rows.
         */
        public static List cursorToTracks(Cursor cursor) {
            final boolean hasFirstRow = cursor.moveToFirst(); 
            if (!hasFirstRow) {
                return CollectionsKt.emptyList();
            }

            // Indexes are resolved once before the loop; a missing column throws
            // IllegalArgumentException, which reaches load's catch when called from there.
            final int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            final int titleIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
            final int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            final int albumIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
            final int artistIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
            final int artistIdIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST_ID);
            final int durationIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
            final int trackIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TRACK);
            final int isRingtoneIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_RINGTONE);
            final int isAlarmIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_ALARM);
            final int isNotificationIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_NOTIFICATION);
            final int isMusicIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_MUSIC);
            final int sizeIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);
            final int uriIndex = cursor.getColumnIndex("uri");

            final ArrayList<ContactFilterParams> result = new ArrayList<>(cursor.getCount());
            do {
                final long id = cursor.getLong(idIndex);
                final String path = cursor.getString(dataIndex);
                
                if (path != null) {
                    String uriString = (uriIndex >= 0) ? cursor.getString(uriIndex) : null;
                    String rawTrackString = cursor.getString(trackIndex);
                    String name = cursor.getString(titleIndex);
                    // A missing title falls back to the file name: "/sdcard/Music/a.mp3" gives
                    // "a.mp3", and a path with no slash is used whole.
                    if (name == null) {
                        int lastSlash = path.lastIndexOf('/', path.length() - 1);
                        name = (lastSlash == -1) ? path : path.substring(lastSlash + 1, path.length());
                    }
                    // Null artist and album become empty strings, so later comparisons on these
                    // fields get non-null text.
                    String artist = cursor.getString(artistIndex);
                    if (artist == null) artist = "";
                    final long artistId = cursor.getLong(artistIdIndex);
                    String album = cursor.getString(albumIndex);
                    if (album == null) album = "";
                    final long duration = cursor.getLong(durationIndex);
                    Integer trackIntegerRaw;
                    final int trackInteger;
                    // The track column is read as text and parsed whole: "3" gives 3, while null,
                    // "3/12" or any other non-number gives 0.
                    if (rawTrackString != null && (trackIntegerRaw = StringsKt.toIntOrNull(rawTrackString)) != null) {
                        trackInteger = trackIntegerRaw.intValue();
                    } else {
                        trackInteger = 0;
                    }
                    final long fileSize = cursor.getLong(sizeIndex);
                    final boolean isRingtone = cursor.getInt(isRingtoneIndex) != 0;
                    final boolean isAlarm = cursor.getInt(isAlarmIndex) != 0;
                    final boolean isNotification = cursor.getInt(isNotificationIndex) != 0;
                    final boolean isMusic = cursor.getInt(isMusicIndex) != 0;
                    final Uri uri = (uriString != null) ? Uri.parse(uriString) : null;
                    result.add(new ContactFilterParams(id, name, artist, artistId, album, duration, trackInteger, path, fileSize, isRingtone, isAlarm, isNotification, isMusic, true, uri));
                }
            } while (cursor.moveToNext());

            return result;
        }
}
