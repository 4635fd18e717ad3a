// Stand-in for a library's named app instances (a registry by name; delete removes the instance).
package apps

class AppInstance private constructor(@JvmField val name: String) {

    fun delete() {
        synchronized(APPS) { APPS.remove(name) }
    }

    companion object {
        private val APPS = HashMap<String, AppInstance>()

        @JvmStatic
        fun initialize(name: String): AppInstance = synchronized(APPS) { APPS.getOrPut(name) { AppInstance(name) } }

        @JvmStatic
        fun getInstance(name: String): AppInstance =
            synchronized(APPS) { APPS[name] } ?: throw IllegalStateException("No app named $name")
    }
}
