/*
 * Keeps process-wide app state in static fields and offers helpers that turn an audio file into
 * the alarm, notification or ringtone sound. Every helper takes the same path: it finds the file's
 * MediaStore row by its _data path, sets one of is_alarm, is_notification or is_ringtone while
 * clearing the others and is_music, then calls RingtoneManager and, if asked, shows a toast. The
 * static initializer sets every flag to its start value. It also resolves the public Music,
 * Alarms, Notifications and Ringtones directories once, when the class is first used.
 */
package app.ringtone;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.zalledex.ringtone.R;

import java.io.File;

public abstract class AppConstants {
    /**
     * FLAG_PRIMARY and FLAG_SECONDARY receive 1 and 2 in the static initializer below, which is
     * why they are declared final without a value.
     */
    public static final int FLAG_PRIMARY;
    public static final int FLAG_SECONDARY;
    public static final String alarmsPath;
    /**
     * Each current*Path field starts equal to the matching final *Path directory. Because they are
     * not final, they can be changed while the final fields keep the public defaults.
     */
    public static String currentAlarmPath;
    public static String currentMusicPath;
    public static String currentNotificationPath;
    public static String currentRingtonePath;
    public static int cutFadeDuration;
    public static String defaultSortKey;
    public static String fileExtension;
    public static boolean hasPermission;
    public static boolean isCancelled;
    public static boolean isEnabled;
    public static boolean isFirstRun;
    public static boolean isLoaded;
    public static boolean isPaused;
    public static boolean isReady;
    public static boolean isRobolectric;
    /**
     * volatile makes a write from one thread visible to reads on other threads; the other flags
     * have no such guarantee.
     */
    public static volatile boolean isRunning;
    public static boolean isScanning;
    public static boolean isSilent;
    public static boolean isUpdating;
    public static double lastValue;
    public static String musicDirectory;
    /** When set, AndroidFileBrowser opens at the last listed folder (musicDirectory). */
    public static boolean rememberBrowsePath;
    public static final String musicPath;
    public static final String notificationsPath;
    public static final String ringtonesPath;
    public static int scanProgress;
    public static boolean showHidden;
    public static int sortOrder = 0;
    /**
     * The value -1 is neither 1 nor 2, so isNightMode follows the system setting until themeMode
     * is changed.
     */
    public static int themeMode = -1;
    public static int repeatMode = 0;
    public static int retryCount = 0;
    /**
     * Editor: the volume chosen in the fade dialog, 0 to twice cutVolumeLevel (the default).
     */
    public static int volume = 5;
    /**
     * Editor: true when the app clipboard holds audio copied from a decoded (AudioTrack) sound.
     */
    public static boolean clipboardDecoded;
    /**
     * Editor: the result of a paste whose clipboard does not fit the sound (other sample rate or
     * channel count).
     */
    public static final int formatMismatch = 2;
    /** Editor: seconds added to the pasted sound's length for the paste-preview player. */
    public static double previewOffset = 0.0D;
    /** Editor: true while a paste into the song waits to be opened in the editor. */
    public static boolean editPending;
    /** False once the user refused ad consent; ads are then not requested. */
    public static boolean adsAllowed = true;
    /** True while the ad-consent answer is still awaited. */
    public static boolean adsConsentPending;
    /**
     * themeMode 2 forces night and 1 forces day. Any other value checks the configuration, where
     * the mask 48 keeps only the night field and 32 means night. For example, uiMode 33 gives 33 &
     * 48 = 32, so the result is true.
     */
    public static boolean isNightMode(Context context) {
        int mode = themeMode;
        return 2 == mode ? true : 1 != mode && 32 == (context.getResources().getConfiguration().uiMode & 48);

    }

