// Stand-in for the Flutter embedding's plugin interface: a plugin is attached to an engine with a
// binding that gives it the app context, the engine and its messenger, and is detached again.
package io.flutter.embedding.engine.plugins

import android.content.Context
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.BinaryMessenger

interface FlutterPlugin {
    /**
     * Lacks Flutter's texture, platform view and asset accessors.
     */
    class FlutterPluginBinding(val applicationContext: Context, val engine: FlutterEngine, val binaryMessenger: BinaryMessenger)

    fun onAttachedToEngine(binding: FlutterPluginBinding)
    fun onDetachedFromEngine(binding: FlutterPluginBinding)
}
