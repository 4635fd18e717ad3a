// Stand-in for a token handler and its listener.
package tokens

fun interface TokenListener {
    fun onToken(token: String)
}

class TokenHandler(@JvmField val listener: TokenListener)
