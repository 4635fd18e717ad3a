package app.coroutines

import continuations.Resumable

/**
 * What a kind 0 SuspendTask loads through: its loader returns the loaded value, or returns
 * COROUTINE_SUSPENDED and later resumes the continuation with the value.
 */
class CallbackTarget(@JvmField val loader: Loader) {
    fun interface Loader {
        fun load(continuation: Resumable): Any?
    }
}
