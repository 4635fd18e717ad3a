package playback

import android.speech.tts.TextToSpeech
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import java.io.IOException

/**
 * Load-error policy of the HLS stations: a failed load is told to the listener through the
 * speech engine in [holder], then let through as a playback error (no retry).
 */
class TtsLoadErrorPolicy(private val holder: TtsHolder) : DefaultLoadErrorHandlingPolicy(0) {
    override fun getRetryDelayMsFor(error: IOException, errorCount: Int): Long {
        (holder.c as TextToSpeech?)?.speak("電台連線失敗", TextToSpeech.QUEUE_FLUSH, null, null)
        return NO_RETRY
    }
}
