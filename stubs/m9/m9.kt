// Stand-in for the upload transport's request (obfuscated m9.UploadRequest): where to post, the body
// to encode, and the optional API key header.
package m9

import java.net.URL
import w6.UploadBody

class UploadRequest(@JvmField val url: URL, @JvmField val body: UploadBody, @JvmField val apiKey: String?)
