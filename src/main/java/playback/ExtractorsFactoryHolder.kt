package playback

import androidx.media3.extractor.DefaultExtractorsFactory

/**
 * One class for several small lambdas; `kind` picks the body. Kind 6 is the progressive extractor
 * factory: it hands out the extractors factory it captured.
 */
class ExtractorsFactoryHolder(private val captured: Any, private val kind: Int) : () -> Any {
    override fun invoke(): Any = when (kind) {
        6 -> captured as DefaultExtractorsFactory
        else -> throw IllegalStateException("No lambda of kind $kind")
    }
}
