/*
 * Makes the model's audio file the system default ringtone, notification or alarm sound, as picked
 * by ringtoneType. The path is first turned into a MediaStore uri on the IO dispatcher by
 * getRingtoneUri. It is then written with RingtoneManager.setActualDefaultRingtoneUri, a success
 * toast naming the type is shown, and an analytics event is logged. A failed lookup, a missing
 * uri, and an exception while setting all end with the same failure toast.
 */
package app.picker

import android.media.RingtoneManager
import android.util.Log
import android.widget.Toast
import android.content.ContentResolver
import android.content.ContentUris
import android.net.Uri
import android.provider.MediaStore
import com.google.firebase.analytics.FirebaseAnalytics
import model.ContactFilterParams
import com.zalledex.ringtone.R
import com.zalledex.ringtone.ui.picker.EvneViaActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SetRingtoneTask(
    val ringtoneType: Int,
    val activity: EvneViaActivity,
    val model: ContactFilterParams
) {
    suspend fun run() {
        // The lookup runs on IO. A thrown error other than cancellation here and a null result
        // below both end with the same failure toast.
        val ringtoneUri = try {
            withContext(Dispatchers.IO) {
                getRingtoneUri(activity.contentResolver, model.path)
            }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Log.e("EvneViaActivity", "Failed to set ringtone", e)
            Toast.makeText(activity, R.string.set_as_default_failed, Toast.LENGTH_SHORT).show()
            return
        }
        try {
            if (ringtoneUri == null) {
                Log.w("EvneViaActivity", "Cannot get ringtone URI for: ${model.path}")
                Toast.makeText(activity, R.string.set_as_default_failed, Toast.LENGTH_SHORT).show()
                return
            }
            // If the system refuses the settings write, it throws and the catch below shows the
            // failure toast.
            RingtoneManager.setActualDefaultRingtoneUri(
                activity,
                ringtoneType,
                ringtoneUri
            )
            // For example, TYPE_ALARM gives the alarm string. Any other type gives an empty name,
            // so the success toast still appears but names no type.
            val typeName = when (ringtoneType) {
                RingtoneManager.TYPE_RINGTONE -> activity.getString(R.string.ringtone)
                RingtoneManager.TYPE_NOTIFICATION -> activity.getString(R.string.notification)
                RingtoneManager.TYPE_ALARM -> activity.getString(R.string.alarm)
                else -> ""
            }
            Toast.makeText(activity, activity.getString(R.string.set_as_default_success, typeName), Toast.LENGTH_SHORT).show()
            // The event carries no parameters and is only logged after the default was set.
            FirebaseAnalytics.getInstance(activity).logEvent("default_ringtone", null)
        } catch (e: Exception) {
            Log.e("EvneViaActivity", "Failed to set ringtone", e)
            Toast.makeText(activity, R.string.set_as_default_failed, Toast.LENGTH_SHORT).show()
        }
    }
}

/**
 * The MediaStore uri of the audio file at path, or null when no row has that _data path. The
 * lowest id wins when several rows share the path.
 */
fun getRingtoneUri(resolver: ContentResolver, path: String): Uri? {
    // The same base uri is used for the query and for building the result, so the returned uri
    // points into the collection that was searched.
    val base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
    // The path is bound as a selection argument, so its characters are matched literally. A null
    // cursor, like an empty one, falls through to null.
    resolver.query(base, arrayOf(MediaStore.Audio.Media._ID), MediaStore.Audio.Media.DATA + " = ?", arrayOf(path), MediaStore.Audio.Media._ID)?.use { cursor ->
        if (cursor.moveToFirst()) {
            // For example, a matching row with _ID 42 gives the base uri with /42 appended.
            return ContentUris.withAppendedId(base, cursor.getLong(0))
        }
    }
    return null
}
