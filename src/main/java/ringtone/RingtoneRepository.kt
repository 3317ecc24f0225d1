package ringtone

import android.content.Context
import android.media.RingtoneManager
import android.net.Uri
import app.picker.RingtoneSetterTask
import app.systemsound.RingtoneType
import com.zalledex.ringtone.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads and sets the system default sounds (ringtone, notification, alarm) and their titles.
 */
class RingtoneRepository(context: Context) {
    val applicationContext: Context = context.applicationContext

    val appContext: Context
        get() = applicationContext

    /** The current default of the type, or null when none is set or it cannot be read. */
    suspend fun getCurrentRingtone(type: RingtoneType): Uri? = withContext(Dispatchers.IO) {
        try {
            RingtoneManager.getActualDefaultRingtoneUri(applicationContext, type.managerType)
        } catch (_: Exception) {
            null
        }
    }

    /** The sound's title: "silent" for no sound, "unknown" when it cannot be read. */
    suspend fun loadFromUri(uri: Uri?): String = withContext(Dispatchers.IO) {
        if (uri == null) {
            applicationContext.getString(R.string.silent)
        } else {
            try {
                RingtoneManager.getRingtone(applicationContext, uri)?.getTitle(applicationContext)
                    ?: applicationContext.getString(R.string.unknown)
            } catch (_: Exception) {
                applicationContext.getString(R.string.unknown)
            }
        }
    }

    /** Sets the default of the type; false without write-settings access or on failure. */
    suspend fun setRingtone(type: RingtoneType, uri: Uri): Boolean = withContext(Dispatchers.IO) {
        RingtoneSetterTask(this@RingtoneRepository, type, uri).invoke(null) as Boolean
    }
}
