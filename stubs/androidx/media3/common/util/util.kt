// Stands in for the media library's precondition checks.
package androidx.media3.common.util

object Assertions {
    /** Throws IllegalStateException when [expression] is false. */
    @JvmStatic
    fun checkState(expression: Boolean) {
        if (!expression) throw IllegalStateException()
    }
}
