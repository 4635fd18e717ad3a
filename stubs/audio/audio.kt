// Stand-in for a media player's audio preload listener: it only carries its owner.
package audio

class PreloadListener(@JvmField val owner: Any?)
