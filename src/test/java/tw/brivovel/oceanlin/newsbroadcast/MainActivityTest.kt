/*
 * Launches MainActivity fresh before each test and drives it through the com.newsbroadcast/native
 * method channel on the Flutter engine's messenger. Each test checks both the reply and what the
 * activity then does on the phone. call() returns whatever the reply had set by the time
 * invokeMethod returned, so a handler that answers later shows as "no answer". Only toNative is
 * handled, and each handled tag replies with the map ok() builds.
 */
package tw.brivovel.oceanlin.newsbroadcast

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.PowerManager
import androidx.fragment.app.DialogFragment
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 1 and 9-12: MainActivity as the launcher opens it, driven through the native channel. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var activity: MainActivity

    @Before
    fun launch() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** Sends [method] with tag and data through the channel from the engine's messenger; returns the answer. */
    private fun call(tag: String, data: Map<String, Any?> = emptyMap(), method: String = "toNative"): Any? {
        var answer: Any? = "no answer"
        MethodChannel(activity.delegate!!.engine.dartExecutor.binaryMessenger, "com.newsbroadcast/native").invokeMethod(method, mapOf("tag" to tag, "data" to data),
            object : MethodResult {
                override fun success(result: Any?) { answer = result }
                // Errors collapse to "error <code>" so tests can compare them as plain strings.
                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answer = "error $errorCode" }
                override fun notImplemented() { answer = "notImplemented" }
            })
        return answer
    }

    private fun ok(tag: String) = mapOf("status" to "ok", "tag" to tag)

    @Test
    fun startAttachesPluginAndAnswersAnyTagButOnlyToNative() {
        // xg.b_2 is already registered: a second one of its class is not attached
        val again = xg.b_2()
        activity.delegate!!.engine.plugins.add(again)
        assertNull(again.binding)
        // Any tag, even one with no action such as weather, is answered ok and starts no activity.
        assertEquals(ok("weather"), call("weather"))
        assertEquals("notImplemented", call("weather", method = "fromNative"))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun detectBatteryAsksOnlyWhenNotExempt() {
        assertEquals(ok("detect_battery"), call("detect_battery"))
        val request = shadowOf(activity).nextStartedActivity
        // Without an exemption the call opens the system screen for this package, addressed as a
        // package: URI.
        assertEquals("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", request.action)
        assertEquals("package:" + activity.packageName, request.dataString)

        val power = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
        // After the exemption is granted, the same call still replies ok but starts nothing.
        shadowOf(power).setIgnoringBatteryOptimizations(activity.packageName, true)
        assertEquals(ok("detect_battery"), call("detect_battery"))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun shareAppSharesTextOrTheFixedLink() {
        // Pairs of the text sent and the text expected in the share; an empty text is replaced by
        // the fixed link.
        for ((text, shared) in listOf("Listen with me" to "Listen with me", "" to "https://apps.example/applink")) {
            assertEquals(ok("share_app"), call("share_app", mapOf("text" to text)))
            val chooser = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            // The chooser carries the actual send intent in EXTRA_INTENT.
            val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            assertEquals(Intent.ACTION_SEND, send.action)
            assertEquals("text/plain", send.type)
            assertEquals(shared, send.getStringExtra(Intent.EXTRA_TEXT))
        }
    }

    @Test
    fun progressDialogShowsAndDismissesAgainAndAgain() {
        // Runs twice to show that a dismissed dialog can be shown again under the same tag.
        repeat(2) {
            MainActivity.setProgressVisible(activity, true)
            // Idling runs the queued fragment work before the dialog is looked up.
            shadowOf(Looper.getMainLooper()).idle()
            val dialog = activity.supportFragmentManager.findFragmentByTag("MyProgressDialog") as DialogFragment
            assertTrue(dialog.dialog!!.isShowing)
            assertTrue(dialog.isResumed)
            MainActivity.setProgressVisible(activity, false)
            shadowOf(Looper.getMainLooper()).idle()
            // Hiding is not enough: the fragment must be removed for the tag lookup to give null.
            assertNull(activity.supportFragmentManager.findFragmentByTag("MyProgressDialog"))
        }
    }
}
