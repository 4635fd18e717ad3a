/*
 * Checks the companion helpers of MiscUtils, reached through the alias M. Each test feeds edge
 * inputs and asserts exact results. The areas covered are JSON and Bundle conversion,
 * overflow-aware and rounded long arithmetic, range helpers, broadcasts and foreground start,
 * logging and error lists, parcels, bridges between coroutines and futures, serializer wrapping,
 * the Flutter SSL-certificate handler, credential conversion and work enqueueing.
 */
package app.util

import android.app.Notification
import android.graphics.Point
import android.net.http.SslCertificate
import android.os.Bundle
import android.os.Parcel
import android.util.JsonReader
import android.util.JsonWriter
import app.util.MiscUtils.Companion as M
import app.util.MiscUtils.Companion.intercepted
import com.google.android.gms.common.api.Status
import com.google.android.gms.internal.ads.zzfak
import com.google.android.gms.internal.firebase_auth_api.zzajb
import java.io.*
import java.math.RoundingMode.*
import java.nio.ByteBuffer
import java.util.Date
import java.util.concurrent.ExecutionException
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.*
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import tw.brivovel.oceanlin.newsbroadcast.service.RadioService

@RunWith(RobolectricTestRunner::class)
class MiscUtilsTest {
    @Test fun jsonToBundleByType() {
        // Types follow the JSON: small integers stay Int, 9000000000 exceeds Int and becomes Long,
        // and objects become nested Bundles.
        val b = M.jsonToBundle(JSONObject("""{"t":true,"i":3,"l":9000000000,"o":{"k":"v"},"e":[],"z":[null],
            "u":null,"n":[null,1,"a"],"c":[null,"a"],"b":[true,1],"a":[{"k":1},null]}"""))!!
        assertEquals(listOf(true, 3, 9000000000L, "v"), listOf("t", "i", "l").map(b::get) + b.getBundle("o")!!.getString("k"))
        // Empty arrays, arrays holding only null, and null values leave no key at all.
        assertFalse(b.containsKey("e") || b.containsKey("z") || b.containsKey("u"))
        // With 1 as the first non-null entry, the array becomes doubles, and null and "a" both
        // turn into NaN.
        assertEquals("[NaN, 1.0, NaN]", b.getDoubleArray("n")!!.contentToString())
        assertArrayEquals(arrayOf(null, "a"), b.getStringArray("c"))
        // In a boolean array, the non-boolean 1 reads as false.
        assertArrayEquals(booleanArrayOf(true, false), b.getBooleanArray("b"))
        val a = b.getParcelableArray("a")!!
        // Objects inside arrays become Bundles in a parcelable array, and null stays null.
        assertEquals(1, (a[0] as Bundle).getInt("k")); assertNull(a[1])
    }

    @Test fun jsonWrittenAndReadBack() {
        val text = """{"a":[1,"x",true,{"b":[]}],"o":{"n":2}}"""
        // Written through toJsonString and parsed back with readJsonObject, the text comes back
        // unchanged, but the number 2 returns as the double 2.0.
        val back = M.readJsonObject(JsonReader(StringReader(M.toJsonString(zzfak(JSONObject(text)))!!)))
        assertEquals(text, back.toString()); assertEquals(2.0, back.getJSONObject("o").get("n"))
        // An explicit JSON null value makes toJsonString return null.
        assertNull(M.toJsonString(zzfak(JSONObject().put("n", JSONObject.NULL))))
        // readJsonArray rejects a null element with IllegalStateException.
        assertThrows(IllegalStateException::class.java) { M.readJsonArray(JsonReader(StringReader("[null]"))) }
        val out = StringWriter()
        // Non-string map keys are dropped, and a value of unsupported type is written as null,
        // just like null itself.
        JsonWriter(out).use { M.writeJsonValue(it, mapOf("k" to listOf(1, null, Any()), 2 to "dropped")) }
        assertEquals("""{"k":[1,null,null]}""", out.toString())
    }

    @Test fun jsonLookupHelpers() {
        val root = JSONObject("""{"a":{"b":{"c":1}},"s":5}""")
        // The path is walked down to the object that holds the last key, so ["a","b","c"] returns
        // the "b" object. A missing first key gives null.
        assertEquals(listOf(1, null), listOf("a", "x").map { M.getNestedJsonObject(root, arrayOf(it, "b", "c"))?.getInt("c") })
        val list = M.readStringList(JsonReader(StringReader("[\"p\"]")))
        // jsonArrayToStringList appends to the list it is given and returns that same list.
        assertSame(list, M.jsonArrayToStringList(JSONArray("[\"q\"]"), list)); assertEquals(listOf("p", "q"), list)
        // The returned object is the one stored under "s" after the call.
        assertSame(M.getOrCreateJsonObject(root, "s"), root.get("s"))
    }

