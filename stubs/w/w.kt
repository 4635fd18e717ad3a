// Stand-in for a pigeon's error reporting (obfuscated w.ChannelErrors): a failed Dart-bound call is
// logged under the API's name and handed to the caller's callback as a failed result.
package w

import android.util.Log
import ye.ChannelMessage

object ChannelErrors {
    @JvmStatic
    fun reportError(error: ChannelMessage, apiName: String, callback: (Result<Unit>) -> Unit) {
        Log.e(apiName, "${error.code}: ${error.message}")
        callback(Result.failure(error))
    }

    @JvmStatic
    fun reportChannelError(code: String, message: String, details: Any?, apiName: String, callback: (Result<Unit>) -> Unit) {
        reportError(ChannelMessage(code, message, details), apiName, callback)
    }
}
