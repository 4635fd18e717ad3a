// Stands in for kotlin's coroutine intrinsics: the marker a block returns when it has suspended
// (kotlin's own marker, so values from kotlinx suspend functions compare equal to it).
package intrinsics

object SuspendMarker {
    @JvmField
    val COROUTINE_SUSPENDED: Any = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
}
