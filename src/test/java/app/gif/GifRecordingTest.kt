/*
 * Drives GIF recording end to end through the activity's Flutter method channel, then checks the
 * reply, the progress dialog, the posted notification, the GIF's frames and the text drawn on
 * them. TextCanvas collects every drawText call in one shared list, which is cleared before each
 * test. TallText gives text real height, and only speedLabels enables it. call() sends a request
 * and pumps the main looper until an answer arrives, and gifFrames() decodes the GIF that the
 * notification opens. The lower-level tests call GifComposer directly, through extension lambdas
 * and by reflection.
 */
package app.gif

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.color.getTwoRange
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodResult
import java.net.ServerSocket
import java.net.SocketException
import java.net.SocketTimeoutException
import java.time.Duration
import java.util.Collections
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLegacyCanvas
import org.robolectric.shadows.ShadowPaint
import tw.brivovel.oceanlin.newsbroadcast.MainActivity
import tw.brivovel.oceanlin.newsbroadcast.R

// Keeps the text drawn on any canvas with its colour and baseline (the legacy canvas paints nothing).
@Implements(Canvas::class)
class TextCanvas : ShadowLegacyCanvas() {
    @Implementation
    override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
        // Stored as text, paint colour and baseline y, so tests can check a label, its colour and
        // the row it sits on.
        drawn += Triple(text, paint.color, y)
    }
    /**
     * Robolectric creates the shadows, not the test, so one list serves the whole class. It is
     * synchronized because drawing can happen off the test thread.
     */
    companion object { val drawn: MutableList<Triple<String, Int, Float>> = Collections.synchronizedList(ArrayList()) }
}

// Text bounds as high as the text size (the legacy paint's are 0 px high).
@Implements(Paint::class)
class TallText : ShadowPaint() {
    /**
     * Width is the measured advance truncated to whole pixels, and height is the text size
     * truncated: a 12.5 px size gives a 12 px high box.
     */
    @Implementation
    fun getTextBounds(text: String, start: Int, end: Int, bounds: Rect) = bounds.set(0, 0, measureText(text, start, end).toInt(), textSize.toInt())
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TextCanvas::class])
class GifRecordingTest {
    private lateinit var activity: MainActivity
    /**
     * Fragment lifecycle events in order. A recording that opens and closes its dialog adds
     * "shown" and then "dismissed".
     */
    private val dialog = ArrayList<String>()
    /**
     * Tests append ".mjpg", "-nolength.mjpg" or "-empty.mjpg" to pick the stream.
     */
    private val camera = "http://localhost:18080/camera"

