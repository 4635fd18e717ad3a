// Stands in for: the media library's media item (MediaItem), playback error (PlaybackException) and
// player listener (Player.Listener).
package androidx.media3.common

import android.net.Uri

/** A media item; `b` is its local configuration: the URI and the stream keys `c`. */
class MediaItem private constructor(val b: LocalConfiguration) {
    /** Stream keys here are the indexes of the variants of a multivariant playlist to keep. */
    class LocalConfiguration(val uri: Uri, val c: List<Int>)

    companion object {
        fun fromUri(uri: Uri): MediaItem = MediaItem(LocalConfiguration(uri, emptyList()))
    }
}

/** A playback error with its error code. */
class PlaybackException(message: String, cause: Throwable?, @JvmField val errorCode: Int) : Exception(message, cause)

/**
 * Listener's methods here have no bodies, so implementers must override all three; in media3 each
 * has an empty default.
 */
interface Player {
    /** Player listener. */
    interface Listener {
        /** Whether the player is playing changed. */
        fun onIsPlayingChanged(isPlaying: Boolean)

        /** Playback state changed: 1 idle, 2 buffering, 3 ready, 4 ended. */
        fun onPlaybackStateChanged(playbackState: Int)

        /** The player failed. */
        fun onPlayerError(error: PlaybackException)
    }
}
