// Stand-in for a maps plugin's callback API (messenger and channel suffix) and its tile point.
package maps

class MapsCallbacks(@JvmField val messenger: io.flutter.plugin.common.BinaryMessenger, @JvmField val messageChannelSuffix: String)

class TilePoint(@JvmField val x: Long, @JvmField val y: Long)
