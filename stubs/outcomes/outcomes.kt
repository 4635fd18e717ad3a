// Stands in for kotlin's Result as SuspendTask reaches it: an outcome is either the value itself
// or a Failure carrying the exception.
package outcomes

object Outcomes {
    class Failure(@JvmField val exception: Throwable)

    @JvmStatic
    fun throwOnFailure(value: Any?) {
        if (value is Failure) throw value.exception
    }
}