    @Test fun saturatingAndChecked() {
        // 3 × 5 = 15. (MAX/2) × 2 = MAX − 1 still fits, while (MAX/2) × 3 overflows and gives MAX.
        // 2^40 × −2^40 saturates to MIN. −1 × MIN, whose true value is MAX + 1, gives MAX, and 0 ×
        // MIN is 0.
        assertEquals(listOf(15L, Long.MAX_VALUE - 1, Long.MAX_VALUE, Long.MIN_VALUE, Long.MAX_VALUE, 0L),
            listOf(3L to 5L, Long.MAX_VALUE / 2 to 2L, Long.MAX_VALUE / 2 to 3L, (1L shl 40) to -(1L shl 40), -1L to Long.MIN_VALUE, 0L to Long.MIN_VALUE)
                .map { M.saturatingMultiply(it.first, it.second) })
        assertEquals(-2L, M.checkedAdd(-5, 3))
        // Overflow in either direction throws ArithmeticException instead of wrapping.
        assertThrows(ArithmeticException::class.java) { M.checkedAdd(Long.MAX_VALUE, 1) }
        assertThrows(ArithmeticException::class.java) { M.checkedAdd(Long.MIN_VALUE, -1) }
    }

    @Test fun divideRoundedModes() {
        val modes = listOf(DOWN, UP, CEILING, FLOOR, HALF_UP, HALF_DOWN, HALF_EVEN)
        // Each row is the numerator, the divisor, then the expected quotients for DOWN, UP,
        // CEILING, FLOOR, HALF_UP, HALF_DOWN and HALF_EVEN. For example, 7/2 = 3.5 is a tie, so
        // HALF_DOWN gives 3 and HALF_EVEN 4. −8/3 ≈ −2.67 is no tie, so every HALF mode gives −3.
        for (row in listOf("7 2 3 4 4 3 4 3 4", "-7 2 -3 -4 -3 -4 -4 -3 -4", "5 2 2 3 3 2 3 2 2",
                "-8 3 -2 -3 -2 -3 -3 -3 -3", "7 -3 -2 -3 -2 -3 -2 -2 -2")) {
            val n = row.split(" ").map { it.toLong() }
            modes.forEachIndexed { i, m -> assertEquals("$row $m", n[i + 2], M.divideRounded(n[0], n[1], m)) }
        }
        // UNNECESSARY returns exact quotients and throws when a remainder would need rounding.
        assertEquals(2L, M.divideRounded(6, 3, UNNECESSARY))
        assertThrows(ArithmeticException::class.java) { M.divideRounded(7, 2, UNNECESSARY) }
    }

    @Test fun gcdCodesAndRanges() {
        // A zero operand yields the other value.
        assertEquals(listOf(6L, 5L, 7L, 16L), listOf(12L to 18L, 0L to 5L, 7L to 0L, 48L to 64L).map { M.gcd(it.first, it.second) })
        // A negative input throws IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { M.gcd(-4, 2) }
        assertEquals(listOf(1, 6, 1), listOf(0, 5, 9).map { M.indexToCode(it) })
        // booleanToByte and byteToBoolean round-trip true, false and null, and the byte 5 reads as
        // null.
        assertEquals(listOf(true, false, null, null), listOf(true, false, null).map { M.byteToBoolean(M.booleanToByte(it)) } + M.byteToBoolean(5))
        // UTF-8 continuation bytes are 0x80..0xBF, and the probes sit just inside and just outside
        // that range.
        assertEquals(listOf(true, false, false, true), listOf(0x7F, 0x80, 0xBF, 0xC0).map { M.isNotContinuationByte(it.toByte()) })
        // Int's member rangeUntil hides the extension
        val until = MiscUtils::class.java.getMethod("rangeUntil", Int::class.java, Int::class.java)
        val step = MiscUtils::class.java.getMethod("step", IntRange::class.java, Int::class.java)
        // An upper bound of Int.MIN_VALUE gives an empty range.
        assertTrue((until.invoke(null, 0, Int.MIN_VALUE) as IntRange).isEmpty())
        // 1 until 9 stepped by 3 gives 1, 4 and 7.
        assertEquals(listOf(1, 4, 7), (step.invoke(null, until.invoke(null, 1, 9), 3) as IntProgression).toList())
        // Reflection wraps whatever the method throws, so the IllegalArgumentException for step 0
        // is found as the cause.
        assertTrue(assertThrows(Exception::class.java) { step.invoke(null, 1..2, 0) }.cause is IllegalArgumentException)
    }

