package app.holder

import app.runtime.Provider

/** Gives the instance it was made with. */
class InstanceHolder(private val instance: Any?) : Provider {
    override fun get(): Any? = instance
}
