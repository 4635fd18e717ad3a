// Stand-in for a font loader's typeface callback.
package fonts

import android.graphics.Typeface

fun interface TypefaceCallback {
    fun onTypeface(typeface: Typeface)
}
