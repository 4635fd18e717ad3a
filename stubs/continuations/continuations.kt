// Stands in for kotlin's Continuation, as SuspendTask reaches it: the callback that a suspended
// block resumes with its outcome (a value, or an outcomes.Outcomes.Failure).
package continuations

/**
 * Unlike Kotlin's Continuation: no context, and a bare outcome instead of Result.
 */
interface Resumable {
    fun resumeWith(result: Any?)
}
