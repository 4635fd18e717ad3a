// Stand-in for an event bus's event and handler.
package events

class Event

fun interface EventHandler {
    fun handle(event: Event)
}
