package app.runtime

/** A source of one of RuntimeComponent's values; each factory builds its value from the providers it was given. */
fun interface Provider {
    fun get(): Any?
}

/** A value built by a factory: the factory's kind and the values of its providers, in order. */
data class Parts(val kind: Int, val parts: List<Any?>)

/** A factory whose value is the Parts of its kind and of what its providers give, asked on every get(). */
open class PartsFactory(private val kind: Int, private vararg val inputs: Provider) : Provider {
    override fun get(): Any? = Parts(kind, inputs.map { it.get() })
}
