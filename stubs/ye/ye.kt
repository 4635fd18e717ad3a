// Stand-ins for a Flutter pigeon's error (obfuscated ye.ChannelMessage: code, message, details) and
// the holder of a Dart-bound call's result callback (ye.MessageBuilder).
// Stands in for the SslCertificate API of a web-view plugin: m0_2 answers each call from an
// android.net.http.SslCertificate (b its registrar); c0_2 is the message handler of one call's
// channel, index 0..4 picking getIssuedBy, getIssuedTo, getValidNotAfterMsSinceEpoch,
// getValidNotBeforeMsSinceEpoch, getX509Certificate. Its reply is [result] or an error list.
package ye

import android.net.http.SslCertificate
import android.os.Build
import app.util.MiscUtils
import java.security.cert.X509Certificate

class ChannelMessage(@JvmField val code: String, message: String?, @JvmField val details: Any?) : RuntimeException(message)

class MessageBuilder(@JvmField val callback: (Result<Unit>) -> Unit)

open class m0_2(@JvmField val b: a8.m_2?) {
    open fun issuedBy(certificate: SslCertificate): SslCertificate.DName? = certificate.issuedBy

    open fun issuedTo(certificate: SslCertificate): SslCertificate.DName? = certificate.issuedTo

    open fun validNotAfterMsSinceEpoch(certificate: SslCertificate): Long? =
        certificate.validNotAfterDate?.time

    open fun validNotBeforeMsSinceEpoch(certificate: SslCertificate): Long? =
        certificate.validNotBeforeDate?.time

    open fun x509Certificate(certificate: SslCertificate): X509Certificate? =
        if (Build.VERSION.SDK_INT >= 29) certificate.x509Certificate else null
}

class c0_2(private val api: m0_2, private val index: Int) : io.flutter.plugin.common.MessageHandler {
    override fun onMessage(message: Any?, reply: io.flutter.plugin.common.CallbackHandler) {
        val result: List<Any?> = try {
            val certificate = (message as List<*>)[0] as SslCertificate
            listOf(
                when (index) {
                    0 -> api.issuedBy(certificate)
                    1 -> api.issuedTo(certificate)
                    2 -> api.validNotAfterMsSinceEpoch(certificate)
                    3 -> api.validNotBeforeMsSinceEpoch(certificate)
                    4 -> api.x509Certificate(certificate)
                    else -> throw IllegalArgumentException("Unknown SslCertificate call $index")
                }
            )
        } catch (e: Throwable) {
            MiscUtils.toErrorList(e)
        }
        reply.reply(result)
    }
}
