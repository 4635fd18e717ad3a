/*
 * Turns an MJPEG stream at a URL into a list of captioned frames and passes them to
 * GifWriter.write, and also assembles a RuntimeComponent from a stored Context. loadGifFrames and
 * loadTitledGifFrames open the stream on the IO dispatcher and decode one frame at a time. Each
 * decoded frame goes to a builder that copies it onto a taller black bitmap with text rows beneath
 * it. The shared context field must be set before build() or either builder runs. The stream is
 * closed in a finally block once collection ends.
 */
package app.gif

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.support.v4.media.session.IndexedFactory
import app.mjpeg.MjpegInputStream
import app.util.MiscUtils
import app.color.getTwoRange
import app.loader.LoaderCallback
import app.runtime.RuntimeComponent
import app.runtime.SingletonFactory
import app.cache.CachedProvider
import app.holder.InstanceHolder
import app.derive.ContextDerivedFactory
import app.pair.PairFactory
import app.single.SingleArgFactory
import app.constant.ConstantFactory
import app.triple.TripleFactory
import app.composite.CompositeFactory
import app.multi.MultiFactory
import app.quad.QuadFactory
import app.assemble.AssemblyFactory
import java.io.InputStream
import java.net.URL
import java.util.ArrayList
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

public class GifComposer(): Initializer {
    /**
     * Read by build(), which throws IllegalStateException when it is null, and by both frame
     * builders, which dereference it with !! and so throw NullPointerException when it is null.
     */
    var context: Context? = null

    public constructor(context: Context?, x: Boolean): this() {
        this.context = context
    }

    public override fun initialize(callback: LoaderCallback) {
        // Single background thread that times out after 15 seconds of idleness
        val threadFactory = NamedThreadFactory("EmojiCompatInitializer", 0)
        // With zero core threads and an unbounded queue, this pool never runs more than one task
        // at a time, so tasks queue in submission order.
        val executor = ThreadPoolExecutor(0, 1, 15L, TimeUnit.SECONDS, LinkedBlockingDeque<Runnable>(), threadFactory)
        executor.allowCoreThreadTimeOut(true)
        // The executor is passed into InitTask along with this instance and the callback, so the
        // task runs with access to the pool it was submitted to.
        executor.execute(InitTask(this, callback, executor, 0))
    }

    public fun build(): RuntimeComponent {
        val appContext = context
        if (appContext == null) {
            throw IllegalStateException(Context::class.java.canonicalName + " must be set")
        }
        // Wires the providers together, each one built from the ones before it
        val component = RuntimeComponent()
        component.sharedProvider = CachedProvider.of(SingletonFactory.INSTANCE)
        val contextHolder = InstanceHolder(appContext)
        component.contextHolder = contextHolder
        val derivedFactory = ContextDerivedFactory(contextHolder)
        component.pairProvider = CachedProvider.of(PairFactory(12, contextHolder, derivedFactory))
        component.indexedFactory = IndexedFactory(component.contextHolder, 3)
        val singleProvider = CachedProvider.of(SingleArgFactory(component.contextHolder, 4))
        val combinedProvider = CachedProvider.of(CombinedFactory(20, component.indexedFactory, singleProvider))
        component.combinedProvider = combinedProvider
        val constantFactory = ConstantFactory(10)
        val tripleFactory = TripleFactory(component.contextHolder, combinedProvider, constantFactory, 7)
        val compositeFactory = CompositeFactory(component.sharedProvider, component.pairProvider, tripleFactory,
            combinedProvider, combinedProvider, 2)
        val multiFactory = MultiFactory(component.contextHolder, component.pairProvider, combinedProvider,
            tripleFactory, component.sharedProvider, combinedProvider, combinedProvider)
        val quadFactory = QuadFactory(component.sharedProvider, combinedProvider, tripleFactory, combinedProvider, 4)
        component.assembledProvider = CachedProvider.of(AssemblyFactory(compositeFactory, multiFactory, quadFactory, 8))
        return component
    }

