// Stands in for a merged completion handler; kind 2 hands a Deferred's outcome to a future's
// completer (a the completer, b the Deferred).
package v0

import java.util.concurrent.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ExperimentalCoroutinesApi

class x0_2(private val kind: Int, private val a: Any?, private val b: Any?) : (Throwable?) -> Unit {

    @OptIn(ExperimentalCoroutinesApi::class)
    override fun invoke(cause: Throwable?) {
        when (kind) {
            2 -> {
                val completer = a as t.h_2
                when (cause) {
                    null -> completer.set((b as Deferred<*>).getCompleted())
                    is CancellationException -> completer.setCancelled()
                    else -> completer.setException(cause)
                }
            }
            else -> throw IllegalStateException("Unknown completion handler kind $kind")
        }
    }
}
