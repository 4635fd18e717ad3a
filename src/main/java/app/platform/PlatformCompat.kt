/*
 * Gathers thin wrappers over Android framework calls, choosing between newer and older APIs by
 * Build.VERSION.SDK_INT where the two differ. The only shared state is cachedAudioManager, filled
 * and read under the object's lock by getAudioManager, which may hand the lookup to a background
 * task and wait for it. requestAudioFocus and abandonAudioFocus must receive the same
 * AudioFocusParams so the release matches the request. postGifNotification builds and posts a
 * big-picture notification, creating its channel first on API 26 and up, and the remaining methods
 * each forward one call to a member of a newer API level.
 */
package app.platform

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.location.Location
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.view.MenuItem
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.core.app.NotificationCompat
import app.util.BlockingCondition
import app.util.SharedExecutors
import app.dispatch.TaskRunnable

object PlatformCompat {
    /**
     * Public and mutable, so code outside this object may assign it too; getAudioManager reads it
     * again after its background task signals.
     */
    @JvmField
    var cachedAudioManager: AudioManager? = null

    @JvmStatic
    @Synchronized
    fun getAudioManager(context: Context): AudioManager {
        val applicationContext = context.applicationContext
        if (applicationContext != null) {
            // Whenever the context yields an application context, the cached manager is dropped,
            // so the lookup below runs again on that call.
            cachedAudioManager = null
        }

        val audioManager = cachedAudioManager
        if (audioManager != null) {
            return audioManager
        } else {
            val myLooper = Looper.myLooper()
            // Threads whose Looper is not the main one hand the lookup to the shared background
            // executor; the main thread and threads without a Looper call getSystemService
            // directly.
            if (myLooper != null && myLooper !== Looper.getMainLooper()) {
                // Runs the task on the shared background executor and waits until it signals
                val condition = BlockingCondition()
                SharedExecutors.background().execute(
                    TaskRunnable(
                        26,
                        applicationContext,
                        condition
                    )
                )
                // Waits until the task opens the condition while still holding the @Synchronized
                // lock; the !! below throws NullPointerException if cachedAudioManager is still
                // null after the wait.
                condition.block()
                val audioManager1 = cachedAudioManager
                return audioManager1!!
            } else {
                val systemService =
                    applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
                cachedAudioManager = systemService
                // A missing audio service throws NullPointerException here rather than returning
                // null.
                return systemService!!
            }
        }
    }

    @JvmStatic
    fun requestAudioFocus(manager: AudioManager, params: AudioFocusParams): Int {
        return when {
            // API 26 and up pass the AudioFocusRequest held in params, and the cast throws
            // ClassCastException if it holds another type; older versions pass the listener, the
            // music stream and focusGain. The result is the AudioManager request code, such as
            // AUDIOFOCUS_REQUEST_GRANTED.
            Build.VERSION.SDK_INT >= 26 -> manager.requestAudioFocus(params.focusRequest as AudioFocusRequest)
            else -> manager.requestAudioFocus(
                params.listener,
                AudioManager.STREAM_MUSIC,
                params.focusGain
            )
        }
    }

    @JvmStatic
    fun abandonAudioFocus(manager: AudioManager, params: AudioFocusParams) {
        if (Build.VERSION.SDK_INT >= 26) {
            // Must be the same request object given to requestAudioFocus for the system to match
            // and release it.
            manager.abandonAudioFocusRequest(params.focusRequest as AudioFocusRequest)
        } else {
            manager.abandonAudioFocus(params.listener)
        }
    }

    @JvmStatic
    fun postGifNotification(context: Context, bitmap: Bitmap, uri: Uri) {
        val intent = Intent()
        intent.setAction(Intent.ACTION_VIEW)
        val i = Build.VERSION.SDK_INT
        // The read grant lets whichever app handles ACTION_VIEW open the GIF behind uri.
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        intent.setDataAndType(uri, "image/gif")
        // API 31 and up require an explicit mutability flag, so FLAG_IMMUTABLE is used there and
        // FLAG_UPDATE_CURRENT before that.
        val activity = PendingIntent.getActivity(
            context, 0, intent, if (i >= 31) PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
        )
        val builder = NotificationCompat.Builder(context, "CHANNEL_GIF")
        val style = NotificationCompat.BigPictureStyle()
        style.bigPicture(bitmap)
        builder.setContentIntent(activity)
        builder.setContentTitle("警廣即時報")
        builder.setSmallIcon(2131230844)
        builder.setLargeIcon(bitmap)
        builder.setChannelId("CHANNEL_GIF")
        builder.setStyle(style)
        builder.setWhen(System.currentTimeMillis())
        builder.setAutoCancel(true)
        builder.setContentText("已經為您產生GIF的動態截圖！")
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = builder.build()
        // On API 26 and up the channel must exist before notify; creating an existing channel id
        // again keeps the user's settings for it, so this runs on every call.
        if (i >= 26) {
            val channel = NotificationChannel("CHANNEL_GIF", "動態截圖(GIF)", NotificationManager.IMPORTANCE_HIGH)
            channel.description = "動態截圖(GIF)"
            channel.enableLights(true)
            channel.enableVibration(false)
            manager.createNotificationChannel(channel)
        }
        // A fixed id means each new post replaces the previous notification of this kind instead
        // of stacking.
        manager.notify(644, notification)
    }

