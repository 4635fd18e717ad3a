// Stands in for a pigeon API registrar; b() gives the message codec its channels use.
package a8

interface m_2 {
    fun b(): io.flutter.plugin.common.MessageCodec
}
