package xg

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding

// The app's own engine plugin, added by MainActivity.configureFlutterEngine: it keeps the binding of
// the engine it is attached to until it is detached.
class b_2 : FlutterPlugin {
    var binding: FlutterPluginBinding? = null
        private set

    override fun onAttachedToEngine(binding: FlutterPluginBinding) {
        this.binding = binding
    }

    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
        this.binding = null
    }
}
