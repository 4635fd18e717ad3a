// Stand-in for a plugin with its own entries and a shared cache.
package plugin

class CachePlugin {
    @JvmField
    val entries = HashMap<String, Any?>()

    fun reset() {
        entries.clear()
    }

    companion object {
        @JvmField
        val CACHE = HashMap<String, Any?>()
    }
}
