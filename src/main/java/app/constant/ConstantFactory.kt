package app.constant

import app.runtime.Provider

/** Gives a fixed number. */
class ConstantFactory(private val value: Int) : Provider {
    override fun get(): Any? = value
}
