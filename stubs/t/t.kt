// Stands in for a callback-to-future adapter (androidx.concurrent-like, not on the class path):
// h_2 is the completer (a tag, b its future, c its cancellation future), j the future handed out,
// k_2 a settable future built on Guava's AbstractFuture.
package t

import com.google.common.util.concurrent.AbstractFuture
import com.google.common.util.concurrent.ListenableFuture
import java.lang.ref.WeakReference
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

open class k_2 : AbstractFuture<Any?>() {
    public override fun set(value: Any?): Boolean = super.set(value)

    // Fails the future with the throwable.
    fun j(throwable: Throwable): Boolean = super.setException(throwable)
}

/**
 * Unlike the library's Completer, nothing here fails the future if the completer is garbage
 * collected before it is resolved.
 */
class h_2 {
    @JvmField var a: Any? = null
    @JvmField var b: j? = null
    @JvmField var c: k_2? = null

    fun set(value: Any?): Boolean {
        val done = b?.b?.set(value) == true
        if (done) release()
        return done
    }

    fun setException(throwable: Throwable): Boolean {
        val done = b?.b?.j(throwable) == true
        if (done) release()
        return done
    }

    fun setCancelled(): Boolean {
        val done = b?.b?.cancel(true) == true
        if (done) release()
        return done
    }

    // Marks the cancellation future done (not cancelled) and drops the references once resolved.
    private fun release() {
        c?.set(null)
        a = null
        b = null
        c = null
    }
}

class j(completer: h_2) : ListenableFuture<Any?> {
    private val completer = WeakReference(completer)

    @JvmField val b = k_2()

    override fun cancel(mayInterruptIfRunning: Boolean): Boolean {
        val cancelled = b.cancel(mayInterruptIfRunning)
        // Tells whoever listens on the completer's cancellation future.
        if (cancelled) completer.get()?.c?.cancel(mayInterruptIfRunning)
        return cancelled
    }

    override fun isCancelled(): Boolean = b.isCancelled

    override fun isDone(): Boolean = b.isDone

    override fun get(): Any? = b.get()

    override fun get(timeout: Long, unit: TimeUnit): Any? = b.get(timeout, unit)

    override fun addListener(listener: Runnable, executor: Executor) = b.addListener(listener, executor)

    override fun toString(): String = "Future@" + Integer.toHexString(hashCode()) +
        "[tag=" + completer.get()?.a + ", " + b + "]"
}
