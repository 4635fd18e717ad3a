// Stand-ins for media helpers (obfuscated package r1): a clamp, the consumer of one caption
// message buffer (SeekMapListener) and that buffer (SeekPoint: bytes read from position to limit).
// Stands in for a parsable byte array; a_3 is its backing array.
package r1



object MathUtil {
    @JvmStatic
    fun clamp(value: Long, min: Long, max: Long): Long = Math.max(min, Math.min(value, max))
}

interface SeekMapListener {
    fun consume(l: Long, r: SeekPoint?)
}

class SeekPoint(@JvmField val data: ByteArray, @JvmField var position: Int = 0, @JvmField var limit: Int = data.size) {
    fun readUnsignedByte(): Int = data[position++].toInt() and 0xFF
}

class r_2(size: Int) {
    @JvmField var a_3: ByteArray = ByteArray(size)
}
