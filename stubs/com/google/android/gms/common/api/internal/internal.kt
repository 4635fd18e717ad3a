// Stands in for the play-services pieces behind the "update Google Play services" prompt:
// c0_2 is the prompt (a its dialog, b the fragment wrapper), d1_2 the wrapper holding the pending
// state c, d0 that state (b the failed connection awaiting resolution, f the API manager whose
// handler I takes the retry message).
package com.google.android.gms.common.api.internal

import android.app.Dialog
import android.os.Handler
import java.util.concurrent.atomic.AtomicReference

class c0_2(@JvmField val a: Dialog, @JvmField val b: d1_2)

class d1_2(@JvmField val c: d0)

class d0(@JvmField val f: Manager) {
    @JvmField
    val b = AtomicReference<Any?>()

    class Manager(@JvmField val I: Handler)
}
