// Stand-in for a trigger library: a trigger with its registration (id, setup and the holder of its
// condition) and the condition itself.
package triggers

import holders.ValueHolder

interface Condition {
    fun isActive(): Boolean
}

class Registration(private val key: Any?, @JvmField val holder: ValueHolder?, @JvmField val setup: Runnable) {
    fun id(): Any? = key
}

class Trigger(@JvmField val onChanged: Runnable) {
    @JvmField
    var registration: Registration? = null
}
