/*
 * Acts as the row click callback for the picker activity, reading and writing the activity's
 * mediaPlayer, playingUri and adapter selection. Tapping the ringtone that is already playing
 * stops it. Tapping another one releases any current player, then builds a new MediaPlayer,
 * prepares it synchronously and starts it. Only after start succeeds does it record the player and
 * uri on the activity and mark the row selected.
 */
package app.contacts.ringtone

import android.app.Activity
import android.content.Intent
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.util.Log
import app.listeners.CompletionListener
import com.zalledex.ringtone.ui.contact.RingtonePickerActivity

/**
 * Handles a tap on a ringtone row: mode 0 returns the ringtone as the activity
 * result, any other mode starts or stops its preview.
 */
class RingtoneClickHandler(
    private val activity: RingtonePickerActivity,
    private val mode: Int
) : (Ringtone2) -> Unit {
    override fun invoke(ringtone: Ringtone2) {
        when (mode) {
            0 -> {
                // The preview is released before the result is set, so no player keeps running
                // after the picker finishes.
                activity.releasePlayer()
                val resultIntent = Intent().apply {
                    // The uri string is passed back as stored: a file uri for app ringtones, a
                    // content uri for device ones.
                    data = Uri.parse(ringtone.uri)
                }
                activity.setResult(Activity.RESULT_OK, resultIntent)
                activity.finish()
            }

            else -> {
                if (activity.playingUri == ringtone.uri) {
                    activity.releasePlayer()
                } else {
                    activity.releasePlayer()
                    // Holds the player from construction onward, so the catch block can release
                    // one that failed in setDataSource, prepare or start before the activity took
                    // ownership.
                    var created: MediaPlayer? = null
                    try {
                        val player = MediaPlayer().also { created = it }.apply {
                            setAudioAttributes(
                                AudioAttributes.Builder()
                                    .setUsage(AudioAttributes.USAGE_MEDIA)
                                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                    .build()
                            )
                            setDataSource(activity, Uri.parse(ringtone.uri))
                            setOnCompletionListener(CompletionListener(activity, 1))
                            setOnErrorListener(PlaybackErrorListener(activity, 0))
                            prepare()
                            start()
                        }
                        activity.mediaPlayer = player
                        activity.playingUri = ringtone.uri
                        activity.ringtoneAdapter.setSelectedUri(ringtone.uri)
                    } catch (e: Exception) {
                        Log.e("RingtonePickerActivity", "Error playing ringtone", e)
                        // A player the activity does not hold is released here, and releasePlayer
                        // is left to handle whatever the activity does hold.
                        if (activity.mediaPlayer !== created) created?.release()
                        activity.releasePlayer()
                    }
                }
            }
        }
    }
}
