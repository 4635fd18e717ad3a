// Stands in for: the media library's HTTP data source (DefaultHttpDataSource) with its factory
// (DefaultHttpDataSource.Factory), and the error of a bad HTTP status
// (HttpDataSource.InvalidResponseCodeException).
package androidx.media3.datasource

import android.net.Uri
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

interface HttpDataSource {
    /**
     * media3's exception also carries the response message, the headers and the body.
     */
    class InvalidResponseCodeException(val responseCode: Int, url: URL) :
        IOException("Response code: $responseCode ($url)")
}

class DefaultHttpDataSource : HttpDataSource {
    /**
     * media3's Factory has no open method: it builds a DefaultHttpDataSource through
     * createDataSource, which then opens a DataSpec, and its timeouts can be set.
     */
    class Factory {
        /** Whether a redirect may change the protocol (http <-> https). */
        var c = false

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
                    throw HttpDataSource.InvalidResponseCodeException(status, url)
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
}
