package app.gif

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import app.platform.PlatformCompat
import app.util.MiscUtils
import com.squareup.gifencoder.GifEncoder
import com.squareup.gifencoder.Image
import com.squareup.gifencoder.ImageOptions
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Encodes the recorded frames as a looping animated GIF, saves it under Pictures where a gallery
 * app finds it and posts the notification that opens it, with the first frame as its picture.
 */
object GifWriter {

    private const val FRAME_DELAY_MS = 100L

    @JvmStatic
    fun write(bitmaps: List<Bitmap>, composer: GifComposer): Uri {
        val context = composer.context ?: throw IllegalStateException("GifComposer has no context")
        val name = "GIF_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date()) + ".gif"
        val uri = if (Build.VERSION.SDK_INT >= 29) {
            saveToMediaStore(context, name, bitmaps)
        } else {
            saveToPicturesDir(context, name, bitmaps)
        }
        MiscUtils.logFormatted("GIF saved: $uri")
        PlatformCompat.postGifNotification(context, bitmaps[0], uri)
        return uri
    }

    private fun encode(bitmaps: List<Bitmap>, out: OutputStream) {
        val width = bitmaps.maxOf { it.width }
        val height = bitmaps.maxOf { it.height }
        // Loop count 0 repeats the animation forever
        val encoder = GifEncoder(out, width, height, 0)
        val options = ImageOptions().setDelay(FRAME_DELAY_MS, TimeUnit.MILLISECONDS)
        for (bitmap in bitmaps) {
            val pixels = IntArray(bitmap.width * bitmap.height)
            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            encoder.addImage(Image.fromRgb(pixels, bitmap.width), options)
        }
        encoder.finishEncoding()
    }

    // API 29+: a pending MediaStore entry in Pictures/<app name>, published once written
    private fun saveToMediaStore(context: Context, name: String, bitmaps: List<Bitmap>): Uri {
        val resolver = context.contentResolver
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.MIME_TYPE, "image/gif")
            put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + appName(context))
            put(MediaStore.MediaColumns.IS_PENDING, 1)
        }
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            ?: throw IllegalStateException("MediaStore refused $name")
        try {
            val out = resolver.openOutputStream(uri) ?: throw IllegalStateException("Cannot write $uri")
            out.use { encode(bitmaps, it) }
        } catch (e: Exception) {
            resolver.delete(uri, null, null)
            throw e
        }
        values.clear()
        values.put(MediaStore.MediaColumns.IS_PENDING, 0)
        resolver.update(uri, values, null, null)
        return uri
    }

    // Below API 29: the app's external Pictures directory, entered into MediaStore by its path
    private fun saveToPicturesDir(context: Context, name: String, bitmaps: List<Bitmap>): Uri {
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            ?: File(context.filesDir, Environment.DIRECTORY_PICTURES)
        dir.mkdirs()
        val file = File(dir, name)
        FileOutputStream(file).use { encode(bitmaps, it) }
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.MIME_TYPE, "image/gif")
            @Suppress("DEPRECATION")
            put(MediaStore.MediaColumns.DATA, file.absolutePath)
        }
        return context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            ?: throw IllegalStateException("MediaStore refused $name")
    }

    private fun appName(context: Context): String =
        context.applicationInfo.loadLabel(context.packageManager).toString()
}
