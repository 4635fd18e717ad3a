/*
 * A general-purpose holder whose data slot each method reads as a different type: a growable
 * LongArray for add, addAll and get, a CharArray for append, ensureCapacity, toString and recycle,
 * an r1.r_2 scratch holder for readVarLong, and a string-keyed map for f. The constructor decides
 * what data holds, so a caller may use only the methods that match it; the others fail on the
 * cast. size is the used-slot count for the arrays, a running tally in readVarLong and the written
 * code in f.
 */
package app.buffer

import android.util.JsonWriter
import kotlin.math.max
import u7.e_2

class PrimitiveBuffer : e_2 {
    constructor(i: Int) {
        this.kind = 9
        this.size = 0
        this.data = LongArray(i)
    }

    constructor(first: Boolean, second: Boolean, third: Boolean) {
        this.kind = 0
        this.size = if (first || second || third) 1 else 0
    }

    constructor(c: Char, i: Int) {
        this.kind = i
    }

    constructor(i: Int, b: Byte) {
        when (i) {
            2 -> {
                this.kind = i
                this.size = 255
                this.data = null
            }
            6 -> {
                this.kind = i
                this.data = arrayListOf<Any>()
                this.size = 128
            }
            9 -> {
                this.kind = i
                this.size = 0
                this.data = LongArray(32)
            }
            else -> {
                this.kind = i
                this.size = 0
                this.data = r1.r_2(8)
            }
        }
    }

    constructor(value: Any?, i: Int, i2: Int) {
        this.kind = i2
        this.size = i
        this.data = value
    }

    constructor(i: Int, value: Any?, i2: Int) {
        this.kind = i2
        this.size = i
        this.data = value
    }

    var kind: Int = 0
    var size: Int = 0
    var data: Any? = null

    fun add(j: Long) {
        val capacity = this.size
        val temp = this.data as LongArray
        // Doubles when full: with size and capacity both 32, the array grows to 64 before the
        // write.
        if (capacity == temp.size) {
            this.data = temp.copyOf(2 * capacity)
        }
        (this.data as LongArray)[this.size++] = j
    }

    fun addAll(longArray: LongArray) {
        val itemLength = longArray.size
        val temp = this.data as LongArray
        val length = this.size + itemLength
        // Grows to twice the capacity or to the exact need, whichever is larger: with capacity 32
        // and size 30, adding 10 items gives 64 and adding 100 items gives 130.
        if (length > temp.size) {
            this.data = temp.copyOf(max(2 * temp.size, length))
        }
        System.arraycopy(longArray, 0, this.data as LongArray, this.size, itemLength)
        this.size = length
    }

    fun append(string: String) { //利用string.toCharArray方法複製Array
        if (string.isEmpty()) {
            return
        }
        val length = string.length
        ensureCapacity(this.size, length)
        val temp = this.data as CharArray
        string.toCharArray(temp, this.size, 0, length)
        this.size += length
    }

    fun ensureCapacity(i: Int, i2: Int) {
        val i3 = i2 + i
        val temp = this.data as CharArray

        // Grows once the need reaches capacity, to double the current size or to the exact need if
        // that is larger: size 10 plus 5 in capacity 15 gives 20, and size 10 plus 30 gives 40.
        if (temp.size <= i3) {
            this.data = temp.copyOf(if (i3 < 2 * i) i * 2 else i3)
        }
    }

    fun get(i: Int): Long {
        if (i < 0 || i >= this.size) {
            throw IndexOutOfBoundsException("Invalid index " + i + ", size is " + this.size)
        }
        return (this.data as LongArray).get(i)
    }

    fun hasData(): Boolean {
        return (this.data as f6.b_2?) != null
    }

    override fun f(writer: JsonWriter) {
        @Suppress("UNCHECKED_CAST")
        val params = this.data as Map<String, Any>

        writer.name("params").beginObject()
        writer.name("firstline").beginObject()
        writer.name("code").value(this.size.toLong())
        writer.endObject()

        u7.f_2.e(writer, params)

        writer.endObject()
    }

    override fun toString(): String {

        return if (this.kind != 8) {
            super.toString()
        } else {
            String(this.data as CharArray, 0, this.size)
        }
    }

    // Reads a variable-length integer whose first byte's leading zero bits give the extra byte count
    fun readVarLong(input: n2.k_2): Long {

        val scratch = data as r1.r_2
        input.d(scratch.a_3, 0, 1, false)
        var i = scratch.a_3[0].toInt() and 0xff

        // An all-zero first byte has no marker bit to find, so Long.MIN_VALUE is returned as a
        // sentinel and size is left unchanged.
        if (i == 0) {
            return Long.MIN_VALUE
        }

        var mask = 0x80
        var j = 0
        while ((i and mask) == 0) {
            mask = mask shr 1
            j++
        }

        // Clears the marker bit and appends the j following bytes big-endian: a first byte of 0x41
        // gives j = 1 and 0x01, then a next byte of 0x02 yields 258 and adds 2 to size.
        i = i and mask.inv()
        input.d(scratch.a_3, 1, j, false)
        var value = i.toLong()
        for (k in 0 until j) {
            value = (value shl 8) + ((scratch.a_3[k + 1].toInt() and 0xFF))
        }
        size += j + 1
        return value
    }

    // Returns the char array to the shared pool while it stays under the pool's size limit
    fun recycle() {
        val pool = pg.b_2.c
        val array = this.data as CharArray
        synchronized(pool) {
            val total = pool.a
            // The strict comparison drops any array that would bring the total up to the limit,
            // leaving it to garbage collection.
            if (array.size + total < pg.a_2.a) {
                pool.a = total + array.size
                pool.b.addLast(array)
            }
        }
    }
}
