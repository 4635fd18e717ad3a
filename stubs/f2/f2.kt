// Stand-ins for a media load event's values (obfuscated f2.MediaFormat / f2.MediaSource): the
// source's info is what CctUploadClient.invoke puts on a view.
// Stands in for: the media library's progressive media source (f2.i0_2).
package f2

import ee.a_2
import j2.h_2
import o1.x_2
import v1.y_2
import y1.e_2

interface MediaFormat

class MediaSource(@JvmField val info: Any?)

/**
 * Loads one continuous stream from the item's URI. The extractor factory and the DRM manager are
 * taken but not used: the player stand-in decodes nothing.
 */
class i0_2(
    private val mediaItem: x_2,
    private val dataSourceFactory: a_2,
    @Suppress("UNUSED_PARAMETER") extractorFactory: () -> Any,
    @Suppress("UNUSED_PARAMETER") drmSessionManager: e_2,
    private val loadErrorPolicy: h_2
) : y_2.Source {
    override fun load(task: y_2.Load) {
        task.load(loadErrorPolicy) {
            task.open(dataSourceFactory, mediaItem.b.a).use { input ->
                val buffer = ByteArray(8192)
                while (input.read(buffer) >= 0) {
                    task.dataArrived()
                    task.awaitPlay()
                }
            }
        }
    }
}
