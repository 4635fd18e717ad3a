/*
 * Collects stateless helpers in the companion object and a few abstract members that subclasses
 * fill in. The helper groups are: package-scoped play, pause and stop broadcasts and a foreground
 * start for RadioService; overflow-aware long arithmetic; conversion between JSONObject,
 * JSONArray, Bundle, JsonWriter and JsonReader; coroutine start and wrap helpers; Flutter channel
 * registration for SslCertificate calls; and mapping of credential classes to zzajb. In the JSON
 * group, the object and array routines call each other recursively for nested values. The
 * companion keeps no mutable state, so its helpers need no particular call order. The one concrete
 * instance method, enqueue, works only when the instance is also an f5.k_2.
 */
package app.util

import a.a_2
import a8.m_2
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.JsonReader
import android.util.JsonToken
import android.util.JsonWriter
import android.util.Log
import android.view.View
import androidx.core.app.ServiceCompat
import bb.b0_2
import bb.e0_2
import bb.g_2
import bb.r_2
import bb.s_2
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable
import com.google.android.gms.internal.ads.zzfak
import com.google.android.gms.internal.firebase_auth_api.zzajb
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.StandardMessageCodec
import e5.o_2
import java.io.IOException
import java.io.StringWriter
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import java.math.RoundingMode
import java.text.Normalizer
import java.util.Collections
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import t.k_2
import tw.brivovel.oceanlin.newsbroadcast.service.RadioService
import v0.x0_2
import wd.f_2
import ye.m0_2

/**
 * Subclasses supply the abstract members. enqueue is the only instance method with a body, and it
 * depends on the subclass also being an f5.k_2.
 */
abstract class MiscUtils {

    abstract fun isStopped(): Boolean

