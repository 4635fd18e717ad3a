// Stands in for sign-in credential types: e_2 the base; s_2 Google (a id token, b access token),
// g_2 Facebook (a access token), e0_2 Twitter (a token, b secret), r_2 GitHub (a token),
// b0_2 Play Games (a server auth code), j0_2 OAuth (a provider, b id token, c access token,
// d ready-made credential data, e pending token, f secret, B raw nonce).
package bb

import com.google.android.gms.internal.firebase_auth_api.zzajb

abstract class e_2

class s_2(@JvmField val a: String?, @JvmField val b: String?) : e_2()

class g_2(@JvmField val a: String) : e_2()

class e0_2(@JvmField val a: String, @JvmField val b: String) : e_2()

class r_2(@JvmField val a: String) : e_2()

class b0_2(@JvmField val a: String) : e_2()

class j0_2(
    @JvmField val a: String,
    @JvmField val b: String?,
    @JvmField val c: String?,
    @JvmField val d: zzajb?,
    @JvmField val e: String?,
    @JvmField val f: String?,
    @JvmField val B: String?,
) : e_2()
