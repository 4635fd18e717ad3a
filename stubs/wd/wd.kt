// Stand-in for the Flutter embedding's engine (obfuscated wd.c_2): it holds the dart executor `c`, whose
// `e` is the binary messenger, and the plugin registry `d`. No Dart code runs here: whatever speaks to
// the native side does so through the messenger. EngineCache holds engines a host made beforehand.
// Stands in for a data store's corruption handler, here only handed on to the data-store delegate.
package wd

import android.content.Context
import android.util.Log

class c_2(context: Context) {
    @JvmField val c = DartExecutor()
    @JvmField val d = PluginRegistry(context.applicationContext, this)

    /** Detaches every plugin. */
    fun destroy() = d.removeAll()
}

class DartExecutor {
    @JvmField val e: fe.f_2 = fe.LocalMessenger()
}

/** What an attached plugin is given: the app context, the engine and its messenger. */
class PluginBinding(val applicationContext: Context, val engine: c_2, val binaryMessenger: fe.f_2)

interface EnginePlugin {
    fun onAttachedToEngine(binding: PluginBinding)
    fun onDetachedFromEngine(binding: PluginBinding)
}

class PluginRegistry(context: Context, engine: c_2) {
    private val binding = PluginBinding(context, engine, engine.c.e)
    private val plugins = LinkedHashMap<Class<*>, EnginePlugin>()

    /** Adds [plugin] and attaches it to the engine; a second plugin of the same class is skipped. */
    fun a(plugin: EnginePlugin) {
        if (plugins.containsKey(plugin.javaClass)) {
            Log.w("FlutterEngineCxnRegstry", "Attempted to register plugin ($plugin) but it was already registered with this FlutterEngine.")
            return
        }
        plugins[plugin.javaClass] = plugin
        plugin.onAttachedToEngine(binding)
    }

    fun removeAll() {
        plugins.values.forEach { it.onDetachedFromEngine(binding) }
        plugins.clear()
    }
}

/** Engines made by a host ahead of time, by id; an activity started with that id uses the cached one. */
object EngineCache {
    private val engines = HashMap<String, c_2>()

    fun put(id: String, engine: c_2?) {
        if (engine == null) engines.remove(id) else engines[id] = engine
    }

    fun get(id: String): c_2? = engines[id]
}

interface f_2
