/*
 * Hosts the Flutter UI: configureFlutterEngine registers the generated plugins unless the engine
 * comes from the host, adds one more plugin, and binds the native method channel to a handler
 * built from this activity. One lazily created progress dialog fragment serves every
 * setProgressVisible call, which either shows it or pauses its animator and dismisses it.
 */
package tw.brivovel.oceanlin.newsbroadcast

import helper.MyProgressDialog
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.util.GeneratedPluginRegister
import io.flutter.plugin.common.MethodChannel

class MainActivity : FlutterFragmentActivity() {

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        if (delegate?.isFlutterEngineFromHost != true) {
            GeneratedPluginRegister.registerGeneratedPlugins(flutterEngine)
        }
        flutterEngine.plugins.add(xg.b_2())
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "com.newsbroadcast/native")
            .setMethodCallHandler(app.transport.net.CctUploadClient(this, 26))
    }

    val progressDialog = lazy { MyProgressDialog() } // 只啟動一次

    companion object {
        const val DEFAULT_FLAG = 0

        @JvmStatic
        fun setProgressVisible(activity: MainActivity, status: Boolean) {
            if (status) {
                activity.progressDialog.value.show(activity.supportFragmentManager, "MyProgressDialog")
            } else {
                with(activity.progressDialog.value) {
                    animator.pause()
                    dismiss()
                }
            }
        }
    }
}
