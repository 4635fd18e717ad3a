// Stand-in for a one-argument callback (obfuscated s1.ResponseHandler).
package s1

interface ResponseHandler {
    fun invoke(o2: Any?)
}
