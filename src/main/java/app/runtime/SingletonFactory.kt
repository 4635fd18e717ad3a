package app.runtime

/** A factory with no inputs: a new object on each get(), so wrapped in a CachedProvider it is one shared instance. */
enum class SingletonFactory : Provider {
    INSTANCE;

    override fun get(): Any? = Any()
}
