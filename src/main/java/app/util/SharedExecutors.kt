package app.util

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** Executors shared by the whole app. */
object SharedExecutors {
    // Daemon threads, made on demand, so idle work never keeps the process alive.
    private val background: Executor by lazy {
        Executors.newCachedThreadPool { runnable ->
            Thread(runnable, "background").apply { isDaemon = true }
        }
    }

    @JvmStatic
    fun background(): Executor = background
}
