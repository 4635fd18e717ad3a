// Stands in for a shared pool of char arrays: b_2.c the pool (a the chars it holds, b the arrays),
// a_2.a the most chars it may hold.
package pg

object a_2 {
    @JvmField val a: Int = 1024 * 1024
}

class b_2 {
    @JvmField var a: Int = 0
    @JvmField val b = ArrayDeque<CharArray>()

    companion object {
        @JvmField val c = b_2()
    }
}
