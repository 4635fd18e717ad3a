// Stands in for the obfuscated argument check of play-services: b(check) is
// Preconditions.checkArgument.
package com.google.android.gms.common.internal

object j0_2 {
    @JvmStatic
    fun b(check: Boolean) {
        Preconditions.checkArgument(check)
    }
}
