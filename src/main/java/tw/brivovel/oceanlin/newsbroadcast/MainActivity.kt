package tw.brivovel.oceanlin.newsbroadcast

import helper.MyProgressDialog
import vd.l_2
import wd.c_2

class MainActivity : l_2() {

    override fun j(flutterEngine: c_2) {
        val delegate = S
        if (delegate == null || !delegate.r0.g) {
            j9.d_2.L(flutterEngine)
        }
        flutterEngine.d.a(xg.b_2())
        fe.q_2(flutterEngine.c.e, "com.newsbroadcast/native")
            .b(app.transport.net.CctUploadClient(this, 26))
    }

    val progressDialog = lazy { MyProgressDialog() } // 只啟動一次

    companion object {
        const val DEFAULT_FLAG = 0

        // @JvmStatic makes this a static method of MainActivity, so Java code calls it without
        // going through Companion.
        @JvmStatic
        fun setProgressVisible(activity: MainActivity, status: Boolean) {
            if (status) {
                activity.progressDialog.value.show(activity.supportFragmentManager, "MyProgressDialog")
            } else {
                with(activity.progressDialog.value) {
                    animator.pause()
                    dismiss()
                }
            }
        }
    }
}
