/*
 * Tests RadioService under Robolectric against the local station server, which is started before
 * each test. The tests cover the start from the activity's channel call, station choice by index,
 * pause and resume from notification actions and call states, the four ways playback ends, the
 * restart after a live-window error, and a station that cannot be reached. start() sets the static
 * currentIndex shared with the service, creates the service, lets a test edit its URL array, runs
 * onStartCommand, and then records the player's isPlaying changes and error codes. Since the
 * player loads on its own threads, idle() alternates main-looper idling with real sleeps until a
 * condition holds or time runs out.
 */
package tw.brivovel.oceanlin.newsbroadcast.service

import android.app.Notification
import android.app.NotificationManager
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.media.AudioManager
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.telephony.TelephonyManager
import app.radio.ActionReceiver
import io.flutter.plugin.common.MethodChannel
import java.net.ServerSocket
import java.time.Duration
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowTextToSpeech
import tw.brivovel.oceanlin.newsbroadcast.MainActivity

@RunWith(RobolectricTestRunner::class)
class RadioServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val nm = app.getSystemService(NotificationManager::class.java)
    private val audio = shadowOf(app.getSystemService(AudioManager::class.java))
    private val playing = ArrayList<Boolean>()
    private val errors = ArrayList<Int>()
    private lateinit var service: RadioService

    @Before fun server() = stations.StationServer.start()

    private fun start(index: Int?, intent: Intent? = null, urls: (Array<String>) -> Unit = {}) {
        // A null index keeps the value already set, as the channel call in the first test sets it.
        index?.let { RadioService.currentIndex = it }
        val controller = Robolectric.buildService(RadioService::class.java, intent).create()
        service = controller.get()
        // Runs before onStartCommand so that a changed URL is the one the service plays.
        urls(service.mRadioURLs)
        service.onStartCommand(intent, 0, 1)
        // If no player exists yet, nothing is recorded, and playing and errors stay empty.
        service.mPlayer?.listeners?.add(object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) { playing += isPlaying }
            override fun onPlaybackStateChanged(playbackState: Int) {}
            override fun onPlayerError(error: PlaybackException) { errors += error.errorCode }
        })
    }

    /**
     * Returns true once done() holds, or false after ms of real time; 20 ms of looper time and 20
     * ms of sleep alternate.
     */
    private fun idle(ms: Long = 4000, done: () -> Boolean = { false }): Boolean {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    /**
     * The active notification with id 273, or null; title() gives the text "null" when there is no
     * notification or no title.
     */
    private fun shown(): Notification? = nm.activeNotifications.find { it.id == 273 }?.notification
    private fun title(n: Notification? = shown()) = n?.extras?.getCharSequence(Notification.EXTRA_TITLE).toString()
    private fun foreground() = shadowOf(service).lastForegroundNotification
    private fun spoken() = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText
    /**
     * Counts only ActionReceiver registrations, so other receivers leave the count alone.
     */
    private fun receivers() = shadowOf(app).registeredReceivers.count { it.broadcastReceiver is ActionReceiver }
    private fun isPlaying() = idle { title(foreground()) == "播放中" }
    /**
     * Fires the PendingIntent of the i-th notification action; the tests use 1 to pause, 0 to
     * resume and 2 to stop.
     */
    private fun action(i: Int) = shown()!!.actions[i].actionIntent.send()
    private fun phone(state: String) =
        app.sendBroadcast(Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state))

    @Test fun radioPlayStartsTheServiceLoadingThenPlaying() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // With a null result the reply is ignored. The call only asks for the service, whose start
        // Robolectric records instead of running, so start() builds it from that intent.
        MethodChannel(activity.delegate!!.engine.dartExecutor.binaryMessenger, "com.newsbroadcast/native")
            .invokeMethod("toNative", mapOf("tag" to "radio_play", "data" to mapOf("position" to 3)), null)
        start(null, shadowOf(app).nextStartedService)
        assertEquals(3, RadioService.currentIndex)
        assertEquals("廣播電臺(警廣高雄台)", title(foreground()))
        assertEquals("電台加載中請稍候", spoken())
        assertEquals(1, receivers())
        assertTrue(isPlaying())
        assertEquals(listOf("播放", "暫停", "結束"), shown()!!.actions.map { it.title })
        assertEquals(listOf(true), playing)
        // A second start of the running service lets the first focus request go.
        val request = service.mediaControl!!.focusRequest
        service.onStartCommand(null, 0, 2)
        assertSame(request, audio.lastAbandonedAudioFocusRequest)
    }

    @Test fun indexKindsPickTheStream() {
        // index asked, index used, title, HLS (speech engine), a stream plays
        for ((asked, used, name, hls, plays) in listOf(
            listOf(-5, 0, "警廣全國交通網", true, true), listOf(9, 9, "教育廣播電台", false, true),
            listOf(11, 11, "中廣流行網", false, false), listOf(99, 13, "漢聲廣播電台", false, true))) {
            ShadowLog.clear()
            // The rows are List<Any>, so the destructured values need casts; -5 falls back to 0
            // and 99 to 13.
            start(asked as Int)
            assertEquals(used, RadioService.currentIndex)
            assertEquals("廣播電臺($name)", title(foreground()))
            assertEquals(hls, service.ttsHolder != null)
            assertEquals(!(plays as Boolean), ShadowLog.getLogs().any { it.msg.contains("已移除中廣") })
            // A row that must not play waits 1500 ms and expects the playing title never to show.
            assertEquals(plays, if (plays) isPlaying() else idle(1500) { title(foreground()) == "播放中" })
            // start() builds a new service for each row, so the previous one is ended by hand.
            service.onDestroy()
        }
    }

    @Test fun pauseAndPlayFromActionsAndPhoneStates() {
        start(1)
        assertTrue(isPlaying())
        action(1)
        idle(200)
        assertEquals("暫停中" to false, title() to playing.last())
        action(0)
        idle(200)
        assertEquals("播放中" to true, title() to playing.last())
        // Ringing and off-hook pause, idle resumes, and the last isPlaying change matches the
        // title each time.
        for ((state, shownTitle) in listOf(TelephonyManager.EXTRA_STATE_RINGING to "暫停中",
            TelephonyManager.EXTRA_STATE_OFFHOOK to "暫停中", TelephonyManager.EXTRA_STATE_IDLE to "播放中")) {
            phone(state)
            idle(200)
            assertEquals(shownTitle, title())
            assertEquals(shownTitle == "播放中", playing.last())
        }
    }

    @Test fun stopActionBluetoothAndFocusLossEndThePlayer() {
        // Calls the listener of the latest focus request directly, as the system would.
        val focus = { change: Int -> audio.lastAudioFocusRequest.audioFocusRequest.onAudioFocusChangeListener.onAudioFocusChange(change) }
        val stops = listOf({ action(2) }, { app.sendBroadcast(Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)) },
            { focus(AudioManager.AUDIOFOCUS_LOSS) }, { focus(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) })
        for (stop in stops) {
            start(2)
            idle(300)
            val request = service.mediaControl!!.focusRequest
            // Ducking and then regaining focus must leave the service running.
            focus(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK)
            focus(AudioManager.AUDIOFOCUS_GAIN)
            idle(100)
            assertFalse(shadowOf(service).isStoppedBySelf)
            stop()
            idle(200)
            assertTrue(shadowOf(service).isStoppedBySelf)
            assertEquals(0, receivers())
            // The request abandoned on stop is the same one taken at start.
            assertSame(request, audio.lastAbandonedAudioFocusRequest)
            assertNull(service.mPlayer)
            assertNull(shown())
            service.onDestroy()
        }
    }

    @Test fun error1002RestartsAtTheSameStation() {
        start(5)
        assertTrue(isPlaying())
        val first = service.mPlayer
        val speech = service.ttsHolder!!.c as TextToSpeech
        // An error with code 2004 leaves the player in place; only 1002, Media3's
        // behind-live-window code, replaces it.
        service.onPlayerError(PlaybackException("other", null, 2004))
        assertSame(first, service.mPlayer)
        service.onPlayerError(PlaybackException("behind live window", null, 1002))
        assertNotSame(first, service.mPlayer)
        assertTrue(shadowOf(speech).isShutdown) // the first station's engine is let go
        assertEquals(5, RadioService.currentIndex)
        assertEquals(1, receivers()) // the restart's receiver replaces the first one
        assertEquals("廣播電臺(警廣花蓮台)", title(foreground()))
        assertTrue(isPlaying())
    }

    @Test fun stationThatDoesNotAnswerIsSpokenAndReported() {
        // Binds a free port and closes it at once, so a connection there is refused.
        val closed = ServerSocket(0).use { it.localPort }
        start(4) { it[4] = "http://127.0.0.1:$closed/hls/4/playlist.m3u8" }
        val player = service.mPlayer
        assertTrue(idle { errors.isNotEmpty() })
        // Exactly one error, 2001, Media3's code for a failed network connection.
        assertEquals(listOf(2001), errors)
        // The policy speaks on the loading thread, so the buffering speech may come before or after it.
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).spokenTextList.contains("電台連線失敗"))
        // Unlike after 1002, the failed player is kept and the station stays the same.
        assertSame(player, service.mPlayer)
        assertEquals("廣播電臺(警廣台南台)", title(foreground()))
    }
}
