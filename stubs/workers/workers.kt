// Stand-in for a crash reporter's worker pool: a single-thread disk writer.
package workers

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class WorkerPool {
    @JvmField
    val diskWriter: ExecutorService = Executors.newSingleThreadExecutor { Thread(it, "disk-writer").apply { isDaemon = true } }
}
