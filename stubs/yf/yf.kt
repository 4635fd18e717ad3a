// Stands in for kotlinx.coroutines' builder entry points reached under the name yf.CoroutineScopes:
// the scope the GIF tasks run in (MainScope) and launch with its compiled defaults mask.
package yf

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

object CoroutineScopes {

    // A supervisor scope on the main thread: a failed task does not cancel the next one.
    @JvmStatic
    fun scope(): CoroutineScope = MainScope()

    // mask is the defaults mask of the compiled launch call: bit 2 set means no start mode was
    // given, so the coroutine starts at once; otherwise it is created lazily and starts when its
    // Job is started or joined.
    @JvmStatic
    fun launch(
        scope: CoroutineScope,
        context: CoroutineContext,
        block: suspend CoroutineScope.() -> Unit,
        mask: Int
    ): Job {
        val start = if (mask and 2 != 0) CoroutineStart.DEFAULT else CoroutineStart.LAZY
        return scope.launch(context, start, block)
    }
}
