// Stand-in for a messaging plugin's background service: its executor D hands a message intent to the
// handler set on it and then releases the waiting latch.
package io.flutter.plugins.firebase.messaging

import android.content.Intent
import java.util.concurrent.CountDownLatch
import messaging.IntentHandler

class FlutterFirebaseMessagingBackgroundService {
    companion object {
        @JvmField
        val D = BackgroundExecutor()
    }
}

class BackgroundExecutor {
    @Volatile
    @JvmField
    var handler: IntentHandler? = null

    fun q(intent: Intent, latch: CountDownLatch?) {
        handler?.handle(intent)
        latch?.countDown()
    }
}
