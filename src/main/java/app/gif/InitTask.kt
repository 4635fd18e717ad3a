package app.gif

import app.loader.LoaderCallback
import java.util.concurrent.ThreadPoolExecutor

/**
 * Run on the executor that GifComposer.initialize made for it (kind 0): builds the composer's
 * component, hands it to the callback's load, then shuts the one-off executor down.
 */
class InitTask(
    private val composer: GifComposer,
    private val callback: LoaderCallback,
    private val executor: ThreadPoolExecutor,
    @JvmField val kind: Int,
) : Runnable {
    override fun run() {
        try {
            callback.load(composer.build())
        } finally {
            executor.shutdown()
        }
    }
}
