// Stand-in for a transport runtime: destinations by priority, and the runtime's uploader (getInstance
// fails until a runtime is initialized).
package transport

import priority.Level

class Destination(@JvmField val backendName: String, @JvmField val priority: Level) {
    fun withPriority(priority: Level): Destination = Destination(backendName, priority)
}

fun interface Uploader {
    fun upload(destination: Destination, attempt: Int)
}

class UploadRuntime(@JvmField val uploader: Uploader) {
    companion object {
        @Volatile
        private var instance: UploadRuntime? = null

        @JvmStatic
        fun initialize(runtime: UploadRuntime) {
            instance = runtime
        }

        @JvmStatic
        fun getInstance(): UploadRuntime = instance ?: throw IllegalStateException("Not initialized")
    }
}
