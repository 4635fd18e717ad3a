// Stand-ins for the upload transport's payloads (obfuscated package w6): the body posted (UploadBody:
// the batched requests, encoded by the configured JSON encoders) and the reading of the server's JSON
// answer (JsonParser: its wait field "nextRequestWaitMillis", number or numeric string; 0 when absent).
package w6

import android.util.JsonReader
import java.io.Reader

class UploadBody(@JvmField val requests: List<Any?>)

class JsonParser private constructor(@JvmField val waitMillis: Long) {
    companion object {
        @JvmStatic
        fun parse(reader: Reader): JsonParser {
            val json = JsonReader(reader)
            var waitMillis = 0L
            json.beginObject()
            while (json.hasNext()) {
                if (json.nextName() == "nextRequestWaitMillis") {
                    waitMillis = json.nextLong()
                } else {
                    json.skipValue()
                }
            }
            json.endObject()
            return JsonParser(waitMillis)
        }
    }
}
