// Stands in for a holder of a preferences data store and the store itself, whose data is a flow of
// preference snapshots.
package settings

import kotlinx.coroutines.flow.Flow
import prefs.PreferenceSet

interface SettingsStore {
    val dataStore: DataStore
}

interface DataStore {
    fun getData(): Flow<PreferenceSet?>
}
