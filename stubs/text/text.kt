// Stand-in for a string limit helper: a value cut to at most `limit` characters.
package text

object StringLimits {
    @JvmStatic
    fun sanitize(limit: Int, value: String): String = if (value.length > limit) value.substring(0, limit) else value
}
