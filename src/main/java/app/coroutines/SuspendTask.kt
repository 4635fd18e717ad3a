/*
 * Runs one of two suspending jobs as a resumable state machine chosen by kind. Kind 0 awaits the
 * loader of a CallbackTarget, and kind 1 reads the first PreferenceSet from a SettingsStore data
 * flow and returns it as a map. invoke builds a fresh instance through create and starts it with
 * invokeSuspend. On first entry, invokeSuspend sets label to 1 before suspending, so a later
 * resume carrying the result takes the label 1 branch.
 */
package app.coroutines

import continuations.Resumable
import flows.Terminal
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.CoroutineScope
import lambdas.SuspendBlock
import outcomes.Outcomes
import prefs.PreferenceSet
import settings.SettingsStore

class SuspendTask(@JvmField val source: Any?, completion: Resumable, @JvmField val kind: Int) : SuspendBlock(2, completion), (Any?, Any?) -> Any? {
  @JvmField
  var label: Int = 0

  /**
   * Each start gets a new instance bound to the given completion, and the source is cast by kind,
   * so a source of the wrong type for its kind throws ClassCastException here.
   */
  override fun create(value: Any?, completion: Resumable): Resumable {
    when (kind) {
      0 -> return SuspendTask(source as CallbackTarget, completion, 0)
      else -> return SuspendTask(source as SettingsStore, completion, 1)
    }
  }

  override fun invoke(p1: Any?, p2: Any?): Any? {
    return (create(p1 as CoroutineScope, p2 as Resumable) as SuspendTask).invokeSuspend(Unit)
  }

  override fun invokeSuspend(result: Any?): Any? {
    when (kind) {
      0 -> {
        val suspended = COROUTINE_SUSPENDED
        var value = result
        // Label 0 is the first entry and label 1 means this call carries the awaited result; any
        // other label throws.
        if (label != 0) {
          if (label != 1) {
            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
          }
          Outcomes.throwOnFailure(value)
        } else {
          Outcomes.throwOnFailure(value)
          val traverser = (source as CallbackTarget).loader
          // The label is advanced before the call, because if load returns COROUTINE_SUSPENDED the
          // next invokeSuspend must resume past it.
          label = 1
          value = traverser.load(this)
          if (value == suspended) {
            return suspended
          }
        }
        return value
      }
      else -> {
        val suspended = COROUTINE_SUSPENDED
        var bareValue = result
        if (label != 0) {
          if (label != 1) {
            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
          }
          Outcomes.throwOnFailure(bareValue)
        } else {
          Outcomes.throwOnFailure(bareValue)
          val data = (source as SettingsStore).dataStore.getData()
          label = 1
          bareValue = Terminal.first(data, this)

          if (bareValue == suspended) {
            return suspended
          }
        }

        // A null PreferenceSet yields emptyMap, so callers get a map rather than null.
        val preferences = bareValue as PreferenceSet?
        return if (preferences != null) preferences.asMap() else emptyMap<Any?, Any?>()
      }
    }
  }
}
