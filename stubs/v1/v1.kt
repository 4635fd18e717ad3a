// Stand-ins for player state values (obfuscated package v1): frame counts added to a view's totals
// (FrameCounter), and a state whose source holds the current camera value (ViewStateHolder).
package v1

import o1.CameraListener

class FrameCounter(@JvmField val count: Int, @JvmField val elapsed: Long)

class ViewStateHolder(@JvmField val source: Source) {
    class Source(@JvmField val camera: CameraListener?)
}
