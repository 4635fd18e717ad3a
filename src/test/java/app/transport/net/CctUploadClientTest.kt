/*
 * Exercises CctUploadClient built around different first arguments, each with an integer second
 * argument, and calls the method that matches each pairing. Covered are HTTP uploads to a local
 * HttpServer, reflective construction, seek-time conversion, caption reading, channel replies,
 * purchase-history delivery and callbacks. JUnit makes a new instance per test, so each test gets
 * its own server on a free port, stopped in stop(), and its own got list of callback values.
 */
package app.transport.net

import b2.UploadResponse as Res
import com.android.billingclient.api.PurchaseHistoryRecord as Record
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URL
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ve.*
import yb.ObjectEncoder

@RunWith(RobolectricTestRunner::class)
class CctUploadClientTest {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply { start() }
    private val base = "http://127.0.0.1:${server.address.port}"
    private val got = mutableListOf<Any?>()
    private val billing = CctUploadClient(le.PurchaseApi { got.add(it) }, 0)
    private val args = h6.MethodCallArgs(3, "")

    @After fun stop() = server.stop(0)

    /**
     * A response length of 0 makes HttpServer send the body chunked. before runs first, so it can
     * read the request or add headers.
     */
    private fun route(path: String, status: Int, body: String = "{}", before: (HttpExchange) -> Unit = {}) =
        server.createContext(path) { before(it); it.sendResponseHeaders(status, 0); it.responseBody.write(body.toByteArray()); it.close() }

    /**
     * Each call builds a fresh client whose encoder options map UploadBody to the given encoder.
     * The default encoder writes the body's list under "requests". The request carries the body
     * ["a", 1] and the key "key".
     */
    private fun send(url: String, encoder: ObjectEncoder = ObjectEncoder { v, w -> w.add("requests", (v as w6.UploadBody).requests) }) =
        CctUploadClient(v6.TransportConfig(5000, v6.EncoderHolder(yb.EncoderOptions(mapOf(w6.UploadBody::class.java to encoder),
            emptyMap(), ObjectEncoder { _, _ -> }, true))), 0).send(m9.UploadRequest(URL(url), w6.UploadBody(listOf("a", 1)), "key"))

    @Test fun uploadPostsGzipJson() {
        var seen = listOf<String?>()
        route("/up", 200, """{"nextRequestWaitMillis":42}""") { ex -> seen = listOf(ex.requestMethod) +
            listOf("Content-Encoding", "Content-Type", "Accept-Encoding", "X-Goog-Api-Key").map { ex.requestHeaders.getFirst(it) } +
            GZIPInputStream(ex.requestBody).reader().readText() }
        // The reply's nextRequestWaitMillis of 42 becomes the result's third field.
        assertEquals(Res(200, null, 42L), send("$base/up"))
        // The client sends a POST of gzipped JSON, accepts gzip and passes the key in
        // X-Goog-Api-Key.
        assertEquals(listOf("POST", "gzip", "application/json", "gzip", "key", """{"requests":["a",1]}"""), seen)
    }

    @Test fun statusHandling() {
        server.createContext("/gz") { it.responseHeaders.add("Content-Encoding", "gzip"); it.sendResponseHeaders(200, 0)
            GZIPOutputStream(it.responseBody).use { g -> g.write("""{"nextRequestWaitMillis":"7"}""".toByteArray()) } }
        // The Location header becomes the redirect URL in the result.
        route("/moved", 302) { it.responseHeaders.add("Location", "http://127.0.0.1/new") }
        route("/busy", 503)
        // Opening and then closing a socket on port 0 leaves a port with nothing listening.
        val closed = java.net.ServerSocket(0).run { close(); localPort }
        // In order: a gzipped reply whose wait is the string "7" still yields 7; a 302 carries its
        // Location; a 503 has wait 0; a refused connection maps to 500; an encoder failure maps to
        // 400 even on the /busy route.
        assertEquals(listOf(Res(200, null, 7L), Res(302, URL("http://127.0.0.1/new"), 0L), Res(503, null, 0L), Res(500, null, 0L), Res(400, null, 0L)),
            listOf(send("$base/gz"), send("$base/moved"), send("$base/busy"), send("http://127.0.0.1:$closed/"),
                send("$base/busy") { _, _ -> throw wb.EncodingException("no") }))
    }

