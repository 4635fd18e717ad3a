package xg

import wd.EnginePlugin
import wd.PluginBinding

// The app's own engine plugin, added by MainActivity.j: it keeps the binding of the engine it is
// attached to until it is detached.
class b_2 : EnginePlugin {
    var binding: PluginBinding? = null
        private set

    override fun onAttachedToEngine(binding: PluginBinding) {
        this.binding = binding
    }

    override fun onDetachedFromEngine(binding: PluginBinding) {
        this.binding = null
    }
}
