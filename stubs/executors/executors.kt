// Stand-in for executor helpers: a thread factory's priority and thread policy, and a future that its
// owner resolves with set / setException.
package executors

import android.os.StrictMode
import com.google.common.util.concurrent.AbstractFuture

class PriorityThreadFactory(@JvmField val priority: Int, @JvmField val threadPolicy: StrictMode.ThreadPolicy?)

class ResolvableFuture : AbstractFuture<Any?>() {
    public override fun set(value: Any?): Boolean = super.set(value)

    public override fun setException(throwable: Throwable): Boolean = super.setException(throwable)
}
