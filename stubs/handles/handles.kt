// Stand-in for a handle whose work computes a future's value.
package handles

fun interface DispatchHandle {
    fun call(): Any?
}
