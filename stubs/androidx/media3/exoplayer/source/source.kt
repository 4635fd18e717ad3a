// Stands in for: the media library's progressive media source (ProgressiveMediaSource).
package androidx.media3.exoplayer.source

import androidx.media3.common.MediaItem
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayerImpl
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import androidx.media3.exoplayer.drm.DrmSessionManager

/**
 * Loads one continuous stream from the item's URI. The extractor factory and the DRM manager are
 * taken but not used: the player stand-in decodes nothing.
 */
class ProgressiveMediaSource(
    private val mediaItem: MediaItem,
    private val dataSourceFactory: DefaultHttpDataSource.Factory,
    @Suppress("UNUSED_PARAMETER") extractorFactory: () -> Any,
    @Suppress("UNUSED_PARAMETER") drmSessionManager: DrmSessionManager,
    private val loadErrorPolicy: DefaultLoadErrorHandlingPolicy
) : ExoPlayerImpl.Source {
    override fun load(task: ExoPlayerImpl.Load) {
        // A retried load reopens the stream from its start; media3 resumes from the byte position
        // it reached.
        task.load(loadErrorPolicy) {
            task.open(dataSourceFactory, mediaItem.b.uri).use { input ->
                val buffer = ByteArray(8192)
                while (input.read(buffer) >= 0) {
                    task.dataArrived()
                    task.awaitPlay()
                }
            }
        }
    }
}
