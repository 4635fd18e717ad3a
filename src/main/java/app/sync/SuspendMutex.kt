package app.sync

/** The lock a dependency waits on until its subscriber is registered: kotlinx.coroutines' Mutex. */
typealias SuspendMutex = kotlinx.coroutines.sync.Mutex
