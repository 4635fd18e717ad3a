/*
 * Plays an internet radio station as a foreground service, with the shared currentIndex choosing
 * the station and whether it is streamed as HLS or as progressive media. onCreate reads the URL
 * and title arrays and builds a loading and a playing notification. Each onStartCommand rebuilds
 * the player through startPlayback, re-registers the action receiver and replaces the audio focus
 * helper. Player callbacks switch the foreground notification between loading and playing, and use
 * a text-to-speech engine, created only for HLS stations, to announce loading. onDestroy tears
 * down the receiver, speech engine, player and media session, then removes the notification.
 */
package tw.brivovel.oceanlin.newsbroadcast.service

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.bluetooth.BluetoothDevice
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.speech.tts.TextToSpeech
import android.support.v4.media.session.MediaSessionCompat
import android.telephony.TelephonyManager
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.media.app.NotificationCompat.MediaStyle
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.util.Assertions
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.ExoPlayerImpl
import androidx.media3.exoplayer.drm.DrmSessionManager
import androidx.media3.exoplayer.hls.DefaultHlsExtractorFactory
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.hls.`HlsMediaSource$Factory`
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import androidx.media3.extractor.DefaultExtractorsFactory
import app.radio.ActionReceiver
import app.radio.AudioFocusHelper
import app.util.MiscUtils
import helper.TtsInitListener
import java.lang.ref.WeakReference
import kotlin.math.max
import kotlin.math.min
import playback.ExtractorsFactoryHolder
import playback.TtsHolder
import playback.TtsLoadErrorPolicy
import tw.brivovel.oceanlin.newsbroadcast.MainActivity
import tw.brivovel.oceanlin.newsbroadcast.R

/**
 * The service also registers itself as a listener on each new player, so the callbacks below drive
 * its notifications and speech.
 */
