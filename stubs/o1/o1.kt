// Stand-ins for player listener values and the listener they are sent to (obfuscated package o1):
// CctUploadClient.invoke hands a value to an EventSink by its kind.
// Stands in for: the media library's media item (o1.x_2), playback error (o1.f0_2) and player
// listener (o1.i0_2).
package o1

import android.net.Uri
import q1.MapListener

interface CameraListener

interface OverlayListener

interface ViewBinder

interface EventSink {
    fun onCameraChanged(camera: CameraListener?)
    fun onMapChanged(listener: MapListener)
    fun onOverlayChanged(listener: OverlayListener)
}

/** A media item; `b` is its local configuration: the URI `a` and the stream keys `c`. */
class x_2 private constructor(val b: LocalConfiguration) {
    /** Stream keys here are the indexes of the variants of a multivariant playlist to keep. */
    class LocalConfiguration(val a: Uri, val c: List<Int>)

    companion object {
        fun a(uri: Uri): x_2 = x_2(LocalConfiguration(uri, emptyList()))
    }
}

/** A playback error with its error code `a`. */
class f0_2(message: String, cause: Throwable?, @JvmField val a: Int) : Exception(message, cause)

/** Player listener. */
interface i0_2 {
    /** Whether the player is playing changed. */
    fun B(isPlaying: Boolean)

    /** Playback state changed: 1 idle, 2 buffering, 3 ready, 4 ended. */
    fun h(playbackState: Int)

    /** The player failed. */
    fun m(error: f0_2)
}
