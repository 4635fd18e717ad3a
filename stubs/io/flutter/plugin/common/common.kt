// Stand-in for the Flutter embedding's platform channels: the binary messenger, the message codec
// interface, the standard message and method codecs, the message channel, the method channel, method
// call and result.
// The messenger is in process: a sender (the start runner, a test) reaches the handlers set on this side.
package io.flutter.plugin.common

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/** Reply to one binary message; `null` means no answer (no handler, or method not implemented). */
fun interface BinaryReply {
    fun reply(reply: ByteBuffer?)
}

fun interface BinaryMessageHandler {
    fun onMessage(message: ByteBuffer?, reply: BinaryReply)
}

/** Messages by channel name to the handler set for that channel. */
interface BinaryMessenger {
    fun send(channel: String, message: ByteBuffer?, callback: BinaryReply?)
    fun setMessageHandler(channel: String, handler: BinaryMessageHandler?)
}

/** The messenger an engine holds: channel name -> handler, each message handled on the sender's thread. */
class LocalMessenger : BinaryMessenger {
    private val handlers = ConcurrentHashMap<String, BinaryMessageHandler>()

    override fun send(channel: String, message: ByteBuffer?, callback: BinaryReply?) {
        val handler = handlers[channel]
        if (handler == null) {
            callback?.reply(null)
            return
        }
        // A reply here may be sent more than once and a handler exception reaches the sender;
        // Flutter's messenger refuses a second reply and answers a failed handler with null.
        handler.onMessage(message, BinaryReply { callback?.reply(it) })
    }

    override fun setMessageHandler(channel: String, handler: BinaryMessageHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }
}

interface MessageCodec {
    fun encodeMessage(message: Any?): ByteBuffer?
    fun decodeMessage(message: ByteBuffer?): Any?
}

/** A message channel's reply. */
fun interface CallbackHandler {
    fun reply(reply: Any?)
}

fun interface MessageHandler {
    fun onMessage(message: Any?, reply: CallbackHandler)
}

class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?)

interface MethodResult {
    fun success(result: Any?)
    fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
    fun notImplemented()
}

interface MethodChannelHandler {
    fun onMethodCall(call: MethodCall, methodResult: MethodResult?)
}

/**
 * Standard method codec over a message codec: a call is the list [method, arguments], a success
 * envelope the list [result], an error envelope the list [code, message, details].
 */
class StandardMethodCodec(private val messageCodec: MessageCodec = StandardMessageCodec(2)) {
    /**
     * One list per call here; Flutter's codec writes the method and the arguments as two values in
     * a row, and each envelope as a 0 (success) or 1 (error) byte before its values.
     */
    fun encodeMethodCall(call: MethodCall): ByteBuffer? = messageCodec.encodeMessage(listOf(call.method, call.arguments))

    fun decodeMethodCall(message: ByteBuffer?): MethodCall {
        val list = messageCodec.decodeMessage(message) as? List<*>
        val method = list?.getOrNull(0) as? String ?: throw IllegalArgumentException("Method call corrupted")
        return MethodCall(method, list.getOrNull(1))
    }

    fun encodeSuccessEnvelope(result: Any?): ByteBuffer? = messageCodec.encodeMessage(listOf(result))

    fun encodeErrorEnvelope(code: String, message: String?, details: Any?): ByteBuffer? =
        messageCodec.encodeMessage(listOf(code, message, details))

    /** Hands a reply envelope to [result]: a null reply is notImplemented. */
    fun decodeEnvelope(envelope: ByteBuffer?, result: MethodResult) {
        if (envelope == null) {
            result.notImplemented()
            return
        }
        val list = messageCodec.decodeMessage(envelope) as List<*>
        if (list.size == 1) {
            result.success(list[0])
        } else {
            result.error(list[0] as String, list[1] as String?, list[2])
        }
    }
}

class MethodChannel(
    private val messenger: BinaryMessenger,
    private val name: String,
    private val codec: StandardMethodCodec = StandardMethodCodec()
) {
    /** Sets (or with null clears) the handler of incoming method calls. */
    fun setMethodCallHandler(handler: MethodChannelHandler?) {
        if (handler == null) {
            messenger.setMessageHandler(name, null)
            return
        }
        messenger.setMessageHandler(name, BinaryMessageHandler { message, reply ->
            val result = ResultCallback(codec, reply)
            try {
                handler.onMethodCall(codec.decodeMethodCall(message), result)
            } catch (e: RuntimeException) {
                android.util.Log.e("MethodChannel#$name", "Failed to handle method call", e)
                // Flutter replies with null details and the stack trace as a separate fourth
                // field; here the trace goes into the details.
                result.error("error", e.message, android.util.Log.getStackTraceString(e))
            }
        })
    }

    /** Sends a method call to the other side; its answer goes to [callback]. */
    fun invokeMethod(method: String, arguments: Any?, callback: MethodResult?) {
        messenger.send(name, codec.encodeMethodCall(MethodCall(method, arguments)),
            if (callback == null) null else BinaryReply { codec.decodeEnvelope(it, callback) })
    }
}

