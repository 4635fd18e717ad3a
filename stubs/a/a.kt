// Stand-in for the upload transport's log helper (obfuscated a.Logger): tags fit Android's log tag
// limit, errors and formatted debug lines go to android.util.Log.
// Stands in for Guava-like math argument checks: j(condition) for rounding that had to be exact,
// h(role, value) for a value that must not be negative.
package a

import android.util.Log

object Logger {
    // Android log tags are at most 23 characters.
    @JvmStatic
    fun makeTag(tag: String): String = if (tag.length > 23) tag.substring(0, 23) else tag

    @JvmStatic
    fun error(e: Throwable, tag: String, message: String) {
        Log.e(makeTag(tag), message, e)
    }

    // format holds one %s for arg.
    @JvmStatic
    fun debug(arg: Any?, tag: String, format: String) {
        val logTag = makeTag(tag)
        if (Log.isLoggable(logTag, Log.DEBUG)) {
            Log.d(logTag, String.format(format, arg))
        }
    }
}

object a_2 {
    @JvmStatic
    fun j(condition: Boolean) {
        if (!condition) {
            throw ArithmeticException("Rounding needed, but the rounding mode is UNNECESSARY")
        }
    }

    @JvmStatic
    fun h(role: String, value: Long): Long {
        if (value < 0) {
            throw IllegalArgumentException("$role must not be negative, was $value")
        }
        return value
    }
}
