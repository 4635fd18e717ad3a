/*
 * Checks that MjpegInputStream cuts JPEG frames out of a multipart MJPEG body and reports each
 * frame's byte length in frameLength after decodeFrame. It covers frames with a Content-Length
 * header, frames without one, the longest frame found without one, and bodies with no frame.
 * stream() builds the body in memory, one part per header argument, each carrying the same 64×48
 * JPEG.
 */
package app.mjpeg

import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MjpegInputStreamTest {
    private val jpeg = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", it) }.toByteArray()

    private fun stream(vararg headers: String, frame: ByteArray = jpeg) = MjpegInputStream(ByteArrayInputStream(ByteArrayOutputStream().apply {
        // Each header string brings its own CRLF, so "" gives a part with no extra header. The
        // blank line and then the JPEG bytes follow.
        for (h in headers) { write("--frame\r\nContent-Type: image/jpeg\r\n$h\r\n".toByteArray()); write(frame); write("\r\n".toByteArray()) }
        write("--frame--\r\n".toByteArray())
    }.toByteArray()))

    private fun assertFrame(input: MjpegInputStream, length: Int) {
        val frame = input.decodeFrame()!!
        assertEquals(listOf(64, 48, length), listOf(frame.width, frame.height, input.frameLength))
    }

    // Content-Length (in any letter case) gives the frame's length; absent or not a number, the frame ends at the JPEG end marker.
    @Test fun framesWithAndWithoutContentLength() {
        val input = stream("Content-Length: ${jpeg.size}\r\n", "content-length: ${jpeg.size}\r\n", "", "Content-Length: x\r\n")
        repeat(4) { assertFrame(input, jpeg.size) }
        assertNull(input.decodeFrame())
    }

    // Without Content-Length, a frame as long as the end-marker search reaches (padded by a JPEG comment) is still read.
    @Test fun longestFrameWithoutContentLength() {
        val pad = 40100 - jpeg.size - 4
        // A COM segment goes right after the SOI marker: FF FE, then a big-endian length of pad +
        // 2 that counts its own two bytes, then pad zero bytes. The total is 2 + 4 + pad + (size −
        // 2) = 40100 bytes.
        val long = jpeg.copyOf(2) + byteArrayOf(-1, -2, (pad + 2 shr 8).toByte(), (pad + 2).toByte()) + ByteArray(pad) + jpeg.copyOfRange(2, jpeg.size)
        assertFrame(stream("", frame = long), 40100)
    }

    @Test fun noFrame() {
        // A body with only the closing boundary and a completely empty stream both give null.
        assertNull(stream().decodeFrame())
        assertNull(MjpegInputStream(ByteArrayInputStream(ByteArray(0))).decodeFrame())
    }
}
