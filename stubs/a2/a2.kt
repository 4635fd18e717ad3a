// Stands in for: the media library's HLS playlist parser factory (a2.u_2) and playlist tracker
// (a2.d_2).
package a2

import android.net.Uri
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayerImpl
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import java.io.IOException
import java.net.URI

/** Playlist parser factory: parses an HLS multivariant or media playlist. */
open class u_2 {
    class ParserException(message: String) : IOException(message)

    /** A parsed playlist: a multivariant one's variants, or a media one's segments. */
    class Playlist(
        val multivariant: Boolean,
        val variants: List<Uri>,
        val mediaSequence: Long,
        val segments: List<Uri>,
        val targetDurationMs: Long,
        val endList: Boolean
    ) {
        /** Keeps only the variants at [variantIndexes]; a media playlist has none and stays whole. */
        fun copy(variantIndexes: List<Int>): Playlist = if (!multivariant) this else
            Playlist(true, variants.filterIndexed { i, _ -> i in variantIndexes }, mediaSequence, segments,
                targetDurationMs, endList)
    }

    open fun parse(uri: Uri, data: ByteArray): Playlist {
        val lines = String(data, Charsets.UTF_8).lines().map { it.trim() }.filter { it.isNotEmpty() }
        if (lines.firstOrNull() != "#EXTM3U") throw ParserException("Input does not start with #EXTM3U ($uri)")
        val base = URI(uri.toString())
        val variants = ArrayList<Uri>()
        val segments = ArrayList<Uri>()
        var multivariant = false
        var mediaSequence = 0L
        var targetDurationMs = 0L
        var endList = false
        var variantNext = false
        for (line in lines.drop(1)) {
            when {
                line.startsWith("#EXT-X-TARGETDURATION:") -> targetDurationMs = number(line) * 1000
                line.startsWith("#EXT-X-MEDIA-SEQUENCE:") -> mediaSequence = number(line)
                line.startsWith("#EXT-X-STREAM-INF") -> {
                    multivariant = true
                    variantNext = true
                }
                line == "#EXT-X-ENDLIST" -> endList = true
                // Every other tag is skipped, so segment durations, keys and alternate renditions
                // are lost, whereas Media3's HLS parser reads them.
                line.startsWith("#") -> {}
                else -> {
                    val resolved = Uri.parse(base.resolve(line).toString())
                    if (variantNext) variants.add(resolved) else segments.add(resolved)
                    variantNext = false
                }
            }
        }
        if (multivariant && variants.isEmpty()) throw ParserException("Multivariant playlist without variants ($uri)")
        return Playlist(multivariant, variants, mediaSequence, segments, targetDurationMs, endList)
    }

    private fun number(line: String): Long =
        line.substringAfter(':').toLongOrNull() ?: throw ParserException("Bad number: $line")
}

/**
 * Playlist tracker: loads a playlist through the data source factory and parses it with the
 * parser factory (a multivariant playlist leads to its first variant); a failed load goes
 * through the load-error policy.
 */
class d_2(private val dataSourceFactory: DefaultHttpDataSource.Factory, private val loadErrorPolicy: DefaultLoadErrorHandlingPolicy, private val parserFactory: u_2) {
    /**
     * Loads once and returns; Media3's playlist tracker keeps reloading a live media playlist that
     * has no end-list tag, which this stub never does.
     */
    fun load(task: ExoPlayerImpl.Load, uri: Uri): u_2.Playlist {
        val playlist = task.load(loadErrorPolicy) { parserFactory.parse(uri, task.read(dataSourceFactory, uri)) }
        return if (playlist.multivariant) load(task, playlist.variants.first()) else playlist
    }
}
