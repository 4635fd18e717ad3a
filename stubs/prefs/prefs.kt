// Stands in for a preferences snapshot of a data store: its entries as a map.
package prefs

interface PreferenceSet {
    fun asMap(): Map<*, *>
}