    @JvmStatic
    fun newNotificationBuilder(context: Context, channelId: String): Notification.Builder {
        // The constructor taking a channel id exists only on API 26 and up, so callers must check
        // the version first.
        return Notification.Builder(context, channelId)
    }

    /**
     * This and the other one-line forwards below call members added in newer API levels without
     * any version check of their own, so the caller must check SDK_INT first.
     */
    @JvmStatic
    fun getBearingAccuracyDegrees(location: Location): Float {
        return location.bearingAccuracyDegrees
    }

    @JvmStatic
    fun getCurrentWebViewPackage(): PackageInfo? {
        return WebView.getCurrentWebViewPackage()
    }

    @JvmStatic
    fun getSpeedAccuracyMetersPerSecond(location: Location): Float {
        return location.speedAccuracyMetersPerSecond
    }

    @JvmStatic
    fun getVerticalAccuracyMeters(location: Location): Float {
        return location.verticalAccuracyMeters
    }

    @JvmStatic
    fun getWebViewClient(view: WebView): WebViewClient {
        return view.webViewClient
    }

    @JvmStatic
    fun hasBearingAccuracy(location: Location): Boolean {
        return location.hasBearingAccuracy()
    }

    @JvmStatic
    fun hasSpeedAccuracy(location: Location): Boolean {
        return location.hasSpeedAccuracy()
    }

    @JvmStatic
    fun hasVerticalAccuracy(location: Location): Boolean {
        return location.hasVerticalAccuracy()
    }

    @JvmStatic
    fun setAlphabeticShortcut(item: MenuItem, shortcut: Char, modifiers: Int) {
        item.setAlphabeticShortcut(shortcut, modifiers)
    }

    @JvmStatic
    fun setBadgeIconTypeNone(builder: Notification.Builder) {
        builder.setBadgeIconType(Notification.BADGE_ICON_NONE)
    }

    @JvmStatic
    fun setColorized(builder: Notification.Builder, colorized: Boolean) {
        builder.setColorized(colorized)
    }

    @JvmStatic
    fun setContentDescription(item: MenuItem, description: CharSequence?) {
        item.setContentDescription(description)
    }

    @JvmStatic
    fun setGroupAlertBehavior(builder: Notification.Builder, behavior: Int) {
        builder.setGroupAlertBehavior(behavior)
    }

    @JvmStatic
    fun setIconTintList(item: MenuItem, tint: ColorStateList?) {
        item.setIconTintList(tint)
    }

    @JvmStatic
    fun setIconTintMode(item: MenuItem, mode: PorterDuff.Mode?) {
        item.setIconTintMode(mode)
    }

    @JvmStatic
    fun setNumericShortcut(item: MenuItem, shortcut: Char, modifiers: Int) {
        item.setNumericShortcut(shortcut, modifiers)
    }

    @JvmStatic
    fun clearSettingsText(builder: Notification.Builder) {
        // Passing null removes any settings text from the notification.
        builder.setSettingsText(null)
    }

    @JvmStatic
    fun setShortcutId(builder: Notification.Builder, shortcutId: String?) {
        builder.setShortcutId(shortcutId)
    }

    @JvmStatic
    fun setTimeoutAfter(builder: Notification.Builder, durationMs: Long) {
        // The system cancels the notification once durationMs milliseconds have passed, if it is
        // still showing.
        builder.setTimeoutAfter(durationMs)
    }

    @JvmStatic
    fun setTooltipText(item: MenuItem, tooltip: CharSequence?) {
        item.setTooltipText(tooltip)
    }
}
