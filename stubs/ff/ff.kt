// ff.c_2 is kotlin's Continuation.
package ff

typealias c_2 = kotlin.coroutines.Continuation<Any?>