    @Test fun broadcastsAndForegroundStart() {
        val app = RuntimeEnvironment.getApplication()
        M.sendPauseBroadcast(app); M.sendPlayBroadcast(app); M.sendStopBroadcast(app)
        // The three broadcasts go out in call order with these actions.
        assertEquals(listOf("PAUSE", "PLAY", "STOP").map { "tw.brivovel.oceanlin.newsbroadcast.radio.$it" },
            shadowOf(app).broadcastIntents.map { it.action })
        val service = Robolectric.buildService(RadioService::class.java).get()
        val notification = Notification()
        M.startForegroundCompat(service, notification)
        // startForegroundCompat puts the service in the foreground under id 273 with the given
        // notification.
        assertEquals(273 to notification, shadowOf(service).run { lastForegroundNotificationId to lastForegroundNotification })
    }

    @Test fun logErrorListsAndProxies() {
        M.logFormatted("ﬁ\r\n%0ax")
        // logFormatted writes more than one entry under #APPLOG#, and the second one is compared.
        assertEquals("| \uD83D\uDC1B fix", ShadowLog.getLogsForTag("#APPLOG#")[1].msg)
        val e = IllegalStateException("boom", RuntimeException("c"))
        val list = M.toErrorList(e)
        // The list holds the exception's toString, its simple class name, and a string naming the
        // cause followed by the stack trace.
        assertEquals(listOf("java.lang.IllegalStateException: boom", "IllegalStateException", true),
            list.take(2) + (list[2] as String).startsWith("Cause: java.lang.RuntimeException: c, Stacktrace: "))
        // toErrorDetails gives an equal list.
        assertEquals(list, M.toErrorDetails(e))
        // With a null handler, no proxy is made.
        assertNull(M.createProxy(Runnable::class.java, null))
        // called records the name of the Method the proxy hands to the handler, so run() must
        // arrive as "run".
        var called = ""
        (M.createProxy(Runnable::class.java) { _, m, _ -> called = m.name; null } as Runnable).run()
        assertEquals("run", called)
    }

    @Test fun parcelHelpers() {
        val p = Parcel.obtain()
        // A leading int 1 marks a present parcelable and 0 marks an absent one, so the first read
        // returns the Point and the second returns null.
        p.writeInt(1); Point(3, 4).writeToParcel(p, 0); p.writeInt(0); p.setDataPosition(0)
        assertEquals(Point(3, 4), M.readNullableParcelable(p, Point.CREATOR))
        assertNull(M.readNullableParcelable(p, Point.CREATOR))
        val s = Parcel.obtain()
        Status(7, "msg").writeToParcel(s, 0)
        // deserializeParcelable rebuilds a parcelable from marshalled bytes with the given
        // CREATOR.
        assertEquals(Status(7, "msg"), M.deserializeParcelable(s.marshall(), Status.CREATOR))
    }

    @Test fun coroutineBridges() {
        var got: Any? = null
        val completion = Continuation<Any?>(EmptyCoroutineContext) { got = it.getOrThrow() }
        // When the block returns a value, that value is returned directly and completion is not
        // called.
        assertEquals("r!", M.startUninterceptedOrReturn({ r, _ -> "$r!" }, "r", completion))
        // When the block returns COROUTINE_SUSPENDED, that marker is returned, and the
        // continuation the block saved later resumes completion with 5.
        var saved: Continuation<Any?>? = null
        @Suppress("UNCHECKED_CAST")
        assertSame(COROUTINE_SUSPENDED, M.startUninterceptedOrReturn({ _, k -> saved = k as Continuation<Any?>; COROUTINE_SUSPENDED }, null, completion))
        saved!!.resume(5); assertEquals(5, got)
        // The receiver is passed to the block, so the block sees completion itself and true
        // reaches completion.
        M.createCoroutineUnintercepted(completion, completion) { r, _ -> r === completion }.resume(Unit)
        assertEquals(true, got)
        // Dispatchers.Unconfined in the completion's context makes intercepted() go through that
        // dispatcher, which runs the body at once on resume.
        val started = M.createCoroutineUnintercepted(completion, Continuation(Dispatchers.Unconfined) { got = it.getOrThrow() }) { _, _ -> "dispatched" }
        started.intercepted().resume(Unit)
        // A continuation whose context has no interceptor is its own intercepted form.
        assertEquals("dispatched", got); assertSame(completion, completion.intercepted())
    }

