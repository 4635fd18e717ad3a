// Stand-in for a string helper joining parts with no separator.
package strings

object Joiner {
    @JvmStatic
    fun join(vararg parts: String): String = parts.joinToString("")
}
