/*
 * Packs many small deferred actions into one Runnable: kind picks a branch in run, and target and
 * argument are the two values that branch casts and uses. The branches complete task sources and
 * futures, update trigger queues and lazy provider sets, prepare a media source, send map tile
 * requests over a Flutter message channel and apply a state update. If kind does not match the
 * runtime types of target and argument, ClassCastException is thrown when run executes, not at
 * construction. Kind 23 delegates to updateQueue, the only branch with its own method.
 */
package app.dispatch

import analytics.Collector
import android.app.job.JobParameters
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.media.AudioManager
import android.net.Uri
import android.os.Process
import android.os.StrictMode
import apps.AppInstance
import audio.PreloadListener
import callbacks.IndexedCallback
import codecs.CodecFactory
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.e0_2
import db.LazySet
import db.OptionalProvider
import db.TriggerQueue
import events.Event
import events.EventHandler
import executors.PriorityThreadFactory
import executors.ResolvableFuture
import extractor.SeekableSource
import extractor.UnseekableSource
import fonts.TypefaceCallback
import forwarding.Forwarder
import handles.DispatchHandle
import holders.ValueHolder
import inject.DeferredHandler
import inject.Provider
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicMarkableReference
import maps.MapsCallbacks
import maps.TilePoint
import messaging.IntentHandler
import messaging.ResultTask
import player.Counters
import player.StateUpdate
import player.TimelineEvent
import playback.PlaybackSession
import playback.PlayerCallbacks
import plugin.CachePlugin
import priority.Level
import replies.ReplyHandler
import reporting.CrashCore
import reporting.ReportController
import results.ResultCallback
import sender.ReportQueue
import app.platform.PlatformCompat
import source.PeriodId
import source.ProgressiveSource
import state.StateHolder
import strings.Joiner
import tasks.IndexedTask
import tasks.TileRequest
import text.StringLimits
import timeline.PeriodInfo
import tokens.TokenHandler
import transport.Destination
import transport.UploadRuntime
import triggers.Condition
import triggers.Registration
import triggers.Trigger
import uploads.UploadRequest
import util.Consumer
import util.HandlerWrapper
import app.util.BlockingCondition
import util.ValueNotifier
import workers.WorkerPool

/**
 * Any kind above 28 falls to the else branch, which treats target as a StateHolder and argument as
 * a StateUpdate.
 */
class TaskRunnable(@JvmField val kind: Int, @JvmField val target: Any?, @JvmField val argument: Any?) : Runnable {

  // The int argument is not used; this form always runs kind 1.
  constructor(future: e0_2, variant: Int, delegate: ListenableFuture<*>) : this(1, future, delegate)

  /**
   * Moves the trigger from the waiting set to the active set of its TriggerQueue, dispatches it,
   * then dispatches the earlier active triggers again.
   */
  private fun updateQueue() {
    val queue = target as TriggerQueue
    val trigger = argument as Trigger

    // The queue lock is held across the set changes and every dispatch call, so code synchronizing
    // on the same queue never sees a half-moved trigger.
    synchronized(queue) {
      // Triggers that were active before this one, dispatched again after it
      val snapshot = HashSet(queue.active as HashSet<Trigger>)
      (queue.waiting as HashSet<Trigger>).remove(trigger)
      (queue.active as HashSet<Trigger>).add(trigger)

      val registration = trigger.registration
      val holder = registration?.holder
      // With no registration, no holder or an inactive Condition, the registration id is dropped
      // from byId; a null id leaves byId untouched.
      if (registration == null || holder == null || !(holder.value as Condition).isActive()) {
        if (trigger.registration?.id() != null) {
          (queue.byId as HashMap<Any?, Any?>).remove(trigger.registration?.id())
        }
      }

      queue.dispatch(trigger)
      // The copy was taken before add, so a trigger that was already active is in snapshot and is
      // dispatched a second time here.
      for (pending in snapshot) {
        queue.dispatch(pending)
      }
    }
  }