    public suspend fun loadGifFrames(titleplus: String, url: String, s: Int, s2: Int) {
        // If URL(url).openStream() fails, the exception propagates before the try block, so the
        // finally close is never reached for that call.
        val stream: InputStream? = withContext(Dispatchers.IO) { URL(url).openStream() }
        val bitmaps = ArrayList<Bitmap>()
        if(stream == null)
            error("無法連線")
        try {
            val timer = RecordingTimer()
            MiscUtils.logFormatted("GIF onStart")
            val mjpegInputStream = MjpegInputStream(stream)
            val ts = System.currentTimeMillis()
            var errorEnd = 0
            var mjpegofferror = 0
            // Collect at most 70 frames within 15 seconds, stopping after more than 5 failed reads in a row
            while (bitmaps.size < 70 && System.currentTimeMillis() - ts < 15000 && errorEnd == 0) {
                val img = withContext(Dispatchers.IO) { mjpegInputStream.decodeFrame() }
                delay(100)
                if (img != null) {
                    MiscUtils.logFormatted("add Bitmap: " + bitmaps.size)
                    buildGifBitmap(bitmaps,img, titleplus, s, s2)
                    // A successful frame resets the miss counter, so only consecutive nulls end
                    // the loop. For example, null, null, frame, null gives a count of 1 at the
                    // end, not 3.
                    mjpegofferror = 0
                } else {
                    mjpegofferror++
                }
                if(mjpegofferror > 5)
                    errorEnd = 1
            }
            timer.finish()
            MiscUtils.logFormatted("bitmaps size: " + bitmaps.size)
            // error throws IllegalStateException, and the finally block still closes the stream.
            if(bitmaps.isEmpty())
                error("無法連線")
            // The frames and this composer are handed to GifWriter.write on the Default
            // dispatcher, so encoding runs off the calling thread.
            withContext(Dispatchers.Default) { GifWriter.write(bitmaps, this@GifComposer) }
            MiscUtils.logFormatted("GIF Finish.")
        } finally {
            stream.close()
        }
    }

    public suspend fun loadTitledGifFrames(url: String, title: String) {
        val stream: InputStream? = withContext(Dispatchers.IO) { URL(url).openStream() }
        val bitmaps = ArrayList<Bitmap>()
        if(stream == null)
            error("無法連線")
        try {
            val timer = RecordingTimer()
            MiscUtils.logFormatted("GIF onStart")
            val mjpegInputStream = MjpegInputStream(stream)
            var errorEnd = 0
            var mjpegofferror = 0
            // Collect at most 60 frames, stopping after more than 5 failed reads in a row
            while (bitmaps.size < 60 && errorEnd == 0) {
                val img = withContext(Dispatchers.IO) { mjpegInputStream.decodeFrame() }
                delay(100)
                if (img != null) {
                    MiscUtils.logFormatted("add Bitmap: " + bitmaps.size + ", w: " + img.width + ", h: " + img.height)
                    buildTitledGifBitmap(bitmaps, img, title)
                    mjpegofferror = 0
                } else {
                    mjpegofferror++
                }
                if(mjpegofferror > 5)
                    errorEnd = 1
            }
            timer.finish()
            MiscUtils.logFormatted("bitmaps size: " + bitmaps.size)
            if(bitmaps.isEmpty())
                error("無法連線")
            withContext(Dispatchers.Default) { GifWriter.write(bitmaps, this@GifComposer) }
            MiscUtils.logFormatted("GIF Finish.")
        } finally {
            stream.close()
        }
    }

