// Stand-in for small helpers: a consumer, a handler wrapper posting runnables, and the runnable that
// tells a state holder's listeners its value.
package util

import android.os.Handler
import state.StateHolder

fun interface Consumer {
    fun accept(value: Any?)
}

class HandlerWrapper(@JvmField val handler: Handler) {
    fun post(runnable: Runnable): Boolean = handler.post(runnable)
}

class ValueNotifier(@JvmField val holder: StateHolder, @JvmField val value: Any?, @JvmField val kind: Int) : Runnable {
    override fun run() {
        for (listener in holder.listeners) {
            listener.accept(value)
        }
    }
}
