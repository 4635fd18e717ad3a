package app.buffer

/**
 * One class for several small lambdas; `kind` picks the body. Kind 6 is the progressive extractor
 * factory: it hands out the extractors factory it captured.
 */
class s_2(private val captured: Any, private val kind: Int) : () -> Any {
    override fun invoke(): Any = when (kind) {
        6 -> captured as n2.l_2
        else -> throw IllegalStateException("No lambda of kind $kind")
    }
}