    class Made { val mark = "set" }
    class Boom { init { error("boom") } }

    @Test fun construct() {
        // Given the Constructor with 11, the object is built normally and mark is "set". Given the
        // Class with 10, the object comes back with mark null, so its field initializer never ran.
        assertEquals(listOf("set", null), listOf(Made::class.java.getConstructor(), Made::class.java).mapIndexed { i, t ->
            (CctUploadClient(t, 11 - i).construct() as Made).mark })
        // The error from Boom's initializer is reachable as the cause of the exception that
        // construct throws.
        assertEquals("boom", runCatching { CctUploadClient(Boom::class.java.getConstructor(), 11).construct() }.exceptionOrNull()!!.cause!!.message)
    }

    @Test fun seekAndCaptions() {
        val seek = CctUploadClient(n2.SeekParams(48000, 50000L), 0)
        // Values are scaled by 48000 / 1,000,000 and clamped to 0..49999. So 100000 gives 4800,
        // 2000000 would give 96000 and is capped at 49999, and -5 becomes 0.
        assertEquals(listOf(49999L, 0L, 4800L), listOf(2000000L, -5L, 100000L).map { seek.toTargetTime(it) })
        val track = u3.TrackSource(listOf { _, b -> got.add(b.toList()) })
        // Kind 3 walks SEI messages (none here), other kinds read the cc_data itself.
        listOf(3, 0).forEach { CctUploadClient(track, it).consume(5L, r1.SeekPoint(byteArrayOf(0x41, -1, 1, 2, 3))) }
        // Only kind 0 delivered bytes: the last three of the input.
        assertEquals(listOf(listOf<Byte>(1, 2, 3)), got)
    }

    @Test fun replyErrors() {
        val client = CctUploadClient(ye.MessageBuilder { got.add((it.exceptionOrNull() as ye.ChannelMessage).code) }, 28)
        // A one-element list counts as success and records nothing. A three-element list fails
        // with its first element as the code, and null fails with "channel-error".
        listOf(listOf("ok"), listOf("E1", "bad", null), null).forEach { client.reply(it) }
        assertEquals(listOf("E1", "channel-error"), got)
    }

    @Test fun purchaseHistoryDelivery() {
        // In the first record, "token" wins over purchaseToken and productIds over productId. The
        // second falls back to purchaseToken, [productId] and quantity 1.
        billing.sendPurchaseHistory(args, listOf(Record("""{"token":"t","purchaseToken":"p","productIds":["a","b"],"productId":"c",
            "quantity":2}""", "s"), Record("""{"purchaseToken":"p","productId":"c"}""", "s")))
        billing.sendPurchaseHistory(args, null)
        // A record built with a null second argument makes delivery throw.
        assertTrue(runCatching { billing.sendPurchaseHistory(args, listOf(Record("{}", null))) }.isFailure)
        assertEquals(listOf(listOf(Triple("t", listOf("a", "b"), 2L), Triple("p", listOf("c"), 1L)), listOf()),
            got.map { (it as PurchaseHistoryRequest).purchases.map { p -> Triple(p.purchaseToken, p.products, p.quantity) } })
        got.clear()
        // The three results carry the args' 3 and empty string: response code 3, an empty token
        // and empty details.
        billing.sendResult(args); billing.sendTokenResult(args); billing.sendDisconnectResult(args)
        assertEquals(listOf(3L, "", ""), listOf((got[0] as ResultHeader).responseCode, (got[1] as TokenRequest).token,
            (got[2] as DisconnectRequest).details))
    }

    @Test fun invokeAndOnSuccess() {
        val view = w1.DrawingView()
        // Two FrameCounters add up on one view: counts 2 + 3 = 5 and times 10 + 5 = 15.
        listOf(v1.FrameCounter(2, 10L), v1.FrameCounter(3, 5L)).forEach { CctUploadClient(it, 23).invoke(view) }
        CctUploadClient(f2.MediaSource("info"), 24).invoke(view)
        CctUploadClient(CallbackTarget { got.add(it) }, 0).onSuccess("done")
        assertEquals(listOf(5, 15L, "info", "done"), listOf(view.totalCount, view.totalElapsed, view.mediaInfo) + got)
    }
}