    private fun buildGifBitmap(
        bitmaps: MutableList<Bitmap>,
        img: Bitmap,
        title: String,
        s: Int,
        s2: Int
    ) {
        val ctx: Context? = context
        val paint = Paint()

        val typeface: Typeface = Typeface.DEFAULT

        paint.setColor(Color.WHITE)
        paint.setAntiAlias(true)
        paint.setTextAlign(Paint.Align.LEFT)
        // The size is a density-scaled 6 truncated to whole pixels. At density 2: 6 × 2 + 0.5 =
        // 12.5, which toInt turns into 12f.
        paint.setTextSize(((6f * ctx!!.resources.displayMetrics.density) + 0.5f).toInt().toFloat())
        paint.setTypeface(typeface)
        val fmInfo = Paint.FontMetrics()
        paint.getFontMetrics(fmInfo)


        val bounds = Rect()
        // bounds is measured once at the small footer size, and its height sets the spacing of all
        // three text rows below the frame.
        paint.getTextBounds("APP搜尋：警廣即時報",
            0,
            "APP搜尋：警廣即時報".length,
            bounds)

        // Three text rows plus 6 px go under the frame. With img 480 px high and bounds 11 px
        // high, the bitmap is 480 + 33 + 6 = 519 px high, and the baselines fall at 492, 503 and
        // 518.
        val bitmap = Bitmap.createBitmap(img.width, img.height + (bounds.height() * 3) + 6, Bitmap.Config.ARGB_8888) // Set the size of the GIF image
        val canvas = Canvas(bitmap)


        paint.setColor(Color.BLACK)
        canvas.drawRect(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat(), paint)

        paint.setColor(Color.WHITE)
        // The title size is in raw pixels, not density-scaled like the footer row, and titles over
        // 25 characters drop from 14f to 12f.
        paint.setTextSize(if (title.length > 25) {
            12f
        } else {
            14f
        })
        canvas.drawText(title,
            10f,
            img.height + bounds.height().toFloat() + 1,
            paint)

        // The size is restored to the measured footer size, so this row's text matches the height
        // stored in bounds.
        paint.setTextSize(((6f * ctx.resources.displayMetrics.density) + 0.5f).toInt().toFloat())
        canvas.drawText("APP搜尋：警廣即時報",
            10f,
            img.height + (bounds.height() * 2).toFloat() + 3,
            paint)

        paint.textSize = 18f
        // The label color is the resource id that getTwoRange returns for s, resolved through
        // ctx.getColor.
        paint.setColor(ctx.getColor(getTwoRange(s)))
        // Values above 149 and negative values each map to a fixed label, and anything in between
        // is shown as a speed. For example, s = 80 gives "▼南/東: 80km/h".
        val text1 = if(s > 149)
            "▼南/東: 故障"
        else if(s < 0)
            "▼南/東: 封閉"
        else
            "▼南/東: $s" + "km/h"
        canvas.drawText(text1,
            10f,
            img.height + (bounds.height() * 3).toFloat() + 5,
            paint)

        // Measures text1 at 18px in a Rect of its own: the second label's x offset is text1's width
        // + a 15px gap, and its row y stays the one text1 was drawn on.
        val labelBounds = Rect()
        paint.getTextBounds(text1, 0, text1.length, labelBounds)
        // The second label's color comes from s2 on its own, and its text uses the same thresholds
        // as text1.
        paint.setColor(ctx.getColor(getTwoRange(s2)))
        canvas.drawText(
            if(s2 > 149)
                "▲北/西: 故障"
            else if(s2 < 0)
                "▲北/西: 封閉"
            else
                "▲北/西: $s2" + "km/h"
            ,
            10f + labelBounds.width() + 15,
            img.height + (bounds.height() * 3).toFloat() + 5,
            paint)

        // Draw the image
        val canvas2 = Canvas(bitmap)
        // The frame is drawn at the origin and covers only the top img.height rows of the black
        // fill. The text rows lie below it, so drawing the frame after the text leaves the text
        // visible.
        canvas2.drawBitmap(img, 0f, 0f, null)

        bitmaps.add(bitmap)
    }

    private fun buildTitledGifBitmap(
        bitmaps: MutableList<Bitmap>,
        img: Bitmap,
        title: String
    ) {
        val ctx: Context? = context
        val paint = Paint()

        paint.setColor(Color.WHITE)
        paint.setAntiAlias(true)
        paint.setTextAlign(Paint.Align.LEFT)
        // Text size scales with the frame height, but never below 6dp
        paint.setTextSize((Math.max(img.height / 40f, 6f) * ctx!!.resources.displayMetrics.density + 0.5f).toInt().toFloat())
        paint.setTypeface(Typeface.DEFAULT)
        paint.getFontMetrics(Paint.FontMetrics())

        val bounds = Rect()
        // The title is measured at the final size, so the extra strip is exactly one title line
        // high plus 6 px.
        paint.getTextBounds(title, 0, title.length, bounds)

        val bitmap = Bitmap.createBitmap(img.width, img.height + bounds.height() + 6, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        paint.setColor(Color.BLACK)
        canvas.drawRect(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat(), paint)

        paint.setColor(Color.WHITE)
        // The baseline sits bounds.height() + 1 below the frame, so the text fills the strip
        // directly under the image.
        canvas.drawText(title,
            10f,
            img.height + bounds.height().toFloat() + 1,
            paint)

        // Draw the image
        Canvas(bitmap).drawBitmap(img, 0f, 0f, null)

        bitmaps.add(bitmap)
    }
}
