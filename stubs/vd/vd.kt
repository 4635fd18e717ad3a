// Stand-in for the Flutter embedding's activity base (obfuscated vd.l_2, a FlutterActivity): a
// FragmentActivity that gets its engine in onCreate (the cached one named by the intent's
// "cached_engine_id", else a new one) and hands it to `j` (configureFlutterEngine). `S` is its delegate;
// `S.r0.g` tells whether the engine came from a host.
package vd

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import wd.c_2

open class l_2 : FragmentActivity() {
    @JvmField var S: ActivityDelegate? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val delegate = ActivityDelegate(this)
        S = delegate
        j(delegate.engine)
    }

    /** configureFlutterEngine: a subclass registers its plugins and channels here. */
    open fun j(flutterEngine: c_2) {}

    override fun onDestroy() {
        S?.release()
        S = null
        super.onDestroy()
    }
}

class EngineOrigin(@JvmField val g: Boolean)

class ActivityDelegate(activity: l_2) {
    val engine: c_2
    @JvmField val r0: EngineOrigin

    init {
        val cached = activity.intent?.getStringExtra("cached_engine_id")?.let { wd.EngineCache.get(it) }
        engine = cached ?: c_2(activity)
        r0 = EngineOrigin(cached != null)
    }

    /** An engine the activity made ends with it; a host's engine stays with the host. */
    fun release() {
        if (!r0.g) engine.destroy()
    }
}
