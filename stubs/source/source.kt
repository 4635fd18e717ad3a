// Stand-in for a media player's progressive media source (its seek map, duration, live state and
// preparation) and its period id.
package source

import extractor.SeekableSource

class PeriodId(@JvmField val uid: Any?)

interface SourceListener {
    fun onSourceInfoRefreshed(durationUs: Long, seekMap: SeekableSource, isLive: Boolean)

    fun onPrepared(source: ProgressiveSource)
}

class ProgressiveSource(
    @JvmField val listener: SourceListener,
    @JvmField val lengthKnown: Boolean,
    @JvmField val metadataHeaders: Any?
) {
    @JvmField
    var seekMap: SeekableSource? = null

    @JvmField
    var durationUs = -9223372036854775807L

    @JvmField
    var isLive = false

    @JvmField
    var dataType = 1

    @JvmField
    var prepared = false

    /** Prepared once the seek map is known; the listener is told then. */
    fun maybeFinishPrepare() {
        // Needs only a seek map. The player library's progressive period also waits until every
        // sample queue has a format.
        if (prepared || seekMap == null) return
        prepared = true
        listener.onPrepared(this)
    }
}
