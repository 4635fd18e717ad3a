// Stand-in for a state holder: its value, the handler its notifications are posted to, its listeners.
package state

import java.util.concurrent.CopyOnWriteArrayList
import util.Consumer

class StateHolder(@JvmField var value: Any?, @JvmField val handler: Any?) {
    @JvmField
    val listeners = CopyOnWriteArrayList<Consumer>()
}
