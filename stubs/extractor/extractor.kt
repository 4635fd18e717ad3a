// Stand-in for a media extractor's seek map, and the one that cannot seek.
package extractor

interface SeekableSource {
    fun durationUs(): Long
}

class UnseekableSource(private val durationUs: Long) : SeekableSource {
    override fun durationUs(): Long = durationUs
}
