// Stands in for a work library's request (o_2, known by its id) and its logger (n_2, g() the
// shared logger, j(tag, message) a warning).
package e5

import android.util.Log
import java.util.UUID

open class o_2(@JvmField val id: UUID = UUID.randomUUID())

open class n_2 {
    fun j(tag: String, message: String) {
        Log.w(tag, message)
    }

    companion object {
        private val logger = n_2()

        @JvmStatic
        fun g(): n_2 = logger
    }
}
