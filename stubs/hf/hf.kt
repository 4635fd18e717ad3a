// Stands in for kotlin's internal continuation bases of suspend code (not reachable outside the
// standard library): a_2 runs invokeSuspend and hands each outcome up its completion chain; c_2
// adds a context and the interceptor-wrapped continuation.
package hf

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

abstract class a_2(@JvmField val completion: Continuation<Any?>?) : Continuation<Any?> {

    // One step of the state machine: the value, or COROUTINE_SUSPENDED to wait for a resume.
    protected abstract fun invokeSuspend(result: Result<Any?>): Any?

    // A block that builds its own coroutine overrides this.
    open fun create(receiver: Any?, completion: Continuation<Any?>): Continuation<Any?> {
        throw UnsupportedOperationException("create(receiver, completion) is not overridden")
    }

    protected open fun releaseIntercepted() {}

    final override fun resumeWith(result: Result<Any?>) {
        var current = this
        var param = result
        while (true) {
            // A missing completion throws IllegalStateException here, where Kotlin's
            // BaseContinuationImpl throws NullPointerException and reports each resume to its
            // debug probes.
            val completion = checkNotNull(current.completion) { "Continuation has no completion" }
            val outcome = try {
                val value = current.invokeSuspend(param)
                if (value === COROUTINE_SUSPENDED) return
                Result.success(value)
            } catch (e: Throwable) {
                Result.failure(e)
            }
            current.releaseIntercepted()
            // Walks up a chain of these in a loop instead of by recursion.
            if (completion is a_2) {
                current = completion
                param = outcome
            } else {
                completion.resumeWith(outcome)
                return
            }
        }
    }
}

abstract class c_2(
    completion: Continuation<Any?>?,
    private val ownContext: CoroutineContext,
) : a_2(completion) {

    override val context: CoroutineContext
        get() = ownContext

    private var intercepted: Continuation<Any?>? = null

    fun intercepted(): Continuation<Any?> {
        return intercepted
            ?: (context[ContinuationInterceptor]?.interceptContinuation(this) ?: this)
                .also { intercepted = it }
    }

    override fun releaseIntercepted() {
        val wrapped = intercepted
        if (wrapped != null && wrapped !== this) {
            context[ContinuationInterceptor]?.releaseInterceptedContinuation(wrapped)
        }
        // Kotlin's ContinuationImpl stores a completed marker here instead, so this stub's
        // intercepted() afterwards hands back the continuation itself.
        intercepted = this
    }
}
