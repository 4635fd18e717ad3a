// Stand-in for a generated channel API's reply handler: a reply [value] succeeds, [code, message,
// details] fails, anything else (no answer, a null value) fails with an error naming the channel.
package replies

import results.ResultCallback

class ChannelError(@JvmField val code: String, message: String?, @JvmField val details: Any?) : RuntimeException(message)

class ReplyHandler(@JvmField val kind: Int, private val callback: ResultCallback, private val channelName: String) :
    io.flutter.plugin.common.CallbackHandler {

    override fun reply(reply: Any?) {
        val list = reply as? List<*>
        when {
            list == null -> callback.error(ChannelError("channel-error", "No connection on channel '$channelName'.", ""))
            list.size > 1 -> callback.error(ChannelError(list[0] as String, list[1] as String?, list[2]))
            // Every null value fails here. Generated channel code fails a null reply only for a
            // non-null return type, and otherwise succeeds with null.
            list[0] == null -> callback.error(ChannelError("null-error", "Null reply on channel '$channelName'.", ""))
            else -> callback.success(list[0])
        }
    }
}
