// Stands in for: the media library's default load-error policy (DefaultLoadErrorHandlingPolicy).
package androidx.media3.exoplayer.upstream

import a2.u_2
import java.io.IOException

/**
 * Decides about a failed load: [getRetryDelayMsFor] gives the delay before it is tried again
 * ([NO_RETRY]: never), and a load that failed more than [minimumLoadableRetryCount] times
 * becomes a playback error.
 */
open class DefaultLoadErrorHandlingPolicy(val minimumLoadableRetryCount: Int) {
    /**
     * Only parser errors go unretried here; media3 also skips retries for missing files.
     */
    open fun getRetryDelayMsFor(error: IOException, errorCount: Int): Long =
        if (error is u_2.ParserException) NO_RETRY else minOf((errorCount - 1) * 1000L, 5000L)

    companion object {
        const val NO_RETRY = -1L
    }
}