    @Before fun open() {
        // Started before each test and stopped in close(), so no server outlives a test.
        stations.StationServer.start()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Recursive is false, so only fragments of the activity's own manager are counted.
        activity.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentStarted(fm: FragmentManager, f: Fragment) { dialog += "shown" }
            override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) { dialog += "dismissed" }
        }, false)
        // Cleared after the activity is set up, so text drawn while it launches is not counted.
        TextCanvas.drawn.clear()
    }

    @After fun close() = stations.StationServer.stop()

    /**
     * Sends the tag and data to the native side as the Dart side would. Returns "<status> <tag>"
     * on success or "error <code>", and notImplemented leaves the answer null.
     */
    private fun call(tag: String, data: Map<String, Any>): String {
        var answer: String? = null
        MethodChannel(activity.delegate!!.engine.dartExecutor.binaryMessenger, "com.newsbroadcast/native").invokeMethod("toNative", mapOf("tag" to tag, "data" to data), object : MethodResult {
            override fun success(result: Any?) { answer = "${(result as Map<*, *>)["status"]} ${result["tag"]}" }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answer = "error $errorCode" }
            override fun notImplemented() {}
        })
        // The work runs off the main thread and posts back, so each pass advances the main
        // looper's clock by 50 ms and sleeps 20 ms to let background threads move, for at most 60
        // s.
        val end = System.currentTimeMillis() + 60000
        while (answer == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        // One last idle runs whatever the reply posted after itself, such as the dialog's
        // dismissal, before the caller checks the dialog list.
        shadowOf(Looper.getMainLooper()).idle()
        // Throws if no answer arrived within 60 s.
        return answer!!
    }

    /**
     * Null when notification 644 was never posted, which the error test relies on.
     */
    private fun gifNotification(): Notification? =
        (activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).activeNotifications.find { it.id == 644 }?.notification

    // Frame heights of the GIF that notification 644 opens. Robolectric's text bounds are 0 px high,
    // so a frame is the 120 px camera frame + a 6 px strip.
    private fun gifFrames(n: Notification): List<Int> {
        // The content intent is read back through its shadow. It must be a VIEW of image/gif whose
        // data URI the content resolver can open.
        val intent = shadowOf(n.contentIntent).savedIntent
        assertEquals("android.intent.action.VIEW image/gif", intent.action + " " + intent.type)
        // getNumImages(true) counts every frame. Each frame must be 160 px wide, and the returned
        // list holds the frame heights.
        val reader = ImageIO.getImageReadersByFormatName("gif").next()
        return activity.contentResolver.openInputStream(intent.data!!)!!.use { input ->
            reader.input = ImageIO.createImageInputStream(input)
            List(reader.getNumImages(true)) { assertEquals(160, reader.getWidth(it)); reader.getHeight(it) }
        }
    }

    /**
     * South 65 is inside 0..149 and prints as "65km/h". North 150 is above 149, so it prints 故障.
     * The result is twelve frames of 126 px each.
     */
    @Test fun gifRecord() {
        assertEquals("ok gif_record",
            call("gif_record", mapOf("title" to "Hwy 1", "url" to "$camera.mjpg", "south" to 65, "north" to 150)))
        assertEquals(listOf("shown", "dismissed"), dialog)
        val n = gifNotification()!!
        assertEquals("已經為您產生GIF的動態截圖！", n.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(List(12) { 120 + 6 }, gifFrames(n))
        // The first four texts drawn are the title, a fixed line, then the south and north labels.
        assertEquals(listOf("Hwy 1", "APP搜尋：警廣即時報", "▼南/東: 65km/h", "▲北/西: 故障"), TextCanvas.drawn.take(4).map { it.first })
    }

    /**
     * The simple recording reads a stream without Content-Length and draws only the title, once
     * per frame, so twelve frames give twelve "Cam 7" entries and nothing else.
     */
    @Test fun gifRecordSimple() {
        assertEquals("ok gif_record_simple",
            call("gif_record_simple", mapOf("url" to "$camera-nolength.mjpg", "title" to "Cam 7")))
        assertEquals(listOf("shown", "dismissed"), dialog)
        assertEquals(List(12) { 120 + 6 }, gifFrames(gifNotification()!!))
        assertEquals(List(12) { "Cam 7" }, TextCanvas.drawn.map { it.first })
    }

    // Refused connection (fails at once) and a stream with no frame: error reply, no GIF, dialog shown then dismissed.
    @Test fun noCameraAnswersError() {
        assertEquals("error gif_record", call("gif_record", mapOf("title" to "t", "url" to "http://localhost:18999/x", "south" to 1, "north" to 1)))
        assertEquals("error gif_record_simple", call("gif_record_simple", mapOf("url" to "$camera-empty.mjpg", "title" to "t")))
        // The two pairs arrive in order, so the first dialog is gone before the second call shows
        // its own.
        assertEquals(listOf("shown", "dismissed", "shown", "dismissed"), dialog)
        assertNull(gifNotification())
    }

    // A camera that sends no frame: both recordings fail, and each closes its connection.
    @Test fun failedRecordingClosesTheCamera() {
        // Port 0 picks a free port. Each loop pass runs one recording entry point as an extension
        // lambda on GifComposer, and the one-thread executor plays the camera for that pass's
        // single connection.
        ServerSocket(0).use { server ->
            for (record in listOf<suspend GifComposer.(String) -> Unit>({ loadGifFrames("t", it, 1, 1) }, { loadTitledGifFrames(it, "t") })) {
                // The camera's result is true when the client closed the connection, and false
                // when it stayed open until the 5 s read timeout.
                val closed = Executors.newSingleThreadExecutor().submit(Callable { server.accept().use { camera ->
                    camera.soTimeout = 5000
                    val request = camera.getInputStream().bufferedReader()
                    // Skips the request line and headers up to the blank line before answering.
                    while (request.readLine().isNotEmpty()) continue
                    // If the client has already closed, the write or the read can raise
                    // SocketException, which also counts as closed. Only a timeout counts as left
                    // open.
                    try {
                        // A bare 200 header, then 7 × 40100 = 280700 zero bytes. There is no
                        // boundary and no JPEG marker, and the run is several times the 40100-byte
                        // frame that MjpegInputStreamTest shows is still read.
                        camera.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n".toByteArray() + ByteArray(7 * 40100))
                        // read() returns -1 once the client closes its side.
                        request.read() < 0
                    } catch (e: SocketException) { true } catch (e: SocketTimeoutException) { false }
                } })
                // Here record is the loop's lambda applied to a new GifComposer, so each pass
                // calls loadGifFrames or loadTitledGifFrames with this camera's URL. runCatching
                // keeps the failure for inspection.
                val failure = runCatching { runBlocking { GifComposer(activity, true).record("http://localhost:${server.localPort}/") } }
                assertEquals("無法連線", failure.exceptionOrNull()?.message)
                // get() waits for the camera thread, so this passes only after the client has
                // closed its socket.
                assertTrue(closed.get())
            }
        }
    }

    // Labels: a number with km/h for 0..149, 故障 above, 封閉 below; colours grey / red < 40 / amber < 80 / green;
    // both labels on the strip's third row.
    @Config(shadows = [TallText::class])
    @Test fun speedLabels() {
        // buildGifBitmap is private, so the test finds it by reflection with its exact parameter
        // types and makes it accessible.
        val build = GifComposer::class.java.getDeclaredMethod("buildGifBitmap", MutableList::class.java,
            Bitmap::class.java, String::class.java, Int::class.java, Int::class.java).apply { isAccessible = true }
        val img = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888)
        // Two calls with (south, north) = (-1, 0) and (149, 150) probe both ends of 0..149. Each
        // call gets a fresh empty list.
        for (speeds in listOf(-1 to 0, 149 to 150)) build.invoke(GifComposer(activity, true), ArrayList<Any>(), img, "t", speeds.first, speeds.second)
        // Keeping only texts that contain ": " leaves out the title.
        val labels = TextCanvas.drawn.filter { it.first.contains(": ") }
        assertEquals(listOf("▼南/東: 封閉", "▲北/西: 0km/h", "▼南/東: 149km/h", "▲北/西: 故障"), labels.map { it.first })
        // -1 and 150 both use speed_closed, 0 uses speed_slow and 149 uses speed_fast.
        assertEquals(listOf(R.color.speed_closed, R.color.speed_slow, R.color.speed_fast, R.color.speed_closed).map(activity::getColor), labels.map { it.second })
        // With TallText, every expected baseline is 120 + 6 × 3 + 5 = 143 px, for both the south
        // and north labels.
        assertEquals(List(4) { 120 + 6 * 3 + 5f }, labels.map { it.third })
        // getTwoRange at the thresholds: 39 is slow, 40 and 79 are medium and 80 is fast, so the
        // bands are below 40, 40..79 and 80 or more.
        assertEquals(listOf(R.color.speed_slow, R.color.speed_medium, R.color.speed_medium, R.color.speed_fast),
            listOf(39, 40, 79, 80).map(::getTwoRange))
    }
}
