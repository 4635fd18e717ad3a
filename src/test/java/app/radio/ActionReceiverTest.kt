/*
 * Drives ActionReceiver directly through onReceive in three setups. In the first, an auth result
 * completes a TaskCompletionSource. In the second, a package intent dismisses a dialog. In the
 * third, a connectivity change runs a task once it is online. Each test checks the outcome and
 * whether the receiver unregistered itself, as read from the application shadow's registered
 * receivers.
 */
package app.radio

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.api.internal.*
import com.google.android.gms.tasks.TaskCompletionSource
import java.util.concurrent.CountDownLatch
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ActionReceiverTest {
    private val app = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val auth = "com.google.firebase.auth.internal."

    /**
     * Matches by identity, so only this exact receiver instance counts.
     */
    private fun registered(r: ActionReceiver) = shadowOf(app).registeredReceivers.any { it.broadcastReceiver === r }

    // The task's value or failure code, and whether the receiver stays registered.
    private fun authResult(intent: Intent, alive: Boolean = true): Pair<Any?, Boolean> {
        val source = TaskCompletionSource<String>()
        val receiver = ActionReceiver(cb.q_2(), activity, source)
        // Clearing the weak reference leaves the receiver without its activity.
        if (!alive) (receiver.holder as java.lang.ref.WeakReference<*>).clear()
        // Registered first, so the test can see whether handling the intent unregisters it.
        cb.q_2.register(app, receiver, IntentFilter("auth"))
        receiver.onReceive(app, intent)
        // A failed task gives its ApiException status code, otherwise the task's result.
        return ((source.task.exception as ApiException?)?.statusCode ?: source.task.result) to registered(receiver)
    }

    @Test fun federatedAuthResult() {
        // Status(17, "gone") is written to a parcel, and its marshalled bytes become the STATUS
        // extra.
        val parcel = android.os.Parcel.obtain().also { Status(17, "gone").writeToParcel(it, 0) }
        // Outcomes in order: the recaptcha operation yields its token; an unknown operation fails
        // with 13 and stays registered; a parcelled status fails with its own code 17;
        // cancellation fails with 13; a cleared holder fails with 17499. Every case except the
        // unknown operation unregisters.
        assertEquals(listOf("tok" to false, 13 to true, 17 to false, 13 to false, 17499 to false), listOf(authResult(Intent()
            .putExtra(auth + "OPERATION", auth + "ACTION_SHOW_RECAPTCHA").putExtra(auth + "RECAPTCHA_TOKEN", "tok")),
                authResult(Intent().putExtra(auth + "OPERATION", "x")), authResult(Intent().putExtra(auth + "STATUS", parcel.marshall())),
                authResult(Intent().putExtra(auth + "EXTRA_CANCELED", true)), authResult(Intent(), alive = false)))
    }

    @Test fun gmsPackageIntent() {
        val dialog = android.app.AlertDialog.Builder(activity).create().apply { show() }
        val handler = Handler(Looper.getMainLooper())
        // b starts as "failed", so the test can tell when it is cleared.
        val state = d0(d0.Manager(handler)).apply { b.set("failed") }
        val receiver = ActionReceiver(c0_2(dialog, d1_2(state)))
        cb.q_2.register(app, receiver, IntentFilter("p"))
        // holder is set to the application, so the test can tell when it is cleared.
        receiver.holder = app
        // Only the data URI's package differs between the two intents. Another package leaves the
        // dialog, the registration and the state untouched.
        receiver.onReceive(app, Intent("p", Uri.parse("package:other")))
        assertTrue(dialog.isShowing && state.b.get() == "failed")
        receiver.onReceive(app, Intent("p", Uri.parse("package:com.google.android.gms")))
        // After the gms package: the dialog is dismissed, the receiver unregistered, message 3
        // queued on the main handler, b cleared and holder nulled.
        assertTrue(!dialog.isShowing && !registered(receiver) && handler.hasMessages(3) && state.b.get() == null && receiver.holder == null)
    }

    @Test fun connectivityChange() {
        val ran = CountDownLatch(1)
        val task = object : kc.x_2 {
            var online = false
            override val c = com.google.firebase.messaging.FirebaseMessaging(app)
            override fun a() = online
            override fun run() = ran.countDown()
        }
        val receiver = ActionReceiver().apply { holder = task; register() }
        // While a() is false, the intent only stores the context in payload, and the receiver
        // stays registered with the same holder.
        receiver.onReceive(app, Intent())
        assertTrue(registered(receiver) && receiver.holder === task && receiver.payload === app)
        task.online = true
        receiver.onReceive(app, Intent())
        // Once a() is true, run() is called, which the test awaits for up to 5 s. The receiver
        // then unregisters and drops its holder.
        assertTrue(ran.await(5, java.util.concurrent.TimeUnit.SECONDS) && !registered(receiver) && receiver.holder == null)
    }
}
