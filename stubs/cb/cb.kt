// Stands in for the federated (web) sign-in flow's helpers: q_2 keeps the one receiver that waits
// for the flow's result and n(context) unregisters it; c0_2.a is the flow's shared table of pending
// operations.
package cb

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import androidx.core.content.ContextCompat

class q_2 {
    companion object {
        private var receiver: BroadcastReceiver? = null

        /** Registers [receiver] in [context] as the one receiver waiting for the flow's result. */
        @JvmStatic
        @Synchronized
        fun register(context: Context, receiver: BroadcastReceiver, filter: IntentFilter) {
            ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
            this.receiver = receiver
        }

        @JvmStatic
        @Synchronized
        fun n(context: Context) {
            receiver?.let { context.unregisterReceiver(it) }
            receiver = null
        }
    }
}

object c0_2 {
    @JvmField
    val a: MutableMap<String, Any?> = HashMap()
}
