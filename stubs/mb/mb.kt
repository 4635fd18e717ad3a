// Stands in for the auth library's error mapper: a0(message) is a failed Status carrying the
// error message.
package mb

import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

object t1_2 {
    @JvmStatic
    fun a0(message: String): Status = Status(CommonStatusCodes.ERROR, message)
}
