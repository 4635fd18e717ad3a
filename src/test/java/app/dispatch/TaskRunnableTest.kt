package app.dispatch

import android.net.Uri
import android.os.Looper
import com.google.android.gms.tasks.TaskCompletionSource as Tcs
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.e0_2
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService.Companion.D
import java.util.concurrent.CountDownLatch
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TaskRunnableTest {
    private val seen = mutableListOf<Any?>()

    private fun run(kind: Int, target: Any?, argument: Any?) = TaskRunnable(kind, target, argument).run()

    @Test fun futureKinds() {
        val f1 = e0_2().also { TaskRunnable(it, 0, Futures.immediateFuture("a")).run() }
        val f2 = e0_2().also { run(2, it, handles.DispatchHandle { "b" }) }
        val f9 = executors.ResolvableFuture().also { run(9, java.util.concurrent.Callable { "c" }, holders.ValueHolder(it)) }
        val (t15, bad) = listOf("d", null).map { v -> Tcs<Any?>().also { run(15, messaging.ResultTask { v ?: error("x") }, it) }.task }
        apps.AppInstance.initialize("n")
        val (t21, gone) = List(2) { Tcs<Any?>().also { run(21, "n", it) }.task }
        assertEquals(listOf("a", "b", "c", "d", "x", null), listOf(f1.get(), f2.get(), f9.get(), t15.result, bad.exception!!.message, t21.result))
        assertTrue(gone.exception is IllegalStateException)
    }

    @Test fun handlerKinds() {
        val uri = Uri.parse("u:x")
        run(0, object : UriHandler() { override fun load(uri: Uri) { seen += scheduled; seen += uri } }.apply { scheduled = true }, uri)
        run(10, util.Consumer { seen += it }, 10)
        val period = timeline.PeriodInfo()
        run(16, audio.PreloadListener(playback.PlaybackSession { seen += it }), period)
        val intent = android.content.Intent("i")
        D.handler = messaging.IntentHandler { seen += it }
        val latch = CountDownLatch(1).also { run(25, intent, it) }
        assertEquals(listOf(false, uri, 10, period, intent, 0L), seen + latch.count)
    }

    @Test fun injectionKinds() {
        val provider = inject.Provider { "v" }
        val optional = db.OptionalProvider(inject.DeferredHandler { seen += it }, db.OptionalProvider.EMPTY)
        run(4, optional, provider)
        assertTrue(runCatching { run(4, optional, provider) }.exceptionOrNull() is IllegalStateException)
        val set = db.LazySet()
        run(5, set, provider)
        set.actualSet = mutableSetOf()
        run(5, set, provider)
        assertEquals(listOf(provider, provider, setOf(provider), setOf("v")), listOf(seen[0], optional.delegate, set.providers, set.actualSet))
        lateinit var trigger: triggers.Trigger
        trigger = triggers.Trigger { seen += trigger.registration }
        val registration = triggers.Registration("id", null, Runnable { seen += trigger.registration })
        run(22, trigger, registration)
        val old = triggers.Trigger {}
        val queue = db.TriggerQueue().apply { active += old; waiting += trigger; byId["id"] = 1; listeners.add(util.Consumer { seen += it }) }
        run(23, queue, trigger)
        assertEquals(listOf(null, registration, trigger, old), seen.drop(1))
        assertTrue(queue.waiting.isEmpty() && queue.byId.isEmpty() && queue.active.size == 2)
    }

    @Test fun playerKinds() {
        val listener = object : source.SourceListener {
            override fun onSourceInfoRefreshed(durationUs: Long, seekMap: extractor.SeekableSource, isLive: Boolean) { seen += isLive }
            override fun onPrepared(source: source.ProgressiveSource) { seen += source.dataType }
        }
        val live = source.ProgressiveSource(listener, false, null)
        repeat(2) { run(11, live, extractor.UnseekableSource(-9223372036854775807L)) }
        val icy = source.ProgressiveSource(listener, true, "icy").also { run(11, it, extractor.UnseekableSource(5L)) }
        assertTrue(icy.seekMap!!.durationUs() < 0)
        val holder = state.StateHolder(1, util.HandlerWrapper(android.os.Handler(Looper.getMainLooper())))
        holder.listeners.add(util.Consumer { seen += it })
        run(99, holder, player.StateUpdate { (it as Int) + 1 })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(7, true, 1, 2, 2), seen + holder.value)
    }

    @Test fun backgroundKinds() {
        val file = java.io.File.createTempFile("user", "id")
        val metadata = reporting.UserMetadata(workers.WorkerPool(), file)
        val write = { run(13, reporting.CrashCore(reporting.CrashSession(metadata)), "id"); metadata.workers.diskWriter.submit {}.get() }
        write()
        assertEquals("id", file.readText())
        file.delete()
        write()
        assertFalse(file.exists())
        transport.UploadRuntime.initialize(transport.UploadRuntime { d, n -> seen.add(listOf(d.priority, n)); error("down") })
        val latch = CountDownLatch(1).also { run(27, sender.ReportQueue(sender.TransportHolder(transport.Destination("c", priority.Level.DEFAULT))), it) }
        assertEquals(listOf(listOf(priority.Level.HIGHEST, 1), 0L), seen + latch.count)
    }

    @Test fun tileKind() {
        val messenger = io.flutter.plugin.common.LocalMessenger()
        var asked: List<*>? = null
        io.flutter.plugin.common.BasicMessageChannel(messenger, "dev.flutter.pigeon.google_maps_flutter_android.MapsCallbackApi.getTileOverlayTile.s",
            codecs.CodecFactory.create(), null, 0).setMessageHandler(io.flutter.plugin.common.MessageHandler { m, r -> asked = m as List<*>; r.reply(listOf("tile")) })
        val request = tasks.TileRequest(uploads.UploadRequest(maps.MapsCallbacks(messenger, "s"), "o"), 3L)
        run(28, request, maps.TilePoint(1L, 2L))
        assertEquals(listOf("tile", "o", 3L), listOf(request.tile, asked!![0], asked!![2]))
    }
}
