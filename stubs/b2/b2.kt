// Stand-in for the upload transport's send result (obfuscated b2.UploadResponse): HTTP status, the
// redirect address of a 30x, and how long to wait before the next upload.
package b2

import java.net.URL

data class UploadResponse(
    @JvmField val status: Int,
    @JvmField val redirect: URL?,
    @JvmField val waitMillis: Long
)
