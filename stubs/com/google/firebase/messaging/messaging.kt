// Stands in for the messaging library's entry class: b is its context, and b(task, delay) schedules
// a sync task to run after the delay in seconds on a background thread.
package com.google.firebase.messaging

import android.content.Context
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import kc.x_2

class FirebaseMessaging(@JvmField val b: Context) {
    companion object {
        private val scheduler: ScheduledExecutorService by lazy {
            Executors.newSingleThreadScheduledExecutor { runnable ->
                Thread(runnable, "Firebase-Messaging-Sync").apply { isDaemon = true }
            }
        }

        @JvmStatic
        fun b(task: x_2, delay: Long) {
            scheduler.schedule(task, delay, TimeUnit.SECONDS)
        }
    }
}
