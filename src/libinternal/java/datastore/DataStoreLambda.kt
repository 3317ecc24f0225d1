package datastore

import android.content.Context
import android.os.Process
import android.util.Log
import androidx.datastore.core.CorruptionException
import androidx.datastore.preferences.SharedPreferencesMigration
import androidx.datastore.preferences.core.emptyPreferences

/**
 * Kind 0 handles corruption and any other kind produces migrations. An argument of the wrong type
 * for the kind throws ClassCastException.
 */
class DataStoreLambda(
    private val owner: DataStoreHolder,
    private val kind: Int,
) : Function1<Any, Any> {

    override fun invoke(p: Any): Any = when (kind) {
        // Corruption handler: log and start over with empty preferences
        0 -> {
            val e = p as CorruptionException
            Log.w(
                DataStoreHolder::class.simpleName,
                "CorruptionException in ${owner.name} DataStore running in process ${Process.myPid()}",
                e,
            )
            // ReplaceFileCorruptionHandler writes this value back to the file, so every stored
            // preference is lost.
            emptyPreferences()
        }
        // Migrations: import every key of the shared preferences with the same name
        else -> {
            val context = p as Context
            listOf(SharedPreferencesMigration(context, owner.name))
        }
    }
}
