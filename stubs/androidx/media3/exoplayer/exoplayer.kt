// Stands in for: the media library's player (ExoPlayerImpl) and its builder (ExoPlayer.Builder). The
// player decodes nothing: it loads what its media source names over HTTP on a thread of its own and
// tells its listeners, on the thread that built it, what a player reports (buffering, ready,
// playing, ended, errors; an error is also logged under the tag "Player").
package androidx.media3.exoplayer

import a2.u_2
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

interface ExoPlayer {
    /** Player builder; `r` marks it as having built its player. */
    class Builder(@Suppress("UNUSED_PARAMETER") context: Context) {
        var r = false
    }
}

class ExoPlayerImpl(@Suppress("UNUSED_PARAMETER") builder: ExoPlayer.Builder) : ExoPlayer {
    /** The player's listeners. */
    class Listeners {
        internal val list = CopyOnWriteArrayList<Player.Listener>()

        fun add(listener: Player.Listener) {
            list.add(listener)
        }
    }

    /** A media source: loads its media on the player's loading thread through [Load]. */
    interface Source {
        fun load(task: Load)
    }

    val listeners = Listeners()
    private val looper = Looper.myLooper() ?: Looper.getMainLooper()
    private val handler = Handler(looper)
    private val lock = ReentrantLock()
    private val playChanged = lock.newCondition()
    private var source: Source? = null
    private var load: Load? = null
    @Volatile private var playWhenReady = false
    @Volatile private var ended = false
    private var state = 1 // 1 idle, 2 buffering, 3 ready, 4 ended
    private var playing = false

    /** Sets the media source. */
    fun setMediaSource(source: Source) {
        this.source = source
    }

    /** Prepares: starts loading the source and reports buffering. */
    fun prepare() {
        // With no source set, prepare does nothing and the player stays idle; media3 moves to the
        // ended state when the playlist is empty.
        val source = source ?: return
        if (ended || load != null) return
        val task = Load(source)
        load = task
        task.start()
        setState(2)
    }

    /** Checks that the player is used on the thread that built it. */
    fun verifyApplicationThread() {
        check(Looper.myLooper() == looper) { "Player is accessed on the wrong thread" }
    }

    /** Asks to play (true) or pause (false); `reason` is why the request changed. */
    fun setPlayWhenReady(@Suppress("UNUSED_PARAMETER") reason: Int, play: Boolean) {
        lock.withLock {
            playWhenReady = play
            playChanged.signalAll()
        }
        updatePlaying()
    }

    /** Stops: loading ends and nothing more reaches the listeners. */
    fun stop() {
        // Once stopped, this player never reports anything again and refuses prepare; media3's
        // stop reports the idle state, and the player can be prepared again.
        ended = true
        load?.cancel()
        load = null
    }

    /** Releases the player. */
    fun release() {
        stop()
        listeners.list.clear()
    }

    private fun notifyListeners(call: (Player.Listener) -> Unit) {
        for (listener in listeners.list) {
            if (ended) return
            call(listener)
        }
    }

    private fun setState(newState: Int) {
        if (state != newState) {
            state = newState
            notifyListeners { it.onPlaybackStateChanged(newState) }
        }
        updatePlaying()
    }

    private fun updatePlaying() {
        val nowPlaying = state == 3 && playWhenReady
        if (nowPlaying != playing && !ended) {
            playing = nowPlaying
            notifyListeners { it.onIsPlayingChanged(nowPlaying) }
        }
    }

    private fun fail(error: PlaybackException) {
        android.util.Log.e("Player", "Playback error ${error.errorCode}: ${error.message}")
        load?.cancel()
        load = null
        notifyListeners { it.onPlayerError(error) }
        setState(1)
    }

    private class Canceled : RuntimeException()

    /** One preparation's loading, run on its own thread; what it finds is posted to the player. */
    inner class Load internal constructor(private val source: Source) : Runnable {
        @Volatile private var canceled = false
        @Volatile private var connection: HttpURLConnection? = null
        private var thread: Thread? = null
        private var ready = false

        internal fun start() {
            thread = Thread(this, "player-loader").apply {
                isDaemon = true
                start()
            }
        }

        override fun run() {
            try {
                source.load(this)
                // Ended is reported as soon as loading finishes, since nothing is played out;
                // media3 reports ended only when playback reaches the end of the media.
                post { setState(4) }
            } catch (e: PlaybackException) {
                post { fail(e) }
            } catch (e: Canceled) {
                // Stopped: nothing to report.
            } catch (e: RuntimeException) {
                if (!canceled) post { fail(PlaybackException("Unexpected loading error", e, 1000)) }
            }
        }

        private fun post(action: () -> Unit) {
            handler.post { if (load === this && !ended) action() }
        }

        internal fun cancel() {
            canceled = true
            connection?.disconnect()
            thread?.interrupt()
            lock.withLock { playChanged.signalAll() }
        }

        private fun checkCanceled() {
            if (canceled) throw Canceled()
        }

        /**
         * Runs one load. A failed one goes to [policy]: it is tried again after the policy's delay
         * while the policy allows, otherwise it becomes a playback error (bad HTTP status 2004,
         * malformed playlist 3002, any other network failure 2001).
         */
        fun <T> load(policy: DefaultLoadErrorHandlingPolicy, block: () -> T): T {
            var errorCount = 0
            while (true) {
                checkCanceled()
                try {
                    return block()
                } catch (e: IOException) {
                    checkCanceled()
                    errorCount++
                    val delayMs = policy.getRetryDelayMsFor(e, errorCount)
                    if (delayMs == DefaultLoadErrorHandlingPolicy.NO_RETRY || errorCount > policy.minimumLoadableRetryCount) {
                        val code = when (e) {
                            is HttpDataSource.InvalidResponseCodeException -> 2004
                            is u_2.ParserException -> 3002
                            else -> 2001
                        }
                        throw PlaybackException(e.toString(), e, code)
                    }
                    sleep(delayMs)
                }
            }
        }

        /** Opens [uri] through [factory]; stopping the player closes the connection. */
        fun open(factory: DefaultHttpDataSource.Factory, uri: Uri): InputStream {
            val opened = factory.open(uri)
            connection = opened
            if (canceled) opened.disconnect()
            return opened.inputStream
        }

        fun read(factory: DefaultHttpDataSource.Factory, uri: Uri): ByteArray = open(factory, uri).use { it.readBytes() }

        /** Media data has arrived: the first time, the player becomes ready. */
        fun dataArrived() {
            if (!ready) {
                ready = true
                post { setState(3) }
            }
        }

        /** Holds loading while the player is paused (a full buffer). */
        fun awaitPlay() {
            lock.withLock {
                // While paused, loading stops outright here; media3 keeps loading while paused
                // until its load control judges the buffer full.
                while (!playWhenReady && !canceled) playChanged.await()
            }
            checkCanceled()
        }

        fun sleep(ms: Long) {
            try {
                Thread.sleep(ms)
            } catch (e: InterruptedException) {
                // Interrupted by a stop.
            }
            checkCanceled()
        }

        fun fail(code: Int, message: String): Nothing = throw PlaybackException(message, null, code)
    }
}
