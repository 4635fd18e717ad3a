/*
 * Lets one class stand in for many unrelated callback interfaces: each instance wraps a target
 * object and an integer kind. Each interface method casts target to the type it needs and, where
 * several behaviours share one method, branches on kind. The send method posts a gzip-compressed
 * JSON body over HttpURLConnection and turns the outcome into an UploadResponse holding the
 * status, an optional redirect URL and a wait time. The other methods cover reflective object
 * construction, seek-time conversion, caption consumption, Pigeon channel replies, billing results
 * and a Flutter method channel that drives GIF recording, radio playback, battery settings and
 * sharing. A caller must pair a target of the right type with the kind its method expects, or the
 * unchecked `as` casts throw ClassCastException when the method runs.
 */
package app.transport.net

import a.Logger
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.util.Log
import androidx.core.content.ContextCompat
import b2.UploadResponse
import bc.PigeonRequestData
import com.android.billingclient.api.PurchaseHistoryRecord
import com.google.android.gms.tasks.OnSuccessListener
import f2.MediaFormat
import f2.MediaSource
import h6.MethodCallArgs
import io.flutter.plugin.common.CallbackHandler
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannelHandler
import io.flutter.plugin.common.MethodResult
import io.flutter.plugin.common.ResultCallback
import j9.ArgsConverter
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import le.PurchaseApi
import m9.UploadRequest
import n2.CaptionUtil
import n2.SeekParams
import n2.SeekableSource
import o1.CameraListener
import o1.EventSink
import o1.OverlayListener
import o1.ViewBinder
import okhttp3.Call
import okhttp3.EventListener
import q1.MapListener
import r1.MathUtil
import r1.SeekMapListener
import r1.SeekPoint
import r4.RegistrarHub
import rc.GifRecorder
import s1.ResponseHandler
import tw.brivovel.oceanlin.newsbroadcast.MainActivity
import tw.brivovel.oceanlin.newsbroadcast.service.RadioService
import u3.TrackSource
import v1.FrameCounter
import v1.ViewStateHolder
import v6.TransportConfig
import vc.ConstructorFactory
import vc.ReflectionFactory
import ve.DisconnectRequest
import ve.PurchaseHistoryRequest
import ve.PurchaseRecord
import ve.PurchasesRequest
import ve.TokenRequest
import w.ChannelErrors
import w1.DrawingView
import w1.ViewContext
import w6.JsonParser
import w6.UploadBody
import wb.EncodingException
import app.util.MiscUtils
import xg.LocationTask
import xg.RecordTask
import yb.EncoderOptions
import yb.JsonWriter2
import yc.GsonInstantiator
import ye.ChannelMessage
import ye.MessageBuilder
import yf.CoroutineScopes

