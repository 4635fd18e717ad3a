package playback

import a2.u_2
import android.net.Uri

/**
 * One class for several small holders; `kind` picks which:
 * 13 holds the speech engine: `b` a WeakReference to the context, `c` the TextToSpeech;
 * 1 is a playlist parser factory that parses with the factory in `b` and keeps only the variants
 * named by the stream keys in `c`.
 */
class TtsHolder : u_2 {
    val kind: Int
    var b: Any? = null
    var c: Any? = null

    constructor(kind: Int) {
        this.kind = kind
    }

    constructor(kind: Int, parserFactory: u_2, streamKeys: List<Int>) {
        this.kind = kind
        b = parserFactory
        c = streamKeys
    }

    override fun parse(uri: Uri, data: ByteArray): Playlist {
        if (kind != 1) return super.parse(uri, data)
        @Suppress("UNCHECKED_CAST")
        return (b as u_2).parse(uri, data).copy(c as List<Int>)
    }
}
