// Stands in for a work library's runnable that enqueues a continuation's work in its manager.
package o5

class d_2(private val continuation: f5.e_2) : Runnable {
    override fun run() {
        synchronized(continuation) {
            if (continuation.j) return
            continuation.workManager.addWork(continuation.work)
            continuation.j = true
        }
    }
}