// kind selects which wrapped callback this instance acts as
class CctUploadClient(@JvmField val target: Any?, @JvmField val kind: Int) :
    EventListener.Factory,
    ReflectionFactory,
    OnSuccessListener<Any?>,
    CallbackHandler,
    MethodChannelHandler,
    SeekMapListener,
    SeekableSource,
    ResponseHandler {

    /**
     * Ignores context, format, error and flag, and keeps only source with kind 24. Kind 24 has no
     * branch of its own in invoke, so it takes the else branch there, which casts target to
     * MediaSource and copies its info onto a DrawingView.
     */
    constructor(context: ViewContext?, format: MediaFormat?, source: MediaSource?, error: IOException?, flag: Boolean) : this(source, 24)
    /**
     * Drops the context and delegates to the primary constructor unchanged.
     */
    constructor(context: ViewContext?, target: Any?, kind: Int) : this(target, kind)

    /**
     * Returns the same wrapped EventListener for every Call, so all calls made through this
     * factory share one listener instance and any state it keeps.
     */
    override fun create(call: Call): EventListener = target as EventListener

    /**
     * Returns a response instead of throwing for connection and encoding failures; only
     * IOExceptions raised after the body is written (while reading the status or the response)
     * escape to the caller.
     */
    @Throws(IOException::class)
    fun send(request: UploadRequest): UploadResponse {
        // The target must be a TransportConfig here, which supplies both the read timeout and the
        // encoders used for the body.
        val config = target as TransportConfig
        val url = request.url as URL

        val requestTag = Logger.makeTag("CctTransportBackend")
        // The URL is logged only when INFO is enabled for this tag.
        if (Log.isLoggable(requestTag, Log.INFO)) {
            Log.i(requestTag, String.format("Making request to: %s", url))
        }

        // A new connection is opened for each call; nothing is pooled or reused by this method.
        val urlConnection = url.openConnection() as HttpURLConnection
        urlConnection.apply {
            // The connect timeout is fixed at 30 seconds, while the read timeout comes from the
            // config.
            connectTimeout = 30000
            readTimeout = config.readTimeout
            doOutput = true
            // Redirects are not followed automatically, so 301, 302 and 307 reach the status
            // checks below and are returned to the caller with their Location.
            instanceFollowRedirects = false
            requestMethod = "POST"
            setRequestProperty("User-Agent", "datatransport/3.3.0 android/")
            // The request body is declared as gzip, which matches the GZIPOutputStream wrapping
            // below; the server may also gzip its reply, handled when the response is read.
            setRequestProperty("Content-Encoding", "gzip")
            setRequestProperty("Content-Type", "application/json")
            setRequestProperty("Accept-Encoding", "gzip")
            // The API key header is only sent when the request carries a non-null key.
            val apiKey = request.apiKey as String?
            if (apiKey != null) {
                setRequestProperty("X-Goog-Api-Key", apiKey)
            }
        }

        // Catch order matters: ConnectException and UnknownHostException are IOException
        // subclasses, so they must come before the IOException handler to be reported as 500
        // rather than 400.
        try {
            val outputStream = urlConnection.outputStream
            outputStream.use { ops ->
                GZIPOutputStream(ops).use { gzipStream ->
                    val encoderHolder = config.encoderHolder
                    val data = request.body as UploadBody
                    val writer = BufferedWriter(OutputStreamWriter(gzipStream))
                    val options = encoderHolder.options as EncoderOptions
                    // Builds the JSON writer from the config's encoder options, so object, value
                    // and fallback encoders and the null-skipping setting all come from the
                    // TransportConfig.
                    val encoder = JsonWriter2(
                        writer,
                        options.objectEncoders,
                        options.valueEncoders,
                        options.fallbackEncoder,
                        options.ignoreNullValues
                    )
                    encoder.encode(data)
                    encoder.close()
                    // Flushes the BufferedWriter into the gzip stream before the use blocks close
                    // it; text still sitting in the writer's buffer would otherwise never reach
                    // the compressed body.
                    encoder.jsonWriter.flush()
                }
            }
        } catch (e: ConnectException) {
            Logger.error(e, "CctTransportBackend", "Couldn't open connection, returning with 500")
            // A failure to reach the host is reported as status 500 with no redirect and zero
            // wait, so callers see it as a server-side failure.
            return UploadResponse(500, null, 0L)
        } catch (e: UnknownHostException) {
            Logger.error(e, "CctTransportBackend", "Couldn't open connection, returning with 500")
            return UploadResponse(500, null, 0L)
        } catch (e: EncodingException) {
            Logger.error(e, "CctTransportBackend", "Couldn't encode request, returning with 400")
            // Encoding failures are reported as status 400, marking the request itself as bad.
            return UploadResponse(400, null, 0L)
        } catch (e: IOException) {
            Logger.error(e, "CctTransportBackend", "Couldn't encode request, returning with 400")
            return UploadResponse(400, null, 0L)
        }

        // Reading responseCode sends the request and waits for the reply; an IOException here is
        // not caught and propagates out of send.
        val responseCode = urlConnection.responseCode
        val statusTag = Logger.makeTag("CctTransportBackend")
        if (Log.isLoggable(statusTag, Log.INFO)) {
            Log.i(statusTag, String.format("Status Code: %d", responseCode))
        }
        Logger.debug(urlConnection.getHeaderField("Content-Type"), "CctTransportBackend", "Content-Type: %s")
        Logger.debug(urlConnection.getHeaderField("Content-Encoding"), "CctTransportBackend", "Content-Encoding: %s")

        // HTTP_MOVED_TEMP is 302 and HTTP_MOVED_PERM is 301, and 307 is checked literally. For any
        // of the three, the Location header becomes the redirect URL in the response.
        if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP ||
            responseCode == HttpURLConnection.HTTP_MOVED_PERM ||
            responseCode == 307) {
            val redirectLocation = urlConnection.getHeaderField("Location")
            return UploadResponse(responseCode, URL(redirectLocation), 0L)
        }

        // Any other status other than 200, for example 503, yields UploadResponse(503, null, 0)
        // and the body is never read.
        if (responseCode != HttpURLConnection.HTTP_OK) {
            return UploadResponse(responseCode, null, 0L)
        }

        return urlConnection.inputStream.use { inputStream ->
            val finalStream = if ("gzip" == urlConnection.getHeaderField("Content-Encoding")) {
                GZIPInputStream(inputStream)
            } else {
                inputStream
            }

            finalStream.use { ins ->
                val response = JsonParser.parse(BufferedReader(InputStreamReader(ins))).waitMillis
                UploadResponse(responseCode, null, response)
            }
        }
    }

    /**
     * Kind 11 treats target as a no-arg Constructor; every other kind treats it as a Class
     * instantiated through ConstructorFactory. Any failure is rethrown as RuntimeException.
     */
    override fun construct(): Any {
        return when (kind) {
            11 -> {
                val constructor = target as Constructor<*>
                try {
                    constructor.newInstance()
                } catch (e: InstantiationException) {
                    throw RuntimeException("Failed to invoke constructor '" + GsonInstantiator.describe(constructor) + "' with no args", e)
                } catch (e: InvocationTargetException) {
                    // For InvocationTargetException the wrapped cause is attached, so the
                    // exception thrown by the constructor body is what callers see.
                    throw RuntimeException("Failed to invoke constructor '" + GsonInstantiator.describe(constructor) + "' with no args", e.cause)
                } catch (e: IllegalAccessException) {
                    val helper: Logger = GsonInstantiator.accessHelper
                    throw RuntimeException(
                        "Unexpected IllegalAccessException occurred (Gson 2.12.0). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.",
                        e
                    )
                }
            }
            else -> {
                val clazz = target as Class<*>
                try {
                    ConstructorFactory.instance.newInstance(clazz)
                } catch (e: Exception) {
                    throw RuntimeException(
                        "Unable to create instance of " + clazz + ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.",
                        e
                    )
                }
            }
        }
    }

    /**
     * Converts microseconds to a sample index and clamps it to the valid range. Example: timeUs
     * 2,000,000 with sampleRate 44,100 gives 88,200; with totalSamples 50,000 the result is
     * clamped to 49,999. Negative times clamp to 0.
     */
    override fun toTargetTime(timeUs: Long): Long {
        val params = target as SeekParams
        // The multiplication happens before the division, which keeps sub-second precision but can
        // overflow Long for very large timeUs times sampleRate.
        return MathUtil.clamp(timeUs * params.sampleRate / 1000000L, 0L, params.totalSamples - 1L)
    }

    override fun consume(l: Long, r: SeekPoint?) {
        // Both branches pass the same TrackSource outputs; kind 3 selects CaptionUtil.consume and
        // every other kind selects consumeCcData.
        when (kind) {
            3 -> CaptionUtil.consume(l, r, (target as TrackSource).outputs)
            else -> CaptionUtil.consumeCcData(l, r, (target as TrackSource).outputs)
        }
    }

    /**
     * A List reply with more than one element is treated as an error triple of code, message and
     * details. A reply that is not a List is treated as a failure to reach the channel. A List
     * with one or zero elements falls through with no action.
     */
    override fun reply(o2: Any?) {
        when (kind) {
            // Kind 27 reports the failure through RegistrarHub and logs the identifier of the
            // reference that could not be removed.
            27 -> {
                val identifier = (target as PigeonRequestData).identifier
                if (o2 is List<*>) {
                    if (o2.size > 1) {
                        val code = o2[0] as String
                        val message = o2[1] as String
                        val details = o2[2] as String?
                        RegistrarHub.createFailure(ChannelMessage(code, message, details))
                        Log.e("PigeonProxyApiRegistrar", "Failed to remove Dart strong reference with identifier: " + identifier)
                    }
                } else {
                    RegistrarHub.createFailure(ChannelMessage("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference'.", ""))
                    Log.e("PigeonProxyApiRegistrar", "Failed to remove Dart strong reference with identifier: " + identifier)
                }
            }
            // Kind 28 and the else branch differ only in the name passed to ChannelErrors,
            // "AndroidMessage" or "Certificate", and in the channel named in the connection error.
            28 -> {
                val callback = (target as MessageBuilder).callback
                if (o2 is List<*>) {
                    if (o2.size > 1) {
                        val code = o2[0] as String
                        val message = o2[1] as String
                        val details = o2[2] as String?
                        ChannelErrors.reportError(ChannelMessage(code, message, details), "AndroidMessage", callback)
                    }
                } else {
                    ChannelErrors.reportChannelError("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.AndroidMessage.pigeon_newInstance'.", "", "AndroidMessage", callback)
                }
            }
            else -> {
                val callback = (target as MessageBuilder).callback
                if (o2 is List<*>) {
                    if (o2.size > 1) {
                        val code = o2[0] as String
                        val message = o2[1] as String
                        val details = o2[2] as String?
                        ChannelErrors.reportError(ChannelMessage(code, message, details), "Certificate", callback)
                    }
                } else {
                    ChannelErrors.reportChannelError("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.Certificate.pigeon_newInstance'.", "", "Certificate", callback)
                }
            }
        }
    }

    /**
     * Delivers only a header built from the method-call arguments, with no payload.
     */
    fun sendResult(g: MethodCallArgs?) {
        (target as PurchaseApi).deliver(ArgsConverter.toHeader(g))
    }

    /**
     * The token field is always set to an empty string; only the header varies with the arguments.
     */
    fun sendTokenResult(g: MethodCallArgs?) {
        val purchaseApi = target as PurchaseApi
        val header = ArgsConverter.toHeader(g)
        val request = TokenRequest()
        request.header = header
        request.token = ""
        purchaseApi.deliver(request)
    }

    /**
     * The details field is always set to an empty string, mirroring sendTokenResult.
     */
    fun sendDisconnectResult(g: MethodCallArgs?) {
        val purchaseApi = target as PurchaseApi
        val header = ArgsConverter.toHeader(g)
        val request = DisconnectRequest()
        request.header = header
        request.details = ""
        purchaseApi.deliver(request)
    }

    /**
     * Converts each history record into a PurchaseRecord and delivers them in one request; a null
     * history is sent as an empty list. Building the list throws IllegalStateException as soon as
     * any record lacks originalJson, a token or a signature.
     */
    fun sendPurchaseHistory(g: MethodCallArgs?, history: List<PurchaseHistoryRecord>?) {
        val purchaseApi = target as PurchaseApi
        val header = ArgsConverter.toHeader(g)
        val purchases = if (history == null) {
            emptyList<PurchaseRecord>()
        } else {
            history.map { record ->
                val purchaseTime = record.c.optLong("purchaseTime")
                // Reads "token" first and falls back to "purchaseToken" only when "token" is
                // absent.
                val token = record.c.optString("token", record.c.optString("purchaseToken"))
                val signature = record.b

                val productIds = mutableListOf<String>()
                // A "productIds" array wins over a single "productId". For example, ["a","b"]
                // gives two products, only productId "a" gives one, and neither key gives an empty
                // list.
                if (record.c.has("productIds")) {
                    val ids = record.c.optJSONArray("productIds")
                    if (ids != null) {
                        for (i in 0 until ids.length()) {
                            productIds.add(ids.optString(i))
                        }
                    }
                } else if (record.c.has("productId")) {
                    productIds.add(record.c.optString("productId"))
                }

                val developerPayload = record.c.optString("developerPayload")
                val originalJson = record.a
                // Quantity defaults to 1 when the field is missing and is widened to Long for the
                // record.
                val quantity = record.c.optInt("quantity", 1).toLong()

                val purchase = PurchaseRecord()
                purchase.quantity = quantity
                purchase.purchaseTime = purchaseTime
                purchase.developerPayload = developerPayload
                if (originalJson == null) {
                    throw IllegalStateException("Nonnull field \"originalJson\" is null.")
                }
                purchase.originalJson = originalJson
                if (token == null) {
                    throw IllegalStateException("Nonnull field \"purchaseToken\" is null.")
                }
                purchase.purchaseToken = token
                if (signature == null) {
                    throw IllegalStateException("Nonnull field \"signature\" is null.")
                }
                purchase.signature = signature
                purchase.products = productIds
                purchase
            }
        }
        val request = PurchaseHistoryRequest()
        request.header = header
        // Checks the list just built before assigning it to the request.
        if (purchases == null) {
            throw IllegalStateException("Nonnull field \"purchases\" is null.")
        }
        request.purchases = purchases
        purchaseApi.deliver(request)
    }

    /**
     * Dispatches on kind. Kinds 5, 6 and 8 pass the listener itself to the EventSink, and kind 7
     * passes the camera from the holder's source. Kinds 22 and 23 update a DrawingView, and every
     * other kind, including 24, copies MediaSource info onto it.
     */
    override fun invoke(o2: Any?) {
        when (kind) {
            5 -> {
                val listener = target as CameraListener
                val sink = o2 as EventSink
                sink.onCameraChanged(listener)
            }
            6 -> {
                val listener = target as MapListener
                val sink = o2 as EventSink
                sink.onMapChanged(listener)
            }
            7 -> {
                val state = target as ViewStateHolder
                val sink = o2 as EventSink
                sink.onCameraChanged(state.source.camera)
            }
            8 -> {
                val listener = target as OverlayListener
                val sink = o2 as EventSink
                sink.onOverlayChanged(listener)
            }
            22 -> {
                val binder = target as ViewBinder
                val view = o2 as DrawingView
                view.binder = binder
            }
            23 -> {
                val counter = target as FrameCounter
                val view = o2 as DrawingView
                // Kind 23 adds to the view's running totals rather than replacing them, so calling
                // it twice with count 3 adds 6.
                view.totalCount += counter.count
                view.totalElapsed += counter.elapsed
            }
            else -> {
                val source = target as MediaSource
                val view = o2 as DrawingView
                view.mediaInfo = source.info
            }
        }
    }

    /**
     * Purchase conversion is left to ArgsConverter; a null result from it stops delivery with an
     * IllegalStateException.
     */
    fun sendPurchases(g: MethodCallArgs?, list: List<*>?) {
        val purchaseApi = target as PurchaseApi
        val header = ArgsConverter.toHeader(g)
        val purchases = ArgsConverter.toPurchases(list)
        val request = PurchasesRequest()
        request.header = header
        if (purchases == null) {
            throw IllegalStateException("Nonnull field \"purchases\" is null.")
        }
        request.purchases = purchases
        purchaseApi.deliver(request)
    }

    /**
     * Handles only the "toNative" method; any other method gets notImplemented and returns at
     * once. The tag inside the arguments map picks the action, and a missing tag or non-map
     * arguments give an empty tag.
     */
    override fun onMethodCall(call: MethodCall, methodResult: MethodResult?) {
        val activity = target as MainActivity
        if (call.method != "toNative") {
            (methodResult as ResultCallback).notImplemented()
            return
        }
        val map = call.arguments as? Map<Any?, Any?>
        val tag = map?.get("tag") as? String ?: ""

        MiscUtils.logFormatted("Received toNative call => tag:$tag")

        when (tag) {
            "gif_record_simple" -> {
                val data = map?.get("data") as? Map<Any?, Any?>
                val url = data?.getOrDefault("url", "") as String
                val title = data?.getOrDefault("title", "") as String
                val callback = methodResult as ResultCallback
                // The ResultCallback is handed to both tasks, so for the GIF tags the Flutter
                // side's reply comes from those tasks rather than from the success call at the
                // end.
                CoroutineScopes.launch(CoroutineScopes.scope(), LocationTask(activity, callback, 1), GifRecorder(activity, url, title, callback, null, 1), 2)
            }
            "gif_record" -> {
                val data = map?.get("data") as? Map<Any?, Any?>
                val title = data?.getOrDefault("title", "") as String
                val url = data?.getOrDefault("url", "") as String
                val south = data?.getOrDefault("south", -1) as Int
                val north = data?.getOrDefault("north", -1) as Int
                val callback = methodResult as ResultCallback
                CoroutineScopes.launch(CoroutineScopes.scope(), LocationTask(activity, callback, 0), RecordTask(activity, title, url, south, north, callback, null), 2)
            }
            "radio_play" -> {
                val data = map?.get("data") as? Map<Any?, Any?>
                // The index is stored on RadioService before the service starts, so the service
                // can read which item to play when it begins.
                RadioService.currentIndex = data?.getOrDefault("position", 0) as Int
                val intent = Intent(activity, RadioService::class.java)
                // From API 26 a background start must go through startForegroundService; older
                // versions use a plain startService.
                if (Build.VERSION.SDK_INT >= 26) {
                    ContextCompat.startForegroundService(activity, intent)
                } else {
                    activity.startService(intent)
                }
            }
            "radio_stop" -> {
                MiscUtils.sendStopBroadcast(activity)
            }
            "radio_pause" -> {
                MiscUtils.sendPauseBroadcast(activity)
            }
            "detect_battery" -> {
                var isIgnored = false
                // The exemption is only queried on API 28 and above; below that isIgnored stays
                // false, so the settings request below is always launched.
                if (Build.VERSION.SDK_INT >= 28) {
                    val pm = activity.getSystemService(Context.POWER_SERVICE) as? PowerManager
                    if (pm != null) {
                        isIgnored = pm.isIgnoringBatteryOptimizations(activity.packageName)
                        MiscUtils.logFormatted("電池無限制： $isIgnored")
                    }
                }
                MiscUtils.logFormatted("電池無限制檢查： $isIgnored")
                if (!isIgnored) {
                    // If no activity handles the request, the exception is printed and swallowed,
                    // and the call still gets the success reply at the end.
                    try {
                        val intent = Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS")
                        val uri = Uri.parse("package:" + (activity.packageName ?: "com.example.newsbroadcast"))
                        intent.data = uri
                        activity.startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            "share_app" -> {
                val data = map?.get("data") as? Map<Any?, Any?>
                val text = data?.getOrDefault("text", "") as? String ?: ""
                // An empty or missing text falls back to a fixed link, so the share sheet never
                // opens with empty content.
                val content = if (text.length > 0) text else "https://apps.example/applink"
                val intent = Intent(Intent.ACTION_SEND).apply {
                    putExtra(Intent.EXTRA_TEXT, content)
                    type = "text/plain"
                }
                try {
                    activity.startActivity(Intent.createChooser(intent, null))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // Every tag except the two GIF tags is answered at once with status "ok" and the tag
        // echoed back, even an unknown tag that matched no branch.
        if (tag != "gif_record" && tag != "gif_record_simple") {
            val result = mapOf("status" to "ok", "tag" to tag)
            (methodResult as ResultCallback).success(result)
        }
    }

    /**
     * Forwards the success value unchanged to the wrapped target.
     */
    override fun onSuccess(data: Any?) {
        (target as CallbackTarget).invoke(data)
    }
}
