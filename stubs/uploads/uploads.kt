// Stand-in for a maps plugin's tile request payload: the callback API and the tile overlay id.
package uploads

class UploadRequest(@JvmField val api: Any?, @JvmField val tileOverlayId: Any?)
