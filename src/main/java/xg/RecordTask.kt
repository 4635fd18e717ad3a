package xg

import io.flutter.plugin.common.ResultCallback
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import tw.brivovel.oceanlin.newsbroadcast.MainActivity

/**
 * The gif_record task, launched on the main thread: shows the progress dialog, records the camera
 * frames with the title and both speed labels off the main thread, answers ok and hides the
 * dialog. A failure is thrown on to the launch's LocationTask. completion is the slot of the
 * compiled block; launch starts the block itself, so callers pass null.
 */
class RecordTask(
    private val activity: MainActivity,
    private val title: String,
    private val url: String,
    private val south: Int,
    private val north: Int,
    private val callback: ResultCallback,
    @Suppress("unused") private val completion: Continuation<Unit>?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) =
        LocationTask.recordWithDialog(activity, callback, 0) { loadGifFrames(title, url, south, north) }
}
