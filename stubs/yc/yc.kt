// Stand-in for Gson's reflection helpers (obfuscated yc.GsonInstantiator): a readable constructor
// description for error messages, and the helper reached on an unexpected IllegalAccessException.
package yc

import a.Logger
import java.lang.reflect.Constructor

object GsonInstantiator {
    @JvmStatic
    fun describe(constructor: Constructor<*>): String =
        constructor.declaringClass.name + "(" + constructor.parameterTypes.joinToString(", ") { it.simpleName } + ")"

    @JvmStatic
    val accessHelper: Logger
        get() = Logger
}
