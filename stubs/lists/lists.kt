// Stands in for kotlin's shared empty map.
// Stand-in for a collections helper: a list of the given items.
package lists



class EmptyMap private constructor() : AbstractMap<Any?, Nothing>() {
    override val entries: Set<Map.Entry<Any?, Nothing>> get() = emptySet()

    companion object {
        @JvmField
        val INSTANCE = EmptyMap()
    }
}

object Lists {
    @JvmStatic
    fun of(vararg items: Any?): List<Any?> = items.toList()
}
