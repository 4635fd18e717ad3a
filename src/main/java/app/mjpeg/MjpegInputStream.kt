/*
 * Reads Motion-JPEG frames from a byte stream and decodes each into a Bitmap. decodeFrame marks
 * the stream and scans for the start-of-image marker with findMarker. It then rewinds, reads the
 * text header in front of that marker, and takes the frame size from parseContentLength or,
 * failing that, from a second scan to the end-of-image marker. It rewinds once more, skips the
 * header and reads exactly that many bytes through readFrame, so each call consumes one header and
 * one frame in order.
 */
package app.mjpeg

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import java.io.BufferedInputStream
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.EOFException
import java.io.IOException
import java.io.InputStream
import java.util.Locale
import java.util.Properties

class MjpegInputStream(stream: InputStream) : DataInputStream(BufferedInputStream(stream)) {

    /**
     * Size in bytes of the frame most recently read; decodeFrame sets it only after the SOI search
     * succeeds, and it stays negative when no size could be found.
     */
    public var frameLength = -1

    fun decodeFrame(): Bitmap? {

        // Mark the current position in the InputStream
        // This is used to go back to the header and to the start of the frame

        mark(2 * MAX_LENGTH) // the header and the frame are each searched up to MAX_LENGTH bytes

        // Search for the JPEG start of image
        val startIsAtByte = try {
            val start = findMarker(this, SOI_MARKER)
            // findMarker counts bytes through the end of the marker, so subtracting 2 gives the
            // header length: if FF D8 ends at byte 60, the header is 58 bytes.
            if (start >= 0) start - 2 else start
        } catch (e: IOException) {
            -1
        }

        if (startIsAtByte < 0) {
            return null
        }

        // Reset the stream back to the mark and read the header in front of
        // the SOI (Start of image) marker

        reset()
        // Re-reading the header from the mark leaves the stream sitting exactly on the SOI marker.
        val contentBuffer = ByteArray(startIsAtByte)
        readFully(contentBuffer)

        // Parse Content-Length
        frameLength = try {
            parseContentLength(contentBuffer)
        } catch (nfe: NumberFormatException) {
            -1
        }
        // The fallback scan starts at the SOI, so its count runs through the closing FF D9: a
        // marker ending 4800 bytes later yields the whole 4800-byte JPEG.
        if (frameLength < 0) {
            // We couldn't parse Content-Length
            // Now we need to search for the JPEG end-of-image marker
            frameLength = findMarker(this, EOI_MARKER)
        }
        if (frameLength < 0) {
            return null
        }

        // Read JPEG into byte array
        reset()
        // Rewinding is needed because the EOI scan moved past the frame; skipping the header lands
        // on the SOI in both paths, and the mark of 2 * MAX_LENGTH covers one header scan plus one
        // EOI scan.
        skipBytes(startIsAtByte)
        val frameBuffer = readFrame(frameLength)
        // Decode and return the byte array as bitmap
        return BitmapFactory.decodeStream(ByteArrayInputStream(frameBuffer))
    }

    /**
     * Loops because a single read may return fewer bytes than asked, and throws EOFException if
     * the stream ends first; the initial capacity is capped at MAX_LENGTH so a large declared
     * length is not preallocated.
     */
    private fun readFrame(length: Int): ByteArray {
        val out = ByteArrayOutputStream(minOf(length, MAX_LENGTH))
        val chunk = ByteArray(8192)
        var remaining = length
        while (remaining > 0) {
            val n = read(chunk, 0, minOf(chunk.size, remaining))
            if (n < 0) throw EOFException()
            out.write(chunk, 0, n)
            remaining -= n
        }
        return out.toByteArray()
    }

    companion object {

        // Some byte-constants

        private const val MAX_LENGTH = 40100 // maximum number of bytes searched for a marker

        private const val CONTENT_LENGTH = "Content-Length"

        private val SOI_MARKER = byteArrayOf(0xFF.toByte(), 0xD8.toByte()) // Start of image

        private val EOI_MARKER = byteArrayOf(0xFF.toByte(), 0xD9.toByte()) // End of image

        /**
         * Searches the stream for the specified marker.
         *
         * The stream will be at the byte directly following the marker.
         *
         * @param in The stream to search
         * @param marker The marker byte-array to search for
         * @return The number of bytes read up to the end of the marker, or -1 if it
         * wasn't found within the search limit
         */
        @JvmStatic
        @Throws(IOException::class)
        fun findMarker(`in`: MjpegInputStream, marker: ByteArray): Int {
            var b: Int
            var matchCount = 0
            var startsAt = 0
            // Read the bytes
            while (startsAt < MAX_LENGTH) {
                ++startsAt
                // readUnsignedByte throws EOFException at end of stream instead of returning -1,
                // which decodeFrame turns into -1 only during the SOI search.
                b = `in`.readUnsignedByte()

                if (b.toByte() == marker[matchCount]) {
                    ++matchCount
                    if (matchCount == marker.size) return startsAt
                } else matchCount = 0

            }

            return -1
        }

        /**
         * Tries to parse the content-length from the header.
         *
         * @param headerBytes the header-bytes as byte-array
         *
         * @return The content-length, or -1 if no usable header was found
         * @throws NumberFormatException, when the exact Content-Length header
         * could not be parsed.
         */
        @JvmStatic
        @Throws(IOException::class, NumberFormatException::class)
        fun parseContentLength(headerBytes: ByteArray): Int {
            val headerIn = ByteArrayInputStream(headerBytes)
            val props = Properties()
            // Properties.load accepts ':' as a key/value separator, so a line such as
            // "Content-Length: 5000" yields that key with value 5000.
            props.load(headerIn)
            //Try to parse contentLength
            var contentLength = props.getProperty(CONTENT_LENGTH)?.toInt()
            if (contentLength == null) {
                props.stringPropertyNames()
                    .find { it.uppercase(Locale.ROOT) == CONTENT_LENGTH.uppercase(Locale.ROOT) }
                    ?.let {
                        contentLength = props.getProperty(it)?.toIntOrNull()
                    }
            }
            return contentLength ?: -1
        }
    }
}
