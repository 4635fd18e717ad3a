package app.gif

import android.os.SystemClock
import app.util.MiscUtils

// Brackets a recording: made when reading starts, finish() logs and returns how long it took.
class RecordingTimer {
    private val startedAt = SystemClock.elapsedRealtime()

    fun finish(): Long {
        val elapsed = SystemClock.elapsedRealtime() - startedAt
        MiscUtils.logFormatted("GIF recording took $elapsed ms")
        return elapsed
    }
}
