// Stand-in for a chain link that forwards a value to the next one.
package forwarding

interface Forwarder {
    val next: Any?

    fun forward(value: Any?)
}
