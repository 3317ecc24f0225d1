package app.emojicompat

import android.app.Application
import android.content.Context
import android.media.RingtoneManager
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Looks up the titles of system sounds off the main thread.
 */
class EmojiCompatInitializer2 {

    private val applicationContext : Context

    /**
     * Constructor that accepts any [Context]; its application context is kept.
     *
     * @param context context whose application context is used
     */
    constructor(context: Context) {
        // Only the application context is kept, so no activity is held.
        applicationContext = context.applicationContext
    }

    /**
     * Constructor that accepts an instance of [Application] for initialization.
     *
     * @param application instance
     */
    constructor(application: Application) {
        // An Application is itself the application context.
        applicationContext = application
    }


    suspend fun loadFromUri(
        uri: Uri
    ): String {
        // The result is an empty string when no ringtone or title is found.
        return withContext(Dispatchers.IO) {
            // Resolve the sound's title on the IO dispatcher
            RingtoneManager.getRingtone(applicationContext, uri)?.getTitle(applicationContext).orEmpty()
        }
    }
}
