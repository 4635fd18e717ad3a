// Stand-ins for a media load event's values (obfuscated f2.MediaFormat / f2.MediaSource): the
// source's info is what CctUploadClient.invoke puts on a view.
package f2

interface MediaFormat

class MediaSource(@JvmField val info: Any?)
