// Stand-in for a media player's merged listener-event class: an event time, its value and its kind.
package callbacks

class IndexedCallback(@JvmField val eventTime: Any?, @JvmField val value: Any?, @JvmField val kind: Int)
