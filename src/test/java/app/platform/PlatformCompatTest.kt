/*
 * Checks PlatformCompat against Robolectric's shadows: getting the audio manager on and off the
 * main thread, requesting and abandoning audio focus, posting the GIF notification, and
 * GifComposer's initialization. The shared queue got carries values from other threads back to the
 * test, which waits at most 5 s for each.
 */
package app.platform

import android.app.Notification
import android.app.NotificationManager
import android.graphics.Bitmap
import android.media.AudioManager
import app.gif.GifComposer
import app.runtime.Parts
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlatformCompatTest {
    private val app = RuntimeEnvironment.getApplication()
    private val got = LinkedBlockingQueue<Any>()

    @Test fun audioManagerAndFocus() {
        val manager = app.getSystemService(AudioManager::class.java)
        val thread = android.os.HandlerThread("off-main").apply { start() }
        // Asked from a HandlerThread's looper, it must still return the context's own
        // AudioManager.
        android.os.Handler(thread.looper).post { got.put(PlatformCompat.getAudioManager(app)) }
        assertSame(manager, got.poll(5, SECONDS))
        thread.quit()
        assertSame(manager, PlatformCompat.getAudioManager(app))
        val params = AudioFocusParams(AudioManager.AUDIOFOCUS_GAIN) {}
        assertEquals(AudioManager.AUDIOFOCUS_REQUEST_GRANTED, PlatformCompat.requestAudioFocus(manager, params))
        PlatformCompat.abandonAudioFocus(manager, params)
        // The shadow's last requested and last abandoned focus requests must both be
        // params.focusRequest, so request and abandon share one object.
        assertSame(params.focusRequest, shadowOf(manager).lastAudioFocusRequest.audioFocusRequest)
        assertSame(params.focusRequest, shadowOf(manager).lastAbandonedAudioFocusRequest)
    }

    @Test fun gifNotification() {
        PlatformCompat.postGifNotification(app, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), android.net.Uri.parse("content://g/1.gif"))
        val manager = app.getSystemService(NotificationManager::class.java)
        // Posted under id 644. One list checks the title, the text, the channel importance, the 16
        // bit of flags, and a VIEW intent for image/gif with the given URI.
        val n = shadowOf(manager).getNotification(644)
        val intent = shadowOf(n.contentIntent).savedIntent
        assertEquals(listOf("警廣即時報", "已經為您產生GIF的動態截圖！", 4, 16, "android.intent.action.VIEW", "image/gif", "content://g/1.gif"),
            listOf(n.extras.getString(Notification.EXTRA_TITLE), n.extras.getString(Notification.EXTRA_TEXT),
                manager.getNotificationChannel(n.channelId).importance, n.flags and 16, intent.action, intent.type, intent.dataString))
    }

    @Test fun gifComposerInitialize() {
        // The callback runs on the thread named EmojiCompatInitializer and hands back what
        // assembledProvider yields.
        GifComposer(app, false).initialize { got.put(Thread.currentThread().name); got.put(it.assembledProvider.get()!!) }
        assertEquals("EmojiCompatInitializer", got.poll(5, SECONDS))
        val assembled = got.poll(5, SECONDS) as Parts
        // The assembled Parts has kind 8, and its first three parts are themselves Parts of kinds
        // 2, 0 and 4.
        val (composite, multi, quad) = assembled.parts.map { it as Parts }
        assertEquals(listOf(8, 2, 0, 4), listOf(assembled.kind, composite.kind, multi.kind, quad.kind))
        // A single instance is the first part of both composite and quad.
        assertSame(composite.parts[0], quad.parts[0])
        // Without the constructor's arguments, build() fails with IllegalStateException.
        assertTrue(runCatching { GifComposer().build() }.exceptionOrNull() is IllegalStateException)
    }
}
