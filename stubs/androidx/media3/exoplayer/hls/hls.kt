// Stands in for: the media library's HLS extractor factory and HLS media source.
package androidx.media3.exoplayer.hls

import a2.d_2
import androidx.media3.common.MediaItem
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayerImpl
import androidx.media3.exoplayer.drm.DrmSessionManager
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy

/** HLS extractor factory: its subtitle parser factory `a_3` and whether subtitles are parsed during extraction `b`. */
class DefaultHlsExtractorFactory {
    var a_3: jb.l_2? = null
    var b = false
}

/**
 * HLS media source: loads the playlist through the tracker, then its segments in media-sequence
 * order, and reloads a live playlist every target duration. A reloaded playlist that no longer
 * holds the next segment means the player fell behind the live window (error 1002). The
 * extractor factory, loader factory, DRM manager and the last three settings are taken but not
 * used: the player stand-in decodes nothing.
 */
class HlsMediaSource(
    private val mediaItem: MediaItem,
    private val dataSourceFactory: DefaultHttpDataSource.Factory,
    @Suppress("UNUSED_PARAMETER") extractorFactory: DefaultHlsExtractorFactory,
    @Suppress("UNUSED_PARAMETER") compositeSequenceableLoaderFactory: Any?,
    @Suppress("UNUSED_PARAMETER") drmSessionManager: DrmSessionManager,
    private val loadErrorPolicy: DefaultLoadErrorHandlingPolicy,
    private val playlistTracker: d_2,
    @Suppress("UNUSED_PARAMETER") elapsedRealTimeOffsetMs: Long,
    @Suppress("UNUSED_PARAMETER") allowChunklessPreparation: Boolean,
    @Suppress("UNUSED_PARAMETER") metadataType: Int
) : ExoPlayerImpl.Source {
    override fun load(task: ExoPlayerImpl.Load) {
        var next = -1L
        while (true) {
            val playlist = playlistTracker.load(task, mediaItem.b.uri)
            if (next < 0) {
                // The first load starts at the playlist's first segment, even for a live playlist;
                // media3 starts live playback near the live edge.
                next = playlist.mediaSequence
            } else if (next < playlist.mediaSequence) {
                task.fail(1002, "Behind live window")
            }
            playlist.segments.forEachIndexed { index, segment ->
                val sequence = playlist.mediaSequence + index
                if (sequence >= next) {
                    task.load(loadErrorPolicy) { task.read(dataSourceFactory, segment) }
                    task.dataArrived()
                    next = sequence + 1
                    task.awaitPlay()
                }
            }
            if (playlist.endList) return
            task.sleep(playlist.targetDurationMs)
        }
    }
}
