package app.cache

import app.runtime.Provider

/** Asks its factory once, on the first get(), and gives that same value from then on. */
class CachedProvider private constructor(private var factory: Provider?) : Provider {
    private var value: Any? = null

    @Synchronized
    override fun get(): Any? {
        factory?.let {
            value = it.get()
            factory = null
        }
        return value
    }

    companion object {
        @JvmStatic
        fun of(factory: Provider): Provider = factory as? CachedProvider ?: CachedProvider(factory)
    }
}
