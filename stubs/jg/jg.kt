// Stands in for a serializer type (kotlinx.serialization-like, not on the class path):
// d() its descriptor, whose c() tells whether null is allowed.
package jg

interface a_2 {
    fun d(): Descriptor

    interface Descriptor {
        fun c(): Boolean
    }
}
