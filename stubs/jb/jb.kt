// Stands in for: the media library's subtitle parser factory (jb.l_2), handed to the HLS
// extractor factory; the player stand-in parses no subtitles.
package jb

class l_2(@Suppress("UNUSED_PARAMETER") kind: Int)
