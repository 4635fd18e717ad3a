// Stand-in for a crash reporter's internals: flags by name, and the core whose session metadata keeps
// the user id (marked until written to its file by the disk writer).
package reporting

import java.io.File
import java.util.concurrent.atomic.AtomicMarkableReference
import workers.WorkerPool

class ReportController {
    @JvmField
    val flags = HashMap<String, Boolean>()

    fun setFlag(name: String, value: Boolean) {
        synchronized(flags) { flags[name] = value }
    }
}

class UserMetadata(@JvmField val workers: WorkerPool, private val file: File) {
    @JvmField
    val userIdRef = AtomicMarkableReference<String?>(null, false)

    /** Writes a marked user id to the file (a null id deletes it) and clears the mark. */
    fun writeUserId() {
        val userId = synchronized(userIdRef) {
            if (!userIdRef.isMarked) return
            userIdRef.reference.also { userIdRef.set(it, false) }
        }
        if (userId == null) file.delete() else file.writeText(userId)
    }
}

class CrashSession(@JvmField val metadata: UserMetadata)

class CrashCore(@JvmField val session: CrashSession)
