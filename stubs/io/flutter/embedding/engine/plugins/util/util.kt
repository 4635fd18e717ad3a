// Stand-in for the Flutter embedding's generated-plugin lookup: finds the build's
// GeneratedPluginRegistrant by reflection and lets it register its plugins with the engine.
package io.flutter.embedding.engine.plugins.util

import android.util.Log
import io.flutter.embedding.engine.FlutterEngine

object GeneratedPluginRegister {
    @JvmStatic
    fun registerGeneratedPlugins(engine: FlutterEngine) {
        // Logs failure as a warning; Flutter's register logs an error.
        try {
            Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
                .getDeclaredMethod("registerWith", FlutterEngine::class.java)
                .invoke(null, engine)
        } catch (e: Exception) {
            // This project has no generated registrant: the engine goes on with the plugins added by hand.
            Log.w("GeneratedPluginsRegister", "Tried to automatically register plugins with FlutterEngine ($engine) but could not find or invoke the GeneratedPluginRegistrant.")
        }
    }
}
