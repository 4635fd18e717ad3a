package app.buffer

import android.util.JsonWriter
import java.io.StringWriter
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PrimitiveBufferTest {
    @Test fun longsGrowAndStayInBounds() {
        val b = PrimitiveBuffer(1)
        b.add(5); b.add(6); b.addAll(longArrayOf(10, 11, 12))
        assertEquals(listOf(5L, 6, 10, 11, 12, 5), (0 until 5).map(b::get) + (b.data as LongArray).size.toLong())
        b.add(7)
        assertEquals(10, (b.data as LongArray).size)
        assertThrows(IndexOutOfBoundsException::class.java) { b.get(6) }
    }

    @Test fun charsBuildAStringAndGoBackToThePool() {
        val b = PrimitiveBuffer(CharArray(4), 0, 8)
        b.append("abc"); b.append(""); b.append("de")
        assertEquals("abcde" to 6, b.toString() to (b.data as CharArray).size)
        b.append("f")
        val before = pg.b_2.c.a
        b.recycle(); PrimitiveBuffer(CharArray(pg.a_2.a), 0, 8).recycle()
        assertEquals(before + 10, pg.b_2.c.a)
    }

    @Test fun writesParamsUnderTheFirstLineCode() {
        val out = StringWriter()
        JsonWriter(out).use { it.beginObject(); PrimitiveBuffer(mapOf("k" to "v"), 200, 0).f(it); it.endObject() }
        assertEquals("""{"params":{"firstline":{"code":200},"k":"v"}}""", out.toString())
    }

    @Test fun readsVarLongs() {
        fun read(vararg bytes: Int): Pair<Long, Int> {
            val b = PrimitiveBuffer(1, 0.toByte())
            val input = bytes.iterator()
            return b.readVarLong(object : n2.k_2 {
                override fun d(buffer: ByteArray, offset: Int, length: Int, allowEndOfInput: Boolean): Boolean {
                    for (i in offset until offset + length) buffer[i] = input.next().toByte()
                    return true
                }
            }) to b.size
        }
        assertEquals(291L to 2, read(0x41, 0x23))
        assertEquals(0x7FL to 1, read(0xFF))
        assertEquals(Long.MIN_VALUE to 0, read(0))
        assertEquals((1L shl 56) - 1 to 8, read(1, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF))
    }
}
