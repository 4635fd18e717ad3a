// Stand-in for a library's merged task class (kind 16: write the user metadata) and a maps plugin's
// tile request, completed with the tile the other side returns.
package tasks

import java.util.concurrent.CountDownLatch
import reporting.UserMetadata

class IndexedTask(@JvmField val target: Any?, @JvmField val kind: Int) : Runnable {
    override fun run() {
        (target as UserMetadata).writeUserId()
    }
}

class TileRequest(@JvmField val payload: Any?, @JvmField val zoom: Long) {
    @JvmField
    val done = CountDownLatch(1)

    @Volatile
    @JvmField
    var tile: Any? = null

    fun complete(value: Any?) {
        tile = value
        done.countDown()
    }
}
