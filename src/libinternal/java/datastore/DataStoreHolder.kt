/*
 * Holds a Preferences DataStore for one name. Its corruption handler and migrations are
 * DataStoreLambda objects that take this holder as owner. A process-wide map, keyed by name and
 * locked on itself, makes every holder with the same name share one DataStore.
 */
package datastore

import android.content.Context
import androidx.datastore.core.CorruptionException
import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

class DataStoreHolder(
    context: Context,
    val name: String
) {

    private val threadLocal = ThreadLocal<Any>()

    /**
     * Kind 0 makes the lambda log and return empty preferences. Kind 1 makes it return a
     * SharedPreferences migration for the same name.
     */
    @Suppress("UNCHECKED_CAST")
    private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(
        name = name,
        corruptionHandler = ReplaceFileCorruptionHandler(
            DataStoreLambda(
                owner = this,
                kind = 0,
            ) as (CorruptionException) -> Preferences
        ),
        produceMigrations = DataStoreLambda(
            owner = this,
            kind = 1,
        ) as (Context) -> List<DataMigration<Preferences>>,
    )

    /**
     * This is resolved once here, and holders sharing a name reuse the DataStore opened by the
     * first of them for name.
     */
    val dataStore: DataStore<Preferences> = synchronized(stores) {
        stores.getOrPut(name) { context.dataStore }
    }

    private companion object {
        /**
         * Every access shown here is inside synchronized(stores).
         */
        val stores = HashMap<String, DataStore<Preferences>>()
    }
}
