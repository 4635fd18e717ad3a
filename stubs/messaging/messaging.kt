// Stand-in for a messaging library's intent handler and task body.
package messaging

import android.content.Intent

fun interface IntentHandler {
    fun handle(intent: Intent)
}

fun interface ResultTask {
    fun compute(): Any?
}
