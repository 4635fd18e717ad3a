// Stand-ins for player listener values and the listener they are sent to (obfuscated package o1):
// CctUploadClient.invoke hands a value to an EventSink by its kind.
package o1

import q1.MapListener

interface CameraListener

interface OverlayListener

interface ViewBinder

interface EventSink {
    fun onCameraChanged(camera: CameraListener?)
    fun onMapChanged(listener: MapListener)
    fun onOverlayChanged(listener: OverlayListener)
}