    companion object {
        const val DEFAULT_FLAGS = 0

        @JvmStatic
        fun sendPauseBroadcast(context: Context) {
            // Each of the three broadcast helpers builds an Intent limited to this app's package,
            // wraps it with PendingIntent.getBroadcast using request code 0 and
            // RadioService.pendingIntentFlags, and sends it at once. Sharing request code 0 does
            // not make the three PendingIntents collide, because their actions differ and
            // PendingIntent matching compares the action.
            Intent("tw.brivovel.oceanlin.newsbroadcast.radio.PAUSE").apply {
                // Without the package, the broadcast would be implicit and could reach receivers
                // outside this app.
                setPackage(context.packageName)
            }.let { it ->
                PendingIntent.getBroadcast(
                    context, 0, it, RadioService.pendingIntentFlags
                )
            }.also { pendingIntent: PendingIntent ->
                pendingIntent.send()
            }
        }

        @JvmStatic
        fun sendPlayBroadcast(context: Context) {
            Intent("tw.brivovel.oceanlin.newsbroadcast.radio.PLAY").apply {
                // Sets an explicit package name to limit the components.
                setPackage(context.packageName)
            }.let {
                PendingIntent.getBroadcast(
                    context, 0, it, RadioService.pendingIntentFlags
                )
            }.also {
                it.send()
            }
        }

        @JvmStatic
        fun sendStopBroadcast(context: Context) {
            Intent("tw.brivovel.oceanlin.newsbroadcast.radio.STOP").apply {
                setPackage(context.packageName)
            }.let {
                PendingIntent.getBroadcast(
                    context, 0, it, RadioService.pendingIntentFlags
                )
            }.also {
                it.send()
            }
        }

        // Builds the delegate with its own coroutine scope
        @JvmStatic
        fun createDataStoreDelegate(
            name: String,
            corruptionHandler: f_2? = null,
            produceMigrations: (Context) -> List<Any?> = y0.a_2.a,
        ): y0.b_2 {
            // SupervisorJob keeps one failed child from cancelling the scope's other coroutines,
            // and Dispatchers.IO runs them off the main thread. Each call creates a separate
            // scope.
            val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
            return y0.b_2(name, corruptionHandler, produceMigrations, scope)
        }

        // Returns the product, or the nearest long limit when it overflows
        @JvmStatic
        fun saturatingMultiply(a: Long, b: Long): Long {
            // The four leading-zero counts show how many bits the product can need, and a sum
            // above 65 guarantees the product fits in a long. Example: a = 3, b = 4 gives 62 + 0 +
            // 61 + 0 = 123, so 12 is returned straight away.
            val leadingZeros = java.lang.Long.numberOfLeadingZeros(a) +
                java.lang.Long.numberOfLeadingZeros(a.inv()) +
                java.lang.Long.numberOfLeadingZeros(b) +
                java.lang.Long.numberOfLeadingZeros(b.inv())
            if (leadingZeros > 65) {
                return a * b
            }
            // (a xor b) ushr 63 is 1 only when the signs differ. Adding it to Long.MAX_VALUE wraps
            // to Long.MIN_VALUE, so limit is MAX_VALUE for a positive true product and MIN_VALUE
            // for a negative one.
            val limit = ((a xor b) ushr 63) + Long.MAX_VALUE
            // A sum below 64 always returns limit. With a sum of 64 or 65, the product is computed
            // and checked by dividing back. Negative a with b == Long.MIN_VALUE is sent to limit
            // directly: a = -1, b = MIN_VALUE sums to 0 + 64 + 0 + 1 = 65 and returns
            // Long.MAX_VALUE. Example: a = Long.MAX_VALUE, b = 2 sums to 63, so Long.MAX_VALUE
            // comes back.
            if (!(leadingZeros < 64 || (b == Long.MIN_VALUE && a < 0L))) {
                val result = a * b
                // Dividing back recovers b only when no bits were lost. a == 0 is tested first so
                // the division never divides by zero.
                if (a == 0L || result / a == b) {
                    return result
                }
            }
            return limit
        }

        // Registers the SslCertificate message handlers, or clears them when api is null
        @JvmStatic
        fun setUpSslCertificateHandlers(binaryMessenger: BinaryMessenger, api: m0_2?) {
            // Without a registrar, the codec falls back to the standard message codec.
            val registrar: m_2? = if (api != null) api.b as m_2? else null
            val codec: MessageCodec = if (registrar != null) registrar.b() else StandardMessageCodec(2)

            // The five channels follow one pattern: the same codec, one channel name per
            // SslCertificate getter, and a ye.c0_2 handler built from api with a distinct index 0
            // to 4 in channel order. A null api sets every handler to null, which removes any
            // handler registered on the same messenger by an earlier call.
            val issuedByChannel = BasicMessageChannel(
                binaryMessenger,
                "dev.flutter.pigeon.webview_flutter_android.SslCertificate.getIssuedBy",
                codec,
                null,
                6
            )
            if (api != null) {
                issuedByChannel.setMessageHandler(ye.c0_2(api, 0))
            } else {
                issuedByChannel.setMessageHandler(null)
            }

            val issuedToChannel = BasicMessageChannel(
                binaryMessenger,
                "dev.flutter.pigeon.webview_flutter_android.SslCertificate.getIssuedTo",
                codec,
                null,
                6
            )
            if (api != null) {
                issuedToChannel.setMessageHandler(ye.c0_2(api, 1))
            } else {
                issuedToChannel.setMessageHandler(null)
            }

            val notAfterChannel = BasicMessageChannel(
                binaryMessenger,
                "dev.flutter.pigeon.webview_flutter_android.SslCertificate.getValidNotAfterMsSinceEpoch",
                codec,
                null,
                6
            )
            if (api != null) {
                notAfterChannel.setMessageHandler(ye.c0_2(api, 2))
            } else {
                notAfterChannel.setMessageHandler(null)
            }

            val notBeforeChannel = BasicMessageChannel(
                binaryMessenger,
                "dev.flutter.pigeon.webview_flutter_android.SslCertificate.getValidNotBeforeMsSinceEpoch",
                codec,
                null,
                6
            )
            if (api != null) {
                notBeforeChannel.setMessageHandler(ye.c0_2(api, 3))
            } else {
                notBeforeChannel.setMessageHandler(null)
            }

            val certificateChannel = BasicMessageChannel(
                binaryMessenger,
                "dev.flutter.pigeon.webview_flutter_android.SslCertificate.getX509Certificate",
                codec,
                null,
                6
            )
            if (api != null) {
                certificateChannel.setMessageHandler(ye.c0_2(api, 4))
                // Returns early so the clearing line below runs only when api is null.
                return
            }
            certificateChannel.setMessageHandler(null)
        }

        @JvmStatic
        fun startForegroundCompat(service: RadioService, notification: Notification) {
            // API 29 and later pass the media-playback foreground service type through
            // ServiceCompat in both branches. Older releases use the plain
            // Service.startForeground, which takes no type. Every branch posts under notification
            // id 273.
            when (Build.VERSION.SDK_INT) {
                in 34..Int.MAX_VALUE -> ServiceCompat.startForeground(
                    service, 273, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
                )

                in 29..33 -> ServiceCompat.startForeground(service, 273, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
                else -> service.startForeground(273, notification)
            }
        }

        @JvmStatic
        fun toErrorList(error: Throwable): ArrayList<Any?> {
            // Builds a fixed three-element list: the error's toString, its simple class name, then
            // its cause and full stack trace as one string. toErrorDetails below builds an
            // identical list.
            val list = ArrayList<Any?>(3)
            list.add(error.toString())
            list.add(error.javaClass.simpleName)
            list.add("Cause: " + error.cause + ", Stacktrace: " + Log.getStackTraceString(error))
            return list
        }

        @JvmStatic
        fun toErrorDetails(error: Throwable): ArrayList<Any?> {
            val list = ArrayList<Any?>(3)
            list.add(error.toString())
            list.add(error.javaClass.simpleName)
            list.add("Cause: " + error.cause + ", Stacktrace: " + Log.getStackTraceString(error))
            return list
        }

        // Wraps the completion and invokes the block with the receiver
        @JvmStatic
        fun startUninterceptedOrReturn(block: (Any?, Any?) -> Any?, receiver: Any?, completion: Continuation<Any?>): Any? {
            // A completion with EmptyCoroutineContext is wrapped with gf.d_2; any other context is
            // wrapped with gf.e_2, which also carries that context. block then receives receiver
            // and the wrapper, and its return value is passed back unchanged.
            val context = completion.context
            val wrapped: hf.a_2 =
                if (context === EmptyCoroutineContext) gf.d_2(completion) else gf.e_2(completion, context)
            return block.invoke(receiver, wrapped)
        }

        // Maps an index to its code (1..6); unknown indexes give 1
        @JvmStatic
        fun indexToCode(index: Int): Int {
            // The table maps each index to index + 1, so index 3 gives 4. Any index outside 0 to
            // 5, such as 6 or -1, matches nothing and falls back to 1.
            val codes = intArrayOf(1, 2, 3, 4, 5, 6)
            for (i in 0 until 6) {
                val code = codes[i]
                val ordinal = code - 1
                if (code == 0) {
                    throw NullPointerException()
                }
                if (ordinal == index) {
                    return code
                }
            }
            return 1
        }

        @JvmStatic
        fun createCoroutineUnintercepted(
            receiver: Continuation<Any?>, completion: Continuation<Any?>, block: (Any?, Any?) -> Any?
        ): Continuation<Any?> {
            // A block that is already an hf.a_2 builds its continuation through its own create.
            // Other lambdas are wrapped in gf.b_2 or gf.c_2, chosen by whether the completion's
            // context is EmptyCoroutineContext; gf.c_2 also keeps that context.
            if (block is hf.a_2) {
                return block.create(receiver, completion)
            }
            val context = completion.context
            if (context === EmptyCoroutineContext) {
                return gf.b_2(completion, receiver, block)
            }
            return gf.c_2(completion, context, block, receiver)
        }

        // Falls back to the continuation itself when it cannot be intercepted
        @JvmStatic
        fun Continuation<Any?>.intercepted(): Continuation<Any?> {
            return (this as? hf.c_2)?.intercepted() ?: this
        }

        // Covert the json object to bundle
        @JvmStatic
        fun jsonToBundle(json: JSONObject?): Bundle? {
            // A null object gives a null Bundle rather than an empty one, and nested calls below
            // pass through the same check.
            if (json == null) {
                return null
            }

            val iterator = json.keys()
            val bundle = Bundle()

            while (iterator.hasNext()) {
                val key = iterator.next()
                // opt returns JSONObject.NULL, not Kotlin null, for an explicit JSON null. Such
                // keys therefore reach the final unsupported-type branch; the null check skips
                // only values that are absent.
                val value = json.opt(key)

                if (value != null) {
                    if (value is Boolean) {
                        bundle.putBoolean(key, value)
                    } else if (value is Double) {
                        bundle.putDouble(key, value)
                    } else if (value is Int) {
                        bundle.putInt(key, value)
                    } else if (value is Long) {
                        bundle.putLong(key, value)
                    } else if (value is String) {
                        bundle.putString(key, value)
                    } else if (value is JSONArray) {
                        val jsonArray = value
                        val n = jsonArray.length()
                        // An empty array stores nothing for the key, because it has no element to
                        // pick a type from.
                        if (n == 0) {
                            continue
                        }

                        // The first non-null element decides the type for the whole array. Later
                        // elements are read with the opt getter for that type, whatever their own
                        // type is.
                        var first: Any? = null
                        for (i in 0..<n) {
                            if (!jsonArray.isNull(i)) {
                                first = jsonArray.opt(i)
                                break
                            }
                        }
                        // An array holding only nulls stores nothing for this key after the
                        // u7.i_2.g call.
                        if (first == null) {
                            u7.i_2.g(
                                "Expected JSONArray with at least 1 non-null element for key:$key"
                            )
                        } else if (first is JSONObject) {
                            // Null slots stay null in the Bundle array, and each object slot is
                            // converted recursively.
                            val bundles = arrayOfNulls<Bundle>(n)
                            for (x in 0..<n) {
                                bundles[x] =
                                    if (!jsonArray.isNull(x)) jsonToBundle(jsonArray.optJSONObject(x)) else null
                            }
                            bundle.putParcelableArray(key, bundles)
                        } else if (first is Number) {
                            // Every number becomes a double, so [1, 2] is stored as [1.0, 2.0].
                            // Any element that optDouble cannot read as a number, a null included,
                            // becomes NaN.
                            val doubles = DoubleArray(jsonArray.length())
                            for (x in 0..<n) {
                                doubles[x] = jsonArray.optDouble(x)
                            }
                            bundle.putDoubleArray(key, doubles)
                        } else if (first is CharSequence) {
                            val strings = arrayOfNulls<String>(n)
                            for (x in 0..<n) {
                                strings[x] =
                                    if (!jsonArray.isNull(x)) jsonArray.optString(x) else null
                            }
                            bundle.putStringArray(key, strings)
                        } else if (first is Boolean) {
                            // Any element that optBoolean cannot read as a boolean, a null
                            // included, becomes false.
                            val booleans = BooleanArray(n)
                            for (x in 0..<n) {
                                booleans[x] = jsonArray.optBoolean(x)
                            }
                            bundle.putBooleanArray(key, booleans)
                        } else {
                            u7.i_2.g(
                                "JSONArray with unsupported type " + first.javaClass.canonicalName + " for key:" + key
                            )
                        }
                    } else if (value is JSONObject) {
                        bundle.putBundle(key, jsonToBundle(value))
                    } else {
                        u7.i_2.g("Unsupported type for key:$key")
                    }
                }
            }
            return bundle
        }

        @JvmStatic
        fun toJsonString(value: zzfak?): String? {
            if (value == null) {
                return null
            }
            // The JSON text collects in a StringWriter. An IOException from the writing path is
            // passed to u7.i_2.e, and the method returns null instead of partial text.
            val out = StringWriter()
            try {
                val writer = JsonWriter(out)
                writeJsonValue(writer, value)
                writer.close()
            } catch (e: IOException) {
                u7.i_2.e("Error when writing JSON.", e)
                return null
            }
            return out.toString()
        }

        @JvmStatic
        @Throws(IOException::class)
        fun writeJsonValue(writer: JsonWriter, value: Any?) {
            // Dispatches on the runtime type. A null and any unrecognised type both write a JSON
            // null. A zzfak writes its zzd object, a map writes only entries whose keys are
            // Strings, and a list recurses item by item. Example: mapOf("a" to 1, 2 to "x") writes
            // {"a":1}.
            if (value == null) {
                writer.nullValue()
            } else if (value is Number) {
                writer.value(value)
            } else if (value is Boolean) {
                writer.value(value)
            } else if (value is String) {
                writer.value(value)
            } else if (value is zzfak) {
                writeJsonObject(writer, value.zzd)
            } else if (value is Map<*, *>) {
                writer.beginObject()
                for (entry in value.entries) {
                    val key = entry.key
                    if (key is String) {
                        writeJsonValue(writer.name(key), entry.value)
                    }
                }
                writer.endObject()
            } else if (value is List<*>) {
                writer.beginArray()
                for (item in value) {
                    writeJsonValue(writer, item)
                }
                writer.endArray()
            } else {
                writer.nullValue()
            }
        }

        @JvmStatic
        @Throws(IOException::class)
        fun writeJsonArray(writer: JsonWriter, array: JSONArray) {
            try {
                writer.beginArray()
                for (i in 0 until array.length()) {
                    // A JSON null element arrives as JSONObject.NULL and matches no branch. It
                    // ends the write with "unable to write field", which the catch turns into an
                    // IOException.
                    val item = array.get(i)
                    if (item is String) {
                        writer.value(item)
                    } else if (item is Number) {
                        writer.value(item)
                    } else if (item is Boolean) {
                        writer.value(item)
                    } else if (item is JSONObject) {
                        writeJsonObject(writer, item)
                    } else {
                        if (item !is JSONArray) {
                            throw JSONException("unable to write field: $item")
                        }
                        writeJsonArray(writer, item)
                    }
                }
                writer.endArray()
            } catch (e: JSONException) {
                throw IOException(e)
            }
        }

        @JvmStatic
        @Throws(IOException::class)
        fun writeJsonObject(writer: JsonWriter, json: JSONObject) {
            try {
                writer.beginObject()
                val iterator = json.keys()
                while (iterator.hasNext()) {
                    val key = iterator.next()
                    // Keys are written in the JSONObject's iteration order. A JSONObject.NULL
                    // value matches no branch and throws, and the catch below wraps that as
                    // IOException.
                    val item = json.get(key)
                    if (item is String) {
                        writer.name(key).value(item)
                    } else if (item is Number) {
                        writer.name(key).value(item)
                    } else if (item is Boolean) {
                        writer.name(key).value(item)
                    } else if (item is JSONObject) {
                        writeJsonObject(writer.name(key), item)
                    } else {
                        if (item !is JSONArray) {
                            throw JSONException("unable to write field: $item")
                        }
                        writeJsonArray(writer.name(key), item)
                    }
                }
                writer.endObject()
            } catch (e: JSONException) {
                throw IOException(e)
            }
        }

        @JvmStatic
        fun getNestedJsonObject(
            root: JSONObject?, keys: Array<String>
        ): JSONObject? {
            // Walks every key except the last, which is never read: for keys ["a", "b", "c"] the
            // result is root.a.b. A missing or non-object step gives null. With one key or none,
            // the root itself comes back.
            var curJsonObj: JSONObject? = root
            for (i in 0..<keys.size - 1) {
                if (curJsonObj == null) {
                    return null
                }
                curJsonObj = curJsonObj.optJSONObject(keys[i])
            }
            return curJsonObj
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun jsonArrayToStringList(array: JSONArray?, list: ArrayList<String>?): List<String> {
            // When a list is given, the elements are appended to it and that same list is
            // returned, so the caller's list changes. Otherwise a new list is filled. A null array
            // adds nothing.
            var result = list
            if (result == null) {
                result = ArrayList()
            }
            if (array != null) {
                for (i in 0 until array.length()) {
                    result.add(array.getString(i))
                }
            }
            return result
        }

        @JvmStatic
        @Throws(IOException::class)
        fun readStringList(reader: JsonReader): ArrayList<String> {
            // The reader must be positioned at the start of an array. An element that nextString
            // cannot read, such as an object, makes it throw.
            val list = ArrayList<String>()
            reader.beginArray()
            while (reader.hasNext()) {
                list.add(reader.nextString())
            }
            reader.endArray()
            return list
        }

        @JvmStatic
        @Throws(IOException::class, JSONException::class)
        fun readJsonArray(reader: JsonReader): JSONArray {
            // Works together with readJsonObject through mutual recursion for nested values.
            // Numbers are always read as doubles, so 5 becomes 5.0. A JSON null token matches no
            // branch and raises IllegalStateException.
            val array = JSONArray()
            reader.beginArray()
            while (reader.hasNext()) {
                val token = reader.peek()
                if (JsonToken.BEGIN_ARRAY == token) {
                    array.put(readJsonArray(reader))
                    continue
                }
                if (JsonToken.BEGIN_OBJECT == token) {
                    array.put(readJsonObject(reader))
                    continue
                }
                if (JsonToken.BOOLEAN == token) {
                    array.put(reader.nextBoolean())
                    continue
                }
                if (JsonToken.NUMBER == token) {
                    array.put(reader.nextDouble())
                    continue
                }
                if (JsonToken.STRING != token) {
                    throw IllegalStateException("unexpected json token: $token")
                }
                array.put(reader.nextString())
            }
            reader.endArray()
            return array
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun getOrCreateJsonObject(json: JSONObject, key: String): JSONObject {
            // getJSONObject throws when the key is absent or its value is not an object. The catch
            // then stores a new empty object under the key, replacing any non-object value there,
            // and returns it so callers can fill it in place.
            try {
                return json.getJSONObject(key)
            } catch (e: JSONException) {
                val child = JSONObject()
                json.put(key, child)
                return child
            }
        }

        @JvmStatic
        @Throws(IOException::class, JSONException::class)
        fun readJsonObject(reader: JsonReader): JSONObject {
            // Mirrors readJsonArray. The key is read before peeking, so the token belongs to that
            // key's value. Numbers become doubles, and a null value raises IllegalStateException.
            val json = JSONObject()
            reader.beginObject()
            while (reader.hasNext()) {
                val key = reader.nextName()
                val token = reader.peek()
                if (JsonToken.BEGIN_ARRAY == token) {
                    json.put(key, readJsonArray(reader))
                    continue
                }
                if (JsonToken.BEGIN_OBJECT == token) {
                    json.put(key, readJsonObject(reader))
                    continue
                }
                if (JsonToken.BOOLEAN == token) {
                    json.put(key, reader.nextBoolean())
                    continue
                }
                if (JsonToken.NUMBER == token) {
                    json.put(key, reader.nextDouble())
                    continue
                }
                if (JsonToken.STRING != token) {
                    throw IllegalStateException("unexpected json token: $token")
                }
                json.put(key, reader.nextString())
            }
            reader.endObject()
            return json
        }

        @JvmStatic
        fun readNullableParcelable(parcel: Parcel, creator: Parcelable.Creator<*>): Any? {
            // Reads the presence flag written ahead of the value. Zero means null was written; any
            // other int means the creator reads the object that follows.
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel)
            }
            return null
        }

        @JvmStatic
        fun asListenableFuture(deferred: Deferred<*>): t.j {
            // The fields are set in order. The completer gets its k_2 and a reference to the
            // future before the completion handler is registered. completer.a holds a class until
            // registration succeeds, then a descriptive string. If registration throws, the
            // exception goes to future.b.j and the same future is still returned.
            val completer = t.h_2()
            completer.c = k_2()
            val future = t.j(completer)
            completer.b = future
            completer.a = z3.a_2::class.java
            try {
                deferred.invokeOnCompletion(x0_2(2, completer, deferred))
                completer.a = "Deferred.asListenableFuture"
                return future
            } catch (e: Exception) {
                future.b.j(e)
                return future
            }
        }

        // Auth

        @JvmStatic
        fun toAuthCredentialData(c: bb.e_2, type: String?): zzajb? {
            // Chooses the provider id string by credential class and places the credential's
            // fields at fixed argument positions of zzajb; type always goes in the seventh
            // position. Only bb.j0_2 may return a ready zzajb from c.d instead of building one.
            // Any other class throws IllegalArgumentException.
            return if (c is s_2) {
                zzajb(
                    c.a, c.b,
                    "google.com",
                    null,
                    null,
                    null,
                    type,
                    null,
                    null
                )
            } else if (c is g_2) {
                zzajb(
                    null, c.a, "facebook.com", null, null, null, type, null, null
                )
            } else if (c is e0_2) {
                zzajb(
                    null, c.a, "twitter.com", null, c.b, null, type, null, null
                )
            } else if (c is r_2) {
                zzajb(
                    null, c.a, "github.com", null, null, null, type, null, null
                )
            } else if (c is b0_2) {
                zzajb(
                    null, null, "playgames.google.com", null, null, c.a, type, null, null
                )
            } else if (c is bb.j0_2) {
                val credentialData = c.d
                if (credentialData != null) {
                    credentialData
                } else zzajb(
                    c.b,
                    c.c,
                    c.a,
                    null,
                    c.f,
                    null,
                    type,
                    c.e,
                    c.B,
                )
            } else {
                throw IllegalArgumentException("Unsupported credential type.")
            }
        }

        // Bit
        @JvmStatic
        fun byteToBoolean(b: Byte): Boolean? {
            // 0 maps to false, 1 to true, and any other byte to null. booleanToByte reverses this,
            // storing null as -1, so byteToBoolean(-1) also gives null.
            return if (b == 0.toByte()) java.lang.Boolean.FALSE else if (b == 1.toByte()) java.lang.Boolean.TRUE else null
        }

        @JvmStatic
        fun booleanToByte(b: Boolean?): Byte {
            return if (b == null) -1 else (if (b) 1 else 0).toByte()
        }

        // True unless the byte is a UTF-8 continuation byte (0x80..0xBF)
        @JvmStatic
        fun isNotContinuationByte(b: Byte): Boolean {
            // Bytes are signed here: 0x80 to 0xBF read as -128 to -65, so only values above -65
            // pass.
            return b > -65
        }

        @JvmStatic
        fun checkedAdd(a: Long, b: Long): Long {
            val result = a + b

            val overflow = a xor b < 0 || a xor result >= 0
            if (!overflow) {
                throw ArithmeticException(
                    "overflow: checkedAdd(" + a + ", " + b + ")"
                )
            }

            return result
        }

        @JvmStatic
        @Throws(ArithmeticException::class)
        fun divideRounded(
            p: Long, q: Long, mode: RoundingMode
        ): Long {
            val div = p / q // throws if q == 0
            val rem = p - q * div // equals p % q

            // An exact division needs no rounding in any mode, so it returns before the mode is
            // examined.
            if (rem == 0L) {
                return p / q
            }

            /*
            Normal Java division rounds towards 0, consistently with RoundingMode.DOWN. We just
            have to deal with the cases where rounding towards 0 is wrong, which typically depends on
            the sign of p / q.

            signum is 1 if p and q are both nonnegative or both negative, and -1 otherwise.
            */

            val signum = 1 or ((p xor q) shr (Long.SIZE_BITS - 1)).toInt()
            val increment: Boolean
            // Truncated div is moved one unit away from zero, in the direction of signum, only
            // when increment is set. Example: p = -7, q = 2 gives div = -3, rem = -1, signum = -1.
            // FLOOR increments to -4, while CEILING keeps -3.
            when (mode) {
                RoundingMode.UNNECESSARY -> {
                    a_2.j(rem == 0L)
                    return p / q
                }

                RoundingMode.DOWN -> increment = false
                RoundingMode.UP -> increment = true
                RoundingMode.CEILING -> increment = signum > 0
                RoundingMode.FLOOR -> increment = signum < 0
                RoundingMode.HALF_EVEN, RoundingMode.HALF_DOWN, RoundingMode.HALF_UP -> {
                    // Now we just have to see if rem >= divisor / 2, but be careful of overflow
                    val absRem = abs(rem)
                    // absDiff compares the remainder with the rest of the divisor without
                    // computing q / 2: positive means past halfway, and zero means an exact tie.
                    // Example: p = 7, q = 2 with HALF_EVEN gives div = 3, absRem = 1, absDiff = 1
                    // - 1 = 0; div is odd, so the result rounds to 4.
                    val absDiff: Long = absRem - (abs(q) - absRem)
                    // absDiff is negative iff absRem < divisor / 2
                    if (absDiff == 0L) {
                        // On a tie, HALF_UP always moves away from zero, HALF_EVEN moves only when
                        // div is odd, and HALF_DOWN stays.
                        increment = (mode == RoundingMode.HALF_UP || (mode == RoundingMode.HALF_EVEN && (div and 1L != 0L)))
                    } else {
                        increment = absDiff > 0
                    }
                }

                else -> throw AssertionError()
            }
            return if (increment) div + signum else div
        }

        @JvmStatic
        fun gcd(a: Long, b: Long): Long {
            a_2.h("a", a)
            a_2.h("b", b)

            if (a == 0L) return b // GCD(0, b) = b
            else if (b == 0L) return a // GCD(a, 0) = a

            // The shared factor of two is min(aTwos, bTwos), restored at the end. Example: gcd(12,
            // 18) starts with an = 3, aTwos = 2 and bn = 9, bTwos = 1.
            val aTwos = java.lang.Long.numberOfTrailingZeros(a)
            var an = a shr aTwos // Divide by powers of two to ensure numbers have no common magnitude
            val bTwos = java.lang.Long.numberOfTrailingZeros(b)
            var bn = b shr bTwos // Divide by powers of two to ensure numbers have no common magnitude

            // Uses an efficient subtraction-based algorithm intead of Euclid's division-based algorithm to calculating GCD
            while (an != bn) {
                // Each pass keeps the smaller odd value in bn and puts the odd part of the
                // difference in an, without branches. Continuing gcd(12, 18): delta = -6, bn
                // becomes 3 and an becomes 6 shr 1 = 3; the loop ends and 3 shl 1 gives 6.
                val delta = an - bn
                // delta if delta is negative; 0 otherwise
                val minDeltaOrZero = delta shr (Long.SIZE_BITS - 1) and delta
                // |delta|
                val absDelta = delta - minDeltaOrZero - minDeltaOrZero
                // min(an, bn)
                bn += minDeltaOrZero
                an = absDelta shr java.lang.Long.numberOfTrailingZeros(absDelta)
            }
            // Restore the common powers of two
            return an shl Math.min(aTwos, bTwos)
        }

        /**
         * Example: 2.rangeUntil(5) is 2..4, and 5.rangeUntil(5) is the empty range 5..4.
         */
        @JvmStatic
        fun Int.rangeUntil(end: Int): IntRange {
            // At Int.MIN_VALUE, end - 1 would wrap to Int.MAX_VALUE, so that case takes IntRange.EMPTY
            // instead.
            return if (end <= Int.MIN_VALUE) IntRange.EMPTY
            else IntRange(this, end - 1)
        }

        @JvmStatic
        infix fun IntRange.step(step: Int): IntProgression {
            // Example: (1..10) step 3 yields 1, 4, 7, 10, since fromClosedRange keeps the first
            // value and steps toward the last.
            checkStepIsPositive(
                step > 0, step
            )
            // The new step takes the sign of this.step. A zero or negative step is rejected first.
            return IntProgression.fromClosedRange(
                this.first, this.last, if (this.step > 0) step else -step
            )
        }

        /**
         * The message carries the rejected value, for example "Step must be positive, was: 0."
         */
        internal fun checkStepIsPositive(isPositive: Boolean, stepValue: Int) {
            if (!isPositive) {
                throw IllegalArgumentException("Step must be positive, was: $stepValue.")
            }
        }

        // Returns the serializer itself when its descriptor already allows null
        @JvmStatic
        fun nullableSerializer(serializer: jg.a_2): jg.a_2 {
            if (serializer.d().c()) {
                return serializer
            }
            return ng.j(serializer)
        }

        @JvmStatic
        fun formatValue(value: Any, label: String?): String {
            // A null label is printed as the text null, so formatValue(5, null) gives "null value:
            // 5".
            return label + " value: " + value
        }

        @JvmStatic
        fun deserializeParcelable(bytes: ByteArray, creator: Parcelable.Creator<*>): AbstractSafeParcelable {
            Preconditions.checkNotNull(creator)
            // unmarshall leaves the data position at the end of the copied bytes, so the position
            // is reset to 0 before the creator reads.
            val parcel = Parcel.obtain()
            parcel.unmarshall(bytes, 0, bytes.size)
            parcel.setDataPosition(0)
            // This throws ClassCastException if the creator builds anything other than AbstractSafeParcelable.
            val result = creator.createFromParcel(parcel) as AbstractSafeParcelable
            parcel.recycle()
            return result
        }

        @JvmStatic
        fun createProxy(c: Class<*>, h: InvocationHandler?): Any? {
            // The type check also rejects null, returning null without building a proxy.
            // Proxy.newProxyInstance requires c to be an interface and resolves it through
            // MiscUtils's class loader. Every call on the returned object goes to h.
            if (h !is InvocationHandler) return null
            // Proxy.newProxyInstance()：創建類的代理物件，返回一個代理物件。
            val p: Any =
                Proxy.newProxyInstance(MiscUtils::class.java.classLoader, arrayOf<Class<*>>(c), h)
            return c.cast(p)
        }

        /**格式化輸出判斷體*/
        @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
        @JvmStatic
        fun logFormatted(strLog: String) {
            @Suppress("LocalVariableName")
            val GEN_LOG_NAMING: String = "#APPLOG#"
            @Suppress("LocalVariableName")
            val GEN_LOG_INTERVAL =
                "------------------------------------------------------------------------------------"

            // 收集要移除的字符：%0d、回車、%0a、換行
            val limitedCharacters = arrayListOf("%0d", "\r", "%0a", "\n")

            // Output current flow information
            Log.d(GEN_LOG_NAMING, GEN_LOG_INTERVAL)
            // The message gets a fixed prefix and is logged under the #APPLOG# tag between two
            // separator lines, three Log.d calls in all.
            val logStringNow = "| \uD83D\uDC1B $strLog"

            /**消除異常註入安全漏洞*/
            var prevLogSystem = Normalizer.normalize(logStringNow, Normalizer.Form.NFKC)

            //在 kotlin 中，消除安全漏洞
            for (i in limitedCharacters.indices) {
                // Runs after NFKC normalisation, so compatibility variants such as a fullwidth
                // percent sign are already folded to ASCII, and the %0d and %0a sequences they
                // form are removed too. Each entry is removed everywhere in the string, in list
                // order.
                prevLogSystem =
                    prevLogSystem.replace(limitedCharacters[i], "")
            }

            // Output the log message
            Log.d(GEN_LOG_NAMING, prevLogSystem)
            Log.d(GEN_LOG_NAMING, GEN_LOG_INTERVAL)
        }
    }

    abstract fun setOwner(node: p5.g_2, owner: Thread)

    abstract fun compareAndSetNode(target: p5.h_2, expect: p5.g_2, update: p5.g_2): Boolean
    abstract fun compareAndSetValue(target: p5.h_2, expect: Any?, update: Any?): Boolean
    abstract fun compareAndSetChild(target: p5.h_2, expect: p5.c_2, update: p5.c_2): Boolean

    abstract fun swapNodes(nodeOne: p5.g_2, nodeTwo: p5.g_2)

    /**
     * Wraps the single request in a list and casts this to f5.k_2, which throws ClassCastException
     * for any other subclass. If the f5.e_2 continuation built from the list has j set, it is not
     * run; its ids, joined with commas, are passed in a message through e5.n_2 instead. Otherwise
     * an o5.d_2 runnable built from the continuation is passed to workManager.e.r.
     */
    fun enqueue(request: o_2) {
        val list = Collections.singletonList(request)
        val workManager = this as f5.k_2
        if (list.isEmpty()) {
            throw IllegalArgumentException("enqueue needs at least one WorkRequest.")
        }
        val continuation = f5.e_2(workManager, list)
        if (!continuation.j) {
            val runnable = o5.d_2(continuation)
            workManager.e.r(runnable)
        } else {
            e5.n_2.g().j(
                f5.e_2.k,
                "Already enqueued work ids (" + TextUtils.join(", ", continuation.h) + ")"
            )
        }
    }

    abstract fun getValue(): Any?

    abstract fun createChild(profileGroup: String, data: (Any?) -> Any?): MiscUtils

    abstract fun findViewByIdCompat(id: Int): View
}