    /**
     * Flags the MediaStore entry for path as an alarm. If no row matches, for example because the
     * file was never scanned, nothing is written and no toast appears.
     */
    public static void setAlarmSound(Context context, String path, boolean showToast) {
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = context.getContentResolver();
        String[] args = new String[]{path};
        // Selects on the _data column with the path as a bound argument and sorts by _id, so when
        // several rows share a path the lowest id is used.
        Cursor cursor = resolver.query(uri, null, "_data=?", args, "_id");
        if (cursor != null && cursor.moveToFirst()) {
            // Only the first row's _id is read. The same id builds itemUri for the per-row updates
            // and, later, the URI handed to RingtoneManager.
            long id = cursor.getLong(cursor.getColumnIndex("_id"));
            cursor.close();
            Uri itemUri = ContentUris.withAppendedId(uri, id);
            int sdk = Build.VERSION.SDK_INT;
            if (sdk == 29) {
                // Android 10: mark the entry pending while it is updated
                ContentValues pending = new ContentValues();
                pending.put("is_pending", Integer.valueOf(1));
                // The expiry is in seconds, one day after now: 1,000,000,000,000 ms plus
                // 86,400,000 ms, divided by 1000, gives 1,000,086,400.
                pending.put("date_expires", Long.valueOf((System.currentTimeMillis() + 86400000L) / 1000L));
                context.getContentResolver().update(itemUri, pending, null, null);
            }

            File file = new File(path);
            ContentValues values = new ContentValues();
            // Below API 29 the path and a generic audio MIME type are written back along with the
            // flags; from 29 on, only the flags are sent.
            if (sdk < 29) {
                values.put("_data", file.getAbsolutePath());
                values.put("mime_type", "audio/*");
            }

            // The flags go in as Boolean values, and the other three categories are cleared so the
            // row counts only as an alarm.
            values.put("is_ringtone", Boolean.FALSE);
            values.put("is_notification", Boolean.FALSE);
            values.put("is_alarm", Boolean.TRUE);
            values.put("is_music", Boolean.FALSE);
            if (sdk >= 29) {
                // On API 29 the same update that sets the flags also clears is_pending and
                // date_expires, which ends the pending state opened above.
                if (sdk == 29) {
                    values.put("is_pending", Integer.valueOf(0));
                    values.putNull("date_expires");
                }

                context.getContentResolver().update(itemUri, values, null, null);
            } else {
                // Before API 29 the row is matched by path again rather than by its id URI, so
                // every row with that _data value gets the flags.
                context.getContentResolver().update(uri, values, "_data=?", new String[]{path});
            }

            try {
                // sets the sound as default once, then puts the previous default back
                Uri soundUri = ContentUris.withAppendedId(uri, id);
                Uri previous = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, soundUri);
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, previous);
            } catch (IllegalArgumentException | UnsupportedOperationException | SecurityException | NullPointerException | SQLiteException e) {
                // Any of these failures returns before the toast, so the success message appears
                // only when both RingtoneManager calls complete.
                return;
            }

