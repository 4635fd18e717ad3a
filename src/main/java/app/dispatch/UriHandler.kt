package app.dispatch

import android.net.Uri

/**
 * Loads a URI that was handed to it through a posted TaskRunnable (kind 0); `scheduled` marks that
 * such a load is still pending.
 */
abstract class UriHandler {
    @JvmField
    var scheduled = false

    abstract fun load(uri: Uri)
}
