// Stand-in for the Flutter embedding's engine: it holds the dart executor, whose binary messenger
// carries the channels, and the plugin registry. No Dart code runs here: whatever speaks to the native
// side does so through the messenger. FlutterEngineCache holds engines a host made beforehand.
package io.flutter.embedding.engine

import android.content.Context
import android.util.Log
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.LocalMessenger

/**
 * Making an engine here registers no generated plugins; Flutter's engine does so in its
 * constructor by default.
 */
class FlutterEngine(context: Context) {
    @JvmField val dartExecutor = DartExecutor()
    @JvmField val plugins = PluginRegistry(context.applicationContext, this)

    /** Detaches every plugin. */
    fun destroy() = plugins.removeAll()
}

class DartExecutor {
    @JvmField val binaryMessenger: BinaryMessenger = LocalMessenger()
}

class PluginRegistry(context: Context, engine: FlutterEngine) {
    private val binding = FlutterPluginBinding(context, engine, engine.dartExecutor.binaryMessenger)
    private val plugins = LinkedHashMap<Class<*>, FlutterPlugin>()

    /** Adds [plugin] and attaches it to the engine; a second plugin of the same class is skipped. */
    fun add(plugin: FlutterPlugin) {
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
object FlutterEngineCache {
    private val engines = HashMap<String, FlutterEngine>()

    fun put(id: String, engine: FlutterEngine?) {
        if (engine == null) engines.remove(id) else engines[id] = engine
    }

    fun get(id: String): FlutterEngine? = engines[id]
}
