// Stand-in for a dependency-injection library's provider and deferred handler.
package inject

fun interface Provider {
    fun get(): Any?
}

fun interface DeferredHandler {
    fun handle(provider: Provider)
}
