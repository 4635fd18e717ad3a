// Stand-in for the Flutter embedding's method-call result (obfuscated package ee): the MethodResult a
// method channel hands its handler; each answer is encoded as an envelope and sent back as the reply.
// Stands in for: the media library's HTTP data source factory (ee.a_2).
package ee

import android.net.Uri
import io.flutter.plugin.common.BinaryReply
import io.flutter.plugin.common.MethodResult
import io.flutter.plugin.common.StandardMethodCodec
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean

class ResultCallback(private val codec: StandardMethodCodec, private val reply: BinaryReply) : MethodResult {
    private val done = AtomicBoolean(false)

    override fun success(result: Any?) = submit { codec.encodeSuccessEnvelope(result) }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
        submit { codec.encodeErrorEnvelope(errorCode, errorMessage, errorDetails) }

    override fun notImplemented() = submit { null }

    // A call is answered once.
    private fun submit(envelope: () -> java.nio.ByteBuffer?) {
        check(done.compareAndSet(false, true)) { "Reply already submitted" }
        reply.reply(envelope())
    }
}

class a_2 {
    /** Whether a redirect may change the protocol (http <-> https). */
    var c = false

    class InvalidResponseCodeException(val responseCode: Int, url: URL) :
        IOException("Response code: $responseCode ($url)")

    /** Opens [uri] by GET, following redirects; a status outside 2xx throws. */
    fun open(uri: Uri): HttpURLConnection {
        var url = URL(uri.toString())
        repeat(MAX_REDIRECTS + 1) {
            val connection = url.openConnection() as HttpURLConnection
            connection.instanceFollowRedirects = false
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            val status = connection.responseCode
            if (status in 300..308 && status != 304 && status != 305 && status != 306) {
                val location = connection.getHeaderField("Location")
                connection.disconnect()
                val next = URL(url, location ?: throw IOException("Redirect without Location ($url)"))
                if (next.protocol != url.protocol && !c) {
                    throw IOException("Disallowed cross-protocol redirect ($url -> $next)")
                }
                url = next
            } else if (status !in 200..299) {
                connection.disconnect()
                throw InvalidResponseCodeException(status, url)
            } else {
                return connection
            }
        }
        throw IOException("Too many redirects ($uri)")
    }

    private companion object {
        const val MAX_REDIRECTS = 20
        const val TIMEOUT_MS = 8000
    }
}
