package app.platform

import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build

/**
 * One audio focus request for music: the gain asked for and the listener told of focus changes,
 * and on API 26+ the framework AudioFocusRequest built from them (null before that).
 */
class AudioFocusParams(
    @JvmField val focusGain: Int,
    @JvmField val listener: AudioManager.OnAudioFocusChangeListener,
) {
    @JvmField
    val focusRequest: Any? = if (Build.VERSION.SDK_INT >= 26) {
        AudioFocusRequest.Builder(focusGain).setOnAudioFocusChangeListener(listener).build()
    } else {
        null
    }
}
