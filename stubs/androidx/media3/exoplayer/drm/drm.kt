// Stands in for the media library's DRM session manager; DRM_UNSUPPORTED supports no DRM.
package androidx.media3.exoplayer.drm

class DrmSessionManager private constructor() {
    companion object {
        @JvmField val DRM_UNSUPPORTED = DrmSessionManager()
    }
}
