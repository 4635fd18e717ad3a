package app.gif

import android.os.Process
import java.util.concurrent.ThreadFactory

/** Makes threads with the given name that run at the given Android thread priority. */
class NamedThreadFactory(private val name: String, private val priority: Int) : ThreadFactory {
    override fun newThread(runnable: Runnable): Thread = Thread({
        Process.setThreadPriority(priority)
        runnable.run()
    }, name)
}
