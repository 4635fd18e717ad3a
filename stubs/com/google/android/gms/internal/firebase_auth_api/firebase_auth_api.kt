// Stands in for the credential data sent to a sign-in backend: the nine values it is built from.
// Stands in for the auth library's exception mapper: zza(status) is the exception that fails a
// task with that Status (an internal error when there is none).
package com.google.android.gms.internal.firebase_auth_api

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

data class zzajb(
    val idToken: String?,
    val accessToken: String?,
    val providerId: String,
    val fourth: String?,
    val secret: String?,
    val authCode: String?,
    val type: String?,
    val pendingToken: String?,
    val nonce: String?,
)

object zzaen {
    @JvmStatic
    fun zza(status: Status?): Exception = ApiException(status ?: Status(CommonStatusCodes.INTERNAL_ERROR))
}
