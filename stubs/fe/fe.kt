// Stand-in for the Flutter embedding's platform channels (obfuscated package fe): the binary messenger,
// the message codec interface, the method codec, the method channel, method call and result.
// The messenger is in process: a sender (the start runner, a test) reaches the handlers set on this side.
package fe

import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap

/** Reply to one binary message; `null` means no answer (no handler, or method not implemented). */
fun interface BinaryReply {
    fun reply(reply: ByteBuffer?)
}

fun interface BinaryMessageHandler {
    fun onMessage(message: ByteBuffer?, reply: BinaryReply)
}

/** BinaryMessenger: messages by channel name to the handler set for that channel. */
interface f_2 {
    fun send(channel: String, message: ByteBuffer?, callback: BinaryReply?)
    fun setMessageHandler(channel: String, handler: BinaryMessageHandler?)
}

/** The messenger an engine holds: channel name -> handler, each message handled on the sender's thread. */
class LocalMessenger : f_2 {
    private val handlers = ConcurrentHashMap<String, BinaryMessageHandler>()

    override fun send(channel: String, message: ByteBuffer?, callback: BinaryReply?) {
        val handler = handlers[channel]
        if (handler == null) {
            callback?.reply(null)
            return
        }
        handler.onMessage(message, BinaryReply { callback?.reply(it) })
    }

    override fun setMessageHandler(channel: String, handler: BinaryMessageHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }
}

/** MessageCodec. */
interface m_2 {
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
    fun onMethodCall(n: MethodCall, p: MethodResult?)
}

/**
 * Standard method codec over a message codec: a call is the list [method, arguments], a success
 * envelope the list [result], an error envelope the list [code, message, details].
 */
class StandardMethodCodec(private val messageCodec: m_2 = ke.n_2(2)) {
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

/** MethodChannel. */
class q_2(
    private val messenger: f_2,
    private val name: String,
    private val codec: StandardMethodCodec = StandardMethodCodec()
) {
    /** Sets (or with null clears) the handler of incoming method calls. */
    fun b(handler: MethodChannelHandler?) {
        if (handler == null) {
            messenger.setMessageHandler(name, null)
            return
        }
        messenger.setMessageHandler(name, BinaryMessageHandler { message, reply ->
            val result = ee.ResultCallback(codec, reply)
            try {
                handler.onMethodCall(codec.decodeMethodCall(message), result)
            } catch (e: RuntimeException) {
                android.util.Log.e("MethodChannel#$name", "Failed to handle method call", e)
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
