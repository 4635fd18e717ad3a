package helper

import android.content.Context
import android.speech.tts.TextToSpeech
import playback.TtsHolder
import java.util.Locale

/**
 * Init listener of the speech engine kept in [holder] (kind 13): once the engine is ready it
 * speaks Taiwanese Mandarin (zh-TW). The context is the one the engine was made with.
 */
class TtsInitListener(
    private val holder: TtsHolder,
    @Suppress("UNUSED_PARAMETER") context: Context
) : TextToSpeech.OnInitListener {
    override fun onInit(status: Int) {
        if (status == TextToSpeech.SUCCESS) {
            (holder.c as TextToSpeech?)?.language = Locale.TAIWAN
        }
    }
}
