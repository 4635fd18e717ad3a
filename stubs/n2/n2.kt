// Stand-ins for media helpers (obfuscated package n2): the stream values a sample seek uses
// (SeekParams), a source that maps a time to a sample index (SeekableSource), and the caption
// reader that takes CEA-608/708 cc data out of SEI messages (ATSC A/53) and writes it to the
// track outputs (CaptionUtil).
// Stands in for an extractor's input. d(buffer, offset, length, allowEndOfInput) reads exactly
// length bytes into buffer at offset; it returns false only when allowEndOfInput is set and the
// input ended before the first byte, and otherwise throws an EOFException at the end of input.
package n2

import r1.SeekPoint

class SeekParams(@JvmField val sampleRate: Int, @JvmField val totalSamples: Long)

interface SeekableSource {
    fun toTargetTime(timeUs: Long): Long
}

object CaptionUtil {
    private const val PAYLOAD_TYPE_T35 = 4
    private const val COUNTRY_CODE_US = 0xB5
    private const val PROVIDER_CODE_ATSC = 0x31
    private const val USER_ID_GA94 = 0x47413934
    private const val USER_DATA_TYPE_CC = 3

    /** Walks the SEI messages in [sei]; the cc data of each caption message goes to the outputs. */
    @JvmStatic
    fun consume(timeUs: Long, sei: SeekPoint?, outputs: List<(Long, ByteArray) -> Unit>) {
        if (sei == null) return
        while (sei.limit - sei.position > 1) {
            val type = readCodedValue(sei)
            val size = readCodedValue(sei)
            val end = sei.position + size
            if (size < 0 || end > sei.limit) return
            if (type == PAYLOAD_TYPE_T35 && size >= 8) {
                val country = sei.readUnsignedByte()
                val provider = (sei.readUnsignedByte() shl 8) or sei.readUnsignedByte()
                var userId = 0
                for (i in 0 until 4) userId = (userId shl 8) or sei.readUnsignedByte()
                val dataType = sei.readUnsignedByte()
                // Only ATSC captions with the GA94 user id pass here. The library's CEA caption
                // reader also takes the DirecTV provider code, which has no user identifier to
                // check.
                if (country == COUNTRY_CODE_US && provider == PROVIDER_CODE_ATSC &&
                    userId == USER_ID_GA94 && dataType == USER_DATA_TYPE_CC) {
                    consumeCcData(timeUs, SeekPoint(sei.data, sei.position, end), outputs)
                }
            }
            sei.position = end
        }
    }

    /**
     * Reads cc_data (flags and cc_count, em_data, then cc_count three-byte packets) from [ccData]
     * and writes the packets as one sample at [timeUs] to every output; nothing when the process
     * flag is clear.
     */
    @JvmStatic
    fun consumeCcData(timeUs: Long, ccData: SeekPoint?, outputs: List<(Long, ByteArray) -> Unit>) {
        if (ccData == null || ccData.limit - ccData.position < 2) return
        val flags = ccData.readUnsignedByte()
        if (flags and 0x40 == 0) return
        val length = (flags and 0x1F) * 3
        ccData.position++ // em_data
        if (ccData.limit - ccData.position < length) return
        val sample = ccData.data.copyOfRange(ccData.position, ccData.position + length)
        ccData.position += length
        for (output in outputs) output(timeUs, sample)
    }

    // An SEI payload type or size: bytes of 0xFF add 255 each, the first other byte ends the value.
    private fun readCodedValue(buffer: SeekPoint): Int {
        var value = 0
        while (buffer.position < buffer.limit) {
            val b = buffer.readUnsignedByte()
            value += b
            if (b != 0xFF) return value
        }
        return -1
    }
}

interface k_2 {
    fun d(buffer: ByteArray, offset: Int, length: Int, allowEndOfInput: Boolean): Boolean
}
