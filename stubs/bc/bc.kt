// Stand-in for a webview pigeon's request data (obfuscated bc.PigeonRequestData): the identifier of
// the instance whose Dart strong reference is removed.
package bc

class PigeonRequestData(@JvmField val identifier: Long)
