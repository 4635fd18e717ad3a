package app.util

/**
 * A condition that starts closed: block() waits until some thread calls open(), and returns at
 * once after that (like android.os.ConditionVariable).
 */
class BlockingCondition {
    private val lock = Object()
    private var opened = false

    fun open() {
        synchronized(lock) {
            opened = true
            lock.notifyAll()
        }
    }

    fun block() {
        synchronized(lock) {
            while (!opened) {
                lock.wait()
            }
        }
    }
}
