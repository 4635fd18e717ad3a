// Stand-in for a dependency-injection library's internals: a provider that is set once, a set filled
// from providers, and a queue of triggers dispatched to its listeners.
package db

import inject.DeferredHandler
import inject.Provider
import java.util.concurrent.CopyOnWriteArrayList
import triggers.Trigger
import util.Consumer

class OptionalProvider(@JvmField var handler: DeferredHandler?, @JvmField var delegate: Provider) {
    companion object {
        @JvmField
        val EMPTY = Provider { null }
    }
}

class LazySet {
    @JvmField
    val providers = HashSet<Provider>()

    @Volatile
    @JvmField
    var actualSet: MutableSet<Any?>? = null
}

class TriggerQueue {
    @JvmField
    val active = HashSet<Trigger>()

    @JvmField
    val waiting = HashSet<Trigger>()

    @JvmField
    val byId = HashMap<Any?, Any?>()

    @JvmField
    val listeners = CopyOnWriteArrayList<Consumer>()

    fun dispatch(trigger: Trigger) {
        for (listener in listeners) {
            listener.accept(trigger)
        }
    }
}
