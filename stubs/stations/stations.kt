// Stands in for: the radio stations' HLS and progressive streams and the traffic cameras' MJPEG
// streams, served on this machine's loopback (127.0.0.1) only.
package stations

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO

/**
 * `/hls/{0..8}/playlist.m3u8`: a live media playlist whose window of [WINDOW] one-second segments
 * moves on every second since start (`segment{n}.ts`: MPEG-TS null packets);
 * `/stream/{9,13}.mp3`: an endless paced stream of silent MP3 frames;
 * `/camera.mjpg`: multipart JPEG frames, each with a Content-Length header, then the closing
 * boundary; `/camera-nolength.mjpg`: the same frames without Content-Length;
 * `/camera-empty.mjpg`: 200 with no frame. Anything else is 404.
 */
object StationServer {
    private const val SEGMENT_MS = 1000L
    private const val WINDOW = 3
    private const val CAMERA_FRAMES = 12

    @Volatile private var server: HttpServer? = null
    private var executor: ExecutorService? = null
    private var startedAt = 0L

    /** 4 MPEG-TS null packets (PID 0x1FFF). */
    private val segment = ByteArray(4 * 188) { i -> if (i % 188 == 0) 0x47 else if (i % 188 == 1) 0x1F else if (i % 188 == 3) 0x10 else -1 }

    /** A silent MPEG-1 Layer III frame (128 kbit/s, 44.1 kHz: 417 bytes, about 26 ms). */
    private val mp3Frame = ByteArray(417).also {
        it[0] = 0xFF.toByte(); it[1] = 0xFB.toByte(); it[2] = 0x90.toByte(); it[3] = 0x64
    }

    private val frames: List<ByteArray> by lazy { (0 until CAMERA_FRAMES).map(::jpeg) }

    @Synchronized
    fun start(port: Int = 18080) {
        if (server != null) return
        val http = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        val pool = Executors.newCachedThreadPool { r -> Thread(r, "station-server").apply { isDaemon = true } }
        http.executor = pool
        http.createContext("/hls/", ::hls)
        http.createContext("/stream/", ::stream)
        http.createContext("/camera.mjpg") { camera(it, true) }
        http.createContext("/camera-nolength.mjpg") { camera(it, false) }
        http.createContext("/camera-empty.mjpg") {
            it.responseHeaders.set("Content-Type", "multipart/x-mixed-replace; boundary=frame")
            it.sendResponseHeaders(200, -1)
            it.close()
        }
        startedAt = System.currentTimeMillis()
        http.start()
        server = http
        executor = pool
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    private fun hls(exchange: HttpExchange) {
        val match = Regex("/hls/([0-8])/(playlist\\.m3u8|segment(\\d+)\\.ts)").matchEntire(exchange.requestURI.path)
            ?: return send(exchange, 404, "text/plain", "Not found".toByteArray())
        val live = (System.currentTimeMillis() - startedAt) / SEGMENT_MS
        if (match.groupValues[2] == "playlist.m3u8") {
            val first = maxOf(0L, live - WINDOW + 1)
            val playlist = buildString {
                append("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:${SEGMENT_MS / 1000}\n")
                append("#EXT-X-MEDIA-SEQUENCE:$first\n")
                for (n in first..live) append("#EXTINF:${SEGMENT_MS / 1000}.0,\nsegment$n.ts\n")
            }
            send(exchange, 200, "application/vnd.apple.mpegurl", playlist.toByteArray())
        } else if (match.groupValues[3].toLong() <= live) {
            send(exchange, 200, "video/mp2t", segment)
        } else {
            send(exchange, 404, "text/plain", "Not found".toByteArray())
        }
    }

    private fun stream(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        if (path != "/stream/9.mp3" && path != "/stream/13.mp3") {
            return send(exchange, 404, "text/plain", "Not found".toByteArray())
        }
        val current = server
        exchange.responseHeaders.set("Content-Type", "audio/mpeg")
        exchange.sendResponseHeaders(200, 0)
        try {
            exchange.responseBody.use { out ->
                // Ten frames (about 261 ms of sound) at a time, at the pace they would play.
                while (server === current) {
                    repeat(10) { out.write(mp3Frame) }
                    out.flush()
                    Thread.sleep(261)
                }
            }
        } catch (e: IOException) {
            // The listener went away.
        } catch (e: InterruptedException) {
            // The server stopped.
        }
    }

    private fun camera(exchange: HttpExchange, withLength: Boolean) {
        exchange.responseHeaders.set("Content-Type", "multipart/x-mixed-replace; boundary=frame")
        exchange.sendResponseHeaders(200, 0)
        try {
            exchange.responseBody.use { out ->
                for (jpeg in frames) {
                    val length = if (withLength) "Content-Length: ${jpeg.size}\r\n" else ""
                    out.write("--frame\r\nContent-Type: image/jpeg\r\n$length\r\n".toByteArray(Charsets.US_ASCII))
                    out.write(jpeg)
                    out.write("\r\n".toByteArray(Charsets.US_ASCII))
                    out.flush()
                    Thread.sleep(50)
                }
                out.write("--frame--\r\n".toByteArray(Charsets.US_ASCII))
            }
        } catch (e: IOException) {
            // The viewer went away.
        } catch (e: InterruptedException) {
            // The server stopped.
        }
    }

    private fun send(exchange: HttpExchange, status: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    /** A 160x120 road scene whose car has moved [index] steps. */
    private fun jpeg(index: Int): ByteArray {
        val image = BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = Color(120, 160, 200)
        g.fillRect(0, 0, 160, 50)
        g.color = Color(70, 70, 70)
        g.fillRect(0, 50, 160, 70)
        g.color = Color.WHITE
        for (x in 0 until 160 step 20) g.fillRect(x, 84, 10, 2)
        g.color = Color(200, 30, 30)
        g.fillRect(index * 12, 70, 24, 12)
        g.dispose()
        val out = ByteArrayOutputStream()
        ImageIO.write(image, "jpg", out)
        return out.toByteArray()
    }
}
