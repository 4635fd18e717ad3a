// Stand-ins for a JSON data encoder (obfuscated package yb): its settings (EncoderOptions: encoders by
// exact class, the fallback for a class with none, whether null fields are left out) and the writer
// that encodes a value through them onto a Writer (JsonWriter2). An ObjectEncoder writes the fields of
// one object with `add`; a ValueEncoder writes a value in place with `encode`.
package yb

import android.util.JsonWriter
import java.io.Writer

fun interface ObjectEncoder {
    fun encode(value: Any, writer: JsonWriter2)
}

fun interface ValueEncoder {
    fun encode(value: Any, writer: JsonWriter2)
}

class EncoderOptions(
    @JvmField val objectEncoders: Map<Class<*>, ObjectEncoder>,
    @JvmField val valueEncoders: Map<Class<*>, ValueEncoder>,
    @JvmField val fallbackEncoder: ObjectEncoder,
    @JvmField val ignoreNullValues: Boolean
)

class JsonWriter2(
    writer: Writer,
    private val objectEncoders: Map<Class<*>, ObjectEncoder>,
    private val valueEncoders: Map<Class<*>, ValueEncoder>,
    private val fallbackEncoder: ObjectEncoder,
    private val ignoreNullValues: Boolean
) {
    @JvmField
    val jsonWriter = JsonWriter(writer)

    /** Writes [value] in place: by its class's encoder, as a JSON literal, map or list, or by the fallback. */
    fun encode(value: Any?): JsonWriter2 {
        val valueEncoder = if (value == null) null else valueEncoders[value.javaClass]
        val objectEncoder = if (value == null) null else objectEncoders[value.javaClass]
        when {
            value == null -> jsonWriter.nullValue()
            valueEncoder != null -> valueEncoder.encode(value, this)
            objectEncoder != null -> encodeObject(value, objectEncoder)
            value is String -> jsonWriter.value(value)
            value is Boolean -> jsonWriter.value(value)
            value is Number -> jsonWriter.value(value)
            value is Enum<*> -> jsonWriter.value(value.name)
            value is Map<*, *> -> {
                jsonWriter.beginObject()
                for ((key, item) in value) add(key.toString(), item)
                jsonWriter.endObject()
            }
            value is Iterable<*> -> {
                jsonWriter.beginArray()
                for (item in value) encode(item)
                jsonWriter.endArray()
            }
            value is Array<*> -> encode(value.asList())
            else -> encodeObject(value, fallbackEncoder)
        }
        return this
    }

    /** Writes one field of the object being encoded; a null is left out when nulls are ignored. */
    fun add(name: String, value: Any?): JsonWriter2 {
        if (value == null && ignoreNullValues) return this
        jsonWriter.name(name)
        return encode(value)
    }

    /** Ends the encoding: what is written reaches the Writer, which stays open for its owner. */
    fun close() {
        jsonWriter.flush()
    }

    private fun encodeObject(value: Any, encoder: ObjectEncoder) {
        jsonWriter.beginObject()
        encoder.encode(value, this)
        jsonWriter.endObject()
    }
}
