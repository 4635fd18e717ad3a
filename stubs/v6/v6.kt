// Stand-in for the upload transport's settings (obfuscated v6.TransportConfig): the read timeout and
// the JSON encoder settings of the upload body.
package v6

import yb.EncoderOptions

class TransportConfig(@JvmField val readTimeout: Int, @JvmField val encoderHolder: EncoderHolder)

class EncoderHolder(@JvmField val options: EncoderOptions)
