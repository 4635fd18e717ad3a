/*
 * One BroadcastReceiver class serves four unrelated flows, chosen by the type each constructor
 * sets, and what holder and payload mean changes with that type. Type 0 drives a RadioService from
 * play, pause and stop actions, Bluetooth disconnects and phone-state extras. Type 1 settles a
 * TaskCompletionSource for a Firebase Auth web operation. Type 2 handles a broadcast about the
 * Google Play services package by clearing state, posting a handler message and dismissing a
 * dialog. The no-argument constructor's type 3 waits for connectivity before starting a Firebase
 * Messaging sync, and types 2 and 3 unregister themselves once done.
 */
package app.radio

import android.app.Activity
import android.app.AlertDialog
import android.app.NotificationManager
import android.app.Service
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Parcelable
import android.telephony.TelephonyManager
import android.util.Log
import app.util.MiscUtils
import cb.c0_2
import cb.q_2
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.api.internal.d0
import com.google.android.gms.common.api.internal.d1_2
import com.google.android.gms.common.internal.j0_2
import com.google.android.gms.internal.firebase_auth_api.zzaen
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.messaging.FirebaseMessaging
import java.lang.ref.WeakReference
import kc.x_2
import mb.t1_2
import tw.brivovel.oceanlin.newsbroadcast.service.RadioService

class ActionReceiver : BroadcastReceiver {
    val type: Int
    /**
     * What it holds depends on type: the RadioService used for stopSelf in 0, a weak Activity
     * reference in 1, the Context to unregister from in 2, and an x_2 in 3. Neither the type 2 nor
     * the type 3 constructor sets it, so it must be assigned before the receiver is used.
     */
    var holder: Any? = null
    var payload: Any? = null

    constructor() {
        type = 3
    }

    constructor(service: RadioService, obj: RadioService) {
        type = 0
        holder = obj
        payload = service
    }

    constructor(request: com.google.android.gms.common.api.internal.c0_2) {
        type = 2
        holder = null
        payload = request
    }

    constructor(owner: q_2, activity: Activity, taskCompletionSource: TaskCompletionSource<String>) {
        type = 1
        // The Activity is held weakly so the receiver does not keep a finished Activity alive, and
        // onReceive checks whether it has been collected.
        holder = WeakReference(activity)
        payload = taskCompletionSource
    }

    fun register() {
        if (Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
            Log.d("FirebaseMessaging", "Connectivity change received registered")
        }
        val intentFilter = IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
        // With holder still null, nothing is registered. The context taken from holder is stored
        // in payload so that the connectivity branch can later unregister from that same context.
        val obj = holder
        if (obj != null) {
            val context = (obj as x_2).c.b
            payload = context
            context.registerReceiver(this, intentFilter)
        }
    }

