// Stand-in for a maps plugin's channel codec factory: the standard message codec that also carries
// tile points (type 129, written as the list [x, y]).
package codecs

import java.io.DataOutputStream
import java.nio.ByteBuffer
import maps.TilePoint

object CodecFactory {
    @JvmStatic
    fun create(): io.flutter.plugin.common.MessageCodec = MapsCodec()
}

class MapsCodec : io.flutter.plugin.common.StandardMessageCodec(2) {
    override fun writeValue(out: DataOutputStream, value: Any?) {
        if (value is TilePoint) {
            out.writeByte(POINT)
            super.writeValue(out, listOf(value.x, value.y))
        } else {
            super.writeValue(out, value)
        }
    }

    override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
        if (type != POINT.toByte()) return super.readValueOfType(type, buffer)
        val list = readValue(buffer) as List<*>
        return TilePoint(list[0] as Long, list[1] as Long)
    }

    companion object {
        const val POINT = 129
    }
}
