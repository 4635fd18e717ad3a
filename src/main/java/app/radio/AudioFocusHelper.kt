/*
 * Requests media audio focus for a RadioService as soon as the helper is built, and turns loss of
 * focus into the stop broadcast. On API 26 and later the focus callbacks run on a dedicated
 * HandlerThread, which init starts first. release() gives up focus through the same API path that
 * requested it and quits that thread, so each instance serves a single request.
 */
package app.radio

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import app.util.MiscUtils
import tw.brivovel.oceanlin.newsbroadcast.service.RadioService

class AudioFocusHelper(val service: RadioService) {

    val audioManager: AudioManager = service.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    var focusRequest: AudioFocusRequest? = null
    val lock = Any()
    val handlerThread = HandlerThread("RadioService")
    // The listener that was registered, which release() hands back below API 26.
    var focusListener: AudioManager.OnAudioFocusChangeListener? = null

    init {
        handlerThread.start()
        requestAudioFocus()
    }

    private fun requestAudioFocus() {
        val result: Int
        val listener = AudioManager.OnAudioFocusChangeListener {
            // Only transient and permanent loss act. Ducking and regaining focus do nothing, so no
            // broadcast is sent on gain.
            when (it) {
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> { }
                AudioManager.AUDIOFOCUS_GAIN -> { }
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> MiscUtils.sendStopBroadcast(service)
                AudioManager.AUDIOFOCUS_LOSS -> MiscUtils.sendStopBroadcast(service)
            }
        }
        focusListener = listener

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            focusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).apply {
                setAudioAttributes(AudioAttributes.Builder().apply {
                    setUsage(AudioAttributes.USAGE_MEDIA)
                    setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                }.build())
                setAcceptsDelayedFocusGain(true)
                setOnAudioFocusChangeListener(listener, Handler(handlerThread.looper))
            }.build()
            // On API 26 and later, a grant at request time sends the play broadcast; a delayed or
            // failed result sends nothing here.
            result = audioManager.requestAudioFocus(focusRequest!!)

            synchronized(lock) {
                if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    MiscUtils.sendPlayBroadcast(service)
                }
            }
        } else {
            // Below API 26 the result is only logged, and no play broadcast is sent.
            @Suppress("DEPRECATION")
            result = audioManager.requestAudioFocus(listener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
        }

        MiscUtils.logFormatted("AudioManager result: $result")
    }

    fun release(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            focusRequest?.let { audioManager.abandonAudioFocusRequest(it) }
        } else {
            @Suppress("DEPRECATION")
            audioManager.abandonAudioFocus(focusListener)
        }
        // quitSafely lets messages that are already due run before the looper stops.
        handlerThread.quitSafely()
    }
}
