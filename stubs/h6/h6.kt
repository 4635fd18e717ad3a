// Stand-in for a billing call's result (obfuscated h6.MethodCallArgs): response code and debug message.
package h6

class MethodCallArgs(@JvmField val responseCode: Int, @JvmField val debugMessage: String)