@SuppressLint("UnsafeOptInUsageError")
class RadioService : Service(), Player.Listener {
    companion object {
        /**
         * Mirrors the latest isPlaying value from onIsPlayingChanged; because it lives in the
         * companion, it outlives any one service instance.
         */
        var stopRequested = false
        // ---- Notification flags for all android versions
        @SuppressLint("UnspecifiedImmutableFlag")
        val pendingIntentFlags = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> PendingIntent.FLAG_IMMUTABLE
            else -> PendingIntent.FLAG_UPDATE_CURRENT
        }
        /**
         * Index into both mRadioTitles and mRadioURLs; it lives in the companion, so it keeps its
         * value between service instances, and startPlayback clamps it into range before using it.
         */
        var currentIndex: Int = 0
    }

    /**
     * Once playback actually starts, the service goes foreground with the playing notification and
     * cuts off any loading announcement still being spoken.
     */
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        stopRequested = isPlaying
        if (isPlaying) {
            playingNotification?.let { notification ->
                MiscUtils.startForegroundCompat(this, notification.build())
            }
            (ttsHolder?.c as TextToSpeech?)?.stop()
        }
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        // State 2 is Player.STATE_BUFFERING: while buffering, the loading notification goes
        // foreground and the loading message is spoken with QUEUE_FLUSH, which drops anything
        // already queued; speech only happens if playHls has created a holder.
        if (playbackState == 2) {
            loadingNotification?.let { notification ->
                MiscUtils.startForegroundCompat(this, notification.build())
            }
            ttsHolder?.let {
                (it.c as TextToSpeech?)?.stop()
                (it.c as TextToSpeech?)?.speak("電台加載中請稍候", TextToSpeech.QUEUE_FLUSH, null, null)
            }
        }
    }

    /**
     * Started-only service: binding is not supported.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Builds both notification builders once; later code only changes their title and text. If no
     * NotificationManager is returned, neither builder is created, and the foreground calls
     * elsewhere are skipped through their null checks.
     */
    override fun onCreate() {
        super.onCreate() //執行原本 Service 類別中的 onCreate 方法
        mRadioURLs = resources.getStringArray(R.array.radio_urls)
        mRadioTitles = resources.getStringArray(R.array.radio_titles)
        // Instantiate notification builder and set intents
        (getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.let { notificationManager ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channelLoading = NotificationChannel(
                    "ChannelLoading",
                    "電台讀取",
                    NotificationManager.IMPORTANCE_HIGH
                ).apply {
                    description = "讀取中"
                    enableLights(true)
                    enableVibration(false)
                }
                notificationManager.createNotificationChannel(channelLoading)

                val channelPlayer = NotificationChannel(
                    "ChannelPlayer",
                    "電台控制",
                    NotificationManager.IMPORTANCE_HIGH
                ).apply {
                    description = "警廣電台"
                    enableLights(true)
                    enableVibration(false)
                }
                notificationManager.createNotificationChannel(channelPlayer)
            }

            val largeIconBitmap =
                BitmapFactory.decodeResource(resources, 2131230849)

            // Build the pending intents that broadcast the play, pause and stop actions.

            val playIntent = Intent("tw.brivovel.oceanlin.newsbroadcast.radio.PLAY").setPackage(packageName)
            // The three broadcasts share request code 0 but differ in action, so they stay
            // separate PendingIntents; setPackage limits delivery to this app's own receivers.
            val playPendingIntent = PendingIntent.getBroadcast(this, 0, playIntent, pendingIntentFlags)

            val pauseIntent = Intent("tw.brivovel.oceanlin.newsbroadcast.radio.PAUSE").setPackage(packageName)
            val pausePendingIntent = PendingIntent.getBroadcast(this, 0, pauseIntent, pendingIntentFlags)

            val stopIntent = Intent("tw.brivovel.oceanlin.newsbroadcast.radio.STOP").setPackage(packageName)
            val stopPendingIntent = PendingIntent.getBroadcast(this, 0, stopIntent, pendingIntentFlags)

            // Build a pending intent that starts the MainActivity.
            val mainActivityFlags =
                Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
            // SINGLE_TOP together with CLEAR_TOP brings an existing MainActivity to the front
            // instead of stacking a new one.
            val launchActivity = Intent(this, MainActivity::class.java).apply {
                addFlags(mainActivityFlags)
            }
            val pendingLaunchActivity = PendingIntent.getActivity(this, 0, launchActivity, pendingIntentFlags)

            // The progress bar is indeterminate, so the max of 100 and the value of 0 are not
            // shown; stop is the only action offered while loading.
            loadingNotification = NotificationCompat.Builder(this, "ChannelLoading").apply {
                setSmallIcon(2131230848)
                setLargeIcon(largeIconBitmap)
                setContentTitle("廣播電臺")
                setContentText("讀取中...")
                setTicker("開啟廣播")
                setShowWhen(false)
                addAction(
                    R.mipmap.ic_not_interested_teal_300_24dp,
                    "結束",
                    stopPendingIntent
                )
                setProgress(100, 0, true)
                setDefaults(NotificationCompat.DEFAULT_ALL)
            }


            // The session token links the playing notification's MediaStyle to system media
            // controls; the session is released in onDestroy.
            val mediaSession = MediaSessionCompat(
                this, "RadioService", ComponentName(this, "android.intent.action.MEDIA_BUTTON"), null
            )
            this.mediaSession = mediaSession
            val sessionToken = mediaSession.sessionToken
            // MediaStyle has a member apply(), which would hide Kotlin's apply here.
            val styleWithMediaSession = MediaStyle().also {
                it.setMediaSession(sessionToken)
                // Indexes 0, 1 and 2 are the play, pause and stop actions in the order they are
                // added below, so adding or reordering actions changes what the compact view
                // shows.
                it.setShowActionsInCompactView(0, 1, 2)
            }

            // Build the notification shown while playing
            playingNotification = NotificationCompat.Builder(this, "ChannelPlayer").apply {
                // coerceIn keeps the lookup in range even when currentIndex is out of range; with
                // 5 titles, an index of 7 shows title 4.
                setContentText("廣播電臺(${mRadioTitles[currentIndex.coerceIn(0, mRadioTitles.size - 1)]})")
                setContentTitle("播放中")
                setSound(null)
                setSmallIcon(R.mipmap.ic_notification_radio)
                setLargeIcon(largeIconBitmap)
                addAction(
                    R.mipmap.ic_play_circle_outline_teal_300_24dp,
                    "播放",
                    playPendingIntent
                )
                addAction(
                    R.mipmap.ic_pause_circle_outline_teal_300_24dp,
                    "暫停",
                    pausePendingIntent
                )
                addAction(
                    R.mipmap.ic_not_interested_teal_300_24dp,
                    "結束",
                    stopPendingIntent
                )
                setContentIntent(pendingLaunchActivity)

                setStyle(styleWithMediaSession)
                setColorized(true)
                setShowWhen(false)
            }
        }
    }

    /**
     * The receiver goes first, so no further actions arrive during teardown; then speech, player
     * and session are released, and the foreground notification is removed last.
     */
    override fun onDestroy() {
        headsetReceiver?.let {
            try {
                unregisterReceiver(it) //取消註冊 BroadcastReceiver
            } catch (e: IllegalArgumentException) {
                // 處理已取消註冊的 Receiver，避免崩潰
            }
        }
        ttsHolder?.let {
            (it.c as TextToSpeech?)?.stop()
            (it.c as TextToSpeech?)?.shutdown()
            // Nulling both holder fields releases the engine and context references even if
            // something else still refers to the holder.
            it.c = null
            (it.b as WeakReference<*>?)?.clear()
            it.b = null
        }
        ttsHolder = null
        mPlayer?.stop()
        mPlayer = null
        headsetReceiver = null
        mediaSession?.release()
        stopForeground(STOP_FOREGROUND_REMOVE)
        super.onDestroy()
    }

    /**
     * Every start command restarts playback from scratch, so setting currentIndex and starting the
     * service again switches stations. START_NOT_STICKY means the system does not recreate the
     * service after killing it.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startPlayback()
        // The previous start's focus request and thread are let go before the new helper asks again.
        mediaControl?.release()
        mediaControl = AudioFocusHelper(this)
        return START_NOT_STICKY
    }

    /**
     * Receives the notification's play, pause and stop actions,
     * Bluetooth disconnections and phone state changes.
     */
    var headsetReceiver: ActionReceiver? = null
    /**
     * Filled in onCreate, which the system always runs before onStartCommand, so startPlayback can
     * read both arrays.
     */
    lateinit var mRadioTitles: Array<String>
    lateinit var mRadioURLs: Array<String>
    var mediaControl: AudioFocusHelper? = null
    var loadingNotification: NotificationCompat.Builder? = null
    var playingNotification: NotificationCompat.Builder? = null
    var ttsHolder: TtsHolder? = null
    var mediaSession: MediaSessionCompat? = null
    /**
     * Replaced on every startPlayback call; the previous player is stopped and released first.
     */
    var mPlayer: ExoPlayerImpl? = null

    /**
     * Discards any old player, creates a new one, puts the station title on both notifications,
     * goes foreground in the loading state, starts the stream and re-registers the action
     * receiver. Any exception on the way is caught and only removes the foreground notification;
     * it does not stop the service.
     */
    fun startPlayback() {
        try {
            mPlayer?.let {
                it.stop()
                it.release()
                mPlayer = null
            }

            // 創建播放器
            val builder = ExoPlayer.Builder(this)
            Assertions.checkState(!builder.r)
            builder.r = true
            mPlayer = ExoPlayerImpl(builder)

            // 確保 currentIndex 在合法範圍內
            currentIndex = max(currentIndex, 0)
            // With 13 titles, an index of 20 becomes 12 and -3 becomes 0. With an empty title
            // array the result is -1, the lookup below throws, and the catch handles it.
            currentIndex = min(currentIndex, mRadioTitles.size - 1)

            loadingNotification?.setContentTitle(
                String.format(
                    "廣播電臺(%s)",
                    mRadioTitles[currentIndex]
                )
            )
            playingNotification?.setContentText(String.format("廣播電臺(%s)", mRadioTitles[currentIndex]))
            // The service goes foreground in the loading state at once, before the player reports
            // buffering.
            loadingNotification?.build()?.let { MiscUtils.startForegroundCompat(this, it) }

            // Indexes 10 to 12 only log a message and play nothing; indexes below 9 use HLS, while
            // 9 and anything above 12 use progressive playback.
            when (currentIndex) {
                10, 11, 12 -> MiscUtils.logFormatted("已移除中廣")
                else -> if (currentIndex < 9) playHls() else playProgressive()
            }

            // The receiver is registered on every call, so the one of the previous call goes first;
            // headsetReceiver keeps the newest, which is the one onDestroy unregisters.
            headsetReceiver?.let { try { unregisterReceiver(it) } catch (e: IllegalArgumentException) { } }
            val receiver = ActionReceiver(this, this@RadioService)
            headsetReceiver = receiver
            val headsetFilter = IntentFilter().apply {
                addAction("tw.brivovel.oceanlin.newsbroadcast.radio.PLAY")
                addAction("tw.brivovel.oceanlin.newsbroadcast.radio.PAUSE")
                addAction("tw.brivovel.oceanlin.newsbroadcast.radio.STOP")
                // Bluetooth connection / disconnection
                addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                // Local phone call
                addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
            }
            // ContextCompat passes the exported flag only on platform versions that accept one,
            // and registers normally on older versions.
            ContextCompat.registerReceiver(this, receiver, headsetFilter, ContextCompat.RECEIVER_EXPORTED)
        } catch (e: Exception) {
            // Leaving the foreground state here keeps the service alive in the background without
            // a notification.
            stopForeground(STOP_FOREGROUND_REMOVE)
        }
    }

    /**
     * Plays a direct stream from mRadioURLs[currentIndex]; it relies on startPlayback having just
     * created mPlayer and clamped currentIndex.
     */
    fun playProgressive() {
        val dataSourceFactory = DefaultHttpDataSource.Factory()
        val mediaItem = MediaItem.fromUri(Uri.parse(mRadioURLs[currentIndex]))
        val extractorFactory = ExtractorsFactoryHolder(DefaultExtractorsFactory(), 6)
        // The constructor argument is the minimum retry count for loadable errors, set to 0 here.
        val errorPolicy = DefaultLoadErrorHandlingPolicy(0) // 設置自定義錯誤處理
        val mediaSource =
            ProgressiveMediaSource(mediaItem, dataSourceFactory, extractorFactory, DrmSessionManager.DRM_UNSUPPORTED, errorPolicy)

        // ExoPlayer media source is then initialized with the audio uri and prepared for playback
        mPlayer?.apply {
            setMediaSource(mediaSource)
            // The player is new on every start, so the service is added once per player, not once
            // per start.
            listeners.add(this@RadioService)
            prepare()
            verifyApplicationThread()
            setPlayWhenReady(1, true)
        }
    }

    /**
     * Replaces the speech holder with a new one tied to the application context, then builds the
     * HLS source from the factory's parts, using a load error policy built on that holder.
     */
    fun playHls() {
        // Produces DataSource instances through which media data is loaded.
        val dataSourceFactory = DefaultHttpDataSource.Factory()
        dataSourceFactory.c = true
        // The application context outlives the service, and holding it only weakly lets onDestroy
        // clear the reference.
        val weakContext = WeakReference<Context>(applicationContext)
        // The previous station's engine is shut down before this holder replaces it.
        (ttsHolder?.c as TextToSpeech?)?.shutdown()
        val holder = TtsHolder(13)
        holder.b = weakContext
        // A TextToSpeech engine is created only when the holder has none yet and the context can
        // still be reached; its init listener receives both the holder and the context.
        if ((holder.c as TextToSpeech?) == null) {
            val context = weakContext.get()
            if (context != null) {
                holder.c = TextToSpeech(context, TtsInitListener(holder, context))
            }
        }
        ttsHolder = holder

        val factory = `HlsMediaSource$Factory`(dataSourceFactory)
        factory.h = TtsLoadErrorPolicy(holder) // 設置自定義錯誤處理
        val mediaItem = MediaItem.fromUri(Uri.parse(mRadioURLs[currentIndex]))
        val localConfiguration = mediaItem.b
        if (factory.b == null) {
            val defaultExtractorFactory = DefaultHlsExtractorFactory()
            defaultExtractorFactory.a_3 = jb.l_2(2)
            factory.b = defaultExtractorFactory
        }
        val extractorFactory = factory.b
        extractorFactory.b = factory.c
        val streamKeys = localConfiguration.c
        val playlistParserFactory: a2.u_2 =
            if (streamKeys.isNotEmpty()) TtsHolder(1, factory.d, streamKeys) else factory.d
        val errorPolicy = factory.h
        val hlsDataSourceFactory = factory.a
        val playlistTracker = a2.d_2(hlsDataSourceFactory, errorPolicy, playlistParserFactory)
        val mediaSource = HlsMediaSource(
            mediaItem,
            hlsDataSourceFactory,
            extractorFactory,
            factory.f,
            DrmSessionManager.DRM_UNSUPPORTED,
            errorPolicy,
            playlistTracker,
            factory.k,
            factory.i,
            factory.j
        )

        // ExoPlayer media source is then initialized with the audio uri and prepared for playback
        mPlayer?.apply {
            setMediaSource(mediaSource)
            listeners.add(this@RadioService)
            // With play-when-ready set, the stream starts once it has buffered, which fires the
            // buffering and playing callbacks above.
            prepare()
            verifyApplicationThread()
            setPlayWhenReady(1, true)
        }
    }

    /**
     * Only 1002, media3's ERROR_CODE_BEHIND_LIVE_WINDOW, is handled: the player is rebuilt and the
     * same station restarts. Any other error leaves the player in its error state.
     */
    override fun onPlayerError(error: PlaybackException) {
        when (error.errorCode) {
            1002 -> {
                mPlayer?.let {
                    startPlayback()
                }
            }
        }
    }
}
