/*
 * Pairs a SuspendMutex with an optional, reassignable subscriber.
 */
package app.session

import app.subscriber.Subscriber
import app.sync.SuspendMutex

data class Dependency(val mutex: SuspendMutex, var subscriber: Subscriber? = null)
