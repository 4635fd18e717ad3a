// Stand-in for a media player's analytics collector: builds event times for a period and hands each
// event to the analytics listeners.
package analytics

import android.os.SystemClock
import callbacks.IndexedCallback
import java.util.concurrent.CopyOnWriteArrayList
import source.PeriodId

class EventTime(@JvmField val period: PeriodId, @JvmField val realtimeMs: Long)

fun interface AnalyticsListener {
    fun onEvent(eventTime: EventTime, eventId: Int, callback: IndexedCallback)
}

class PeriodQueue {
    @JvmField
    var readingPeriod: PeriodId? = null
}

class Collector {
    @JvmField
    val periodQueue = PeriodQueue()

    @JvmField
    val listeners = CopyOnWriteArrayList<AnalyticsListener>()

    fun createEventTime(period: PeriodId): EventTime = EventTime(period, SystemClock.elapsedRealtime())

    fun sendEvent(eventTime: EventTime, eventId: Int, callback: IndexedCallback) {
        for (listener in listeners) {
            listener.onEvent(eventTime, eventId, callback)
        }
    }
}
