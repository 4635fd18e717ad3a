// Stands in for a work library's manager (k_2, which is an app.util.MiscUtils; e its task
// executor) and its continuation (e_2: j whether its work is enqueued, h the work ids, k the log tag).
package f5

import android.view.View
import app.util.MiscUtils
import java.util.concurrent.Executor

class TaskExecutor(private val executor: Executor) {
    fun r(runnable: Runnable) {
        executor.execute(runnable)
    }
}

class k_2(private val executor: Executor, val group: String? = null) : MiscUtils() {
    @JvmField val e = TaskExecutor(executor)

    // Enqueued work by id, in enqueue order.
    private val work = LinkedHashMap<String, e5.o_2>()

    @Volatile @JvmField var stopped = false

    fun isEnqueued(id: String): Boolean = synchronized(work) { work.containsKey(id) }

    fun addWork(requests: List<e5.o_2>) {
        synchronized(work) {
            for (request in requests) work[request.id.toString()] = request
        }
    }

    override fun isStopped(): Boolean = stopped

    // The enqueued work.
    override fun getValue(): Any? = synchronized(work) { ArrayList(work.values) }

    // A manager for the profile group on the same executor, handed to data before it is returned.
    override fun createChild(profileGroup: String, data: (Any?) -> Any?): MiscUtils {
        val child = k_2(executor, profileGroup)
        data.invoke(child)
        return child
    }

    override fun findViewByIdCompat(id: Int): View {
        throw UnsupportedOperationException("A work manager has no views")
    }

    override fun setOwner(node: p5.g_2, owner: Thread) {
        node.thread = owner
    }

    override fun swapNodes(nodeOne: p5.g_2, nodeTwo: p5.g_2) {
        nodeOne.next = nodeTwo
    }

    override fun compareAndSetNode(target: p5.h_2, expect: p5.g_2, update: p5.g_2): Boolean =
        synchronized(target) {
            if (target.waiters !== expect) return false
            target.waiters = update
            true
        }

    override fun compareAndSetValue(target: p5.h_2, expect: Any?, update: Any?): Boolean =
        synchronized(target) {
            if (target.value !== expect) return false
            target.value = update
            true
        }

    override fun compareAndSetChild(target: p5.h_2, expect: p5.c_2, update: p5.c_2): Boolean =
        synchronized(target) {
            if (target.listeners !== expect) return false
            target.listeners = update
            true
        }
}

class e_2(@JvmField val workManager: k_2, @JvmField val work: List<e5.o_2>) {
    @JvmField val h: List<String> = work.map { it.id.toString() }

    // Already enqueued when the manager holds every id of this work.
    @JvmField var j: Boolean = h.all { workManager.isEnqueued(it) }

    companion object {
        const val k = "WorkContinuation"
    }
}
