// Stands in for the messaging library's background sync task: a() tells whether it can run now
// (e.g. the device is online), c is the messaging instance whose context b it registers in.
package kc

import com.google.firebase.messaging.FirebaseMessaging

interface x_2 : Runnable {
    val c: FirebaseMessaging

    fun a(): Boolean
}
