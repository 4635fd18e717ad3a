// Stands in for an ads library's JSON helpers: i_2 logs (g a warning, e an error), f_2.e writes a
// map's entries into the JSON object being written, e_2 is a value that writes itself as JSON.
package u7

import android.util.JsonWriter
import android.util.Log

object i_2 {
    private const val TAG = "Json"

    @JvmStatic
    fun g(message: String) {
        Log.w(TAG, message)
    }

    @JvmStatic
    fun e(message: String, throwable: Throwable) {
        Log.e(TAG, message, throwable)
    }
}

object f_2 {
    @JvmStatic
    fun e(writer: JsonWriter, map: Map<String, Any?>) {
        for ((key, value) in map) {
            writer.name(key)
            writeValue(writer, value)
        }
    }

    private fun writeValue(writer: JsonWriter, value: Any?) {
        when (value) {
            null -> writer.nullValue()
            is String -> writer.value(value)
            is Boolean -> writer.value(value)
            is Number -> writer.value(value)
            is Map<*, *> -> {
                writer.beginObject()
                for ((key, item) in value) {
                    writer.name(key.toString())
                    writeValue(writer, item)
                }
                writer.endObject()
            }
            is Iterable<*> -> {
                writer.beginArray()
                for (item in value) writeValue(writer, item)
                writer.endArray()
            }
            else -> writer.value(value.toString())
        }
    }
}

interface e_2 {
    fun f(writer: JsonWriter)
}
