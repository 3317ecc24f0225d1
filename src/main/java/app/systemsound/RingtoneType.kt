package app.systemsound

import android.media.RingtoneManager

/**
 * The three system default sounds, in the order of the screen's rows; managerType is the
 * RingtoneManager type constant.
 */
enum class RingtoneType(val managerType: Int) {
    RINGTONE(RingtoneManager.TYPE_RINGTONE),
    NOTIFICATION(RingtoneManager.TYPE_NOTIFICATION),
    ALARM(RingtoneManager.TYPE_ALARM);

    val type: Int
        get() = managerType
}
