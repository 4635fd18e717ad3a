// Stand-in for a generated channel API's merged result class: kind 5 passes the result on to the
// ResultCallback it wraps, kind 6 completes a tile request (an error completes it with no tile).
package results

import tasks.TileRequest

class ResultCallback(private val target: Any, @JvmField val kind: Int) {
    fun success(value: Any?) {
        if (kind == 5) (target as ResultCallback).success(value) else (target as TileRequest).complete(value)
    }

    fun error(error: Throwable) {
        if (kind == 5) (target as ResultCallback).error(error) else (target as TileRequest).complete(null)
    }
}
