// Stands in for the node types of a future's atomic helper: h_2 the future's state (its value,
// listeners and waiters), g_2 a waiting thread's node, c_2 a listener node.
package p5

import java.util.concurrent.Executor

class h_2 {
    @Volatile @JvmField var value: Any? = null
    @Volatile @JvmField var listeners: c_2? = null
    @Volatile @JvmField var waiters: g_2? = null
}

class g_2 {
    @Volatile @JvmField var thread: Thread? = null
    @Volatile @JvmField var next: g_2? = null
}

class c_2(@JvmField val task: Runnable?, @JvmField val executor: Executor?) {
    @JvmField var next: c_2? = null
}