    @Test fun deferredAsListenableFuture() {
        val (ok, failed, cancelled) = List(3) { CompletableDeferred<Any?>() }
        // The futures are made before any deferred completes, so each must follow its deferred's
        // later outcome.
        val futures = listOf(ok, failed, cancelled).map { M.asListenableFuture(it) }
        ok.complete("v"); failed.completeExceptionally(IOException()); cancelled.cancel()
        assertEquals("v", futures[0].get())
        // A failure surfaces from get() as ExecutionException with the original cause.
        assertTrue(assertThrows(ExecutionException::class.java) { futures[1].get() }.cause is IOException)
        assertTrue(futures[2].isCancelled)
    }

    @Test fun dataStoreAndSerializer() {
        val store = M.createDataStoreDelegate("prefs")
        // The store's scope runs on Dispatchers.IO.
        assertSame(Dispatchers.IO, store.scope.coroutineContext[ContinuationInterceptor])
        // The two descriptor stubs differ only in whether c() returns true.
        val (nullable, plain) = listOf(true, false).map { object : jg.a_2 { override fun d() = object : jg.a_2.Descriptor { override fun c() = it } } }
        // When c() is true, the serializer comes back unchanged. Otherwise the result casts to
        // ng.j with the original under a.
        assertSame(nullable, M.nullableSerializer(nullable))
        assertSame(plain, (M.nullableSerializer(plain) as ng.j).a)
    }

    @Test fun sslCertificateHandlers() {
        val messenger = io.flutter.plugin.common.LocalMessenger()
        var held: Any? = null
        val codec = object : io.flutter.plugin.common.MessageCodec {
            // The codec passes objects by reference: encode stores the message, and decode returns
            // it for any non-null buffer.
            override fun encodeMessage(message: Any?) = ByteBuffer.allocate(0).also { held = message }
            override fun decodeMessage(message: ByteBuffer?) = message?.let { held }
        }
        val replies = ArrayList<Any?>()
        val ask = { io.flutter.plugin.common.BasicMessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.SslCertificate.getValidNotAfterMsSinceEpoch", codec,
            null, 6).send(listOf(SslCertificate("to", "by", Date(1000), Date(2000)))) { replies.add(it) } }
        // With an api set up, the channel answers with the certificate's notAfter, Date(2000), as
        // 2000 ms.
        M.setUpSslCertificateHandlers(messenger, ye.m0_2(object : a8.m_2 { override fun b() = codec }))
        ask()
        // Setting up with null removes the handler, so the next send gets a null reply.
        M.setUpSslCertificateHandlers(messenger, null)
        ask()
        assertEquals(listOf(listOf(2000L), null), replies)
    }

    @Test fun credentialsToProviderData() {
        // Each of the five credential kinds maps to its provider id.
        assertEquals(listOf("google.com", "facebook.com", "twitter.com", "github.com", "playgames.google.com"),
            listOf(bb.s_2("i", "a"), bb.g_2("a"), bb.e0_2("a", "s"), bb.r_2("a"), bb.b0_2("c")).map { M.toAuthCredentialData(it, "t")!!.providerId })
        val ready = zzajb(null, null, "p", null, null, null, null, null, null)
        // A j0_2 that already carries a zzajb returns that same object.
        assertSame(ready, M.toAuthCredentialData(bb.j0_2("p", null, null, ready, null, null, null), null))
        // Otherwise the fields are rearranged into a new zzajb, and the second argument "t" fills
        // its seventh slot.
        assertEquals(zzajb("id", "at", "oidc", null, "sec", null, "t", "pend", "nonce"),
            M.toAuthCredentialData(bb.j0_2("oidc", "id", "at", null, "pend", "sec", "nonce"), "t"))
        // An unsupported credential subclass throws IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { M.toAuthCredentialData(object : bb.e_2() {}, "t") }
    }

    @Test fun enqueueAddsWorkOnce() {
        // The executor runs each task inline, so enqueue takes effect before the next line runs.
        val manager = f5.k_2({ it.run() })
        val request = e5.o_2()
        manager.enqueue(request); manager.enqueue(request)
        // The same request enqueued twice appears only once.
        assertEquals(listOf(request), manager.getValue())
    }
}
