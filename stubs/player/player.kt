// Stand-in for a media player's internals: the player with its listener set and analytics, the bridge
// that reaches it, decoder counters, a timeline event and a state update.
package player

import analytics.Collector
import java.util.concurrent.CopyOnWriteArrayList
import timeline.PeriodInfo

fun interface PlayerListener {
    fun onEvent(eventId: Int, period: PeriodInfo)
}

class TimelineEvent(@JvmField val period: PeriodInfo)

class ListenerSet {
    @JvmField
    val listeners = CopyOnWriteArrayList<PlayerListener>()

    fun sendEvent(eventId: Int, event: TimelineEvent) {
        for (listener in listeners) {
            listener.onEvent(eventId, event.period)
        }
    }
}

class Player(@JvmField val listeners: ListenerSet, @JvmField val analytics: Collector)

class PlayerBridge(@JvmField val player: Player)

class Counters

fun interface StateUpdate {
    fun apply(value: Any?): Any?
}
