package app.picker

import android.media.RingtoneManager
import android.util.Log
import android.widget.Toast
import app.analytics.EventLogger
import model.ContactFilterParams
import com.zalledex.ringtone.R
import com.zalledex.ringtone.ui.picker.EvneViaActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SetRingtoneTask(
    val ringtoneType: Int,
    val activity: EvneViaActivity,
    val model: ContactFilterParams
) {
    suspend fun run() {
        // The lookup runs on IO. A thrown error here and a null result below both end with the
        // same failure toast.
        val ringtoneUri = try {
            withContext(Dispatchers.IO) {
                getRingtoneUri(activity.contentResolver, model.path)
            }
        } catch (e: Exception) {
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
            // Reached only with a non-null URI.
            RingtoneManager.setActualDefaultRingtoneUri(
                activity,
                ringtoneType,
                ringtoneUri
            )
            // A type outside these three puts an empty name into the success message.
            val typeName = when (ringtoneType) {
                RingtoneManager.TYPE_RINGTONE -> activity.getString(R.string.ringtone)
                RingtoneManager.TYPE_NOTIFICATION -> activity.getString(R.string.notification)
                RingtoneManager.TYPE_ALARM -> activity.getString(R.string.alarm)
                else -> ""
            }
            Toast.makeText(activity, activity.getString(R.string.set_as_default_success, typeName), Toast.LENGTH_SHORT).show()
            // Logged only after setting the default and showing the toast did not throw.
            EventLogger.getInstance(activity).logEvent(activity, "default_ringtone", null)
        } catch (e: Exception) {
            Log.e("EvneViaActivity", "Failed to set ringtone", e)
            Toast.makeText(activity, R.string.set_as_default_failed, Toast.LENGTH_SHORT).show()
        }
    }
}
