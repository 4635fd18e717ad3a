// Stands in for kotlinx.coroutines' terminal flow operator first(), called with a Resumable: runs
// the real Flow.first() and returns its value, or the suspended marker and later resumes the
// continuation with the value (or an outcomes.Outcomes.Failure).
package flows

import continuations.Resumable
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import outcomes.Outcomes

object Terminal {
    @JvmStatic
    fun first(flow: Flow<Any?>, continuation: Resumable): Any? {
        val block: suspend () -> Any? = { flow.first() }
        // Runs in an empty context, not the caller's; later failures arrive as Outcomes.Failure.
        return block.startCoroutineUninterceptedOrReturn(Continuation(EmptyCoroutineContext) { result ->
            continuation.resumeWith(result.getOrElse { Outcomes.Failure(it) })
        })
    }
}
