package xg

import app.gif.GifComposer
import io.flutter.plugin.common.ResultCallback
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tw.brivovel.oceanlin.newsbroadcast.MainActivity
import app.util.MiscUtils

/**
 * Exception handler of a GIF recording launch. A recording that fails (no connection, no frame)
 * is answered with an error through the channel's result and the progress dialog is hidden.
 * kind names the request: 0 gif_record, 1 gif_record_simple.
 */
class LocationTask(
    private val activity: MainActivity,
    private val callback: ResultCallback,
    private val kind: Int
) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        MiscUtils.logFormatted("GIF failed: $exception")
        activity.runOnUiThread {
            callback.error(tagOf(kind), exception.message ?: exception.toString(), null)
            MainActivity.setProgressVisible(activity, false)
        }
    }

    companion object {
        @JvmStatic
        fun tagOf(kind: Int): String = if (kind == 1) "gif_record_simple" else "gif_record"

        /**
         * The body of both recording tasks: shows the progress dialog, records with [record] off the
         * main thread, answers ok for [kind] and hides the dialog; a failure goes on to the launch's
         * LocationTask.
         */
        suspend fun recordWithDialog(activity: MainActivity, callback: ResultCallback, kind: Int,
                                     record: suspend GifComposer.() -> Unit) {
            MainActivity.setProgressVisible(activity, true)
            // Shown now: a recording that fails at once must not dismiss a dialog still waiting to be added.
            activity.supportFragmentManager.executePendingTransactions()
            withContext(Dispatchers.Default) { GifComposer(activity, true).record() }
            callback.success(mapOf("status" to "ok", "tag" to tagOf(kind)))
            MainActivity.setProgressVisible(activity, false)
        }
    }
}
