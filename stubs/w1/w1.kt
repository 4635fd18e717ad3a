// Stand-ins for a player view's state (obfuscated package w1): the values CctUploadClient.invoke
// sets on it (DrawingView), and the context handed to CctUploadClient's extra constructors.
package w1

import o1.ViewBinder

class DrawingView {
    var binder: ViewBinder? = null
    var totalCount: Int = 0
    var totalElapsed: Long = 0
    var mediaInfo: Any? = null
}

interface ViewContext
