// Stand-in for the Flutter embedding's activity base (a FlutterFragmentActivity): a FragmentActivity
// that gets its engine in onCreate (the cached one named by the intent's "cached_engine_id", else a
// new one) and hands it to configureFlutterEngine.
package io.flutter.embedding.android

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache

open class FlutterFragmentActivity : FragmentActivity() {
    @JvmField var delegate: ActivityDelegate? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val delegate = ActivityDelegate(this)
        this.delegate = delegate
        configureFlutterEngine(delegate.engine)
    }

    /** A subclass registers its plugins and channels here. */
    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {}

    override fun onDestroy() {
        delegate?.release()
        delegate = null
        super.onDestroy()
    }
}

class ActivityDelegate(activity: FlutterFragmentActivity) {
    val engine: FlutterEngine
    /** Whether the engine came from a host (the engine cache) rather than being made here. */
    val isFlutterEngineFromHost: Boolean

    init {
        // A cached_engine_id naming no cached engine gets a new engine here; Flutter's activity
        // throws IllegalStateException instead.
        val cached = activity.intent?.getStringExtra("cached_engine_id")?.let { FlutterEngineCache.get(it) }
        engine = cached ?: FlutterEngine(activity)
        isFlutterEngineFromHost = cached != null
    }

    /** An engine the activity made ends with it; a host's engine stays with the host. */
    fun release() {
        if (!isFlutterEngineFromHost) engine.destroy()
    }
}
