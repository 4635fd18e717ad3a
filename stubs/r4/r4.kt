// Stand-in for the pigeon registrar's result helper (obfuscated r4.RegistrarHub): an error as a
// failed call result.
package r4

object RegistrarHub {
    @JvmStatic
    fun createFailure(error: Throwable): Result<Nothing> = Result.failure(error)
}
