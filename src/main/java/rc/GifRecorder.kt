package rc

import io.flutter.plugin.common.ResultCallback
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import tw.brivovel.oceanlin.newsbroadcast.MainActivity
import xg.LocationTask

/**
 * The gif_record_simple task (kind 1, named as in LocationTask), launched on the main thread:
 * shows the progress dialog, records titled camera frames off the main thread, answers ok and
 * hides the dialog. A failure is thrown on to the launch's LocationTask. completion is the slot
 * of the compiled block; launch starts the block itself, so callers pass null.
 */
class GifRecorder(
    private val activity: MainActivity,
    private val url: String,
    private val title: String,
    private val callback: ResultCallback,
    @Suppress("unused") private val completion: Continuation<Unit>?,
    private val kind: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) =
        LocationTask.recordWithDialog(activity, callback, kind) { loadTitledGifFrames(url, title) }
}
