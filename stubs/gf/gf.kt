// Stands in for kotlin's internal wrappers made by the coroutine intrinsics: d_2 / e_2 pass a
// suspend function's result to its completion (empty context / any context); b_2 / c_2 start a
// (receiver, continuation) block on their first resume and pass its result on.
package gf

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Accepts a completion of any context; Kotlin's restricted continuation requires it to have
 * EmptyCoroutineContext.
 */
class d_2(completion: Continuation<Any?>) : hf.a_2(completion) {
    override val context: CoroutineContext
        get() = EmptyCoroutineContext

    override fun invokeSuspend(result: Result<Any?>): Any? = result.getOrThrow()
}

class e_2(completion: Continuation<Any?>, context: CoroutineContext) : hf.c_2(completion, context) {
    override fun invokeSuspend(result: Result<Any?>): Any? = result.getOrThrow()
}

/**
 * Also accepts a completion of any context, without Kotlin's empty-context check.
 */
class b_2(
    completion: Continuation<Any?>,
    private val receiver: Any?,
    private val block: Function2<Any?, Any?, Any?>,
) : hf.a_2(completion) {
    private var label = 0

    override val context: CoroutineContext
        get() = EmptyCoroutineContext

    override fun invokeSuspend(result: Result<Any?>): Any? = when (label) {
        0 -> {
            label = 1
            result.getOrThrow()
            block.invoke(receiver, this)
        }
        1 -> {
            label = 2
            result.getOrThrow()
        }
        else -> throw IllegalStateException("This coroutine had already completed")
    }
}

class c_2(
    completion: Continuation<Any?>,
    context: CoroutineContext,
    private val block: Function2<Any?, Any?, Any?>,
    private val receiver: Any?,
) : hf.c_2(completion, context) {
    private var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? = when (label) {
        0 -> {
            label = 1
            result.getOrThrow()
            block.invoke(receiver, this)
        }
        1 -> {
            label = 2
            result.getOrThrow()
        }
        else -> throw IllegalStateException("This coroutine had already completed")
    }
}
