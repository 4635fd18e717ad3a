package tw.brivovel.oceanlin.newsbroadcast

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Environment
import android.os.Looper
import android.os.PowerManager
import android.speech.tts.TextToSpeech
import fe.MethodResult
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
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
class StartApp {
    private val app: Application = org.robolectric.RuntimeEnvironment.getApplication()
    private val services = LinkedHashMap<String, ServiceController<out Service>>()
    private var startId = 0
    private val notifications = HashMap<Int, String>()
    private val fragments = HashSet<String>()
    private val files = HashMap<String, Long>()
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
        val channel = fe.q_2(activity.S!!.engine.c.e, "com.newsbroadcast/native")
        val steps = JSONArray(File(System.getProperty("calls") ?: "start/calls-sample.json").readText())
        for (i in 0 until steps.length()) {
            val step = steps.getJSONObject(i)
            println("> $step")
            when {
                step.has("call") -> call(channel, step)
                step.has("broadcast") -> {
                    val intent = Intent(step.getString("broadcast"))
                    (plain(step.optJSONObject("extras")) as Map<*, *>?)?.forEach { (k, v) -> putExtra(intent, k as String, v) }
                    app.sendBroadcast(intent)
                }
                step.has("focus") -> {
                    val request = shadowOf(app.getSystemService(Context.AUDIO_SERVICE) as AudioManager).lastAudioFocusRequest
                    val listener = request?.listener ?: request?.audioFocusRequest?.onAudioFocusChangeListener
                    if (listener == null) println("  no audio focus listener") else listener.onAudioFocusChange(step.getInt("focus"))
                }
                step.has("wait") -> waitFor(step.getLong("wait")) { false }
                step.has("ignoreBattery") -> shadowOf(app.getSystemService(Context.POWER_SERVICE) as PowerManager)
                    .setIgnoringBatteryOptimizations(app.packageName, step.getBoolean("ignoreBattery"))
            }
            pump()
            report()
        }
        stations.StationServer.stop()
    }

    private fun call(channel: fe.q_2, step: JSONObject) {
        val answer = AtomicReference<String>()
        val args = mapOf("tag" to step.optString("tag"), "data" to plain(step.optJSONObject("data")))
        channel.invokeMethod(step.getString("call"), args, object : MethodResult {
            override fun success(result: Any?) = answer.set("reply: $result")
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                answer.set("error reply: $errorCode $errorMessage")
            override fun notImplemented() = answer.set("reply: notImplemented")
        })
        waitFor(step.optLong("timeout", 30000)) { answer.get() != null }
        println("  " + (answer.get() ?: "no reply yet"))
    }

    /** Lets the main looper and the background threads run for up to [ms], or until [done]. */
    private fun waitFor(ms: Long, done: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!done() && System.currentTimeMillis() < end) {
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
            val stopped = shadowOf(app).nextStoppedService
            services.entries.removeIf { (name, controller) ->
                val end = shadowOf(controller.get()).isStoppedBySelf || stopped?.component?.className == name
                if (end) { controller.destroy(); println("  service stopped: $name") }
                end
            }
            val intent = shadowOf(app).nextStartedService ?: if (stopped == null) return else continue
            val name = intent.component!!.className
            val controller = services.getOrPut(name) {
                Robolectric.buildService(Class.forName(name).asSubclass(Service::class.java), intent).create()
            }
            println("  service started: $name")
            controller.withIntent(intent).startCommand(0, ++startId)
        }
    }

    /** Prints what is new on the phone: notifications, activities, speech, dialogs and GIF files. */
    private fun report() {
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val now = nm.activeNotifications.associate { it.id to describe(it.notification) }
        now.forEach { (id, text) -> if (notifications[id] != text) println("  notification $id: $text") }
        (notifications.keys - now.keys).forEach { println("  notification $it cancelled") }
        notifications.clear(); notifications.putAll(now)
        while (true) println("  activity started: " + describe(shadowOf(app).nextStartedActivity ?: break))
        val last = ShadowTextToSpeech.getLastTextToSpeechInstance()
        if (last !== tts) { tts = last; spoken = 0 }
        val said = tts?.let { shadowOf(it).spokenTextList }.orEmpty()
        said.drop(spoken).forEach { println("  spoken: $it") }
        spoken = said.size
        val shown = activity.supportFragmentManager.fragments.filter { it.isAdded }.map { it.tag ?: it.javaClass.simpleName }
        shown.minus(fragments).forEach { println("  shown: $it") }
        fragments.minus(shown.toSet()).forEach { println("  dismissed: $it") }
        fragments.clear(); fragments.addAll(shown)
        val pictures = Environment.DIRECTORY_PICTURES
        listOfNotNull(app.dataDir, app.externalCacheDir, app.getExternalFilesDir(null), app.getExternalFilesDir(pictures),
            Environment.getExternalStorageDirectory(), Environment.getExternalStoragePublicDirectory(pictures))
            .flatMap { it.walk().toList() }
            .filter { it.isFile && it.name.endsWith(".gif", true) }
            .forEach { if (files.put(it.path, it.length()) != it.length()) println("  file written: ${it.path} (${it.length()} bytes)") }
    }

    private fun describe(n: Notification): String {
        val e = n.extras
        val actions = n.actions?.joinToString { it.title } ?: ""
        return "\"${e.getCharSequence(Notification.EXTRA_TITLE)}\" / \"${e.getCharSequence(Notification.EXTRA_TEXT)}\"" +
            if (actions.isEmpty()) "" else " [$actions]"
    }

    private fun describe(intent: Intent): String {
        val extras = intent.extras?.keySet()?.joinToString { key ->
            val v = intent.extras!!.get(key)
            "$key=" + if (v is Intent) "(" + describe(v) + ")" else v
        }
        return listOfNotNull(intent.action, intent.data, intent.type, extras?.let { "{$it}" }).joinToString(" ")
    }

    private fun putExtra(intent: Intent, key: String, value: Any?) {
        when (value) {
            is Int -> intent.putExtra(key, value)
            is Long -> intent.putExtra(key, value)
            is Boolean -> intent.putExtra(key, value)
            is Double -> intent.putExtra(key, value)
            else -> intent.putExtra(key, value?.toString())
        }
    }

    private fun plain(v: Any?): Any? = when (v) {
        null, JSONObject.NULL -> null
        is JSONObject -> v.keys().asSequence().associateWith { plain(v.get(it)) }
        is JSONArray -> List(v.length()) { plain(v.get(it)) }
        else -> v
    }
}
