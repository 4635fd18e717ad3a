// Stands in for a serializer wrapper (kotlinx.serialization-like) that lets a serializer take null.
package ng

class j(@JvmField val a: jg.a_2) : jg.a_2 {
    private val descriptor = object : jg.a_2.Descriptor {
        override fun c(): Boolean = true
    }

    override fun d(): jg.a_2.Descriptor = descriptor
}
