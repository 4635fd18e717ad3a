// Stand-in for a track reader (obfuscated u3.TrackSource): the outputs that receive caption samples,
// each called with the sample time in microseconds and the sample bytes.
package u3

class TrackSource(@JvmField val outputs: List<(Long, ByteArray) -> Unit>)
