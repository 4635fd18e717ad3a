// Stands in for: the media library's DRM session manager (y1.e_2); `a` supports no DRM.
package y1

class e_2 private constructor() {
    companion object {
        val a = e_2()
    }
}