  override fun run() {
    when (kind) {
      0 -> {
        val traverser = target as UriHandler // Captured value
        val uri = argument as Uri // Captured value

        // Clearing scheduled first means the flag is already false when load runs, even if load
        // throws.
        traverser.scheduled = false
        traverser.load(uri)
      }
      1 -> {
        val future = target as e0_2 // Captured value
        val delegate = argument as ListenableFuture<*> // Captured value

        future.k(delegate)
      }
      2 -> {
        (target as e0_2).h(argument as DispatchHandle) // Captured value
      }
      3 -> {
        val jobService = target as JobInfoSchedulerService // Captured value
        val params = argument as JobParameters // Captured value

        // Passing false for wantsReschedule tells JobScheduler the job is done and must not be
        // retried.
        jobService.jobFinished(params, false)
      }
      4 -> {
        val optionalProvider = target as OptionalProvider // Captured value
        val bootstrapComplete = argument as Provider // Captured value

        // A second provide fails here, because once delegate leaves EMPTY the check throws
        // IllegalStateException.
        check(optionalProvider.delegate == OptionalProvider.EMPTY) { "provide() can be called only once." }

        // The handler is taken and the delegate set under the provider lock, but handle runs after
        // the lock is released; initializer!! throws NullPointerException if no handler was set.
        val previousInitializer: DeferredHandler = synchronized(optionalProvider) {
          val initializer = optionalProvider.handler
          optionalProvider.handler = null
          optionalProvider.delegate = bootstrapComplete
          initializer!!
        }

        previousInitializer.handle(bootstrapComplete)
      }
      5 -> {
        val pending = target as LazySet // Captured value
        val provider = argument as Provider // Captured value

        synchronized(pending) {
          // Until actualSet exists, providers are queued unresolved; after that, each new provider
          // is resolved at once with get and its value added.
          if (pending.actualSet == null) {
            pending.providers.add(provider)
          } else {
            pending.actualSet!!.add(provider.get())
          }
        }
      }
      6 -> {
        val entry = target as Map.Entry<*, *> // Captured value
        val event = argument as Event // Captured value

        (entry.key as EventHandler).handle(event)
      }
      7 -> {
        (target as TypefaceCallback).onTypeface(argument as Typeface) // Captured value
      }
      8 -> {
        val factory = target as PriorityThreadFactory // Captured value
        val originalDelegate = argument as Runnable // Captured value
        // Priority and StrictMode policy apply to whichever thread runs this Runnable, before the
        // delegate runs; a null threadPolicy leaves that thread's current policy in place.
        Process.setThreadPriority(factory.priority)
        val policy = factory.threadPolicy
        if (policy != null) {
          StrictMode.setThreadPolicy(policy)
        }
        originalDelegate.run()
      }
      9 -> {
        val runnable = target as Callable<*> // Captured value
        val taskCompletionSource = argument as ValueHolder // Captured value
        val future = taskCompletionSource.value as ResolvableFuture
        // Any Exception from call completes the future exceptionally instead of escaping run.
        try {
          future.set(runnable.call())
        } catch (e: Exception) {
          future.setException(e)
        }
      }
      10 -> {
        (target as Consumer).accept(argument) // Captured value
      }
      11 -> {
        val mediaCodecRenderer = target as ProgressiveSource // Captured value
        val sampleStream = argument as SeekableSource // Captured value

        // Without metadata headers, the SeekableSource itself becomes the seek map; with them, an
        // UnseekableSource built from the same constant that durationUs is compared with below is
        // used.
        mediaCodecRenderer.seekMap = if (mediaCodecRenderer.metadataHeaders == null) sampleStream else UnseekableSource(-9223372036854775807L)
        mediaCodecRenderer.durationUs = sampleStream.durationUs()
        // For example, lengthKnown false plus a duration equal to that constant gives isLive true
        // and dataType 7; any other case gives dataType 1.
        mediaCodecRenderer.isLive = !mediaCodecRenderer.lengthKnown && sampleStream.durationUs() == -9223372036854775807L
        mediaCodecRenderer.dataType = if (mediaCodecRenderer.isLive) 7 else 1

        // Once prepared, the refreshed info goes straight to the listener; before that,
        // maybeFinishPrepare is called instead.
        if (mediaCodecRenderer.prepared) {
          mediaCodecRenderer.listener.onSourceInfoRefreshed(
            mediaCodecRenderer.durationUs,
            sampleStream,
            mediaCodecRenderer.isLive
          )
        } else {
          mediaCodecRenderer.maybeFinishPrepare()
        }
      }
      12 -> {
        (target as ReportController).setFlag(argument as String, false) // Captured value
      }
      13 -> {
        val rolloutAssignmentEncoder = target as CrashCore // Captured value
        val rolloutAssignment = argument as String // Captured value

        val rolloutsStateSubscribersCounter = rolloutAssignmentEncoder.session.metadata
        // Comparison and storage use the sanitize result with limit 1024, not the raw string.
        val sanitized = StringLimits.sanitize(1024, rolloutAssignment)

        synchronized(rolloutsStateSubscribersCounter.userIdRef as AtomicMarkableReference<String?>) {
          val previousAssignmentsJson = (rolloutsStateSubscribersCounter.userIdRef as AtomicMarkableReference<String?>).reference
          // An unchanged value returns from run early, so no disk write is queued; a changed value
          // is stored with its mark set to true, and the write task is submitted after the lock is
          // released.
          if (sanitized != previousAssignmentsJson) {
            (rolloutsStateSubscribersCounter.userIdRef as AtomicMarkableReference<String?>).set(sanitized, true)
          } else {
            return
          }
        }

        (rolloutsStateSubscribersCounter.workers as WorkerPool)
          .diskWriter
          .submit(IndexedTask(rolloutsStateSubscribersCounter, 16))
      }
      14 -> {
        (target as IntentHandler).handle(argument as Intent) // Captured value
      }
      15 -> {
        val callable = target as ResultTask // Captured value
        val taskSource = argument as TaskCompletionSource<Any?> // Captured value

        try {
          // An Exception from compute is routed to the task source instead of escaping run.
          taskSource.setResult(callable.compute())
        } catch (e: Exception) {
          taskSource.setException(e)
        }
      }
      16 -> {
        val audioPreloadListener = target as PreloadListener // Captured value
        val idlePeriod = argument as PeriodInfo // Captured value

        (audioPreloadListener.owner as PlaybackSession).periodListener.onPeriod(idlePeriod)
      }
      17 -> {
        val handler = (target as PlayerCallbacks).bridge
        val idlePeriod = argument as PeriodInfo // Captured value

        handler.player.listeners.sendEvent(25, TimelineEvent(idlePeriod))
      }
      18 -> {
        val bridge = (target as PlayerCallbacks).bridge
        val counters = argument as Counters // Captured value

        synchronized(counters) {}

        val collector: Collector = bridge.player.analytics
        val eventTime = collector.createEventTime(collector.periodQueue.readingPeriod as PeriodId)
        collector.sendEvent(eventTime, 1020, IndexedCallback(eventTime, counters, 23))
      }
      19 -> {
        val handler = target as Forwarder
        val idlePeriod = argument // Captured value

        (handler.next as Forwarder).forward(idlePeriod)
      }
      20 -> {
        val geoFireCallback = target as CachePlugin // Captured value
        val taskCompletionSource = argument as TaskCompletionSource<Any?> // Captured value

        try {
          // The task succeeds only after reset and the clear of the shared CACHE both finish; an
          // Exception from either fails the task instead.
          geoFireCallback.reset()
          CachePlugin.CACHE.clear()
          taskCompletionSource.setResult(null)
        } catch (e: Exception) {
          taskCompletionSource.setException(e)
        }
      }
      21 -> {
        val packageName = target as String // Captured value
        val taskSource = argument as TaskCompletionSource<Any?> // Captured value

        try {
          val app = AppInstance.getInstance(packageName)
          // An IllegalStateException from delete is swallowed, so the task still completes with
          // null; any other Exception, including one from getInstance, fails the task.
          try {
            app.delete()
          } catch (e: IllegalStateException) {
          }
          taskSource.setResult(null)
        } catch (e: Exception) {
          taskSource.setException(e)
        }
      }
      22 -> {
        val trigger = target as Trigger // Captured value
        val triggerRegisterer = argument as Registration // Captured value

        // setup runs before the registration is attached to the trigger and onChanged only after,
        // so onChanged sees the new registration.
        triggerRegisterer.setup.run()
        trigger.registration = triggerRegisterer
        trigger.onChanged.run()
      }
      23 -> {
        updateQueue()
      }
      24 -> {
        val token = target as TokenHandler // Captured value
        val originalToken = argument as String // Captured value

        token.listener.onToken(originalToken)
      }
      25 -> {
        val intent = target as Intent // Captured value
        val tasks = argument as CountDownLatch // Captured value

        FlutterFirebaseMessagingBackgroundService.D.q(intent, tasks)
      }
      26 -> {
        val context = target as Context // Captured value
        val futureManager = argument as BlockingCondition // Captured value

        // The AudioManager is stored in a static field before the condition opens, so threads
        // waiting on it find the field set.
        PlatformCompat.cachedAudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        futureManager.open()
      }
      27 -> {
        val queue = target as ReportQueue // Captured value
        val tasks = argument as CountDownLatch // Captured value

        // Upload failures are ignored and countDown follows the try, so a thread waiting on the
        // latch is released whether or not the upload throws.
        try {
          val holder = queue.transportHolder
          val destination = (holder.context as Destination).withPriority(Level.HIGHEST)

          UploadRuntime.getInstance().uploader.upload(destination, 1)
        } catch (ignored: Exception) {
        }
        tasks.countDown()
      }
      28 -> {
        val request = target as TileRequest
        val listener = argument as TilePoint

        val upload = request.payload as UploadRequest
        val api = upload.api as MapsCallbacks
        val tileOverlayId = upload.tileOverlayId as String
        val zoom = request.zoom

        val resultCallback = ResultCallback(request, 6)
        val wrappedCallback = ResultCallback(resultCallback, 5)

        val messageChannelSuffix = api.messageChannelSuffix
        // With suffix "a" the name ends in "getTileOverlayTile.a"; an empty suffix gives the base
        // name alone.
        val channelName = Joiner.join(
          "dev.flutter.pigeon.google_maps_flutter_android.MapsCallbackApi.getTileOverlayTile",
          if (messageChannelSuffix.length > 0) "." + messageChannelSuffix else ""
        )
        val messenger = api.messenger
        val codec = CodecFactory.create()

        BasicMessageChannel(messenger, channelName, codec, null, 6)
          .send(listOf(tileOverlayId, listener, zoom), ReplyHandler(20, wrappedCallback, channelName))
      }
      else -> {
        val holder = target as StateHolder
        // holder.value is replaced before notifying, whether or not the notifier is posted.
        val value = (argument as StateUpdate).apply(holder.value)
        holder.value = value
        val notifier = ValueNotifier(holder, value, 1)
        val wrapper = holder.handler as HandlerWrapper
        // The notifier is posted only while the handler's looper thread is alive; otherwise the
        // new value is stored without notice.
        if (wrapper.handler.looper.thread.isAlive) {
          wrapper.post(notifier)
        }
      }
    }
  }
}
