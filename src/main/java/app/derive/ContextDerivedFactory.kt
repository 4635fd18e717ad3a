package app.derive

import android.content.Context
import app.runtime.Provider

/** Gives the application context of the context its provider holds. */
class ContextDerivedFactory(private val context: Provider) : Provider {
    override fun get(): Any? = (context.get() as Context).applicationContext
}
