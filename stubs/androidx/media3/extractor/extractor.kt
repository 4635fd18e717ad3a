// Stands in for: the media library's default extractors factory (DefaultExtractorsFactory), captured
// by the progressive extractor factory; the player stand-in extracts nothing.
package androidx.media3.extractor

class DefaultExtractorsFactory