    override fun onReceive(context: Context, intent: Intent?) {
        when (this.type) {
            0 -> {
                val t = payload as RadioService
                if (intent != null) {
                    Log.i("RadioService", "ACTION:" + intent.action)
                    val action = intent.action
                    if (action != null) {
                        when (action) {
                            "tw.brivovel.oceanlin.newsbroadcast.radio.PLAY" -> {
                                t.mPlayer?.let {
                                    it.verifyApplicationThread()
                                    it.setPlayWhenReady(1, true)
                                }
                                // PLAY, PAUSE and STOP all use notification id 273, so this title
                                // update replaces the shown notification and STOP's cancel removes
                                // it.
                                val nm = t.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                                if (nm != null) {
                                    t.playingNotification?.let {
                                        it.setContentTitle("播放中")
                                        nm.notify(273, it.build())
                                    }
                                }
                            }
                            "tw.brivovel.oceanlin.newsbroadcast.radio.STOP" -> {
                                t.headsetReceiver?.let {
                                    // unregisterReceiver throws IllegalArgumentException if the
                                    // headset receiver is not currently registered; catching it
                                    // lets the rest of the teardown still run.
                                    try {
                                        t.unregisterReceiver(it)
                                    } catch (ex: IllegalArgumentException) {
                                        ex.printStackTrace()
                                    }
                                }
                                t.mediaControl?.release()
                                t.mediaControl = null
                                t.mPlayer?.let {
                                    it.stop()
                                    it.release()
                                }
                                t.mPlayer = null
                                t.stopForeground(Service.STOP_FOREGROUND_REMOVE)
                                (this.holder as RadioService).stopSelf()
                                val nm = t.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                                nm?.cancel(273)
                            }
                            BluetoothDevice.ACTION_ACL_DISCONNECTED -> MiscUtils.sendStopBroadcast(t)
                            "tw.brivovel.oceanlin.newsbroadcast.radio.PAUSE" -> {
                                t.mPlayer?.let {
                                    it.verifyApplicationThread()
                                    it.setPlayWhenReady(1, false)
                                }
                                val nm = t.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                                if (nm != null) {
                                    t.playingNotification?.let {
                                        it.setContentTitle("暫停中")
                                        nm.notify(273, it.build())
                                    }
                                }
                            }
                        }
                    }
                    // This runs for every intent, including the action ones: a ringing phone sends
                    // the pause broadcast and a return to idle sends the play broadcast. A missing
                    // extra is null and matches neither.
                    val str = intent.getStringExtra(TelephonyManager.EXTRA_STATE)
                    if (str == TelephonyManager.EXTRA_STATE_RINGING) {
                        MiscUtils.sendPauseBroadcast(t)
                    } else if (str == TelephonyManager.EXTRA_STATE_IDLE) {
                        MiscUtils.sendPlayBroadcast(t)
                    }
                }
            }
            1 -> {
                @Suppress("UNCHECKED_CAST")
                val taskCompletionSource = payload as TaskCompletionSource<String>
                // If the Activity was collected, the task fails with a Status built from 17499 and
                // that message, and q_2.n(context) is called as in the other finishing branches.
                if ((holder as WeakReference<*>).get() as Activity? == null) {
                    Log.e("FederatedAuthReceiver", "Failed to unregister BroadcastReceiver because the Activity that launched this flow has been garbage collected; please do not finish() your Activity while performing a FederatedAuthProvider operation.")
                    taskCompletionSource.setException(zzaen.zza(Status(17499, "Activity that started the web operation is no longer alive; see logcat for details", null)))
                    q_2.n(context)
                } else if (intent!!.hasExtra("com.google.firebase.auth.internal.OPERATION")) {
                    val stringExtra = intent.getStringExtra("com.google.firebase.auth.internal.OPERATION")
                    // Only the reCAPTCHA operation completes the task with a result, the token
                    // extra. Any other operation name fails it with WEB_CONTEXT_CANCELED plus the
                    // name, and that branch does not call q_2.n.
                    if ("com.google.firebase.auth.internal.ACTION_SHOW_RECAPTCHA" == stringExtra) {
                        taskCompletionSource.setResult(intent.getStringExtra("com.google.firebase.auth.internal.RECAPTCHA_TOKEN"))
                        q_2.n(context)
                    } else {
                        taskCompletionSource.setException(zzaen.zza(t1_2.a0("WEB_CONTEXT_CANCELED:Unknown operation received (" + stringExtra + ")")))
                    }
                } else {
                    val map = c0_2.a
                    if (intent.hasExtra("com.google.firebase.auth.internal.STATUS")) {
                        val hasExtra = intent.hasExtra("com.google.firebase.auth.internal.STATUS")
                        j0_2.b(hasExtra)
                        val creator: Parcelable.Creator<Status> = Status.CREATOR
                        val byteArrayExtra = intent.getByteArrayExtra("com.google.firebase.auth.internal.STATUS")
                        // The STATUS extra carries a parceled Status as bytes, rebuilt here with
                        // Status.CREATOR; a missing byte array gives a null Status, which is
                        // passed to zzaen.zza. If none of the operation, STATUS or canceled extras
                        // is present, the task is left untouched.
                        val status = (if (byteArrayExtra != null) {
                            MiscUtils.deserializeParcelable(byteArrayExtra, creator)
                        } else {
                            null
                        }) as Status?
                        taskCompletionSource.setException(zzaen.zza(status))
                        q_2.n(context)
                    } else if (intent.hasExtra("com.google.firebase.auth.internal.EXTRA_CANCELED")) {
                        taskCompletionSource.setException(zzaen.zza(t1_2.a0("WEB_CONTEXT_CANCELED")))
                        q_2.n(context)
                    }
                }
            }
            2 -> {
                val data = intent!!.data
                // For a package URI the scheme-specific part is the package name, so only
                // broadcasts about com.google.android.gms go on; any other broadcast, including
                // one with no data, is ignored.
                if ("com.google.android.gms" == (data?.schemeSpecificPart)) {
                    val request = this.payload as com.google.android.gms.common.api.internal.c0_2
                    val wrapper = request.b as d1_2
                    val state = wrapper.c as d0
                    state.b.set(null)
                    val apiManager = state.f
                    apiManager.I.sendMessage(apiManager.I.obtainMessage(3))
                    val dialogInterface = request.a as AlertDialog
                    if (dialogInterface.isShowing) {
                        dialogInterface.dismiss()
                    }
                    // Unregistering and clearing holder under the receiver's own lock means a
                    // second broadcast finds holder null and skips the unregister, which would
                    // throw for a receiver that is already removed.
                    synchronized(this) {
                        (this.holder as Context?)?.unregisterReceiver(this)
                        this.holder = null
                    }
                }
            }
            else -> {
                val task = this.holder as x_2?
                if (task?.a() == true) {
                    if (Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
                        Log.d("FirebaseMessaging", "Connectivity changed. Starting background sync.")
                    }
                    // The sync starts with 0L. The receiver then unregisters from the context that
                    // register() stored in payload and clears holder, so this branch runs only
                    // once.
                    FirebaseMessaging.b(this.holder as x_2, 0L)
                    (this.payload as Context?)?.unregisterReceiver(this)
                    this.holder = null
                }
            }
        }
    }
}
