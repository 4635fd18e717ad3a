/*
 * Replays a JSON list of steps against MainActivity under Robolectric and prints what changes on
 * the phone after each step. A step is one of: a channel call, a broadcast, an audio focus change
 * sent to the latest focus listener, a wait, the station server going up or down, or the battery
 * exemption being set. After each step, pump() runs the main looper and turns the service starts
 * and stops that Robolectric only records into real service lifecycles. report() then compares
 * notifications, started activities, speech and published files with what it printed before. The
 * PostedNotifications shadow feeds report() each posted notification through the shared posted
 * list.
 */
package tw.brivovel.oceanlin.newsbroadcast

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Looper
import android.os.PowerManager
import android.provider.MediaStore
import android.speech.tts.TextToSpeech
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodResult
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowNotificationManager
import org.robolectric.shadows.ShadowTextToSpeech
import java.io.File
import java.time.Duration
import java.util.concurrent.atomic.AtomicReference

/**
 * The README's start command: opens MainActivity as the launcher does and plays the steps of the calls
 * file (-Dcalls=<path>, default start/calls-sample.json) against it, printing after each step what the
 * phone newly shows. Run with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dcalls=...
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [StartApp.PostedNotifications::class])
class StartApp {
    /** Keeps every notification as it is posted, so one that is soon replaced under the same id is seen too. */
    @Implements(NotificationManager::class)
    class PostedNotifications : ShadowNotificationManager() {
        @Implementation
        override fun notify(tag: String?, id: Int, notification: Notification) {
            // Calling super keeps activeNotifications current, which report() uses to spot
            // cancellations.
            super.notify(tag, id, notification)
            posted.add(id to notification)
        }
    }

    companion object {
        /**
         * Kept in the companion so the shadow Robolectric creates and report() share one list.
         */
        val posted: MutableList<Pair<Int, Notification>> = java.util.Collections.synchronizedList(ArrayList())
    }

    private val app: Application = org.robolectric.RuntimeEnvironment.getApplication()
    /**
     * Running services by class name; pump() creates each on its first start and destroys it when
     * it stops.
     */
    private val services = LinkedHashMap<String, ServiceController<out Service>>()
    private var startId = 0
    /**
     * Last printed text per notification id, used to print only changes and to spot cancellations.
     */
    private val notifications = HashMap<Int, String>()
    private val files = HashSet<String>()
    /**
     * The speech engine last seen and how many of its texts were printed; a new engine resets the
     * count.
     */
    private var tts: TextToSpeech? = null
    private var spoken = 0
    private lateinit var activity: MainActivity

    @Test
    fun start() {
        stations.StationServer.start()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_PHONE_STATE)
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        println("MainActivity shown")
        activity.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentStarted(fm: FragmentManager, f: Fragment) = dialog(f, "shown")
            override fun onFragmentDetached(fm: FragmentManager, f: Fragment) = dialog(f, "dismissed")
        }, false)
        val channel = MethodChannel(activity.delegate!!.engine.dartExecutor.binaryMessenger, "com.newsbroadcast/native")
        val steps = JSONArray(File(System.getProperty("calls") ?: "start/calls-sample.json").readText())
        for (i in 0 until steps.length()) {
            val step = steps.getJSONObject(i)
            println("> $step")
            // The first key present decides the step; a step with none of these keys only pumps
            // and reports.
            when {
                step.has("call") -> call(channel, step)
                step.has("broadcast") -> {
                    // Extras go in by JSON value type through putExtra; missing extras add
                    // nothing.
                    val intent = Intent(step.getString("broadcast"))
                    (plain(step.optJSONObject("extras")) as Map<*, *>?)?.forEach { (k, v) -> putExtra(intent, k as String, v) }
                    app.sendBroadcast(intent)
                }
                step.has("focus") -> {
                    val request = shadowOf(app.getSystemService(Context.AUDIO_SERVICE) as AudioManager).lastAudioFocusRequest
                    // Covers both a request made with a bare listener and an AudioFocusRequest
                    // that carries one.
                    val listener = request?.listener ?: request?.audioFocusRequest?.onAudioFocusChangeListener
                    if (listener == null) println("  no audio focus listener") else listener.onAudioFocusChange(step.getInt("focus"))
                }
                // The condition never holds, so a wait always pumps and reports for its full time.
                step.has("wait") -> waitFor(step.getLong("wait")) { false }
                step.has("stations") -> if (step.getBoolean("stations")) stations.StationServer.start() else stations.StationServer.stop()
                step.has("ignoreBattery") -> shadowOf(app.getSystemService(Context.POWER_SERVICE) as PowerManager)
                    .setIgnoringBatteryOptimizations(app.packageName, step.getBoolean("ignoreBattery"))
            }
            pump()
            report()
        }
        stations.StationServer.stop()
    }

    private fun call(channel: MethodChannel, step: JSONObject) {
        // Set from whichever thread replies; null means no reply yet.
        val answer = AtomicReference<String>()
        // A missing tag is sent as an empty string, and missing data as null.
        val args = mapOf("tag" to step.optString("tag"), "data" to plain(step.optJSONObject("data")))
        channel.invokeMethod(step.getString("call"), args, object : MethodResult {
            override fun success(result: Any?) = answer.set("reply: $result")
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                answer.set("error reply: $errorCode $errorMessage")
            override fun notImplemented() = answer.set("reply: notImplemented")
        })
        // Waits up to timeout, 30 s by default; a reply that comes later is never printed.
        waitFor(step.optLong("timeout", 30000)) { answer.get() != null }
        println("  " + (answer.get() ?: "no reply yet"))
    }

    /** Lets the main looper and the background threads run for up to [ms], or until [done]. */
    private fun waitFor(ms: Long, done: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!done() && System.currentTimeMillis() < end) {
            // Moves the looper clock 50 ms so delayed posts come due, then sleeps 50 ms for the
            // real threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            pump()
            report()
            Thread.sleep(50)
        }
    }

    /** Runs queued main-looper work and starts / ends the services the app asked for, until quiet. */
    private fun pump() {
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            // Robolectric records stop requests instead of acting on them; one is taken per pass.
            val stopped = shadowOf(app).nextStoppedService
            services.entries.removeIf { (name, controller) ->
                val end = shadowOf(controller.get()).isStoppedBySelf || stopped?.component?.className == name
                if (end) { controller.destroy(); println("  service stopped: $name") }
                end
            }
            // If there is no new start and a stop was just handled, loop again, as more may be
            // queued; otherwise all is quiet and pump returns.
            val intent = shadowOf(app).nextStartedService ?: if (stopped == null) return else continue
            val name = intent.component!!.className
            // A second start of a running service reuses its controller, so only onStartCommand
            // runs again.
            val controller = services.getOrPut(name) {
                Robolectric.buildService(Class.forName(name).asSubclass(Service::class.java), intent).create()
            }
            println("  service started: $name")
            controller.withIntent(intent).startCommand(0, ++startId)
            report() // before the looper runs on, so a notification soon replaced is seen too
        }
    }

    private fun dialog(f: Fragment, what: String) {
        if (f is DialogFragment) println("  dialog $what: ${f.tag ?: f.javaClass.simpleName}")
    }

    /** Prints what is new on the phone: notifications, activities, speech and files published in MediaStore. */
    private fun report() {
        // A file is complete once the app publishes it (its MediaStore entry no longer pending).
        app.contentResolver.query(MediaStore.Files.getContentUri("external"), arrayOf(MediaStore.MediaColumns.DATA),
            MediaStore.MediaColumns.IS_PENDING + " = ?", arrayOf("0"), null)?.use { c ->
            while (c.moveToNext()) {
                val file = File(c.getString(0) ?: continue)
                // add is false for a path already printed, so each file appears once.
                if (files.add(file.path)) println("  file written: ${file.path} (${file.length()} bytes)")
            }
        }
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Copy and clear happen under one lock, so a post from another thread lands in this batch
        // or the next and is never lost.
        synchronized(posted) { posted.toList().also { posted.clear() } }.forEach { (id, n) ->
            val text = describe(n)
            // put gives back the old text, so a repost with unchanged content prints nothing.
            if (notifications.put(id, text) != text) println("  notification $id: $text")
        }
        val active = nm.activeNotifications.map { it.id }
        (notifications.keys - active.toSet()).forEach { println("  notification $it cancelled") }
        // Forgetting cancelled ids lets a later post under the same id print again.
        notifications.keys.retainAll(active.toSet())
        // Drains every recorded activity start; the break leaves the loop once none is left.
        while (true) println("  activity started: " + describe(shadowOf(app).nextStartedActivity ?: break))
        val last = ShadowTextToSpeech.getLastTextToSpeechInstance()
        if (last !== tts) { tts = last; spoken = 0 }
        val said = tts?.let { shadowOf(it).spokenTextList }.orEmpty()
        said.drop(spoken).forEach { println("  spoken: $it") }
        spoken = said.size
    }

    private fun describe(n: Notification): String {
        val e = n.extras
        val actions = n.actions?.joinToString { it.title } ?: ""
        // Only a content intent that opens an activity is shown, through the intent it saved.
        val opens = n.contentIntent?.let { shadowOf(it) }?.takeIf { it.isActivityIntent }?.savedIntent
        return "\"${e.getCharSequence(Notification.EXTRA_TITLE)}\" / \"${e.getCharSequence(Notification.EXTRA_TEXT)}\"" +
            (if (actions.isEmpty()) "" else " [$actions]") + (opens?.let { " opens (" + describe(it) + ")" } ?: "")
    }

    private fun describe(intent: Intent): String {
        // Intents in extras, such as a chooser's EXTRA_INTENT, are described recursively in
        // parentheses.
        val extras = intent.extras?.keySet()?.joinToString { key ->
            val v = intent.extras!!.get(key)
            "$key=" + if (v is Intent) "(" + describe(v) + ")" else v
        }
        return listOfNotNull(intent.action, intent.component?.className, intent.data, intent.type, extras?.let { "{$it}" }).joinToString(" ")
    }

    private fun putExtra(intent: Intent, key: String, value: Any?) {
        // Ints, longs, booleans and doubles keep their type; anything else, nested maps included,
        // goes in as its text, and null as a null string.
        when (value) {
            is Int -> intent.putExtra(key, value)
            is Long -> intent.putExtra(key, value)
            is Boolean -> intent.putExtra(key, value)
            is Double -> intent.putExtra(key, value)
            else -> intent.putExtra(key, value?.toString())
        }
    }

    private fun plain(v: Any?): Any? = when (v) {
        // JSONObject.NULL becomes null, so the app never sees the JSON null marker.
        null, JSONObject.NULL -> null
        is JSONObject -> v.keys().asSequence().associateWith { plain(v.get(it)) }
        is JSONArray -> List(v.length()) { plain(v.get(it)) }
        else -> v
    }
}