/** A channel of messages, each encoded by its codec and carried by the binary messenger. */
class BasicMessageChannel(
    private val messenger: BinaryMessenger,
    private val name: String,
    private val codec: MessageCodec,
    @JvmField val taskQueue: Any?,
    @JvmField val kind: Int
) {
    /** Sends [message]; the decoded reply (null when nobody answers) goes to [callback]. */
    fun send(message: Any?, callback: CallbackHandler?) {
        messenger.send(name, codec.encodeMessage(message),
            if (callback == null) null else BinaryReply { callback.reply(codec.decodeMessage(it)) })
    }

    /** Sets the handler of incoming messages, or clears it with null. */
    fun setMessageHandler(handler: MessageHandler?) {
        // No catch here: a handler exception reaches the sender, where Flutter's channel logs it
        // and replies null.
        messenger.setMessageHandler(name, if (handler == null) null else BinaryMessageHandler { message, reply ->
            handler.onMessage(codec.decodeMessage(message), CallbackHandler { reply.reply(codec.encodeMessage(it)) })
        })
    }
}

/**
 * The standard message codec (`kind` picks the merged variant, the callers use 2, the standard
 * codec). Each value is a type byte and its payload: null, Boolean, Int, Long, Double, String,
 * ByteArray, List and Map (nested freely).
 */
open class StandardMessageCodec(@JvmField val kind: Int) : MessageCodec {

    override fun encodeMessage(message: Any?): ByteBuffer? {
        if (message == null) return null
        val bytes = ByteArrayOutputStream()
        writeValue(DataOutputStream(bytes), message)
        return ByteBuffer.wrap(bytes.toByteArray())
    }

    override fun decodeMessage(message: ByteBuffer?): Any? {
        if (message == null) return null
        // Reads a duplicate, so the caller's buffer keeps its position; Flutter's codec reads the
        // buffer itself.
        val buffer = message.duplicate()
        val value = readValue(buffer)
        require(!buffer.hasRemaining()) { "Message corrupted" }
        return value
    }

    /** Writes one value; a subclass may write its own types first. */
    protected open fun writeValue(out: DataOutputStream, value: Any?) {
        // Writes big-endian values with four-byte sizes and no padding; Flutter's codec uses
        // native byte order, one, three or five byte sizes and aligned numbers, and also writes
        // BigInteger and typed arrays, which throw here.
        when (value) {
            null -> out.writeByte(NULL)
            true -> out.writeByte(TRUE)
            false -> out.writeByte(FALSE)
            is Int, is Short, is Byte -> { out.writeByte(INT); out.writeInt((value as Number).toInt()) }
            is Long -> { out.writeByte(LONG); out.writeLong(value) }
            is Double, is Float -> { out.writeByte(DOUBLE); out.writeDouble((value as Number).toDouble()) }
            is String -> { out.writeByte(STRING); writeBytes(out, value.toByteArray(Charsets.UTF_8)) }
            is ByteArray -> { out.writeByte(BYTES); writeBytes(out, value) }
            is List<*> -> { out.writeByte(LIST); out.writeInt(value.size); value.forEach { writeValue(out, it) } }
            is Map<*, *> -> {
                out.writeByte(MAP)
                out.writeInt(value.size)
                value.forEach { (k, v) -> writeValue(out, k); writeValue(out, v) }
            }
            else -> throw IllegalArgumentException("Unsupported value: '$value' of type '${value.javaClass}'")
        }
    }

    protected fun readValue(buffer: ByteBuffer): Any? {
        require(buffer.hasRemaining()) { "Message corrupted" }
        return readValueOfType(buffer.get(), buffer)
    }

    /** Reads the payload of one value of [type]; a subclass may read its own types first. */
    protected open fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? = when (type.toInt()) {
        NULL -> null
        TRUE -> true
        FALSE -> false
        INT -> buffer.getInt()
        LONG -> buffer.getLong()
        DOUBLE -> buffer.getDouble()
        STRING -> String(readBytes(buffer), Charsets.UTF_8)
        BYTES -> readBytes(buffer)
        LIST -> List(buffer.getInt()) { readValue(buffer) }
        MAP -> {
            val map = HashMap<Any?, Any?>()
            repeat(buffer.getInt()) { map[readValue(buffer)] = readValue(buffer) }
            map
        }
        else -> throw IllegalArgumentException("Message corrupted")
    }

    private fun writeBytes(out: DataOutputStream, bytes: ByteArray) {
        out.writeInt(bytes.size)
        out.write(bytes)
    }

    private fun readBytes(buffer: ByteBuffer): ByteArray = ByteArray(buffer.getInt()).also { buffer.get(it) }

    companion object {
        const val NULL = 0
        const val TRUE = 1
        const val FALSE = 2
        const val INT = 3
        const val LONG = 4
        const val DOUBLE = 6
        const val STRING = 7
        const val BYTES = 8
        const val LIST = 12
        const val MAP = 13
    }
}

/** The result a method channel hands its handler; each answer is encoded as an envelope and sent back as the reply. */
class ResultCallback(private val codec: StandardMethodCodec, private val reply: BinaryReply) : MethodResult {
    private val done = AtomicBoolean(false)

    override fun success(result: Any?) = submit { codec.encodeSuccessEnvelope(result) }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
        submit { codec.encodeErrorEnvelope(errorCode, errorMessage, errorDetails) }

    override fun notImplemented() = submit { null }

    // A call is answered once.
    private fun submit(envelope: () -> java.nio.ByteBuffer?) {
        check(done.compareAndSet(false, true)) { "Reply already submitted" }
        reply.reply(envelope())
    }
}
