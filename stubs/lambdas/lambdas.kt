// Stands in for kotlin's suspend lambda base: a block of the given arity that resumes its
// completion with its outcome. create() makes a fresh copy for one call; invokeSuspend() runs the
// block from its current label and returns a value or the suspended marker. Resuming a suspended
// block runs invokeSuspend again with the value it waited for.
package lambdas

import continuations.Resumable
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import outcomes.Outcomes

abstract class SuspendBlock(@JvmField val arity: Int, @JvmField val completion: Resumable?) : Resumable {
    abstract fun create(value: Any?, completion: Resumable): Resumable

    abstract fun invokeSuspend(result: Any?): Any?

    override fun resumeWith(result: Any?) {
        val outcome = try {
            invokeSuspend(result)
        } catch (e: Throwable) {
            Outcomes.Failure(e)
        }
        if (outcome !== COROUTINE_SUSPENDED) {
            // Calls its completion directly, where Kotlin's continuation base loops up the chain.
            completion?.resumeWith(outcome)
        }
    }
}
