package app.emojicompat

import android.app.Application
import android.content.Context
import android.media.RingtoneManager
import android.net.Uri
import app.dispatch.EffectProcessor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Loader that runs its work on a single background thread.
 */
class EmojiCompatInitializer2 : ResourceLoader {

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


    /**
     * Each call builds its own executor and hands it to the task.
     */
    override fun load(effectProcessor: EffectProcessor) {

        // Thread factory naming the single background thread that is used.
        val namedThreadFactory = NamedThreadFactory("EmojiCompatInitializer")

        // With a pool of 0 to 1 threads and an unbounded queue, tasks run one at a time on a
        // single thread. That thread ends after 15 seconds idle.
        val threadPoolExecutor = ThreadPoolExecutor(
            /* corePoolSize = */ 0,
            /* maximumPoolSize = */ 1,
            /* keepAliveTime = */ 15L,
            /* unit = */ TimeUnit.SECONDS,
            /* workQueue = */ LinkedBlockingDeque(),
            /* threadFactory = */ namedThreadFactory
        )

        // All threads are allowed to timeout
        threadPoolExecutor.allowCoreThreadTimeOut(true)

        // Run task on the worker thread
        threadPoolExecutor.execute(
            TaskRunnable(
                this,
                effectProcessor,
                threadPoolExecutor
            )
        )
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