            if (showToast) {
                Toast.makeText(context, context.getText(R.string.set_alarm_successful), Toast.LENGTH_SHORT).show();
            }
        } else if (cursor != null) {
            cursor.close();
        }

    }

    /**
     * Same flow as setAlarmSound, except that only is_notification is set true and the default
     * touched is TYPE_NOTIFICATION.
     */
    public static void setNotificationSound(Context context, String path, boolean showToast) {
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = context.getContentResolver();
        String[] args = new String[]{path};
        Cursor cursor = resolver.query(uri, null, "_data=?", args, "_id");
        if (cursor != null && cursor.moveToFirst()) {
            long id = cursor.getLong(cursor.getColumnIndex("_id"));
            cursor.close();
            Uri itemUri = ContentUris.withAppendedId(uri, id);
            int sdk = Build.VERSION.SDK_INT;
            if (sdk == 29) {
                ContentValues pending = new ContentValues();
                pending.put("is_pending", Integer.valueOf(1));
                pending.put("date_expires", Long.valueOf((System.currentTimeMillis() + 86400000L) / 1000L));
                context.getContentResolver().update(itemUri, pending, null, null);
            }

            File file = new File(path);
            ContentValues values = new ContentValues();
            if (sdk < 29) {
                values.put("_data", file.getAbsolutePath());
                values.put("mime_type", "audio/*");
            }

            values.put("is_ringtone", Boolean.FALSE);
            values.put("is_notification", Boolean.TRUE);
            values.put("is_alarm", Boolean.FALSE);
            values.put("is_music", Boolean.FALSE);
            if (sdk >= 29) {
                if (sdk == 29) {
                    values.put("is_pending", Integer.valueOf(0));
                    values.putNull("date_expires");
                }

                context.getContentResolver().update(itemUri, values, null, null);
            } else {
                context.getContentResolver().update(uri, values, "_data=?", new String[]{path});
            }

            try {
                Uri soundUri = ContentUris.withAppendedId(uri, id);
                Uri previous = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, soundUri);
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, previous);
            } catch (IllegalArgumentException | UnsupportedOperationException | SecurityException | NullPointerException | SQLiteException e) {
                return;
            }

            if (showToast) {
                Toast.makeText(context, context.getText(R.string.set_notification_successful), Toast.LENGTH_SHORT).show();
            }
        } else if (cursor != null) {
            cursor.close();
        }

    }

    /**
     * Same flow as setAlarmSound, with is_ringtone set true and TYPE_RINGTONE as the default
     * touched. On failure it also prints the stack trace before returning.
     */
    public static void setRingtoneSound(Context context, String path, boolean showToast) {
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = context.getContentResolver();
        String[] args = new String[]{path};
        Cursor cursor = resolver.query(uri, null, "_data=?", args, "_id");
        if (cursor != null && cursor.moveToFirst()) {
            long id = cursor.getLong(cursor.getColumnIndex("_id"));
            cursor.close();
            Uri itemUri = ContentUris.withAppendedId(uri, id);
            int sdk = Build.VERSION.SDK_INT;
            if (sdk == 29) {
                ContentValues pending = new ContentValues();
                pending.put("is_pending", Integer.valueOf(1));
                pending.put("date_expires", Long.valueOf((System.currentTimeMillis() + 86400000L) / 1000L));
                context.getContentResolver().update(itemUri, pending, null, null);
            }

            File file = new File(path);
            ContentValues values = new ContentValues();
            if (sdk < 29) {
                values.put("_data", file.getAbsolutePath());
                values.put("mime_type", "audio/*");
            }

            values.put("is_ringtone", Boolean.TRUE);
            values.put("is_notification", Boolean.FALSE);
            values.put("is_alarm", Boolean.FALSE);
            values.put("is_music", Boolean.FALSE);
            if (sdk >= 29) {
                if (sdk == 29) {
                    values.put("is_pending", Integer.valueOf(0));
                    values.putNull("date_expires");
                }

                context.getContentResolver().update(itemUri, values, null, null);
            } else {
                context.getContentResolver().update(uri, values, "_data=?", new String[]{path});
            }

            try {
                Uri soundUri = ContentUris.withAppendedId(uri, id);
                Uri previous = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, soundUri);
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, previous);
            } catch (IllegalArgumentException | UnsupportedOperationException | SecurityException | NullPointerException | SQLiteException e) {
                e.printStackTrace();
                return;
            }

            if (showToast) {
                Toast.makeText(context, context.getText(R.string.set_ringtone_successful), Toast.LENGTH_SHORT).show();
            }
        } else if (cursor != null) {
            cursor.close();
        }

    }

    /**
     * Flags the row as a notification, as setNotificationSound does. It then makes this entry the
     * system default notification with a single call and leaves it there.
     */
    public static void setDefaultNotification(Context context, String path, boolean showToast) {
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = context.getContentResolver();
        String[] args = new String[]{path};
        Cursor cursor = resolver.query(uri, null, "_data=?", args, "_id");
        if (cursor != null && cursor.moveToFirst()) {
            long id = cursor.getLong(cursor.getColumnIndex("_id"));
            cursor.close();
            Uri itemUri = ContentUris.withAppendedId(uri, id);
            int sdk = Build.VERSION.SDK_INT;
            if (sdk == 29) {
                ContentValues pending = new ContentValues();
                pending.put("is_pending", Integer.valueOf(1));
                pending.put("date_expires", Long.valueOf((System.currentTimeMillis() + 86400000L) / 1000L));
                context.getContentResolver().update(itemUri, pending, null, null);
            }

            File file = new File(path);
            ContentValues values = new ContentValues();
            if (sdk < 29) {
                values.put("_data", file.getAbsolutePath());
                values.put("mime_type", "audio/*");
            }

            values.put("is_ringtone", Boolean.FALSE);
            values.put("is_notification", Boolean.TRUE);
            values.put("is_alarm", Boolean.FALSE);
            values.put("is_music", Boolean.FALSE);
            if (sdk >= 29) {
                if (sdk == 29) {
                    values.put("is_pending", Integer.valueOf(0));
                    values.putNull("date_expires");
                }

                context.getContentResolver().update(itemUri, values, null, null);
            } else {
                context.getContentResolver().update(uri, values, "_data=?", new String[]{path});
            }

            try {
                // This call writes a system setting; a SecurityException or any other listed
                // failure is caught, and the method returns without the success toast.
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, itemUri);
            } catch (IllegalArgumentException | UnsupportedOperationException | SecurityException | NullPointerException | SQLiteException e) {
                return;
            }

            if (showToast) {
                Toast.makeText(context, context.getText(R.string.default_notification_success_message), Toast.LENGTH_SHORT).show();
            }
        } else if (cursor != null) {
            cursor.close();
        }

    }

    /**
     * Ringtone counterpart of setDefaultNotification: is_ringtone is set true and this entry
     * becomes the default ringtone.
     */
    public static void setDefaultRingtone(Context context, String path, boolean showToast) {
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = context.getContentResolver();
        String[] args = new String[]{path};
        Cursor cursor = resolver.query(uri, null, "_data=?", args, "_id");
        if (cursor != null && cursor.moveToFirst()) {
            long id = cursor.getLong(cursor.getColumnIndex("_id"));
            cursor.close();
            Uri itemUri = ContentUris.withAppendedId(uri, id);
            int sdk = Build.VERSION.SDK_INT;
            if (sdk == 29) {
                ContentValues pending = new ContentValues();
                pending.put("is_pending", Integer.valueOf(1));
                pending.put("date_expires", Long.valueOf((System.currentTimeMillis() + 86400000L) / 1000L));
                context.getContentResolver().update(itemUri, pending, null, null);
            }

            File file = new File(path);
            ContentValues values = new ContentValues();
            if (sdk < 29) {
                values.put("_data", file.getAbsolutePath());
                values.put("mime_type", "audio/*");
            }

            values.put("is_ringtone", Boolean.TRUE);
            values.put("is_notification", Boolean.FALSE);
            values.put("is_alarm", Boolean.FALSE);
            values.put("is_music", Boolean.FALSE);
            if (sdk >= 29) {
                if (sdk == 29) {
                    values.put("is_pending", Integer.valueOf(0));
                    values.putNull("date_expires");
                }

                context.getContentResolver().update(itemUri, values, null, null);
            } else {
                context.getContentResolver().update(uri, values, "_data=?", new String[]{path});
            }

            try {
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, itemUri);
            } catch (IllegalArgumentException | UnsupportedOperationException | SecurityException | NullPointerException | SQLiteException e) {
                return;
            }

            if (showToast) {
                Toast.makeText(context, context.getText(R.string.default_ringtone_success_message), Toast.LENGTH_SHORT).show();
            }
        } else if (cursor != null) {
            cursor.close();
        }

    }

    /**
     * Although declared after the methods, this is a compile-time constant, so its value of 5 is
     * fixed before the static initializer runs.
     */
    public static final int cutVolumeLevel = 5;

    static {
        // The fingerprint is checked for null before equals is called on it, and is compared with
        // the fixed string "robolectric".
        String fingerprint = Build.FINGERPRINT;
        boolean detected = false;
        if (fingerprint != null && fingerprint.equals("robolectric")) {
            detected = true;
        }

        isRobolectric = detected;
        cutFadeDuration = 5;
        defaultSortKey = "0";
        isFirstRun = true;
        // getExternalStoragePublicDirectory only builds the path; nothing here creates the
        // directory or checks that it exists.
        musicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath();
        isScanning = false;
        isPaused = false;
        scanProgress = 0;
        isCancelled = false;
        isLoaded = false;
        isRobolectric = false;
        isSilent = false;
        isRunning = false;
        isReady = true;
        isUpdating = false;
        fileExtension = ".mp3";
        isEnabled = false;
        lastValue = 0.0D;
        FLAG_PRIMARY = 1;
        FLAG_SECONDARY = 2;
        musicPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath();
        alarmsPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS).getAbsolutePath();
        notificationsPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS).getAbsolutePath();
        ringtonesPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES).getAbsolutePath();
        // The current paths start from the public defaults computed just above, so these
        // assignments must stay after them.
        currentMusicPath = musicPath;
        currentAlarmPath = alarmsPath;
        currentNotificationPath = notificationsPath;
        currentRingtonePath = ringtonesPath;
        hasPermission = false;
        showHidden = true;
    }
}
