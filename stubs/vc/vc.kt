// Stand-ins for Gson's object construction (obfuscated package vc): something that builds one value
// (ReflectionFactory), and the allocator that makes an instance of a class without running any of its
// constructors (ConstructorFactory, through sun.misc.Unsafe where the runtime has it).
package vc

import java.lang.reflect.Method

interface ReflectionFactory {
    fun construct(): Any
}

class ConstructorFactory private constructor(private val unsafe: Any?, private val allocate: Method?) {

    fun newInstance(clazz: Class<*>): Any {
        if (allocate == null) {
            throw UnsupportedOperationException("Cannot allocate " + clazz + " without a constructor on this runtime")
        }
        try {
            return allocate.invoke(unsafe, clazz)
        } catch (e: java.lang.reflect.InvocationTargetException) {
            throw e.cause ?: e
        }
    }

    companion object {
        @JvmField
        val instance: ConstructorFactory = try {
            val unsafeClass = Class.forName("sun.misc.Unsafe")
            val field = unsafeClass.getDeclaredField("theUnsafe")
            field.isAccessible = true
            ConstructorFactory(field.get(null), unsafeClass.getMethod("allocateInstance", Class::class.java))
        } catch (e: Exception) {
            ConstructorFactory(null, null)
        }
    }
}
