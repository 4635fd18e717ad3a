// Stand-in for the Flutter embedding's message channel (BasicMessageChannel): messages of one channel
// encoded by its codec and carried by the binary messenger.
package channels

import fe.BinaryMessageHandler
import fe.BinaryReply
import fe.CallbackHandler
import fe.MessageHandler

class BasicChannel(
    private val messenger: fe.f_2,
    private val name: String,
    private val codec: fe.m_2,
    @JvmField val taskQueue: Any?,
    @JvmField val kind: Int
) {
    /** Sends [message]; the decoded reply (null when nobody answers) goes to [callback]. */
    fun send(message: Any?, callback: CallbackHandler?) {
        messenger.send(name, codec.encodeMessage(message),
            if (callback == null) null else BinaryReply { callback.reply(codec.decodeMessage(it)) })
    }

    /** Sets the handler of incoming messages, or clears it with null. */
    fun L(handler: MessageHandler?) {
        messenger.setMessageHandler(name, if (handler == null) null else BinaryMessageHandler { message, reply ->
            handler.onMessage(codec.decodeMessage(message), CallbackHandler { reply.reply(codec.encodeMessage(it)) })
        })
    }
}
